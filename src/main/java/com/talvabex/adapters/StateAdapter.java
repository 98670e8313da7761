/*
 * An ArrayAdapter over StateModel rows that uses the given row layout. getItems reads back
 * whatever the adapter reports through getCount and getItem, so its result reflects any filter
 * that is in effect.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvabex.models.StateModel;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of state names; its filter keeps the states whose name (or a word of it) starts with the
 * typed text.
 */
public class StateAdapter extends ArrayAdapter<StateModel> {
    public StateAdapter(Context context, int rowLayout, ArrayList<StateModel> states) {
        super(context, rowLayout, states);
    }

    /** The states as shown now, after filtering. */
    public List<StateModel> getItems() {
        // Builds a new list on each call, so changing the result leaves the adapter's data
        // untouched.
        List<StateModel> shown = new ArrayList<>();
        for (int i = 0; i < getCount(); i++) shown.add(getItem(i));
        return shown;
    }
}
