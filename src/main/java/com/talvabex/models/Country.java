/*
 * Immutable country entry with a string id; toString yields only the name, so an ArrayAdapter
 * shows the name while the id stays available through getCountryId.
 */
package com.talvabex.models;

/**
 * A country the user can pick.
 */
public class Country {
    private final String countryId;
    private final String countryName;

    public Country(String countryId, String countryName) {
        this.countryId = countryId;
        this.countryName = countryName;
    }

    public String getCountryId() {
        return countryId;
    }

    public String getCountryName() {
        return countryName;
    }

    @Override
    public String toString() {
        return countryName;
    }
}
