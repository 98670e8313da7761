/*
 * Reads and writes campaign rows in the shared CampaignDatabase. saveCampaign upserts the display
 * texts and image URL without touching test_status. The status therefore changes only through
 * setTestStatus, and getTestStatus and getCampaign read it back. setTestStatus only updates, so a
 * campaign must be saved before its status can be set. The singleton is rebuilt whenever
 * CampaignDatabase.get returns a different helper.
 */
package com.talvabex.storage.campaigns;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talvabex.models.Campaign;

/**
 * The campaigns saved on the device, with the status of each campaign's test: 0 not started,
 * 2 in progress, 1 finished.
 */
public class CampaignRepository {
    private static CampaignRepository instance;

    private final CampaignDatabase database;

    private CampaignRepository(Context context) {
        database = CampaignDatabase.get(context);
    }

    public static synchronized CampaignRepository getInstance(Context context) {
        // Compares by identity, so the repository follows CampaignDatabase whenever it makes a new
        // helper.
        if (instance == null || instance.database != CampaignDatabase.get(context)) {
            instance = new CampaignRepository(context);
        }
        return instance;
    }

    /** Saves the campaign's texts; a campaign saved again keeps its test status. */
    public void saveCampaign(int campaignId, String name, String startIcon, String endIcon, String startButton,
                             String endButton, String startMessage, String endMessage, String imgUrl) {
        ContentValues values = new ContentValues();
        values.put("campaign_id", campaignId);
        values.put("name", name);
        values.put("start_icon", startIcon);
        values.put("end_icon", endIcon);
        values.put("start_button", startButton);
        values.put("end_button", endButton);
        values.put("start_msg", startMessage);
        values.put("end_msg", endMessage);
        values.put("img_url", imgUrl);
        // test_status is left out of values, so an update keeps the current status and an insert
        // starts it at 0.
        database.upsert(CampaignDatabase.CAMPAIGN, values, "campaign_id = ?", new String[]{String.valueOf(campaignId)});
    }

    /** The saved campaign, or null when it has not been saved. */
    public Campaign getCampaign(int campaignId) {
        try (Cursor cursor = database.getReadableDatabase().query(CampaignDatabase.CAMPAIGN,
                new String[]{"start_icon", "start_msg", "start_button", "end_icon", "end_msg", "end_button", "img_url",
                        "test_status"},
                "campaign_id = ?", new String[]{String.valueOf(campaignId)}, null, null, null)) {
            if (!cursor.moveToFirst()) return null;
            // The constructor arguments follow the projection order; name is stored but not read
            // here.
            return new Campaign(cursor.getString(0), cursor.getString(1), cursor.getString(2), cursor.getString(3),
                    cursor.getString(4), cursor.getString(5), cursor.getString(6), cursor.getInt(7));
        }
    }

    /** Sets the status of the saved campaign's test. */
    public void setTestStatus(int campaignId, int status) {
        ContentValues values = new ContentValues();
        values.put("test_status", status);
        // The count of rows changed is not checked. For a campaign not saved this does nothing,
        // and getTestStatus still answers 0.
        database.getWritableDatabase().update(CampaignDatabase.CAMPAIGN, values, "campaign_id = ?",
                new String[]{String.valueOf(campaignId)});
    }

    /** The status of the campaign's test; 0 for a campaign not saved. */
    public int getTestStatus(int campaignId) {
        try (Cursor cursor = database.getReadableDatabase().query(CampaignDatabase.CAMPAIGN, new String[]{"test_status"},
                "campaign_id = ?", new String[]{String.valueOf(campaignId)}, null, null, null)) {
            // A missing row gives 0, which reads the same as a saved campaign whose test has not
            // started.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
