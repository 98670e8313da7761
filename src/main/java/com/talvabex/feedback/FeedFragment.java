package com.talvabex.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.skillMap.onlineJobs.R;

/**
 * The Feed tab of the home screen. It shows the page it is opened on ("intent_view_pager_page_no",
 * default 0); the feed's posts belong to a later step.
 */
public class FeedFragment extends Fragment {

    private int pageNo;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        if (getArguments() != null) {
            pageNo = getArguments().getInt("intent_view_pager_page_no", 0);
        }
        TextView pageText = rootView.findViewById(R.id.tv_feed_page);
        pageText.setText(getString(R.string.feed_page, pageNo + 1));
        return rootView;
    }
}
