package com.talvabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.models.JobDetails;

/**
 * The status of each job the user acted on (JobDetails' statuses), kept on the device.
 */
public class AppliedJobsCounter extends SQLiteOpenHelper {
    private static final String TABLE = "job_status";

    public AppliedJobsCounter(Context context) {
        super(context, "applied_jobs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (job_id INTEGER PRIMARY KEY, status TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    public void setStatus(int jobId, String status) {
        ContentValues values = new ContentValues();
        values.put("job_id", jobId);
        values.put("status", status);
        getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The job's status, or null when the user has not acted on it. */
    public String getStatus(int jobId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"status"}, "job_id = ?",
                new String[]{String.valueOf(jobId)}, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** How many jobs the user has applied to. */
    public int getAppliedCount() {
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "status = ?",
                new String[]{JobDetails.APPLIED_JOB});
    }
}
