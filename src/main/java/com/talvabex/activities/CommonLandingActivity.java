/*
 * Shows a banner pager with a circle indicator above a vertical card list, and passes this
 * activity to both adapters as their LandingListener. onCreate also records through AppUtils that
 * the landing screen has been shown. Choosing screen 1, 2 or 3 opens the matching promoted app: it
 * launches the app if it is installed and otherwise opens its store page. Screen 0 closes this
 * screen.
 */
package com.talvabex.activities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.skillMap.onlineJobs.R;
import com.talvabex.adapters.BannerAdapter;
import com.talvabex.adapters.CardAdapter;
import com.talvabex.adapters.LandingListener;
import com.talvabex.base.BaseActivity;
import com.talvabex.constants.AppConstants;
import com.talvabex.util.AppUtils;

import com.android.volley.VolleyError;

import me.relex.circleindicator.CircleIndicator;

public class CommonLandingActivity extends BaseActivity implements LandingListener {

    private void setupViews() {
        ViewPager vpBanner = findViewById(R.id.vp_banner_pager);
        BannerAdapter bannerAdapter = new BannerAdapter(this, this);
        vpBanner.setAdapter(bannerAdapter);
        CircleIndicator linPageIndicator = findViewById(R.id.indicator);
        // The indicator is bound after the pager has its adapter, from which it takes the page
        // count.
        linPageIndicator.setViewPager(vpBanner);


        RecyclerView rvCard = findViewById(R.id.rv_card);
        CardAdapter cardAdapter = new CardAdapter(this, this);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvCard.setAdapter(cardAdapter);
        rvCard.setLayoutManager(layoutManager);
        Toast.makeText(CommonLandingActivity.this,
                "Choose to continue to this app or view our other apps", Toast.LENGTH_LONG).show();
    }

    // Launches the installed app, or opens its store page when it is not installed
    private void openAppOrStore(String appPackageName) {
        Intent intent = getPackageManager()
                .getLaunchIntentForPackage(appPackageName);
        // A null launch intent means the package manager found no launchable app for that package.
        if (intent == null) {
            final String stringUri = "market://details?id=" + appPackageName;
            Uri uri = Uri.parse(stringUri);
            intent = new Intent(Intent.ACTION_VIEW, uri);
            // NO_HISTORY keeps the store page off the back stack once the user leaves it.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY
                    | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                // When no app handles market: links, the same details page is opened as a web URL
                // instead.
                intent = new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://play.google.com/store/apps/details?id="
                                + appPackageName));
                startActivity(intent);
            }
        } else {
            startActivity(intent);
        }
    }

    @Override
    public void onRequestError(VolleyError error, String requestTag) {

    }

    @Override
    public void onRequestSuccess(String response, String requestTag) {

    }

    @Override
    public void setLoading(boolean loading) {

    }

    @Override
    public void onPermissionResult(boolean isGranted, int requestCode) {

    }

    @Override
    public void onLandingOption(int screen) {
        // Any value other than 0 to 3 does nothing.
        switch (screen) {
            case 3:
                openAppOrStore(AppConstants.THIRD_PROMOTED_APP);
                break;
            case 2:
                openAppOrStore(AppConstants.SECOND_PROMOTED_APP);
                break;
            case 1:
                openAppOrStore(AppConstants.FIRST_PROMOTED_APP);
                break;
            case 0:
                finish();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_landing);
        setupViews();
        // The flag is set after the views are built, on every creation of this screen.
        AppUtils.setLandingShown(this, true);
    }
}
