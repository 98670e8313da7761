/*
 * Stores one row per job id in a single SQLite table, with getters and setters for its columns.
 * Every write goes through put, which updates the row or creates it. So each setter touches only
 * its own columns, and a new row takes the table defaults for the rest: not bookmarked, default
 * apply status. Reads return null, or the not-bookmarked default, when a job has no row.
 */
package com.talvabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.talvabex.constants.AppConstants;
import com.talvabex.models.JobDetails;

import java.sql.SQLDataException;
import java.util.ArrayList;
import java.util.List;

/**
 * The status of each job the user acted on (JobDetails' statuses), kept on the device: the
 * status (what the job's action button offers next), the saved status (the action last synced to
 * the server), and the bookmark.
 */
public class AppliedJobsCounter extends SQLiteOpenHelper {
    private static final String TABLE = "job_status";

    public AppliedJobsCounter(Context context) {
        // Version 1 with an empty onUpgrade. Changing the table means raising this number and
        // writing the migration; otherwise existing installs keep the old columns.
        super(context, "applied_jobs.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE " + TABLE + " (job_id INTEGER PRIMARY KEY, status TEXT, saved_status TEXT, bookmark INTEGER DEFAULT "
                + AppConstants.NOT_BOOKMARKED + ", apply_status INTEGER DEFAULT " + AppConstants.DEFAULT_APPLY_STATUS + ")");
    }

    /** The table has had one version only: nothing to upgrade. */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /** Sets the columns of the job's row, adding the row when there is none; false when that fails. */
    private boolean put(int jobId, ContentValues values) {
        SQLiteDatabase db = getWritableDatabase();
        // The update runs first. A count above zero means the row already existed, and nothing
        // more is done.
        if (db.update(TABLE, values, "job_id = ?", new String[]{String.valueOf(jobId)}) > 0) return true;
        // job_id is added only for the insert, and it is added to the caller's own ContentValues.
        values.put("job_id", jobId);
        // insert returns -1 on failure, which becomes false here.
        return db.insert(TABLE, null, values) != -1;
    }

    private String getText(int jobId, String column) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{column}, "job_id = ?",
                new String[]{String.valueOf(jobId)}, null, null, null)) {
            // Returns null both when the job has no row and when this column was never set in its
            // row.
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    public void setStatus(int jobId, String status) {
        ContentValues values = new ContentValues();
        values.put("status", status);
        put(jobId, values);
    }

    /** The job's status, or null when the user has not acted on it. */
    public String getStatus(int jobId) {
        return getText(jobId, "status");
    }

    /** Records the action last synced to the server for the job. */
    public void setSavedStatus(int jobId, String status) {
        ContentValues values = new ContentValues();
        values.put("saved_status", status);
        put(jobId, values);
    }

    /** The action last synced to the server for the job, or null. */
    public String getSavedStatus(int jobId) {
        return getText(jobId, "saved_status");
    }

    /** AppConstants.BOOKMARKED or NOT_BOOKMARKED. */
    public int getBookmarkStatus(int jobId) {
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"bookmark"}, "job_id = ?",
                new String[]{String.valueOf(jobId)}, null, null, null)) {
            // A missing row and a null bookmark both read as NOT_BOOKMARKED, which matches the
            // column default.
            return cursor.moveToFirst() && !cursor.isNull(0) ? cursor.getInt(0) : AppConstants.NOT_BOOKMARKED;
        }
    }

    /**
     * Writes the bookmark and the apply status together in one row update. A failed write becomes
     * a checked SQLDataException that the caller must handle.
     */
    public void updateBookmarkStatus(int jobId, int bookmarkStatus, int applyStatus) throws SQLDataException {
        ContentValues values = new ContentValues();
        values.put("bookmark", bookmarkStatus);
        values.put("apply_status", applyStatus);
        if (!put(jobId, values)) {
            throw new SQLDataException("Cannot store the bookmark of job " + jobId);
        }
    }

    /** The ids of the bookmarked jobs, in id order. */
    public List<Integer> getBookmarkedJobIds() {
        List<Integer> jobIds = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(TABLE, new String[]{"job_id"}, "bookmark = ?",
                new String[]{String.valueOf(AppConstants.BOOKMARKED)}, null, null, "job_id")) {
            while (cursor.moveToNext()) jobIds.add(cursor.getInt(0));
        }
        return jobIds;
    }

    /** How many jobs the user has applied to. */
    public int getAppliedCount() {
        // Counts only rows whose status exactly equals JobDetails.APPLIED_JOB. The cast narrows
        // the long count to an int.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), TABLE, "status = ?",
                new String[]{JobDetails.APPLIED_JOB});
    }
}
