package com.talvabex.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;

import com.skillMap.onlineJobs.R;
import com.talvabex.Waits;
import com.talvabex.models.TagModel;
import com.talvabex.util.AppUtils;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.TimeUnit;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class TagSearchTest {
    @After
    public void stopServer() {
        StubServer.stop();
    }

    private static SearchView searchView(View view) {
        if (view instanceof SearchView) return (SearchView) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            SearchView found = searchView(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }

    private static void type(TagSearch screen, String text) {
        ShadowLooper.idleMainLooper();
        searchView(screen.getWindow().getDecorView()).setQuery(text, false);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private static CheckedTextView row(ListView list, int position) {
        return (CheckedTextView) list.getAdapter().getView(position, null, list);
    }

    private static TagSearch openFromHome(HomeActivity home) {
        home.findViewById(R.id.rl_home_job_keyword).performClick();
        Intent intent = shadowOf(home).getNextStartedActivityForResult().intent;
        while (intent.getComponent() == null) intent = shadowOf(home).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(TagSearch.class, intent).setup().get();
    }

    @Test
    public void picksUpToTenKeywordsAddsANewOneAndHomeOffersThePicksAgain() {
        StubServer.start();
        AppUtils.saveUserId(RuntimeEnvironment.getApplication(), "u-41");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        TagSearch screen = openFromHome(home);
        assertEquals("SELECT KEYWORDS", screen.getSupportActionBar().getTitle());
        ListView list = screen.findViewById(R.id.mLstTags);
        Waits.until(() -> list.getAdapter().getCount() == 22);

        type(screen, "develop");
        Waits.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("Android Developer", row(list, 0).getText().toString());
        type(screen, "");
        Waits.until(() -> list.getAdapter().getCount() == 22);
        for (int i = 0; i < 11; i++) shadowOf(list).performItemClick(i);
        assertEquals("You can't select more than 10", ShadowToast.getTextOfLatestToast());
        assertTrue(row(list, 9).isChecked() && !row(list, 10).isChecked());
        shadowOf(list).performItemClick(0);
        assertTrue(!row(list, 0).isChecked());

        type(screen, "Welder");
        TextView offered = screen.findViewById(R.id.mTxtTagsUser);
        Waits.until(() -> offered.isShown());
        assertEquals("Welder", offered.getText().toString());
        screen.findViewById(R.id.rlUserDefined).performClick();
        Waits.until(screen::isFinishing);
        Intent result = shadowOf(screen).getResultIntent();
        List<TagModel> picks = (List<TagModel>) result.getSerializableExtra("intent_after_selected_tags");
        assertEquals(10, picks.size());
        assertTrue(picks.stream().anyMatch(tag -> tag.getName().equals("Welder") && tag.getId() == 23));

        shadowOf(home).receiveResult(screen.getIntent(), Activity.RESULT_OK, result);
        TagSearch again = openFromHome(home);
        ListView offeredAgain = again.findViewById(R.id.mLstTags);
        Waits.until(() -> offeredAgain.getAdapter().getCount() == 23);
        assertTrue(row(offeredAgain, 22).isChecked() && row(offeredAgain, 1).isChecked());
        assertTrue(!row(offeredAgain, 0).isChecked());
    }
}
