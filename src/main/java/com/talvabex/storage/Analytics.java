/*
 * Keeps job ids as one comma-joined string in private SharedPreferences. They are read back in
 * insertion order and merged without duplicates.
 */
package com.talvabex.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The ids of the jobs the job list has shown for the current search, kept on the device so that
 * their details can be fetched in the background. A new search clears them.
 */
public class Analytics {
    private static final String PREFERENCES = "listed_jobs";
    private static final String KEY_JOB_IDS = "job_ids";

    private final SharedPreferences preferences;

    public Analytics(Context context) {
        preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /** The stored ids, oldest first. */
    public ArrayList<Integer> getJobIds() {
        ArrayList<Integer> ids = new ArrayList<>();
        String saved = preferences.getString(KEY_JOB_IDS, "");
        if (!TextUtils.isEmpty(saved)) {
            // Every stored piece must parse as an integer, which holds as long as addJobIds is the
            // only code that writes this key.
            for (String id : saved.split(",")) ids.add(Integer.valueOf(id));
        }
        return ids;
    }

    /** Adds the ids that are not stored yet. */
    public void addJobIds(List<Integer> jobIds) {
        // The LinkedHashSet keeps first-seen order and drops repeats. For example, stored "3,5"
        // plus [5, 7] becomes "3,5,7".
        Set<Integer> ids = new LinkedHashSet<>(getJobIds());
        ids.addAll(jobIds);
        // apply writes to disk in the background, but a getJobIds call made right after already
        // sees the new value.
        preferences.edit().putString(KEY_JOB_IDS, TextUtils.join(",", ids)).apply();
    }

    /** Forgets every stored id. */
    public void clear() {
        preferences.edit().remove(KEY_JOB_IDS).apply();
    }
}
