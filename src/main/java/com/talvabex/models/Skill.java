/*
 * Skill entry whose id, name and category are fixed, while selectionType can be changed with its
 * setter. It defines no equals or hashCode, so two Skill objects with the same id are different
 * keys in a set or map. The selection value is an int that is not checked against the AddSkills
 * constants.
 */
package com.talvabex.models;

/**
 * A skill the user can add, with its selection state on the add-skills screen (AddSkills'
 * SELECTION_NONE, SELECTION_SAVED or SELECTION_SELECTED).
 */
public class Skill {
    private final int id;
    private final String name;
    private final String category;
    private int selectionType;

    public Skill(int id, String name, String category, int selectionType) {
        this.id = id;
        this.name = name;
        this.category = category;
        this.selectionType = selectionType;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getCategory() {
        return category;
    }

    public int getSelectionType() {
        return selectionType;
    }

    public void setSelectionType(int selectionType) {
        this.selectionType = selectionType;
    }
}
