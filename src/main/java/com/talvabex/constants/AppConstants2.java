/*
 * Aliases for the empty default text and for the comma separator, plus a few marker strings that
 * stand for no name, no phone or no keyword. There are emptiness checks on JSON objects, JSON
 * arrays, strings and collections. The many isEmpty and isNullOrEmpty names all delegate to the
 * same tests, so they agree on null and on empty input, and two logging names write to one tag.
 */
package com.talvabex.constants;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Collection;

/**
 * Default texts, separators and emptiness checks for server data.
 */
public class AppConstants2 {
    /**
     * All six names hold the same empty text.
     */
    public static final String EMPTY = "";
    public static final String EMPTY_STRING = "";
    public static final String EMPTY_VALUE = "";
    public static final String DEFAULT_VALUE = "";
    public static final String DEFAULT_TEXT = "";
    public static final String DEFAULT_STRING = "";
    /** Stands for "no keyword" in a list's query argument, so that the saved search is not read instead. */
    public static final String DEFAULT_QUERY = "default_query";
    public static final String DEFAULT_SEARCH_TEXT = "";
    /** A user name saved as this text is treated as no name. */
    public static final String INVALID_USER_NAME = "null";
    /** The phone text of a job that gives no phone. */
    public static final String NO_PHONE = "NA";
    public static final String INVALID_PHONE = NO_PHONE;
    /**
     * A marker string, not an empty value, so it can be told apart from a missing field.
     */
    public static final String NO_LOCATION = "no_location";

    /** Joins job ids, phone numbers and e-mail addresses. */
    public static final String SEPARATOR = ",";
    /**
     * All three separators are the same comma, so ids, phone numbers and addresses are joined and
     * split alike.
     */
    public static final String ID_SEPARATOR = SEPARATOR;
    public static final String PHONE_SEPARATOR = SEPARATOR;
    public static final String EMAIL_SEPARATOR = SEPARATOR;

    public static boolean isEmpty(JSONObject object) {
        // Null and an object with no keys both count as empty.
        return object == null || object.length() == 0;
    }

    public static boolean isEmpty(JSONArray array) {
        return array == null || array.length() == 0;
    }

    public static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmptyObject(JSONObject object) {
        // This and the other aliases below call the core isEmpty, so every name gives the same
        // answer.
        return isEmpty(object);
    }

    public static boolean isEmptyArray(JSONArray array) {
        return isEmpty(array);
    }

    public static boolean isNullOrEmpty(JSONObject object) {
        return isEmpty(object);
    }

    public static boolean isNullOrEmpty(JSONArray array) {
        return isEmpty(array);
    }

    public static boolean isNullOrEmpty(String text) {
        return isEmpty(text);
    }

    public static boolean isNullOrEmpty(Collection<?> items) {
        // Null and a collection with no items both count as empty.
        return items == null || items.isEmpty();
    }

    public static void log(String message) {
        // Every message is written at debug level under the tag "SkillMap".
        Log.d("SkillMap", message);
    }

    public static void logMessage(String message) {
        // The same as log, with the same tag.
        log(message);
    }
}
