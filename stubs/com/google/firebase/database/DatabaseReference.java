// Stand-in for the Realtime Database's DatabaseReference: a path of the in-memory tree (see
// FirebaseDatabase) that can go to a child and write children. Not the real library.
package com.google.firebase.database;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.util.LinkedHashMap;
import java.util.Map;

public class DatabaseReference extends Query {

    DatabaseReference(FirebaseDatabase database, String path) {
        super(database, path);
    }

    /** The reference to the child at the relative path ("a" or "a/b"). */
    public DatabaseReference child(String pathString) {
        StringBuilder childPath = new StringBuilder(path);
        for (String segment : pathString.split("/")) {
            if (segment.isEmpty()) continue;
            if (childPath.length() > 0) childPath.append('/');
            childPath.append(segment);
        }
        return new DatabaseReference(database, childPath.toString());
    }

    /**
     * Writes each entry of the map at its (relative) path under this node, leaving the node's other
     * children as they are; a null value removes that child.
     */
    public Task<Void> updateChildren(Map<String, Object> update) {
        synchronized (database.root) {
            for (Map.Entry<String, Object> entry : update.entrySet()) {
                String[] segments = Query.segments(child(entry.getKey()).path);
                if (segments.length == 0) throw new IllegalArgumentException("Cannot update the root with an empty key");
                write(database.root, segments, 0, Query.copy(entry.getValue()));
            }
        }
        TaskCompletionSource<Void> source = new TaskCompletionSource<>();
        source.setResult(null);
        return source.getTask();
    }

    /** Puts the value at the path under the node (null removes it); empty nodes are dropped. */
    @SuppressWarnings("unchecked")
    private static void write(Map<String, Object> node, String[] segments, int index, Object value) {
        String key = segments[index];
        if (index == segments.length - 1) {
            if (value == null || (value instanceof Map && ((Map<?, ?>) value).isEmpty())) {
                node.remove(key);
            } else {
                node.put(key, value);
            }
            return;
        }
        Object child = node.get(key);
        if (!(child instanceof Map)) {
            if (value == null) return;
            child = new LinkedHashMap<String, Object>();
            node.put(key, child);
        }
        write((Map<String, Object>) child, segments, index + 1, value);
        if (((Map<?, ?>) child).isEmpty()) node.remove(key);
    }
}
