/*
 * Inflates or reuses a row_feed row for each FeedItem and fills its title, message and date text
 * from it. The "new" marker's visibility follows isOpened. The list given to the constructor is
 * kept by reference, so changes to it show after notifyDataSetChanged. Row ids are the items' ids.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.models.FeedItem;

import java.util.List;

/**
 * Rows of the feed: title, message and date, marked "new" until the user opens the item.
 */
public class FeedAdapter extends BaseAdapter {
    private final Context context;
    private final List<FeedItem> items;

    public FeedAdapter(Context context, List<FeedItem> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public FeedItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return items.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_feed, parent, false);
        FeedItem item = getItem(position);
        ((TextView) row.findViewById(R.id.tv_feed_title)).setText(item.getTitle());
        ((TextView) row.findViewById(R.id.tv_feed_message)).setText(item.getMessage());
        ((TextView) row.findViewById(R.id.tv_feed_date)).setText(item.getDate());
        // Visibility is set both ways on every bind, because a recycled row may come from an item
        // whose opened state was the other one.
        row.findViewById(R.id.tv_feed_new).setVisibility(item.isOpened() ? View.GONE : View.VISIBLE);
        return row;
    }
}
