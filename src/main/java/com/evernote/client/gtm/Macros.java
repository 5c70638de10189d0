/*
 * Holds string keys for user, device and app attributes, plus the fixed positions of fields in a
 * GTM container value array as read by LocalContainer.Entry.fromServerJsonString.
 */
package com.evernote.client.gtm;

public class Macros {

    public static final String USER_ID = "global_user_id";
    public static final String USER_AGE = "user_age";
    public static final String ACCESSIBILITY = "accessibility";
    public static final String KEYBOARD = "keyboard";
    public static final String LOCALE = "locale";
    public static final String TABLET = "tablet";
    public static final String TIER = "tier";
    public static final String NUM_SESSIONS = "num_sessions";
    public static final String NUM_DAYS_ACTIVE = "num_days_active";
    /**
     * Unlike the other keys, this one uses hyphens rather than underscores, so it has to be
     * matched exactly as written.
     */
    public static final String MIN_APP_VERSION = "min-app-version";
    public static final String MANUFACTURER = "manufacturer";
    public static final String MODEL = "model";
    public static final String DEVICE = "device";
    public static final String MOST_ACTIVE_DAY_OF_WEEK = "most_active_day_of_week";
    public static final String MOST_ACTIVE_TIME_OF_DAY = "active_time_of_day";
    public static final String PRODUCT = "product";
    public static final String REFERRAL = "referral";
    public static final String SERVICE = "evernote_service";
    public static final String ANDROID_SDK_VERSION = "sdk_int";
    public static final String COUNTRY = "country";
    public static final String BUILD_TYPE = "build_type";
    public static final String BRAND = "brand";

    //Positions of the fields in a GTM container value array.
    public static final int GA_CATEGORY_INDEX = 0;
    public static final int GA_ACTION_INDEX = 1;
    public static final int GA_LABEL_INDEX = 2;
    /**
     * The three GA fields come first and the value last; for an array ["cat","act","lbl","B"] the
     * value is "B" and the label is "lbl".
     */
    public static final int GTM_VALUE_INDEX = 3;
}
