// Stand-in for the Realtime Database's ValueEventListener: told a node's value, or why it could not
// be read. Not the real library.
package com.google.firebase.database;

public interface ValueEventListener {

    void onDataChange(DataSnapshot dataSnapshot);

    void onCancelled(DatabaseError databaseError);
}
