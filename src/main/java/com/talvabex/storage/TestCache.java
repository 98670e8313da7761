/*
 * Keeps one SQLite row of stats per test id. insertTestStats writes the score fields with REPLACE.
 * setTotalSolved and setTestName each change one column through set, which updates the row or
 * creates it. REPLACE rewrites the whole row, so the order of calls matters: write the stats
 * first, then the solved count and the name. Reads go through query and getInt, which answer 0 for
 * an unknown test.
 */
package com.talvabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The user's stats of each practice test, kept on the device: percentile, rating rank, rating,
 * questions solved and the test's name.
 */
public class TestCache extends SQLiteOpenHelper {
    private static final String TABLE = "test_stats";

    public TestCache(Context context) {
        super(context, "test_cache.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // rating_rank and total_solved default to 0; percentile, rating and test_name stay null
        // until written.
        db.execSQL("CREATE TABLE " + TABLE + " (test_id INTEGER PRIMARY KEY, percentile REAL, "
                + "rating_rank INTEGER DEFAULT 0, rating REAL, total_solved INTEGER DEFAULT 0, test_name TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public boolean contains(int testId) {
        // Only the test_id column is read, because the row existing is enough.
        try (Cursor cursor = query(testId, "test_id")) {
            return cursor.moveToFirst();
        }
    }

    public void insertTestStats(int testId, double percentile, int ratingRank, double rating) {
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("percentile", percentile);
        values.put("rating_rank", ratingRank);
        values.put("rating", rating);
        // REPLACE deletes the existing row before inserting, so total_solved goes back to 0 and
        // test_name to null. Set them again after this call.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored rating rank, or 0 when the test is unknown. */
    public int getRatingRank(int testId) {
        return getInt(testId, "rating_rank");
    }

    /** The stored count of solved questions, or 0 when the test is unknown. */
    public int getTotalSolved(int testId) {
        return getInt(testId, "total_solved");
    }

    public void setTotalSolved(int testId, int solved) {
        ContentValues values = new ContentValues();
        values.put("total_solved", solved);
        set(testId, values);
    }

    public void setTestName(int testId, String name) {
        ContentValues values = new ContentValues();
        values.put("test_name", name);
        set(testId, values);
    }

    private Cursor query(int testId, String column) {
        return getReadableDatabase().query(TABLE, new String[]{column}, "test_id = ?",
                new String[]{String.valueOf(testId)}, null, null, null);
    }

    private int getInt(int testId, String column) {
        try (Cursor cursor = query(testId, column)) {
            // With no row the answer is 0, so an unknown test and a stored 0 read alike.
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }

    /** Updates the test's row, adding it when the test is not stored yet. */
    private void set(int testId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        if (db.update(TABLE, values, "test_id = ?", new String[]{String.valueOf(testId)}) == 0) {
            // test_id is added only for the insert. A row created here has null percentile and
            // rating, and 0 in the defaulted columns it was not given.
            values.put("test_id", testId);
            db.insert(TABLE, null, values);
        }
    }
}
