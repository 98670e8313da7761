/*
 * Robolectric tests for the country screen. It starts with India preset and stores the locale and
 * country id that the stub server gives for it. A tap on the country row opens CountryList, and
 * the picked country is taken from its result. The screen then continues to GoogleLoginScreen and
 * finishes. The picked country must survive recreation. A language chosen earlier in
 * ChangeLanguage makes the screen skip straight to login while keeping that language's locale
 * rather than the country's.
 */
package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class CountryScreenTest {
    @Before
    public void startServer() {
        StubServer.start();
    }

    @After
    public void stopServer() {
        StubServer.stop();
    }

    @Test
    public void presetsIndiaSavesTheServersLocaleAndContinuesWithThePickedCountry() {
        CountryScreen activity = Robolectric.buildActivity(CountryScreen.class).setup().get();
        assertEquals("India", ((TextView) activity.findViewById(R.id.txtHintAndSelection)).getText().toString());
        // The locale is stored only after the server replies, so the test waits for it; India's
        // country id "1" is checked after that.
        Waits.until(() -> "en".equals(AppUtils.getPreference(activity, "locale")));
        assertEquals("1", AppUtils.getCountryId(activity));

        activity.findViewById(R.id.relCountry).performClick();
        Intent pick = shadowOf(activity).getNextStartedActivity();
        assertEquals(CountryList.class.getName(), pick.getComponent().getClassName());
        // Delivers the picker's answer as if CountryList had finished with RESULT_OK, using the
        // same extra keys CountryList puts in its result.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK,
                new Intent().putExtra("country_id", "62").putExtra("country_name", "Indonesia"));
        assertEquals("Indonesia", ((TextView) activity.findViewById(R.id.txtHintAndSelection)).getText().toString());
        assertEquals("62", AppUtils.getCountryId(activity));

        // The continue button is not shown at once after a pick, so the test waits for it before
        // clicking.
        Waits.until(() -> activity.findViewById(R.id.btnContinueFloating).isShown());
        activity.findViewById(R.id.btnContinueFloating).performClick();
        assertEquals(GoogleLoginScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void aRecreatedScreenKeepsThePickedCountry() {
        ActivityController<CountryScreen> controller = Robolectric.buildActivity(CountryScreen.class).setup();
        CountryScreen activity = controller.get();
        activity.findViewById(R.id.relCountry).performClick();
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("country_id", "62").putExtra("country_name", "Indonesia"));
        // Recreation waits until the latest dialog has closed, so the pick has been handled before
        // the activity is torn down.
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());

        // recreate() destroys and rebuilds the activity as on a configuration change. The picked
        // country and the visible continue button must come back without a new pick.
        CountryScreen recreated = controller.recreate().get();
        assertEquals("62", AppUtils.getCountryId(recreated));
        assertEquals("Indonesia", ((TextView) recreated.findViewById(R.id.txtHintAndSelection)).getText().toString());
        assertTrue(recreated.findViewById(R.id.btnContinueFloating).isShown());
    }

    @Test
    public void hindiPickedInChangeLanguageGoesStraightToLoginAndOutlastsTheCountrysLocale() {
        ChangeLanguage language = Robolectric.buildActivity(ChangeLanguage.class).setup().get();
        language.findViewById(R.id.rb_hindi).performClick();
        language.findViewById(R.id.language_btn_continue).performClick();
        // Hindi is chosen before CountryScreen is built, so the screen must jump to login during
        // its own setup, with no click.
        CountryScreen activity = Robolectric.buildActivity(CountryScreen.class).setup().get();
        assertEquals(GoogleLoginScreen.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
        // Waiting for the dialog to close lets any locale reply from the server land first; "hi"
        // must still be the stored locale.
        Waits.until(() -> !ShadowDialog.getLatestDialog().isShowing());
        assertEquals("hi", AppUtils.getPreference(activity, "locale"));
    }
}
