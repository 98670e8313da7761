/*
 * Stores and reads assessment tests in the assessment_test table of the shared CampaignDatabase.
 * getInstance keeps one repository and rebuilds it whenever CampaignDatabase.get hands back a
 * different helper. saveAssessmentTest upserts every column except the done count, which only
 * setQuestionsDone changes. getAssessmentTest reads a subset of the columns back into an
 * AssessmentTest.
 */
package com.talvabex.storage.campaigns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvabex.models.AssessmentTest;

import java.sql.SQLDataException;

/**
 * The assessment tests saved on the device, with how many of their questions the user has done.
 */
public class AssessmentTestRepository {
    private static AssessmentTestRepository instance;

    /**
     * The same helper object the other repositories of this package get from CampaignDatabase.get.
     */
    private final CampaignDatabase database;

    private AssessmentTestRepository(Context context) {
        database = CampaignDatabase.get(context);
    }

    public static synchronized AssessmentTestRepository getInstance(Context context) {
        // An identity comparison: when CampaignDatabase.get has made a new helper, as it does for
        // a new application context, this repository is replaced to use it.
        if (instance == null || instance.database != CampaignDatabase.get(context)) {
            instance = new AssessmentTestRepository(context);
        }
        return instance;
    }

    /** Saves the test; a test saved again keeps its done count. Throws when it cannot be written. */
    public void saveAssessmentTest(int id, String name, String testType, String startButton, String startMessage,
                                   String startIcon, String endButton, String endMessage, String endIcon,
                                   int isQuestionFixed, int noOfQuestions, String testCategory, int skillId)
            throws SQLDataException {
        ContentValues values = new ContentValues();
        values.put("test_id", id);
        values.put("name", name);
        values.put("test_type", testType);
        values.put("start_button", startButton);
        values.put("start_msg", startMessage);
        values.put("start_icon", startIcon);
        values.put("end_button", endButton);
        values.put("end_msg", endMessage);
        values.put("end_icon", endIcon);
        values.put("is_question_fixed", isQuestionFixed);
        values.put("no_of_questions", noOfQuestions);
        values.put("test_category", testCategory);
        values.put("skill_id", skillId);
        // no_of_questions_done is left out of values, so an update keeps it and an insert takes
        // its default 0. upsert is false only when no row matched and the insert failed too.
        if (!database.upsert(CampaignDatabase.ASSESSMENT_TEST, values, "test_id = ?", new String[]{String.valueOf(id)})) {
            throw new SQLDataException("Cannot save test " + id);
        }
    }

    public void setQuestionsDone(int testId, int done) {
        ContentValues values = new ContentValues();
        values.put("no_of_questions_done", done);
        // Update only, so nothing is written for a test not yet saved; saveAssessmentTest must
        // come first.
        database.getWritableDatabase().update(CampaignDatabase.ASSESSMENT_TEST, values, "test_id = ?",
                new String[]{String.valueOf(testId)});
    }

    /** The saved test, or null when it has not been saved. */
    public AssessmentTest getAssessmentTest(int testId) {
        try (Cursor cursor = database.getReadableDatabase().query(CampaignDatabase.ASSESSMENT_TEST,
                new String[]{"start_icon", "start_msg", "start_button", "is_question_fixed", "no_of_questions",
                        "no_of_questions_done", "test_category", "skill_id"},
                "test_id = ?", new String[]{String.valueOf(testId)}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // The arguments follow the projection order. name, test_type and the end texts are
            // stored but not read here.
            return new AssessmentTest(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getInt(3),
                    cursor.getInt(4), cursor.getInt(5), cursor.getString(6), cursor.getInt(7));
        }
    }
}
