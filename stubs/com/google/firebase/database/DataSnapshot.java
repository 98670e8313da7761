// Stand-in for the Realtime Database's DataSnapshot: a node's value as it was when read from the
// in-memory tree (see FirebaseDatabase). Not the real library.
package com.google.firebase.database;

public class DataSnapshot {

    private final Object value;

    DataSnapshot(Object value) {
        this.value = value;
    }

    /** Whether the node holds any data. */
    public boolean exists() {
        return value != null;
    }
}
