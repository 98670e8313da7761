// Stand-in for the Firebase Realtime Database: one in-memory JSON-like tree per process (nested maps
// of children, leaves are plain values), reached through references to its paths. Nothing is sent
// anywhere and nothing outlives the process. Not the real library.
package com.google.firebase.database;

import java.util.LinkedHashMap;
import java.util.Map;

public class FirebaseDatabase {

    private static FirebaseDatabase instance;

    /** The root node; every read and write of the tree holds its lock. */
    final Map<String, Object> root = new LinkedHashMap<>();

    private FirebaseDatabase() {
    }

    public static synchronized FirebaseDatabase getInstance() {
        if (instance == null) instance = new FirebaseDatabase();
        return instance;
    }

    /** A reference to the path ("a/b/c"; "" or "/" for the root). */
    public DatabaseReference getReference(String path) {
        return new DatabaseReference(this, "").child(path);
    }
}
