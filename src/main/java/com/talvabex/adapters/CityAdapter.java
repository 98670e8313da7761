/*
 * An ArrayAdapter over City2 objects that uses the ArrayAdapter defaults for rows and filtering,
 * both based on each city's toString. getCities copies out the rows shown at the moment.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvabex.models.City2;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of city names; its filter keeps the cities whose name (or a word of it) starts with the
 * typed text.
 */
public class CityAdapter extends ArrayAdapter<City2> {
    public CityAdapter(Context context, int rowLayout, ArrayList<City2> cities) {
        super(context, rowLayout, cities);
    }

    /** The cities as shown now, after filtering. */
    public List<City2> getCities() {
        List<City2> shown = new ArrayList<>();
        // getCount and getItem reflect the current filter result, so the copy holds only the
        // matching cities, and each call returns a new list.
        for (int i = 0; i < getCount(); i++) shown.add(getItem(i));
        return shown;
    }
}
