/*
 * Immutable state entry; its id stays a string, so a caller needing the number must parse it.
 * toString returns only the name, for list display.
 */
package com.talvabex.models;

/**
 * A state of the country; its id is a decimal integer.
 */
public class StateModel {
    private final String stateId;
    private final String stateName;

    public StateModel(String stateId, String stateName) {
        this.stateId = stateId;
        this.stateName = stateName;
    }

    public String getStateId() {
        return stateId;
    }

    public String getStateName() {
        return stateName;
    }

    @Override
    public String toString() {
        return stateName;
    }
}
