package com.talvabex.constants;

/**
 * Request codes, permission kinds and other fixed values the screens share.
 */
public class AppConstants {
    public static final int REQUEST_CODE_COUNTRY = 1001;

    /** Kinds of run-time permission that PermissionHelperScreen explains; also used as request codes. */
    public static final int PERMISSION_CALL = 101;
    public static final int PERMISSION_STORAGE = 102;
    public static final int PERMISSION_CAMERA_STORAGE = 103;
    public static final int PERMISSION_EMAIL_ACCESS = 104;
    public static final int PERMISSION_EMAIL_WRITE = 105;

    /** Packages of the apps that the landing screen promotes. */
    public static final String FIRST_PROMOTED_APP = "com.skillMap.apps.first";
    public static final String SECOND_PROMOTED_APP = "com.skillMap.apps.second";
    public static final String THIRD_PROMOTED_APP = "com.skillMap.apps.third";
}
