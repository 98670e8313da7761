/*
 * Keeps custom tests in two SQLite tables: one row per test for its raw details and status, and
 * one row per test and skill for its composition. Test rows are written column by column through
 * saveTest, which updates or inserts. So saving the details leaves the status alone, and setting
 * the status leaves the details alone. Composition rows are replaced whole on every save, and
 * getSolvedCount adds up their progress.
 */
package com.talvabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The custom tests kept on the device: each test's details as the server sent them, its status,
 * and its skill composition (per skill: questions, questions done, adaptive or not).
 */
public class CustomTestStore extends SQLiteOpenHelper {
    public static final String STATUS_COMPLETED = "completed";

    private static final String TEST = "custom_test";
    private static final String COMPOSITION = "test_composition";

    public CustomTestStore(Context context) {
        // Version 1 with an empty onUpgrade, so any schema change needs both a new version number
        // and a migration.
        super(context, "custom_tests.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TEST + " (test_id INTEGER PRIMARY KEY, details TEXT, status TEXT)");
        db.execSQL("CREATE TABLE " + COMPOSITION + " (test_id INTEGER NOT NULL, skill_id INTEGER NOT NULL,"
                + " question_count INTEGER, num_done INTEGER, is_adaptive INTEGER, PRIMARY KEY (test_id, skill_id))");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Updates the test's row with the values, or inserts it. */
    private void saveTest(int testId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        String[] args = {String.valueOf(testId)};
        // Zero updated rows means the test is new. test_id is added to the values only then, since
        // the update already matches on it.
        if (db.update(TEST, values, "test_id = ?", args) == 0) {
            values.put("test_id", testId);
            db.insert(TEST, null, values);
        }
    }

    private String readTest(int testId, String column) {
        try (Cursor cursor = getReadableDatabase().query(TEST, new String[]{column}, "test_id = ?",
                new String[]{String.valueOf(testId)}, null, null, null)) {
            String value = cursor.moveToFirst() ? cursor.getString(0) : null;
            // A missing row and a null column both read as "", so callers compare with equals and
            // never receive null.
            return value == null ? "" : value;
        }
    }

    /** The test's details as saved, or "" when none are. */
    public String getTestDetails(int testId) {
        return readTest(testId, "details");
    }

    public void saveTestDetails(int testId, String details) {
        ContentValues values = new ContentValues();
        values.put("details", details);
        saveTest(testId, values);
    }

    /** The test's status (e.g. {@link #STATUS_COMPLETED}), or "" when none is set. */
    public String getStatus(int testId) {
        return readTest(testId, "status");
    }

    public void setStatus(int testId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        saveTest(testId, values);
    }

    public void saveSkillComposition(int testId, int skillId, int questionCount, int questionsDone, int isAdaptive) {
        ContentValues values = new ContentValues();
        values.put("test_id", testId);
        values.put("skill_id", skillId);
        values.put("question_count", questionCount);
        values.put("num_done", questionsDone);
        values.put("is_adaptive", isAdaptive);
        // The primary key is (test_id, skill_id). Saving the same skill of a test again replaces
        // its row instead of adding a second one, and the test's other skills are kept.
        getWritableDatabase().insertWithOnConflict(COMPOSITION, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** How many questions of the test the user has done, over all its skills. */
    public int getSolvedCount(int testId) {
        // In SQL, SUM over no rows is NULL, so COALESCE makes a test with no composition rows
        // return 0. Skills with 3 and 4 done return 7.
        try (Cursor cursor = getReadableDatabase().rawQuery(
                "SELECT COALESCE(SUM(num_done), 0) FROM " + COMPOSITION + " WHERE test_id = ?",
                new String[]{String.valueOf(testId)})) {
            return cursor.moveToFirst() ? cursor.getInt(0) : 0;
        }
    }
}
