// Stand-in for Play services Tasks (com.google.android.gms.tasks.Task): a minimal result holder whose
// listeners run on the main looper; not the real library.
package com.google.android.gms.tasks;

import android.app.Activity;

public abstract class Task<TResult> {

    public abstract boolean isSuccessful();

    /** The result of a successful task; throws when the task is not complete or has failed. */
    public abstract TResult getResult();

    /** The failure of a failed task, null otherwise. */
    public abstract Exception getException();

    public abstract Task<TResult> addOnSuccessListener(OnSuccessListener<? super TResult> listener);

    public abstract Task<TResult> addOnFailureListener(OnFailureListener listener);

    /**
     * Only the activity-scoped form exists here; the real Task also offers addOnCompleteListener
     * without an activity.
     */
    public abstract Task<TResult> addOnCompleteListener(Activity activity, OnCompleteListener<TResult> listener);
}
