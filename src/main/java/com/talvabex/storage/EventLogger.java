/*
 * Keeps three independent SQLite tables in one database: chosen locations, downloaded documents
 * keyed by URL, and logged phone calls. Locations are written only through putLocation. It updates
 * a row by location_id and inserts only when none matched, so the city and state entry points
 * share one row per id, and a location keeps its first place in getAll's order. saveLink maps each
 * URL to a file path built from fileName, and getLinkCount and getLinkPath read it back. logCall
 * appends calls, getCallRecords lists them per job while feedback_given is 0, and
 * markCallFeedbackGiven hides them by setting it for their phone.
 */
package com.talvabex.storage;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import com.talvabex.models.CallRecord;
import com.talvabex.models.City;

import java.util.ArrayList;

/**
 * The app's local store of what the user picked and did: the locations (cities, or whole
 * states) the jobs are filtered by, the documents downloaded for jobs, and the calls made to
 * employers whose feedback is still to be given.
 */
public class EventLogger extends SQLiteOpenHelper {
    private static final String LOCATIONS = "locations";
    private static final String LINKS = "links";
    private static final String CALLS = "calls";
    /**
     * The kind column is what tells a state from a city; only hasState reads it, and getAll
     * returns both kinds alike.
     */
    private static final String KIND_CITY = "city";
    private static final String KIND_STATE = "state";

    public EventLogger(Context context) {
        // The application context is passed, so the helper never holds on to an activity; the
        // schema is at version 1.
        super(context.getApplicationContext(), "event_logger.db", null, 1);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // location_id is UNIQUE, so a second plain insert of the same id would fail; putLocation
        // avoids that by updating first. _id records insertion order, which getAll sorts by.
        db.execSQL("CREATE TABLE " + LOCATIONS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, location_id INTEGER UNIQUE,"
                + " name TEXT, kind TEXT)");
        // url is the primary key, so each URL has at most one path, and saveLink's REPLACE
        // overwrites an earlier one.
        db.execSQL("CREATE TABLE " + LINKS + " (url TEXT PRIMARY KEY, path TEXT)");
        // logCall never sets feedback_given, so new calls start at 0 from its default. job_id is
        // TEXT, and getCallRecords matches it against the job number as text.
        db.execSQL("CREATE TABLE " + CALLS + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone TEXT, user_id TEXT,"
                + " job_id TEXT, time INTEGER, feedback_given INTEGER DEFAULT 0)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    // ------------------------------------------------------------------ locations

    private void putLocation(int id, String name, String kind) {
        ContentValues values = new ContentValues();
        values.put("location_id", id);
        values.put("name", name);
        values.put("kind", kind);
        SQLiteDatabase db = getWritableDatabase();
        // update returns the number of rows changed, and 0 means the id is new. Re-adding id 7 as
        // a state after it was saved as a city rewrites name and kind in place and keeps its _id.
        if (db.update(LOCATIONS, values, "location_id = ?", new String[]{String.valueOf(id)}) == 0) {
            db.insert(LOCATIONS, null, values);
        }
    }

    /** Every saved location, cities and states, in the order they were added. */
    public ArrayList<City> getAll() {
        ArrayList<City> locations = new ArrayList<>();
        // Sorting by _id rather than by name keeps first-added order, since the update in
        // putLocation never changes _id.
        try (Cursor cursor = getReadableDatabase().query(LOCATIONS, new String[]{"location_id", "name"},
                null, null, null, null, "_id")) {
            while (cursor.moveToNext()) {
                // City is built from the id and name only, so the kind is dropped and states come
                // back as City objects too.
                locations.add(new City(cursor.getInt(0), cursor.getString(1)));
            }
        }
        return locations;
    }

    /** Same as {@link #getAll()}. */
    public ArrayList<City> getCities() {
        return getAll();
    }

    /** Same as {@link #getAll()}. */
    public ArrayList<City> getSavedLocations() {
        return getAll();
    }

    public void addCity(int id, String name) {
        putLocation(id, name, KIND_CITY);
    }

    /** Same as {@link #addCity(int, String)}. */
    public void addLocation(int id, String name) {
        addCity(id, name);
    }

    /** Saves a whole state as one location. */
    public void addState(int id, String name) {
        putLocation(id, name, KIND_STATE);
    }

    public boolean hasState(int id) {
        // A row with the same id but kind city gives false, because both conditions must match.
        return DatabaseUtils.queryNumEntries(getReadableDatabase(), LOCATIONS, "location_id = ? AND kind = ?",
                new String[]{String.valueOf(id), KIND_STATE}) > 0;
    }

    /** Removes the location with this id, city or state. */
    public void removeCity(int id) {
        // Deletes the row whatever its kind is; an id that is not stored deletes nothing.
        getWritableDatabase().delete(LOCATIONS, "location_id = ?", new String[]{String.valueOf(id)});
    }

    // ------------------------------------------------------------------ downloaded documents

    /**
     * Records that the document at url is downloaded into folderPath, under the last segment of
     * its path as file name (as DownloadHelper saves it).
     */
    public void saveLink(String url, String folderPath) {
        ContentValues values = new ContentValues();
        values.put("url", url);
        // Example: folderPath "/files/docs" and a URL whose path ends in "offer.pdf" give
        // "/files/docs/offer.pdf".
        values.put("path", folderPath + "/" + fileName(url));
        getWritableDatabase().insertWithOnConflict(LINKS, null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /** The file name a download of url is saved under. */
    public static String fileName(String url) {
        // getLastPathSegment is null for a URL with no path segments. TextUtils.isEmpty treats
        // null and "" alike, so both fall back to "download".
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download" : name;
    }

    /** 1 when the url is recorded, else 0. */
    public int getLinkCount(String url) {
        // url is the primary key, so the count can only be 0 or 1, and narrowing the long to int
        // loses nothing.
        return (int) DatabaseUtils.queryNumEntries(getReadableDatabase(), LINKS, "url = ?", new String[]{url});
    }

    /** The local file of the recorded url, or null. */
    public String getLinkPath(String url) {
        try (Cursor cursor = getReadableDatabase().query(LINKS, new String[]{"path"}, "url = ?", new String[]{url},
                null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    // ------------------------------------------------------------------ calls

    /** Records a call the user made to an employer's phone for a job. */
    public void logCall(String phone, String userId, String jobId) {
        ContentValues values = new ContentValues();
        values.put("phone", phone);
        values.put("user_id", userId);
        values.put("job_id", jobId);
        // Wall-clock milliseconds at the moment of logging; getCallRecords passes this value to
        // CallRecord as its last argument.
        values.put("time", System.currentTimeMillis());
        getWritableDatabase().insert(CALLS, null, values);
    }

    /** Records that the feedback on the calls to this phone is given: they are no longer pending. */
    public void markCallFeedbackGiven(String phone) {
        ContentValues values = new ContentValues();
        values.put("feedback_given", 1);
        // Matches on phone only, so every pending call to that number is closed, across all jobs.
        getWritableDatabase().update(CALLS, values, "phone = ?", new String[]{phone});
    }

    /** The calls made for the job whose feedback is still to be given, oldest first. */
    public ArrayList<CallRecord> getCallRecords(int jobId) {
        ArrayList<CallRecord> calls = new ArrayList<>();
        try (Cursor cursor = getReadableDatabase().query(CALLS, new String[]{"_id", "phone", "user_id", "time"},
                "job_id = ? AND feedback_given = 0", new String[]{String.valueOf(jobId)}, null, null, "_id")) {
            while (cursor.moveToNext()) {
                calls.add(new CallRecord(cursor.getInt(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3)));
            }
        }
        return calls;
    }
}
