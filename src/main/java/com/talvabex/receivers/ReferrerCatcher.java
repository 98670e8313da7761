/*
 * Reads the install-referrer broadcast, splits its query string into six ids, and stores them in
 * static fields. It then picks one referrer type from those ids. The fields are shared across the
 * process and all six are overwritten on every broadcast. So an id missing from the latest
 * referrer reads as an empty string, even if an earlier broadcast had set it.
 */
package com.talvabex.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.talvabex.constants.AppConstants;

/**
 * Catches the Play Store's install-referrer broadcast. The "referrer" extra is a query string
 * (URL-encoded or not) whose parameters name what the install link pointed at: skillId,
 * originalUrl or contentId, videoId, testId or campaignId. The first of skill, content, video and
 * test found sets {@link #referrerType}; the screen after login reads these fields and resets the
 * type.
 */
public class ReferrerCatcher extends BroadcastReceiver {
    public static final String ACTION_INSTALL_REFERRER = "com.android.vending.INSTALL_REFERRER";

    /**
     * Starts as REFERRER_NONE. Because the field is static, it goes back to REFERRER_NONE whenever
     * the process restarts.
     */
    public static int referrerType = AppConstants.REFERRER_NONE;
    public static String skillId = "";
    public static String originalUrl = "";
    public static String contentId = "";
    public static String videoId = "";
    public static String testId = "";
    public static String campaignId = "";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!ACTION_INSTALL_REFERRER.equals(intent.getAction())) return;
        String referrer = intent.getStringExtra("referrer");
        if (TextUtils.isEmpty(referrer)) return;
        // Some senders encode the whole query once more ("skillId%3D12%26...").
        if (!referrer.contains("=")) referrer = Uri.decode(referrer);
        // The placeholder scheme and host make a hierarchical URI, which getQueryParameter
        // requires; getQueryParameter also decodes each value.
        Uri query = Uri.parse("referrer://install?" + referrer);
        skillId = param(query, "skillId");
        originalUrl = param(query, "originalUrl");
        contentId = param(query, "contentId");
        videoId = param(query, "videoId");
        testId = param(query, "testId");
        campaignId = param(query, "campaignId");
        // The order of the checks sets the priority. "testId=3&videoId=5" gives REFERRER_VIDEO,
        // and any skillId wins over all the others.
        if (!skillId.isEmpty()) {
            referrerType = AppConstants.REFERRER_SKILL;
        } else if (!originalUrl.isEmpty() || !contentId.isEmpty()) {
            referrerType = AppConstants.REFERRER_CONTENT;
        } else if (!videoId.isEmpty()) {
            referrerType = AppConstants.REFERRER_VIDEO;
        } else if (!testId.isEmpty() || !campaignId.isEmpty()) {
            referrerType = AppConstants.REFERRER_TEST;
        } else {
            referrerType = AppConstants.REFERRER_NONE;
        }
    }

    private static String param(Uri query, String name) {
        String value = query.getQueryParameter(name);
        // Absent and whitespace-only values both become "", which the checks in onReceive treat as
        // not given.
        return value == null ? "" : value.trim();
    }
}
