/*
 * Polls a condition and runs the queued main-looper tasks between checks, so callbacks posted from
 * background threads get to run, then sleeps 20 ms each round.
 */
package com.talvabex;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Runs the main looper while Volley or a stand-in answers on its own threads. */
public final class Waits {
    public static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            // Gives up with a test failure once ten seconds have passed.
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }
}
