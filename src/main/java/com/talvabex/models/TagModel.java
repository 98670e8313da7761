/*
 * Serializable tag whose equality and hash depend on its id alone, so a set or map keeps one tag
 * per id whatever its name or selectedItemType. The hash is the id itself, e.g. id 7 hashes to 7.
 * selectedItemType can change, but it is left out of equals, so changing it on a stored tag does
 * not disturb lookups.
 */
package com.talvabex.models;

import java.io.Serializable;

/**
 * A keyword or skill with its server id and how it is picked (selectedItemType). Two tags are
 * equal when their ids are.
 */
public class TagModel implements Serializable {
    /**
     * An explicit serialVersionUID keeps serialized tags readable as long as the fields stay
     * compatible, instead of relying on a value computed from the class shape.
     */
    private static final long serialVersionUID = 1L;

    private final String name;
    private int selectedItemType;
    private final int id;

    public TagModel(String name, int selectedItemType, int id) {
        this.name = name;
        this.selectedItemType = selectedItemType;
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getId() {
        return id;
    }

    public int getSelectedItemType() {
        return selectedItemType;
    }

    public void setSelectedItemType(int selectedItemType) {
        this.selectedItemType = selectedItemType;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof TagModel && ((TagModel) o).id == id;
    }

    @Override
    public int hashCode() {
        return id;
    }
}
