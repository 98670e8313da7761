package com.talvabex.constants;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Default values and emptiness checks for server data.
 */
public class AppConstants2 {
    public static final String DEFAULT_VALUE = "";
    public static final String DEFAULT_TEXT = "";
    /** A user name saved as this text is treated as no name. */
    public static final String INVALID_USER_NAME = "null";

    public static boolean isEmptyObject(JSONObject object) {
        return object == null || object.length() == 0;
    }

    public static boolean isEmptyArray(JSONArray array) {
        return array == null || array.length() == 0;
    }
}
