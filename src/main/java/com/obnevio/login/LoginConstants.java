/*
 * String constants shared by the login code: JSON key names, such as the session id key sent when
 * creating a WeChat account, and the category, action and label strings passed to
 * GATracker.trackEvent. Each nested class holds the strings for one argument of trackEvent.
 */
package com.obnevio.login;

public class LoginConstants {

    /**
     * Key under which createWeChatAccount puts the session id in its request body.
     */
    public static final String SESSION_ID = "sessionId";

    public static final String AUTH_TOKEN = "authenticationToken";

    public static final String CODE= "code";

    public static final String CONTENT = "content";

    /**
     * Category strings, the first argument of trackEvent; getBindMobileWebActivityIntent logs
     * under MANAGE_PHONE_NUMBER.
     */
    public static class GATrackerCategory{

        public static final String ACCOUNT_SETTINGS = "account_settings";

        public static final String MANAGE_PHONE_NUMBER = "manage_phone_number";
    }

    /**
     * Action strings, the second argument of trackEvent; the value, not the constant name, is what
     * gets logged, so editing a value changes the recorded event name.
     */
    public static class GATrackerAction {

        public static final String SHOW_WECHAT_LOGIN_DIALOG = "show_wechat_login_dialog";

        public static final String WECHAT_LOGIN = "wechat_login";

        public static final String SHOW_WECHAT_SIGNUP_PAGE = "show_wechat_signup_page";

        public static final String WECHAT_SIGNUP = "wechat_signup";

        public static final String SHOW_SUCCESS_PURCHASE_PAGE = "show_success_purchase_page";

        public static final String SKIP_ADDING_PHONE_NUMBER = "skip_adding_phone_number";

        /**
         * Logged each time the bind-mobile dialog is shown for any type other than OCR.
         */
        public static final String SHOW_ADDING_PHONE_GUIDE = "show_adding_phone_guide";

        public static final String CLICK_ADDING_PHONE_NUMBER = "click_adding_phone_number";

        /**
         * Default action for button clicks in the bind-mobile dialog; the work chat type uses
         * ADDING_PHONE_GUIDE_CHAT instead.
         */
        public static final String ADDING_PHONE_GUIDE_NOTE = "adding_phone_guide_note";

        public static final String ADDING_PHONE_GUIDE_CHAT = "adding_phone_guide_chat";

        public static final String SHARE_GINGLE_NOTE = "share_single_note";

        public static final String SHARE_GINGLE_NOTEBOOK = "share_single_notebook";

        /**
         * Logged by getBindMobileWebActivityIntent whenever it builds the binding page intent,
         * before the page is opened.
         */
        public static final String SUCCESS_ADDING_PHONE_NUMBER = "success_adding_phone_number";

        public static final String SUCCESS_DISCONNECTING_WECHAT = "success_disconnecting_wechat";

        public static final String NEW_CHAT = "new_chat";


    }

        /**
         * Label strings, the third argument of trackEvent; EMPTY is passed where an event carries
         * no label.
         */
        public static class GATrackerLabel {

        public static final String EMPTY = "";

        public static final String WITHOUT_PHONE_NUMBER = "without_phone_number";

        public static final String WITH_PHONE_NUMBER = "with_phone_number";

        public static final String CREATE_ACCOUNT_DIRECTLY = "create_account_directly";

        public static final String CONNECT_ESISTING_ACCOUNT = "connect_existing_account";

        public static final String SUCCESS_EXISTING_ACCOUNT = "success_login_to_connect";

        public static final String TURN_ON_APOLLO = "turn_on_apollo";

        public static final String BACK = "back";

        public static final String CONFIRM = "confirm";

        public static final String CANCEL = "cancel";

        /**
         * Also used as the show-event label for the notebook-share dialog type.
         */
        public static final String WORK_CHAT = "work_chat";

        public static final String SHARE_NOTE = "share_note";

        public static final String SESSION_EXPIRED = "session_expired";
    }
}
