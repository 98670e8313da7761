/*
 * Names the Remote Config keys the app reads, and builds every server URL by appending a fixed
 * path to the base address stored under BASE_URL. The base is read from Remote Config on every
 * call, so a newly activated value applies to all URLs built after it. Getters whose comment says
 * "template" return %s placeholders. The caller fills them with String.format, in the order that
 * getter's comment gives. The other getters return finished URLs or message texts.
 */
package com.talvabex.network;

import android.content.Context;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * Remote Config keys, and the server's URLs, all built on the one base address that Remote Config
 * gives (key {@link #BASE_URL}; defaults in res/xml/remote_config_defaults.xml). URL templates
 * take their values through String.format.
 */
public class RemoteConfigKeys {
    public static final String BASE_URL = "base_url";
    public static final String CC_EMAIL = "cc_email";
    /**
     * Same key as CC_EMAIL, so either constant reads the same value.
     */
    public static final String CC_EMAIL_KEY = CC_EMAIL;
    public static final String NAME_KEY = "contact_name";
    public static final String PHONE_KEY = "contact_phone";
    public static final String CERTIFICATION_MIN_MSG = "certification_min_msg";
    public static final String VIDEO_RESUME_APP_LINK = "video_resume_app_link";
    public static final String VIDEO_RESUME_DOWNLOAD_LINK = "video_resume_download_link";
    /**
     * Boolean key, read by isImmediateUpdateEnabled.
     */
    public static final String IMMEDIATE_UPDATE = "immediate_update_enabled";

    private final Context context;

    public RemoteConfigKeys(Context context) {
        this.context = context;
    }

    /**
     * The path is joined by plain concatenation with no separator added, so the base address must
     * end in "/". For example, base "B/" and path "jobs/search" give "B/jobs/search". The base
     * also becomes part of every template before String.format runs, so a "%" in the base would be
     * read as a placeholder.
     */
    private static String url(String path) {
        return FirebaseRemoteConfig.getInstance().getString(BASE_URL) + path;
    }

    public static boolean isImmediateUpdateEnabled() {
        // Returns false when the key has no default and nothing has been activated, as with any
        // Remote Config boolean.
        return FirebaseRemoteConfig.getInstance().getBoolean(IMMEDIATE_UPDATE);
    }

    /** Country locale; param countryId. */
    public static String getLocaleUrl() {
        return url("locale");
    }

    /** Registers the user; JSON body. */
    public static String getRegisterUrl() {
        return url("register");
    }

    /** Sends an SMS; JSON body contactNumbers, smsContent, smsType, sender, campaign. */
    public static String getSendSmsUrl() {
        return url("sms/send");
    }

    /** Messages of a test; template of the test id and the user id. */
    public static String getTestMessageUrl() {
        // Filled as String.format(getTestMessageUrl(), testId, userId). The user id goes in as a
        // query parameter, not as part of the path.
        return url("tests/%s/messages?uid=%s");
    }

    /** A campaign and its tests; template of the campaign id and the user id. */
    public static String getCampaignMessageUrl() {
        return url("campaigns/%s?uid=%s");
    }

    /** Contents of a sub-skill; template of its category id. */
    public static String getContentListUrl() {
        return url("contents?category=%s");
    }

    /** Search suggestions; param query. */
    public static String getSearchSuggestionsUrl() {
        return url("search/suggestions");
    }

    public static String getFeedbackUrl() {
        return url("feedback");
    }

    public static String getCallFeedbackUrl() {
        return url("feedback/call");
    }

    public static String getNotificationOpenedUrl() {
        return url("notifications/opened");
    }

    public static String getUserPortalAccountsUrl() {
        return url("user/accounts");
    }

    /** A city and its state; param city_id. */
    public static String getCityDetailsUrl() {
        return url("city");
    }

    public String getCountriesUrl() {
        return url("countries");
    }

    public String getStateListUrl() {
        return url("states");
    }

    /** Cities of a state; param state_id. */
    public String getCitiesUrl() {
        return url("cities");
    }

    /** Keyword search; the Remote Config key names the path, "tags/search" when it gives none. */
    public String getTagSearchUrl(String remoteConfigKey) {
        // A null key, or a key whose Remote Config value is empty, falls back to "tags/search".
        // Any other value is used as the path: a value of "tags/find" gives the base plus
        // "tags/find".
        String path = remoteConfigKey == null ? "" : FirebaseRemoteConfig.getInstance().getString(remoteConfigKey);
        return url(path.isEmpty() ? "tags/search" : path);
    }

    public String getAddKeywordUrl() {
        return url("tags/add");
    }

    public String getJobDetailsUrl() {
        return url("jobs/details");
    }

    /** A job's web page; template of the job id. */
    public String getJobPageUrl() {
        // Returns the same string as getCopyLinkTemplate, so for job 42 both the page and the
        // copied link are the base plus "jobs/42".
        return url("jobs/%s");
    }

    /** Link copied to share a job; template of the job id. */
    public String getCopyLinkTemplate() {
        return url("jobs/%s");
    }

    /** WhatsApp share: the message with the job's link; template of the job id. */
    public String getWhatsAppShareTemplate() {
        // Keeps the job page's single placeholder, so String.format with the job id gives the
        // whole message. For example, 42 gives "Have a look at this job: " followed by the base
        // plus "jobs/42".
        return "Have a look at this job: " + getJobPageUrl();
    }

    /** Application message; template of the job title and the job id. */
    public String getApplyMessageTemplate() {
        // Not built on the base address. The title fills the first %s and the job id the second.
        return "I would like to apply for the post of %s (job %s).";
    }

    /** Mail to the job portal; template of the encoded e-mail address and the body. */
    public String getMailtoTemplate() {
        // Nothing here encodes either value, so the caller must encode the body just as it encodes
        // the address.
        return "mailto:%s?body=%s";
    }

    public String getUserAccountUrl() {
        return url("user/account");
    }

    public String getWhatsAppLinkUrl() {
        return url("whatsapp/link");
    }

    public String getPortalCheckUrl() {
        return url("portal/check");
    }

    public String getAmazonJobsUrl() {
        return url("jobs/amazon");
    }

    public String getRegionalJobsUrl() {
        return url("regional/jobs");
    }

    public String getRegionalKeywordsUrl() {
        return url("regional/keywords");
    }

    public String getSkillsUrl() {
        return url("skills");
    }

    public String getAddSkillsUrl() {
        return url("skills/add");
    }

    public String getMySkillsUrl() {
        return url("skills/mine");
    }

    public String getSkillContentUrl() {
        return url("skills/content");
    }

    public String getNotificationUpdateUrl() {
        return url("notifications/update");
    }

    // Job status and attachments
    /** A job's status or bookmark event; JSON body userId, jobId, status. */
    public String getJobStatusUrl() {
        return url("jobs/status");
    }

    /** A job's attachment; param id. */
    public String getAttachmentUrl() {
        return url("attachments");
    }

    // Feedback on a job
    /** The feedback questions of a job; template of the feedback type, the job (walk-in) id and the user id. */
    public static String getFeedbackQuestionsUrl() {
        // Three placeholders, filled in this order: feedback type, walk-in id, user id.
        return url("feedback/questions?type=%s&walkinid=%s&uid=%s");
    }

    // User details and jobs

    /** The user's saved details; JSON body id. */
    public static String getUserDetailsUrl() {
        return url("user/details");
    }

    /** The user's applied and saved jobs; JSON body id. */
    public static String getUserJobsUrl() {
        return url("user/jobs");
    }

    // Job list
    /** One page of the job list; form params type (city ids), experience, jobIds, query, pageNumber, filters, jobType. */
    public String getJobListUrl() {
        // Used by JobSearchTask, which posts the params listed above as a form.
        return url("jobs/search");
    }

    // Applying to a job
    /** Mails a job's attachments to the user; JSON body userId, email, jobId, attachmentId. */
    public String getApplyMailUrl() {
        return url("jobs/apply-mail");
    }

    // Question screens, report card, leaderboard
    /** The questions of a test the user has still to answer; template of the test id and the user id. */
    public static String getTestQuestionsUrl() {
        // Pairs with getTestAnswersUrl. Both take the test id first, but only this questions URL
        // also takes the user id; the answers request sends uid in its form.
        return url("tests/%s/questions?uid=%s");
    }

    /** Posts the answers to a test (form params uid, answers); template of the test id. */
    public static String getTestAnswersUrl() {
        return url("tests/%s/answers");
    }

    /** The questions of a skill category's quiz the user has still to answer; template of the category id and the user id. */
    public static String getSkillQuestionsUrl() {
        // Same split as the test URLs: the user id is in the query here, while getSkillAnswersUrl
        // takes only the category id.
        return url("skills/%s/questions?uid=%s");
    }

    /** Posts the answers to a skill category's quiz (form params uid, answers); template of the category id. */
    public static String getSkillAnswersUrl() {
        return url("skills/%s/answers");
    }

    /** The users ranked by their score in a skill category; template of the category id. */
    public static String getSkillRankingUrl() {
        // One placeholder only; the ranking takes no user id.
        return url("skills/%s/ranking");
    }

    /** The user's report card; form params uid and categories. */
    public static String getReportCardUrl() {
        return url("report-card");
    }

    // Feed, chat, skill videos, user data configuration
    /** The user's feed: notifications and content; form param uid. */
    public static String getFeedUrl() {
        return url("feed");
    }

    /** A chat thread, of a job or of the assistant; form params uid, job_id, post_reg. */
    public static String getChatUrl() {
        return url("chat");
    }

    /** Adds a message to a chat thread; form params uid, job_id, text. */
    public static String getChatSendUrl() {
        return url("chat/send");
    }

    /** A skill video; template of the video id. */
    public static String getVideoUrl() {
        // The video id is the only placeholder.
        return url("videos/%s");
    }

    /** The user's data configuration (saved places); JSON body id. */
    public static String getUserDataConfigUrl() {
        return url("user/data-config");
    }
}
