/*
 * An immutable value object: the constructor sets all four final fields and the getters only read
 * them, so an item never changes after it is built.
 */
package com.talvabex.models;

/**
 * One skill's row of a report card: its name, its overall percentage and how far it is above (+)
 * or below (-) the average.
 */
public class AssessmentItem {
    private final int skillId;
    private final String name;
    private final double overallPercentage;
    private final double difference;

    public AssessmentItem(int skillId, String name, double overallPercentage, double difference) {
        this.skillId = skillId;
        this.name = name;
        this.overallPercentage = overallPercentage;
        this.difference = difference;
    }

    public String getName() {
        return name;
    }

    public double getOverallPercentage() {
        return overallPercentage;
    }

    public double getDifference() {
        return difference;
    }
}
