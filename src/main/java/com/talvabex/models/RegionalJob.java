/*
 * Immutable row value whose fields are all strings, including the id and experience, so nothing is
 * parsed or checked when a row is built. All six constructor parameters are String, in the order
 * id, experience, date, title, location, company, so passing them in the wrong order still
 * compiles.
 */
package com.talvabex.models;

/**
 * One row of the regional-language job list.
 */
public class RegionalJob {
    private final String id;
    private final String experience;
    private final String date;
    private final String title;
    private final String location;
    private final String company;

    /**
     * @param date when the job was posted
     */
    public RegionalJob(String id, String experience, String date, String title, String location, String company) {
        this.id = id;
        this.experience = experience;
        this.date = date;
        this.title = title;
        this.location = location;
        this.company = company;
    }

    public String getId() {
        return id;
    }

    public String getExperience() {
        return experience;
    }

    public String getDate() {
        return date;
    }

    public String getTitle() {
        return title;
    }

    public String getLocation() {
        return location;
    }

    public String getCompany() {
        return company;
    }
}
