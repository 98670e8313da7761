/*
 * One SQLite helper over the campaigns database, with four tables: campaigns, campaign-to-test
 * links, assessment tests and each test's skills. get hands out a single instance per application
 * context. The package's repositories all write through it, using upsert to update a row by its
 * key or add it. Composite primary keys on the link and skill tables keep one row per pair.
 */
package com.talvabex.storage.campaigns;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The device's store of campaigns and their tests, shared by the repositories of this package.
 */
class CampaignDatabase extends SQLiteOpenHelper {
    static final String CAMPAIGN = "campaign";
    static final String CAMPAIGN_TEST = "campaign_test";
    static final String ASSESSMENT_TEST = "assessment_test";
    static final String TEST_SKILL = "test_skill";

    private static CampaignDatabase instance;
    /**
     * The application context the current instance was built with; get compares it with the
     * caller's to decide whether to build a new helper.
     */
    private static Context databaseContext;

    private CampaignDatabase(Context context) {
        super(context, "campaigns.db", null, 1);
    }

    static synchronized CampaignDatabase get(Context context) {
        // One store per application: a new application (as each run of the host makes) opens its own.
        if (instance == null || databaseContext != context.getApplicationContext()) {
            databaseContext = context.getApplicationContext();
            instance = new CampaignDatabase(databaseContext);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // test_status is NOT NULL DEFAULT 0, so a campaign inserted without a status reads as 0,
        // not started.
        db.execSQL("CREATE TABLE " + CAMPAIGN + " (campaign_id INTEGER PRIMARY KEY, name TEXT, start_icon TEXT,"
                + " end_icon TEXT, start_button TEXT, end_button TEXT, start_msg TEXT, end_msg TEXT, img_url TEXT,"
                + " test_status INTEGER NOT NULL DEFAULT 0)");
        db.execSQL("CREATE TABLE " + CAMPAIGN_TEST + " (campaign_id INTEGER NOT NULL, test_id INTEGER NOT NULL,"
                + " test_type TEXT, PRIMARY KEY (campaign_id, test_id))");
        // no_of_questions_done is NOT NULL DEFAULT 0, so a newly saved test starts with none done.
        db.execSQL("CREATE TABLE " + ASSESSMENT_TEST + " (test_id INTEGER PRIMARY KEY, name TEXT, test_type TEXT,"
                + " start_button TEXT, start_msg TEXT, start_icon TEXT, end_button TEXT, end_msg TEXT, end_icon TEXT,"
                + " is_question_fixed INTEGER, no_of_questions INTEGER, no_of_questions_done INTEGER NOT NULL DEFAULT 0,"
                + " test_category TEXT, skill_id INTEGER)");
        db.execSQL("CREATE TABLE " + TEST_SKILL + " (test_id INTEGER NOT NULL, skill_id INTEGER NOT NULL,"
                + " num_questions INTEGER, num_done INTEGER, is_adaptive INTEGER, PRIMARY KEY (test_id, skill_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * Updates the row the where clause finds, or inserts the values as a new row (columns not
     * given keep their value, or their default on insert). False when the row could not be written.
     */
    boolean upsert(String table, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = getWritableDatabase();
        // update runs first, so an existing row keeps the columns that values leaves out. insert
        // runs only when the update changed no rows, and SQLiteDatabase.insert returns -1 when it
        // fails, for example on a NOT NULL column left empty.
        return db.update(table, values, where, whereArgs) > 0 || db.insert(table, null, values) != -1;
    }
}
