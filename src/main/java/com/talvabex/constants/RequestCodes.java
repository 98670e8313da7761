/*
 * Lists the request codes of the screens that are started for a result.
 */
package com.talvabex.constants;

/**
 * Request codes of the screens started for a result.
 */
public class RequestCodes {
    public static final int REQUEST_SEARCH = 2001;
    /**
     * This shares 2001 with REQUEST_SEARCH, so a result handler cannot tell these two requests
     * apart by code.
     */
    public static final int JOB_SEARCH = REQUEST_SEARCH;
    public static final int MULTI_CITY_SELECTION = 2002;
    public static final int REQUEST_FEED_DETAIL = 2003;
    public static final int REQUEST_KEY_SELECTION = 2004;
    public static final int TAG_SEARCH = 2005;
}
