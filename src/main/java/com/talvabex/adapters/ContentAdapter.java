/*
 * Inflates or reuses a row_content row for each Content, sets its title, and loads its picture
 * into a NetworkImageView. The picture comes through an ImageLoader that this adapter creates over
 * the shared request queue with its own BitmapCache. Row ids are the contents' ids. setContents
 * only replaces the list reference, without notifying the list view; the new rows appear at the
 * next redraw, for example after notifyDataSetChanged.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.NetworkImageView;
import com.skillMap.onlineJobs.R;
import com.talvabex.base.BaseActivity;
import com.talvabex.models.Content;
import com.talvabex.util.BitmapCache;

import java.util.List;

/**
 * Rows of a sub-skill category's contents: the picture (loaded from its URL) and the title.
 */
public class ContentAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Each adapter instance builds its own loader, so its bitmap cache lasts only as long as the
     * adapter.
     */
    private final ImageLoader imageLoader;
    private List<Content> contents;

    public ContentAdapter(Context context, List<Content> contents) {
        this.context = context;
        this.contents = contents;
        this.imageLoader = new ImageLoader(BaseActivity.getRequestQueue(context), new BitmapCache());
    }

    public void setContents(List<Content> contents) {
        this.contents = contents;
    }

    @Override
    public int getCount() {
        return contents.size();
    }

    @Override
    public Content getItem(int position) {
        return contents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return contents.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.row_content, parent, false);
        Content content = getItem(position);
        ((TextView) row.findViewById(R.id.txtContentTitle)).setText(content.getTitle());
        String imageUrl = content.getImageUrl();
        NetworkImageView image = row.findViewById(R.id.imgContent);
        // Visibility is set both ways on every bind, so a recycled row that hid its picture shows
        // it again for content that has a URL. A null or empty URL hides it, and the title takes
        // the space.
        image.setVisibility(imageUrl == null || imageUrl.isEmpty() ? View.GONE : View.VISIBLE);
        image.setImageUrl(imageUrl, imageLoader);
        return row;
    }
}
