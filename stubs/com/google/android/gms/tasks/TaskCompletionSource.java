// Stand-in for Play services Tasks' TaskCompletionSource: the producer side of a Task, used by the
// other stand-ins (sign-in, SMS retriever) to complete their tasks, possibly from a background thread.
// Listeners always run on the main looper, also when added after completion. Not the real library.
package com.google.android.gms.tasks;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class TaskCompletionSource<TResult> {

    private final TaskImpl<TResult> task = new TaskImpl<>();

    public Task<TResult> getTask() {
        return task;
    }

    public void setResult(TResult result) {
        task.complete(result, null);
    }

    public void setException(Exception e) {
        task.complete(null, e);
    }

    private static final class TaskImpl<TResult> extends Task<TResult> {
        private final Object lock = new Object();
        private final List<Runnable> pending = new ArrayList<>();
        private boolean complete;
        private TResult result;
        private Exception exception;

        void complete(TResult value, Exception failure) {
            List<Runnable> toRun;
            synchronized (lock) {
                if (complete) throw new IllegalStateException("Task is already complete");
                complete = true;
                result = value;
                exception = failure;
                toRun = new ArrayList<>(pending);
                pending.clear();
            }
            for (Runnable r : toRun) post(r);
        }

        /** Runs the callback on the main looper once the task is complete. */
        private void whenComplete(Runnable callback) {
            synchronized (lock) {
                if (!complete) {
                    pending.add(callback);
                    return;
                }
            }
            post(callback);
        }

        private static void post(Runnable r) {
            new Handler(Looper.getMainLooper()).post(r);
        }

        @Override
        public boolean isSuccessful() {
            synchronized (lock) {
                return complete && exception == null;
            }
        }

        @Override
        public TResult getResult() {
            synchronized (lock) {
                if (!complete) throw new IllegalStateException("Task is not yet complete");
                // Wraps the failure in a plain RuntimeException, while the real task throws
                // RuntimeExecutionException, a subclass of it.
                if (exception != null) throw new RuntimeException(exception);
                return result;
            }
        }

        @Override
        public Exception getException() {
            synchronized (lock) {
                return exception;
            }
        }

        @Override
        public Task<TResult> addOnSuccessListener(final OnSuccessListener<? super TResult> listener) {
            whenComplete(() -> {
                if (isSuccessful()) listener.onSuccess(result);
            });
            return this;
        }

        @Override
        public Task<TResult> addOnFailureListener(final OnFailureListener listener) {
            whenComplete(() -> {
                if (exception != null) listener.onFailure(exception);
            });
            return this;
        }

        @Override
        public Task<TResult> addOnCompleteListener(final Activity activity, final OnCompleteListener<TResult> listener) {
            // Like the real scoped listener: nothing is delivered to an activity that is gone.
            whenComplete(() -> {
                // Only destruction is checked, so a stopped but living activity still gets the
                // call, while the real activity-scoped listener is removed at onStop.
                if (!activity.isDestroyed()) listener.onComplete(this);
            });
            return this;
        }
    }
}
