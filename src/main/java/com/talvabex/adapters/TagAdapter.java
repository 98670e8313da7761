/*
 * Shows keywords as checkable rows. Each row is checked only when the tag's selected type equals
 * TagSearch.selectedType. The adapter holds the caller's list and has no setter, so the caller
 * changes that list and then calls notifyDataSetChanged.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckedTextView;

import com.skillMap.onlineJobs.R;
import com.talvabex.activities.TagSearch;
import com.talvabex.models.TagModel;

import java.util.ArrayList;

/**
 * Rows of keywords, in the order of the given list, each checked when it is picked.
 */
public class TagAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    /**
     * This is the caller's list itself; later changes to it appear after notifyDataSetChanged.
     */
    private final ArrayList<TagModel> tags;

    public TagAdapter(Context context, ArrayList<TagModel> tags) {
        this.inflater = LayoutInflater.from(context);
        this.tags = tags;
    }

    @Override
    public int getCount() {
        return tags.size();
    }

    @Override
    public TagModel getItem(int position) {
        return tags.get(position);
    }

    @Override
    public long getItemId(int position) {
        return tags.get(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The root of row_tag must be a CheckedTextView, or this cast throws ClassCastException.
        CheckedTextView row = (CheckedTextView) (convertView != null ? convertView
                : inflater.inflate(R.layout.row_tag, parent, false));
        TagModel tag = getItem(position);
        row.setText(tag.getName());
        // Sets the check both ways, so a recycled row never keeps the check of the tag it showed
        // before.
        row.setChecked(tag.getSelectedItemType() == TagSearch.selectedType);
        return row;
    }
}
