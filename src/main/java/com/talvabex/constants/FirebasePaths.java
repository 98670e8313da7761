/*
 * Collects the node names of the user profile in the Realtime Database as string constants, so
 * that every reader and writer of the profile uses the same keys. The class holds no logic and
 * does not join the names into paths.
 */
package com.talvabex.constants;

/**
 * Node names of the user's profile in the Realtime Database.
 */
public class FirebasePaths {
    public static final String ROOT_NODE = "skillmap";
    public static final String APP_NODE = "app";
    public static final String USERS_NODE = "users";
    public static final String USER_KEY_SUFFIX = "_user";
    public static final String PROFILE_NODE = "profile";
    public static final String SECTIONS_NODE = "sections";
    public static final String BASIC_INFO_NODE = "basic_info";
    public static final String BASIC_VALUES_NODE = "basic_values";
    public static final String JOB_DEFINITION_NODE = "job_definition";
    public static final String JOB_DEFINITION_FIELDS_NODE = "fields";
}
