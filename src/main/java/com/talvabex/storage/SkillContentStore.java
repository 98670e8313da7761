/*
 * Caches page HTML in one SQLite table keyed by content id. saveContent writes or replaces a page,
 * and getContent reads it back, returning null for a page never saved.
 */
package com.talvabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The HTML of the content pages already fetched, kept on the device by content id.
 */
public class SkillContentStore extends SQLiteOpenHelper {
    private static final String TABLE = "skill_content";

    public SkillContentStore(Context context) {
        super(context, "skill_content.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // content_id is TEXT, so ids are stored and matched as strings.
        db.execSQL("CREATE TABLE " + TABLE + " (content_id TEXT PRIMARY KEY, html TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void saveContent(int id, String html) {
        ContentValues values = new ContentValues();
        // The int id is stored as its decimal text, so getContent must be given the same form: 42
        // is found with "42" but not with "042".
        values.put("content_id", String.valueOf(id));
        values.put("html", html);
        // REPLACE overwrites an earlier save of the same id instead of failing on the primary key.
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The stored HTML of the page, or null when it was never saved. */
    public String getContent(String id) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"html"}, "content_id = ?",
                new String[]{id}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }
}
