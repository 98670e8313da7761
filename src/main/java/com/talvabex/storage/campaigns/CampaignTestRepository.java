/*
 * Links tests to campaigns in the campaign_test table of the shared CampaignDatabase, with one row
 * per campaign and test pair. saveCampaignTest upserts a link by both ids and updates its test
 * type when the link already exists. getCampaignTest returns the earliest stored link of a
 * campaign.
 */
package com.talvabex.storage.campaigns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvabex.models.CampaignTest;

import java.sql.SQLDataException;

/**
 * The tests linked to each saved campaign.
 */
public class CampaignTestRepository {
    private static CampaignTestRepository instance;

    private final CampaignDatabase database;

    private CampaignTestRepository(Context context) {
        database = CampaignDatabase.get(context);
    }

    public static synchronized CampaignTestRepository getInstance(Context context) {
        if (instance == null || instance.database != CampaignDatabase.get(context)) {
            instance = new CampaignTestRepository(context);
        }
        return instance;
    }

    /** Links the test to the campaign; throws when the link cannot be written. */
    public void saveCampaignTest(int campaignId, int testId, String testType) throws SQLDataException {
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaignId);
        values.put("test_id", testId);
        values.put("test_type", testType);
        // Both ids form the where clause, so saving the same pair again only changes test_type.
        if (!database.upsert(CampaignDatabase.CAMPAIGN_TEST, values, "campaign_id = ? AND test_id = ?",
                new String[]{String.valueOf(campaignId), String.valueOf(testId)})) {
            throw new SQLDataException("Cannot save test " + testId + " of campaign " + campaignId);
        }
    }

    /** The campaign's first linked test, or null when it has none. */
    public CampaignTest getCampaignTest(int campaignId) {
        try (Cursor cursor = database.getReadableDatabase().query(CampaignDatabase.CAMPAIGN_TEST,
                new String[]{"test_type", "test_id"}, "campaign_id = ?", new String[]{String.valueOf(campaignId)},
                null, null, "rowid", "1")) {
            return cursor.moveToFirst() ? new CampaignTest(cursor.getString(0), cursor.getInt(1)) : null;
        }
    }
}
