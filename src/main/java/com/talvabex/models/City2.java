/*
 * Immutable city entry whose id is kept as a string; toString returns only the name, which is the
 * text an Android ArrayAdapter shows for each item.
 */
package com.talvabex.models;

/**
 * A city of a state.
 */
public class City2 {
    private final String city_id;
    private final String name;

    public City2(String city_id, String name) {
        this.city_id = city_id;
        this.name = name;
    }

    public String getCity_id() {
        return city_id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
