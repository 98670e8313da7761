/*
 * Immutable id and name pair with no toString, equals or hashCode, so two instances with the same
 * id are still distinct objects.
 */
package com.talvabex.models;

/**
 * A location the user picked (a city, or a whole state), as EventLogger keeps it.
 */
public class City {
    private final int id;
    private final String name;

    public City(int id, String name) {
        this.id = id;
        this.name = name;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
