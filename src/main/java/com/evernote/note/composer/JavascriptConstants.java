/*
 * Holds the string key names read from and written to the auth-response, rich-link option,
 * insert-link result and drive-insert payloads. The values are the keys on the wire, so changing
 * one changes what is exchanged.
 */
package com.evernote.note.composer;

public class JavascriptConstants {

    public final static String AUTH_RESPONSE_CMD_SERVICE_NAME = "service";
    public final static String AUTH_RESPONSE_CMD_ERROR_CODE = "errorCode";
    public final static String AUTH_RESPONSE_CMD_TOKEN = "token";
    public final static String AUTH_RESPONSE_CMD_ERROR_MSG = "errorMessage";
    public final static String AUTH_RESPONSE_CMD_LAST_REFRESHED = "lastRefreshed";

    /**
     * The link address is keyed "href" here but "url" in the insert-link result.
     */
    public static final String RICHLINK_URL = "href";

    /**
     * Several constants share the value "title"; separate names let each payload change on its
     * own.
     */
    public static final String RICHLINK_TITLE = "title";

    public final static String RICHLINK_OPTIONS_ARRAY = "optionsArray";
    public final static String RICHLINK_OPTION_ID_COPY = "copy";
    public final static String RICHLINK_OPTION_ID_OPEN = "open";
    public final static String RICHLINK_OPTION_ID_SETTINGS = "richlink_settings";
    public final static String RICHLINK_OPTION_ID_REMOVE = "remove";

    public final static String RICHLINK_OPTION_CHOICE_KEY = "selectedOptionId";
    public final static String RICHLINK_OPTION_SHOW_EVENT_KEY = "showEvent";

    /**
     * Each entry in the ceOptions list carries a text and an id under the two keys below.
     */
    public final static String RICHLINK_CE_OPTIONS = "ceOptions";
    public final static String RICHLINK_CE_OPTION_TEXT = "text";
    public final static String RICHLINK_CE_OPTION_ID = "id";

    public final static String RICHLINK_INSERT_LINK_RESULT_URL = "url";
    public final static String RICHLINK_INSERT_LINK_RESULT_TITLE = "title";
    public final static String RICHLINK_INSERT_LINK_RESULT_ERROR = "error";

    public final static String RICHLINK_DRIVE_INSERT_TITLE = "title";
    public final static String RICHLINK_DRIVE_INSERT_MIME = "mimeType";
}
