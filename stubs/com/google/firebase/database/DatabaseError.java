// Stand-in for the Realtime Database's DatabaseError: why a read failed. The in-memory tree (see
// FirebaseDatabase) never fails, so none is ever made. Not the real library.
package com.google.firebase.database;

public class DatabaseError {

    private DatabaseError() {
    }
}
