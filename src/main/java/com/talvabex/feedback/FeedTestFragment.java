package com.talvabex.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.skillMap.onlineJobs.R;

/**
 * The feed and the user's skills as two tabs, opened on the tab "intent_view_pager_page_no" (0 feed,
 * 1 my skills), from a notification when "notificationId" is given. The tabs' contents belong to a
 * later step; this shows which tab is open.
 */
public class FeedTestFragment extends Fragment {

    private static final int NO_NOTIFICATION = -1;

    private TabLayout tabLayout;
    private TextView pageText;
    private int notificationId = NO_NOTIFICATION;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_test, container, false);
        tabLayout = rootView.findViewById(R.id.tl_feed_test);
        pageText = rootView.findViewById(R.id.tv_feed_test_page);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_feed));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_my_skills));

        int pageNo = 0;
        if (getArguments() != null) {
            pageNo = getArguments().getInt("intent_view_pager_page_no", 0);
            notificationId = getArguments().getInt("notificationId", NO_NOTIFICATION);
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                showCurrentPage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        TabLayout.Tab tab = tabLayout.getTabAt(pageNo);
        if (tab != null) tab.select();
        showCurrentPage();
        return rootView;
    }

    /** Shows the open tab again (after a feed item's screen changed what it lists). */
    public void refreshCurrentFragment() {
        showCurrentPage();
    }

    private void showCurrentPage() {
        TabLayout.Tab tab = tabLayout.getTabAt(getCurrentPage());
        pageText.setText(tab == null ? "" : tab.getText());
    }

    private int getCurrentPage() {
        return tabLayout == null ? 0 : Math.max(tabLayout.getSelectedTabPosition(), 0);
    }
}
