/*
 * Writes the per-skill rows of a test to the test_skill table of the shared CampaignDatabase,
 * keyed by test and skill together. saveTestSkill upserts the full row and throws SQLDataException
 * when neither the update nor the insert succeeds.
 */
package com.talvabex.storage.campaigns;

import android.content.ContentValues;
import android.content.Context;

import java.sql.SQLDataException;

/**
 * The skill composition of each saved assessment test: per skill, how many questions it has, how
 * many the user has done, and whether they are adaptive (1) or not (0).
 */
public class SkillRepository {
    private static SkillRepository instance;

    private final CampaignDatabase database;

    private SkillRepository(Context context) {
        database = CampaignDatabase.get(context);
    }

    public static synchronized SkillRepository getInstance(Context context) {
        if (instance == null || instance.database != CampaignDatabase.get(context)) {
            instance = new SkillRepository(context);
        }
        return instance;
    }

    /** Saves one skill of the test; throws when it cannot be written. */
    public void saveTestSkill(int testId, int skillId, int numQuestions, int numDone, int isAdaptive)
            throws SQLDataException {
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("skill_id", skillId);
        values.put("num_questions", numQuestions);
        values.put("num_done", numDone);
        values.put("is_adaptive", isAdaptive);
        // All five columns are written, so saving a pair again overwrites num_done too. For
        // example, saving test 3, skill 8 with numDone 0 resets a stored 5 to 0.
        if (!database.upsert(CampaignDatabase.TEST_SKILL, values, "test_id = ? AND skill_id = ?",
                new String[]{String.valueOf(testId), String.valueOf(skillId)})) {
            throw new SQLDataException("Cannot save skill " + skillId + " of test " + testId);
        }
    }
}
