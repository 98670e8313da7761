/*
 * Starts the stub server, builds the country screen under Robolectric and waits until a locale
 * preference appears. It then prints a header line and the text of every visible text view as an
 * indented tree. The server is stopped even when a step fails.
 */
package com.talvabex;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talvabex.activities.CountryScreen;
import com.talvabex.util.AppUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/**
 * The start (README): the launcher screen under Robolectric with the stub server up. It prints what
 * the screen shows once the country's locale has come back. Not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    private static void print(View view, String indent) {
        // A hidden view is skipped together with all its children, and the indent grows by two
        // spaces per level.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent + "  ");
        }
    }

    @Test
    public void start() {
        StubServer.start();
        try {
            CountryScreen screen = Robolectric.buildActivity(CountryScreen.class).setup().get();
            // The locale arrives asynchronously, so the main looper runs until the preference is
            // non-empty or ten seconds have passed.
            Waits.until(() -> !AppUtils.getPreference(screen, "locale").isEmpty());
            System.out.println("== " + screen.getClass().getSimpleName() + " (locale "
                    + AppUtils.getPreference(screen, "locale") + ", server " + StubServer.baseUrl() + ")");
            print(screen.getWindow().getDecorView(), "");
        } finally {
            StubServer.stop();
        }
    }
}
