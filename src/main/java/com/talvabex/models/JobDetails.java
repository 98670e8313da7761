/*
 * Turns the job-details JSON into one object. fromJson fills private fields through the text
 * helper, which keeps both JSON null and missing keys as Java null, then builds derived texts such
 * as experience, location and vacancies. getActionStatus maps the server's actionType onto the
 * status constants, giving the starting status JobAdsLoader stores for a job the user has not
 * acted on. Nothing here changes the fields after parsing, though the tag list is handed out as it
 * is.
 */
package com.talvabex.models;

import com.talvabex.network.RemoteConfigKeys;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A job's details. The statuses are what AppliedJobsCounter stores for a job and what its action
 * button offers next.
 */
public class JobDetails {
    /**
     * These exact strings are what JobActionSyncer stores and posts and what getActionStatus
     * returns, so comparisons against them depend on their text.
     */
    public static final String APPLY_JOB = "apply_job";
    public static final String APPLIED_JOB = "applied_job";
    public static final String VIEW_WEBSITE = "view_website";
    public static final String SEND_EMAIL = "send_email";
    public static final String CALL_NOW = "call_now";
    public static final String SET_ALERT = "set_alert";
    public static final String REMOVE_ALERT = "remove_alert";
    public static final String COMPLETED_JOB = "completed_job";
    /** Bookmark events, synced like the statuses. */
    public static final String BOOKMARKED = "bookmarked";
    public static final String BOOKMARKED_REMOVED = "bookmark_removed";

    /** A document attached to a job; the server serves it by id. */
    public static class Attachment {
        /**
         * Boxed Integer, but fromJson always passes a value from optInt, which is 0 when the id is
         * missing.
         */
        private final Integer id;
        private final String name;

        public Attachment(Integer id, String name) {
            this.id = id;
            this.name = name;
        }

        public Integer getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        /**
         * Appends the id as a query parameter to the configured attachment URL: an id of 12 gives
         * the attachment URL followed by ?id=12, and a null id gives ?id=null.
         */
        public String getUrl(RemoteConfigKeys endpoints) {
            return endpoints.getAttachmentUrl() + "?id=" + id;
        }
    }

    private int id;
    /**
     * Each text stays null unless fromJson finds a non-null value for it; experience, location and
     * the share texts also stay null when their source data is absent.
     */
    private String title, companyName, startDate, date, time, salary, location, vacancies, interviewAddress,
            qualification, jobDescription, industry, companyProfile, role, relatedJobMsg, functionalArea,
            roleCategory, candidateProfile, employerPerson, employerPhone, employerEmail, employerWebsite,
            employerAbout, jobRelatedMessage, actionIcon, actionType, experience,
            shareWhatsApp, shareFacebook, shareApp, shareClipboard;
    /**
     * Read with optInt and optBoolean, so a missing key gives 0 and false.
     */
    private int campaignId;
    private boolean mapEnabled;
    /**
     * Stays null when the reply has no attachments array or an empty one, rather than becoming an
     * empty list.
     */
    private List<Attachment> attachments;
    /**
     * Never null; fromJson appends one TagModel per skill object, and the getter returns this same
     * list, so a caller's changes show up here.
     */
    private final List<TagModel> tagsInfoList = new ArrayList<>();

    /**
     * Reads the "response" object of the job-details reply. Missing texts stay null; the
     * vacancies text is "<openings> Vacancies", so a job without openings reads "null Vacancies".
     */
    public static JobDetails fromJson(JSONObject job) {
        JobDetails d = new JobDetails();
        d.id = job.optInt("id");
        d.title = text(job, "name");
        d.companyName = text(job, "company");
        d.startDate = text(job, "startDate");
        d.date = text(job, "date");
        d.time = text(job, "interviewTime");
        d.salary = text(job, "rawCompensation");
        d.vacancies = text(job, "openings") + " Vacancies";
        d.interviewAddress = text(job, "address");
        d.qualification = text(job, "qualification");
        d.jobDescription = text(job, "description");
        d.industry = text(job, "industry");
        d.companyProfile = text(job, "companyProfile");
        d.role = text(job, "role");
        d.relatedJobMsg = text(job, "relatedJobMsg");
        d.functionalArea = text(job, "functionalArea");
        d.roleCategory = text(job, "roleCategory");
        d.candidateProfile = text(job, "candidateProfile");
        d.employerPerson = text(job, "contactPerson");
        d.employerPhone = text(job, "contactNumber");
        d.employerEmail = text(job, "email");
        d.employerWebsite = text(job, "employerWebsite");
        d.employerAbout = text(job, "aboutEmployer");
        d.jobRelatedMessage = text(job, "jobMessage");
        d.actionIcon = text(job, "actionIcon");
        d.actionType = text(job, "actionType");
        d.campaignId = job.optInt("campaignId");
        d.mapEnabled = job.optBoolean("mapEnabled");

        // Experience text: min 2 and max 5 give "2 - 5 Years", min 2 alone gives "2+ Years", and a
        // max without a min leaves experience null.
        String min = text(job, "minExperience");
        String max = text(job, "maxExperience");
        if (min != null && max != null) {
            d.experience = min + " - " + max + " Years";
        } else if (min != null) {
            d.experience = min + "+ Years";
        }

        // Joins the city names with ", ", adding the separator only once a name is already
        // present, so non-object entries leave no stray commas; two cities A and B give "A, B". A
        // missing or empty array leaves location null, while an array holding no objects gives an
        // empty string.
        JSONArray cities = job.optJSONArray("citiesColl");
        if (cities != null && cities.length() > 0) {
            StringBuilder names = new StringBuilder();
            for (int i = 0; i < cities.length(); i++) {
                JSONObject city = cities.optJSONObject(i);
                if (city == null) continue;
                if (names.length() > 0) names.append(", ");
                names.append(city.optString("cityName"));
            }
            d.location = names.toString();
        }

        // Non-object entries are dropped; a missing id becomes 0 and a missing name an empty
        // string.
        JSONArray files = job.optJSONArray("attachments");
        if (files != null && files.length() > 0) {
            d.attachments = new ArrayList<>();
            for (int i = 0; i < files.length(); i++) {
                JSONObject file = files.optJSONObject(i);
                if (file != null) d.attachments.add(new Attachment(file.optInt("id"), file.optString("name")));
            }
        }

        // Every skill starts with selectedItemType 0; unlike attachments, a missing or empty array
        // just leaves the list empty.
        JSONArray skills = job.optJSONArray("skills");
        if (skills != null) {
            for (int i = 0; i < skills.length(); i++) {
                JSONObject skill = skills.optJSONObject(i);
                if (skill != null) d.tagsInfoList.add(new TagModel(skill.optString("name"), 0, skill.optInt("id")));
            }
        }

        // Share texts are set only when shareMessages is an object; each missing or null key
        // inside it stays null.
        JSONObject share = job.optJSONObject("shareMessages");
        if (share != null) {
            d.shareWhatsApp = text(share, "whatsApp");
            d.shareFacebook = text(share, "facebook");
            d.shareApp = text(share, "appShare");
            d.shareClipboard = text(share, "clipboard");
        }
        return d;
    }

    /**
     * isNull is true both for a missing key and for JSON null, so both return null; any other
     * value comes back as its string form, e.g. a number 5 becomes "5".
     */
    private static String text(JSONObject json, String key) {
        return json.isNull(key) ? null : json.optString(key, null);
    }

    /** The status the action button starts from, by the server's actionType. */
    public String getActionStatus() {
        // Case-insensitive checks in a fixed order; a null, empty or unknown actionType falls
        // through to APPLY_JOB.
        if ("sendemail".equalsIgnoreCase(actionType)) return SEND_EMAIL;
        if ("viewwebsite".equalsIgnoreCase(actionType)) return VIEW_WEBSITE;
        if ("callnow".equalsIgnoreCase(actionType)) return CALL_NOW;
        if ("setalert".equalsIgnoreCase(actionType)) return SET_ALERT;
        return APPLY_JOB;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getCmp_name() {
        return companyName;
    }

    /** The interview date, "yyyy-MM-dd". */
    public String getStartDate() {
        return startDate;
    }

    /** The interview date as shown. */
    public String getDate() {
        return date;
    }

    public String getTime() {
        return time;
    }

    public String getExperience() {
        return experience;
    }

    public String getSalary() {
        return salary;
    }

    public String getLocation() {
        return location;
    }

    public String getVacancies() {
        return vacancies;
    }

    public String getInterview_add() {
        return interviewAddress;
    }

    public boolean getMapEnabled() {
        return mapEnabled;
    }

    public String getQualification() {
        return qualification;
    }

    /** HTML. */
    public String getJob_desc() {
        return jobDescription;
    }

    public String getIndustry() {
        return industry;
    }

    public String getCompany_profile() {
        return companyProfile;
    }

    public String getRole() {
        return role;
    }

    public String getRelatedJobMsg() {
        return relatedJobMsg;
    }

    public String getFunctional_area() {
        return functionalArea;
    }

    public String getRole_category() {
        return roleCategory;
    }

    public String getCandidate_profile() {
        return candidateProfile;
    }

    public String getEmp_person() {
        return employerPerson;
    }

    /** One number, or several joined with commas. */
    public String getEmp_phone() {
        return employerPhone;
    }

    public String getEmp_email() {
        return employerEmail;
    }

    public String getEmp_website() {
        return employerWebsite;
    }

    public String getEmp_about() {
        return employerAbout;
    }

    /** Null when the job has none. */
    public List<Attachment> getAttachments() {
        return attachments;
    }

    public String getJobRelatedMessage() {
        return jobRelatedMessage;
    }

    /** A FontAwesome glyph shown beside the job message. */
    public String getAction_icon() {
        return actionIcon;
    }

    public int getCampaignId() {
        return campaignId;
    }

    public String getShrMsgWA() {
        return shareWhatsApp;
    }

    public String getShrMsgFB() {
        return shareFacebook;
    }

    public String getShrMsgAS() {
        return shareApp;
    }

    public String getShrMsgCLTCB() {
        return shareClipboard;
    }

    /** The job's related skills. */
    public List<TagModel> getTagsInfoList() {
        return tagsInfoList;
    }
}
