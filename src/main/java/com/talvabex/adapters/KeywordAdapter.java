/*
 * An ArrayAdapter over Keyword objects that uses its default rows, showing each keyword's toString
 * in the given row layout.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvabex.models.Keyword;

import java.util.ArrayList;

/**
 * Rows of regional keywords. It shows the very list it is given, so a change to that list shows
 * after notifyDataSetChanged().
 */
public class KeywordAdapter extends ArrayAdapter<Keyword> {
    public KeywordAdapter(Context context, int rowLayout, ArrayList<Keyword> keywords) {
        super(context, rowLayout, keywords);
    }
}
