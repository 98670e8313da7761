/*
 * Hosts two tabs and swaps a single child page into fl_test_tab_page. Selecting a tab calls
 * loadPage, which reads the selected position and builds a new fragment for it. selectTab and
 * refreshPage let the host switch to or reload a page; both do nothing until onCreateView has set
 * tabLayout. The first page is loaded in onViewCreated only when the container holds no child, so
 * a restored view keeps its restored page.
 */
package com.talvabex.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.material.tabs.TabLayout;
import com.skillMap.onlineJobs.R;

/**
 * The Tests tab of the home screen, two pages under tabs: the user's tests (page 0,
 * SkillInfoFragment) and the user's results (page 1, ReportCardFragment). Each time a page is
 * opened it is made anew, so it loads afresh.
 */
public class TestTabFragment extends Fragment {

    /**
     * Null until onCreateView runs, which is why both public methods check it first.
     */
    private TabLayout tabLayout;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_tab, container, false);
        tabLayout = rootView.findViewById(R.id.tl_test_tab);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_tests));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_my_results));
        // Registered after both tabs exist. The first addTab selects tab 0 before this listener is
        // attached, so that selection triggers no load; onViewCreated makes the first load
        // instead.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadPage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            // Does nothing, so tapping the open tab does not reload it; refreshPage reloads the
            // open page directly.
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        return rootView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // A child page restored from saved state is kept; only an empty container gets its first
        // page.
        if (getChildFragmentManager().findFragmentById(R.id.fl_test_tab_page) == null) loadPage();
    }

    /** Opens the tab of the page (0 tests, 1 results), as a finished test asks. */
    public void selectTab(int page) {
        if (tabLayout == null) return;
        TabLayout.Tab tab = tabLayout.getTabAt(page);
        if (tab != null) tab.select();
    }

    /** Loads the page again and opens it, as after new skills were added. */
    public void refreshPage(int page) {
        if (tabLayout == null) return;
        // Selecting the tab that is already selected would reach only onTabReselected, which does
        // nothing, so the open page is reloaded directly.
        if (tabLayout.getSelectedTabPosition() == page) {
            loadPage();
        } else {
            selectTab(page);
        }
    }

    private void loadPage() {
        // Any position other than 1 builds the tests page.
        Fragment page = getCurrentPage() == 1 ? new ReportCardFragment() : SkillInfoFragment.newInstance();
        // Allowing state loss: a finished test switches the page while the home screen is stopped behind it.
        getChildFragmentManager().beginTransaction().replace(R.id.fl_test_tab_page, page).commitAllowingStateLoss();
    }

    private int getCurrentPage() {
        // getSelectedTabPosition gives -1 when no tab is selected; the max turns that into page 0.
        return tabLayout == null ? 0 : Math.max(tabLayout.getSelectedTabPosition(), 0);
    }
}
