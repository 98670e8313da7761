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
 * The Tests tab of the home screen: the tests and the user's results as two tabs. The tests' lists
 * belong to a later step; this shows which tab is open.
 */
public class TestTabFragment extends Fragment {

    private TabLayout tabLayout;
    private TextView pageText;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_test_tab, container, false);
        tabLayout = rootView.findViewById(R.id.tl_test_tab);
        pageText = rootView.findViewById(R.id.tv_test_tab_page);
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_tests));
        tabLayout.addTab(tabLayout.newTab().setText(R.string.tab_my_results));
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                loadPage();
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        loadPage();
        return rootView;
    }

    /** Opens the tab of the page (0 tests, 1 results), as a finished test asks. */
    public void selectTab(int page) {
        if (tabLayout == null) return;
        TabLayout.Tab tab = tabLayout.getTabAt(page);
        if (tab != null) tab.select();
    }

    /** Loads the page again and opens it, as after new skills were added. */
    public void onTabChanged(int page) {
        if (tabLayout == null) return;
        if (tabLayout.getSelectedTabPosition() == page) {
            loadPage();
        } else {
            selectTab(page);
        }
    }

    private void loadPage() {
        TabLayout.Tab tab = tabLayout.getTabAt(getCurrentPage());
        pageText.setText(tab == null ? "" : tab.getText());
    }

    private int getCurrentPage() {
        return tabLayout == null ? 0 : Math.max(tabLayout.getSelectedTabPosition(), 0);
    }
}
