/*
 * Immutable holder for one recorded call: an int id, the employer number, the user's id and a long
 * time, all fixed at construction and exposed only through getters.
 */
package com.talvabex.models;

/**
 * A call the user made to a job's employer, as EventLogger keeps it until its feedback is given.
 */
public class CallRecord {
    private final int id;
    private final String empNumber;
    private final String userId;
    private final long time;

    public CallRecord(int id, String empNumber, String userId, long time) {
        this.id = id;
        this.empNumber = empNumber;
        this.userId = userId;
        this.time = time;
    }

    public int getId() {
        return id;
    }

    public String getEmpNumber() {
        return empNumber;
    }

    public String getUserId() {
        return userId;
    }

    public long getTime() {
        return time;
    }
}
