/*
 * An ArrayAdapter over Country objects that uses the default toString-based rows and filter.
 * getCountries copies out the rows shown at the moment, and setCountries replaces the whole data
 * set.
 */
package com.talvabex.adapters;

import android.content.Context;
import android.widget.ArrayAdapter;

import com.talvabex.models.Country;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of country names; its filter keeps the countries whose name (or a word of it) starts with
 * the typed text.
 */
public class CountryAdapter extends ArrayAdapter<Country> {
    public CountryAdapter(Context context, int rowLayout, ArrayList<Country> countries) {
        super(context, rowLayout, countries);
    }

    /** The countries as shown now, after filtering. */
    public List<Country> getCountries() {
        List<Country> shown = new ArrayList<>();
        // Reads through getCount and getItem, so the copy holds only the rows that pass the
        // current filter.
        for (int i = 0; i < getCount(); i++) shown.add(getItem(i));
        return shown;
    }

    public void setCountries(ArrayList<Country> countries) {
        // Clearing first makes this a replacement rather than an append: passing five countries
        // leaves exactly those five.
        clear();
        addAll(countries);
    }
}
