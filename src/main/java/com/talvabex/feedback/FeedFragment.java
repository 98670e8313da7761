/*
 * Lists the server's notifications for the current user and opens whatever a tapped one points to.
 * loadFeed posts the user id, and onRequestSuccess rebuilds the items list from the response's
 * "items" array, selecting the row whose id matches notificationId; onRequestError only changes
 * the status text. A tapped content item starts SkillMapWebContent, while test and job items are
 * first reported to the server as opened and then shown through HomeActivity. Every tap marks the
 * item opened locally and redraws the list.
 */
package com.talvabex.feedback;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.skillMap.onlineJobs.R;
import com.talvabex.activities.HomeActivity;
import com.talvabex.activities.SkillMapWebContent;
import com.talvabex.adapters.FeedAdapter;
import com.talvabex.base.BaseFragment;
import com.talvabex.constants.AppConstants;
import com.talvabex.helpers.WebServiceHelper;
import com.talvabex.models.FeedItem;
import com.talvabex.network.RemoteConfigKeys;
import com.talvabex.util.AppUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The user's feed: the notifications the server holds for them, about content pages, tests and jobs.
 * An item opens its content page, its test or its job; the notification it was opened from
 * ("notificationId") is the row first shown.
 */
public class FeedFragment extends BaseFragment {

    /**
     * Handed to the adapter and refilled in place with clear and add, so click positions index
     * this list directly.
     */
    private final List<FeedItem> items = new ArrayList<>();
    private FeedAdapter adapter;
    private ListView feedList;
    private TextView emptyText;
    /**
     * The row to select once the feed has loaded; it stays at DEFAULT_NOTIFICATION_ID when no
     * "notificationId" argument is given.
     */
    private int notificationId = AppConstants.DEFAULT_NOTIFICATION_ID;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_feed, container, false);
        if (getArguments() != null) {
            notificationId = getArguments().getInt("notificationId", AppConstants.DEFAULT_NOTIFICATION_ID);
        }
        feedList = rootView.findViewById(R.id.lv_feed);
        emptyText = rootView.findViewById(R.id.tv_feed_empty);
        adapter = new FeedAdapter(getContext(), items);
        feedList.setAdapter(adapter);
        // emptyText shows only while the list has no rows, and it also serves as the status line
        // for the waiting, empty and error states.
        feedList.setEmptyView(emptyText);
        feedList.setOnItemClickListener((parent, view, position, id) -> openItem(items.get(position)));
        // Called last because loadFeed writes to emptyText, which must already have been found.
        loadFeed();
        return rootView;
    }

    /** Asks the server for the feed again. */
    public void loadFeed() {
        // This is public so FeedTestFragment can reload the feed, but it needs onCreateView to
        // have run first, since emptyText is assigned there.
        emptyText.setText(R.string.please_wait);
        Map<String, String> params = new HashMap<>();
        params.put("uid", AppUtils.getUserId(getContext()));
        // The answer arrives in onRequestSuccess or onRequestError.
        sendRequest(RemoteConfigKeys.getFeedUrl(), params);
    }

    @Override
    public void onRequestSuccess(String response, String tag) {
        // The list is cleared before parsing, so a JSONException partway through keeps only the
        // items added so far. For example, a bad third entry leaves two rows, and the error text
        // stays out of sight behind them.
        items.clear();
        try {
            JSONArray feed = new JSONObject(response).getJSONArray("items");
            for (int i = 0; i < feed.length(); i++) {
                FeedItem item = new FeedItem(feed.getJSONObject(i));
                items.add(item);
                // Selection uses the index in the response, so notificationId 42 at index 3
                // selects row 3; if several ids match, the last one wins.
                if (item.getId() == notificationId) feedList.setSelection(i);
            }
            // feed_empty becomes visible only when the parsed array was empty.
            emptyText.setText(R.string.feed_empty);
        } catch (JSONException e) {
            emptyText.setText(R.string.couldnt_connect_internet);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onRequestError(VolleyError error, String tag) {
        // Leaves the items and the list as they were. NoConnectionError gets its own message, and
        // every other error shares couldnt_connect_internet.
        emptyText.setText(error instanceof NoConnectionError ? R.string.noInternetIssue : R.string.couldnt_connect_internet);
    }

    private void openItem(FeedItem item) {
        if (FeedItem.KIND_CONTENT.equals(item.getKind())) {
            // The content screen reports the notification itself, and its Back leads to the feed.
            Intent intent = new Intent(getActivity(), SkillMapWebContent.class);
            // Content and test items must carry a numeric target id, because Integer.parseInt
            // throws NumberFormatException otherwise.
            intent.putExtra("intent_sub_skill_content_id", Integer.parseInt(item.getTargetId()));
            intent.putExtra("intent_sub_skill_content_title", item.getTitle());
            intent.putExtra("intent_action_to_open_screen", Boolean.TRUE);
            intent.putExtra("notificationId", item.getId());
            startActivity(intent);
        } else {
            // The report is sent before the host check, so test and job items are reported even
            // when the host is not HomeActivity, in which case they then open nothing.
            reportOpened(item);
            if (!(getActivity() instanceof HomeActivity)) return;
            HomeActivity home = (HomeActivity) getActivity();
            if (FeedItem.KIND_TEST.equals(item.getKind())) {
                home.openTestIntro(Integer.parseInt(item.getTargetId()));
            } else if (FeedItem.KIND_JOB.equals(item.getKind())) {
                Bundle bundle = new Bundle();
                // A job's target id is passed on as the "Id" string argument.
                bundle.putString("Id", item.getTargetId());
                home.showFragment(new JobDetailFragment(), bundle);
            }
        }
        // Every kind of item, including an unknown one, is marked opened locally, and the redraw
        // shows that change.
        item.setOpened(true);
        adapter.notifyDataSetChanged();
    }

    private void reportOpened(FeedItem item) {
        JSONObject body = new JSONObject();
        try {
            // The body sent is {"id": item id}, for example {"id": 42}.
            body.put("id", item.getId());
        } catch (JSONException e) {
            return;
        }
        new WebServiceHelper(getContext()).sendRequest(endpoints.getNotificationUpdateUrl(), body, false);
    }
}
