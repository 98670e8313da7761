/*
 * Wraps Toast so that each call to show cancels the previous toast before making and showing the
 * next one, which leaves at most one of its messages on screen.
 */
package com.talvabex.customviews;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows short messages to the user, one at a time: a new message replaces the one on screen.
 */
public class MessageToast {
    private final Context context;
    /**
     * The last toast shown; it stays null until the first call to show.
     */
    private Toast current;

    public MessageToast(Context context) {
        this.context = context;
    }

    /** duration is Toast.LENGTH_SHORT or LENGTH_LONG. */
    public void show(String message, int duration) {
        if (current != null) current.cancel();
        current = Toast.makeText(context, message, duration);
        current.show();
    }
}
