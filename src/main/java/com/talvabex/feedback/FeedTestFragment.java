/*
 * Hosts a pager with two tabs: page 0 builds a FeedFragment and page 1 a SkillInfoFragment, with
 * tab titles taken from string resources. onCreateView forwards "notificationId" to the feed page
 * and opens the page named by "intent_view_pager_page_no". refreshCurrentFragment later reloads
 * whichever page is in view, so it may be called only after onCreateView has set viewPager.
 */
package com.talvabex.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.skillMap.onlineJobs.R;
import com.talvabex.constants.AppConstants;

/**
 * The feed and the user's skills as two pages, opened on the page "intent_view_pager_page_no" (0 feed,
 * 1 my skills); from a notification, "notificationId" goes on to the feed.
 */
public class FeedTestFragment extends Fragment {

    private ViewPager viewPager;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed_test, container, false);
        TabLayout tabLayout = rootView.findViewById(R.id.tl_feed_test);
        viewPager = rootView.findViewById(R.id.vp_feed_test);
        // Without arguments an empty Bundle is used, so every getInt below falls back to its
        // default.
        final Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page in view reaches the resumed
        // state, while the neighbouring page is created but kept at started.
        FragmentPagerAdapter adapter = new FragmentPagerAdapter(getChildFragmentManager(), FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @Override
            public Fragment getItem(int position) {
                // Any position other than 1 yields the feed.
                if (position == 1) return SkillInfoFragment.newInstance();
                Fragment feed = new FeedFragment();
                Bundle feedArgs = new Bundle();
                feedArgs.putInt("notificationId", args.getInt("notificationId", AppConstants.DEFAULT_NOTIFICATION_ID));
                feed.setArguments(feedArgs);
                return feed;
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 1 ? R.string.tab_my_skills : R.string.tab_feed);
            }
        };
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // This runs after setAdapter so that the page exists, and false skips the scroll
        // animation.
        viewPager.setCurrentItem(args.getInt("intent_view_pager_page_no", AppConstants.DEFAULT_VIEW_PAGER_PAGE), false);
        return rootView;
    }

    /** Loads the page shown again (after a feed item's screen changed what it lists). */
    public void refreshCurrentFragment() {
        int page = viewPager.getCurrentItem();
        // Walks all attached child fragments and reloads only the one that matches the page in
        // view, leaving the other page as it is.
        for (Fragment fragment : getChildFragmentManager().getFragments()) {
            if (page == 0 && fragment instanceof FeedFragment) {
                ((FeedFragment) fragment).loadFeed();
            } else if (page == 1 && fragment instanceof SkillInfoFragment) {
                ((SkillInfoFragment) fragment).onRefresh();
            }
        }
    }
}
