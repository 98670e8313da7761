package com.talvabex.models;

/**
 * One row of the regional-language job list.
 */
public class RegionalJob {
    private final String id;
    private final String experience;
    private final String date;
    private final String type;
    private final String location;
    private final String company;

    /**
     * @param type the job title
     * @param date when the job was posted
     */
    public RegionalJob(String id, String experience, String date, String type, String location, String company) {
        this.id = id;
        this.experience = experience;
        this.date = date;
        this.type = type;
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

    public String getType() {
        return type;
    }

    public String getLocation() {
        return location;
    }

    public String getCompany() {
        return company;
    }
}
