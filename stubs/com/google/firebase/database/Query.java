// Stand-in for the Realtime Database's Query: reads of the node at a path of the in-memory tree
// (see FirebaseDatabase). Listeners are called on the main looper, as the real ones are. Not the
// real library.
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

import java.util.LinkedHashMap;
import java.util.Map;

public class Query {

    final FirebaseDatabase database;
    /** Slash-separated path from the root, "" for the root itself. */
    final String path;

    Query(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    /** Calls the listener once with the node's value as it is now. */
    public void addListenerForSingleValueEvent(final ValueEventListener listener) {
        final Object value;
        synchronized (database.root) {
            value = copy(valueAt(database.root, path));
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onDataChange(new DataSnapshot(value)));
    }

    static String[] segments(String path) {
        return path.isEmpty() ? new String[0] : path.split("/");
    }

    /** The value at the path under the node, or null when there is none. */
    @SuppressWarnings("unchecked")
    static Object valueAt(Map<String, Object> node, String path) {
        Object value = node;
        for (String segment : segments(path)) {
            if (!(value instanceof Map)) return null;
            value = ((Map<String, Object>) value).get(segment);
        }
        return value;
    }

    /** A deep copy, so that a snapshot does not change with later writes. */
    @SuppressWarnings("unchecked")
    static Object copy(Object value) {
        if (!(value instanceof Map)) return value;
        Map<String, Object> copy = new LinkedHashMap<>();
        for (Map.Entry<String, Object> entry : ((Map<String, Object>) value).entrySet()) {
            copy.put(entry.getKey(), copy(entry.getValue()));
        }
        return copy;
    }
}
