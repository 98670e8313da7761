package com.talvabex.models;

/**
 * A job's details. The statuses are what AppliedJobsCounter stores for a job and what its action
 * button offers next.
 */
public class JobDetails {
    public static final String APPLY_JOB = "apply_job";
    public static final String APPLIED_JOB = "applied_job";
    public static final String VIEW_WEBSITE = "view_website";
    public static final String SEND_EMAIL = "send_email";
    public static final String CALL_NOW = "call_now";
    public static final String SET_ALERT = "set_alert";
    public static final String REMOVE_ALERT = "remove_alert";
    public static final String COMPLETED_JOB = "completed_job";
}
