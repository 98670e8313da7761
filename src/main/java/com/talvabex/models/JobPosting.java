/*
 * Row value for the job list; everything except the interest flag is fixed at construction.
 */
package com.talvabex.models;

/**
 * One job of the paged job list: what its row shows, and whether the user has shown interest in
 * it (set an alert, applied, sent an e-mail...).
 */
public class JobPosting {
    /**
     * Boxed, so it may be null, and comparing two ids with == compares references rather than
     * values.
     */
    private final Integer id;
    private final String title;
    private final String company;
    private final String location;
    private final String experience;
    private final String postedOn;
    /**
     * The only mutable field; a Java boolean field defaults to false, so a new posting always
     * reads as not interested until setIsJobInterested is called.
     */
    private boolean isJobInterested;

    public JobPosting(Integer id, String title, String company, String location, String experience, String postedOn) {
        this.id = id;
        this.title = title;
        this.company = company;
        this.location = location;
        this.experience = experience;
        this.postedOn = postedOn;
    }

    public Integer getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCompany() {
        return company;
    }

    public String getLocation() {
        return location;
    }

    public String getExperience() {
        return experience;
    }

    public String getPostedOn() {
        return postedOn;
    }

    public boolean isJobInterested() {
        return isJobInterested;
    }

    public void setIsJobInterested(boolean isJobInterested) {
        this.isJobInterested = isJobInterested;
    }
}
