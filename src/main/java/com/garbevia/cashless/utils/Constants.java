/*
 * Collects the string constants the app shares: SharedPreferences file and key names, REST path
 * templates filled in with String.format, X-Auth request parameter names, and Intent extra keys.
 * Each value only has to match wherever it is written and read, so editing one breaks the link to
 * data or extras that already use the old string.
 */
package com.garbevia.cashless.utils;

public class Constants {
    /**
     * Name of the preferences file. The SHARED_PREF_* constants below are entry names, and
     * renaming any of them leaves values stored under the old name unreachable.
     */
    public static final String SHARED_PREF_FILE_NAME = "com.garbevia.cashless.pref.SHARED_PREFERENCES_FILE";
    public static final String SHARED_PREF_SERVER_TIMESTAMP = "com.garbevia.cashless.pref.SERVER_TIMESTAMP";
    public static final String SHARED_PREF_REQUEST_COUNTER = "com.garbevia.cashless.pref.REQUEST_COUNTER";
    public static final String SHARED_PREF_TABLET_ID = "com.garbevia.cashless.pref.SHARED_PREF_TABLET_ID";
    public static final String SHARED_PREF_LOCATION_GROUP_ID = "com.garbevia.cashless.pref.SHARED_PREF_LOCATION_GROUP_ID";
    public static final String SHARED_PREF_LOCATION_GROUP_NAME = "com.garbevia.cashless.pref.SHARED_PREF_LOCATION_GROUP_NAME";
    public static final String SHARED_PREF_REVERSE_UID_ENABLED = "com.garbevia.cashless.pref.SHARED_PREF_REVERSE_UID_ENABLED";
    public static final String SHARED_PREF_USER_ID = "com.garbevia.cashless.pref.SHARED_PREF_USER_ID";

    public static final String API_PATH_AUTHENTICATE = "/api/v1/users";
    /**
     * The format arguments go in this order: location group id (%d), uid (%s), then user id and
     * tablet id (%d). For example, 3, "04A1B2", 7, 12 gives
     * /api/v1/locationGroups/3/uid/04A1B2?userId=7&tabletId=12, and passing a non-integer for a %d
     * slot throws IllegalFormatConversionException.
     */
    public static final String API_PATH_SEARCH_UID = "/api/v1/locationGroups/%d/uid/%s?userId=%d&tabletId=%d";
    public static final String API_PATH_CREATE_WRISTBAND = "/api/v1/locationGroups/%d/wristbands?userId=%d&tabletId=%d";
    /**
     * Same as the create path, but with the wristband id as the second of four %d arguments.
     */
    public static final String API_PATH_UPDATE_WRISTBAND = "/api/v1/locationGroups/%d/wristbands/%d?userId=%d&tabletId=%d";

    public static final String API_PARAM_TABLET = "X-Auth-Tablet";
    public static final String API_PARAM_USERNAME = "X-Auth-Username";
    public static final String API_PARAM_PASSWORD = "X-Auth-Password";

    public static final String EXTRA_CASHLESS_TAG = "com.garbevia.cashless.CASHLESS_TAG";
    public static final String EXTRA_FLOW_TYPE = "com.garbevia.cashless.FLOW_TYPE";
    public static final String EXTRA_PROMOTIONS = "com.garbevia.cashless.PROMOTIONS";

    /**
     * These extras use a different prefix from the three above; the prefix only needs to be the
     * same at the sender and the receiver of an Intent.
     */
    public static final String EXTRA_EMAIL = "com.garbevia.tickets.extra.EMAIL";
    public static final String EXTRA_PIN = "com.garbevia.tickets.extra.PIN";
    public static final String EXTRA_REFERENCE = "com.garbevia.tickets.extra.REFERENCE";
    public static final String EXTRA_TAG_UID = "com.garbevia.tickets.extra.TAG_UID";
    public static final String EXTRA_TAG_NICKNAME = "com.garbevia.tickets.extra.TAG_NICKNAME";
    public static final String EXTRA_AMOUNT = "com.garbevia.tickets.extra.AMOUNT";
    public static final String EXTRA_REFRESH = "com.garbevia.tickets.extra.REFRESH";
    public static final String EXTRA_ADDRESS = "com.garbevia.tickets.extra.ADDRESS";
    public static final String EXTRA_ZIP_CODE = "com.garbevia.tickets.extra.ZIP_CODE";
    public static final String EXTRA_CVV = "com.garbevia.tickets.extra.CVV";
    public static final String EXTRA_CREDIT_CARD_INFO = "com.garbevia.tickets.extra.CREDIT_CARD_INFO";
    public static final String EXTRA_EMV_SWIPE_DATA = "com.garbevia.tickets.extra.EMV_SWIPE_DATA";
    public static final String EXTRA_LOCATION_GROUPS = "com.garbevia.tickets.extra.LOCATION_GROUPS";

}
