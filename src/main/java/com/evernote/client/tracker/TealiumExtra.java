/*
 * Holds the string names used when recording tracking events, grouped into four holder classes:
 * Key (attribute names), Event (event names), Value (attribute values) and EntrySource (where an
 * action started). Callers combine them as an event name plus key/value pairs, all plain Strings.
 * The one piece of logic, getConnectionTypeForTealium, reads the Activity's active network and
 * maps its type to one of the Value strings "wifi", "cellular" or "offline", or to null. None of
 * the classes hold state, and their constructors throw, so everything is reached through static
 * members.
 */
package com.evernote.client.tracker;

import android.app.Activity;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.evernote.ui.helper.Utils;
import com.evernote.util.SystemService;

/**
 * Static-only holder. Both the outer class and its nested classes are final and throw on
 * construction, so nothing can instantiate or extend them.
 */
public final class TealiumExtra {

    /**
     * Figure out the connection type.
     */
    public static String getConnectionTypeForTealium(Activity activity) {
        // The ConnectivityManager is looked up from the given Activity on every call, so the
        // result reflects the network at call time and is not cached.
        final ConnectivityManager connectivityManager = SystemService.connectivityManager(activity);
        // On Android this returns null when there is no default network, which the check below
        // handles.
        NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
        // Both conditions must hold: a network can be present but not connected (for example while
        // connecting), and that case is reported the same as having no network.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            // getType() is the legacy integer network type, so the cases below compare against the
            // ConnectivityManager.TYPE_* constants.
            switch (activeNetwork.getType()) {
                // Wi-Fi and Ethernet fall through to the same return, so a wired connection is
                // reported as "wifi".
                case ConnectivityManager.TYPE_WIFI:
                case ConnectivityManager.TYPE_ETHERNET:
                    return Value.WIFI;

                // The three mobile-style types share one branch. A phone on a mobile data
                // connection gets "cellular".
                case ConnectivityManager.TYPE_MOBILE:
                case ConnectivityManager.TYPE_MOBILE_DUN:
                case ConnectivityManager.TYPE_WIMAX:
                    return Value.CELLULAR;

                // Any other connected type (for example Bluetooth or VPN) is decided by
                // Utils.isNetworkUnreachable: "offline" when it returns true, otherwise null. This
                // is the only path that can return Value.OFFLINE.
                default:
                    return Utils.isNetworkUnreachable(activity) ? Value.OFFLINE : null;
            }
        } else {
            // No network or not connected yields null, not Value.OFFLINE. A fully disconnected
            // device therefore produces null, and callers must handle a null connection value.
            return null;
        }
    }

    /**
     * Throws on any instantiation attempt. The constructor is public, so the failure appears at
     * runtime rather than at compile time.
     */
    public TealiumExtra() {
        throw new UnsupportedOperationException();
    }

    /**
     * A class listing key names to use
     */
    public static final class Key {
        // Login
        public static final String AUTHENTICATED_USER_ID = "authenticated_user_id";
        /**
         * Key strings use lowercase with underscores, except the event-scoped ones further down,
         * which also contain a hyphen.
         */
        public static final String GLOBAL_RECIPIENT_ID = "global_recipient_id";
        public static final String BUSINESS_ID = "business_id";
        // Spaces
        public static final String NAVIGATION_SELECTED_TYPE = "navigation-selected_type";
        public static final String SPACE_ID = "space_id";
        public static final String TOOLTIP_ID = "tooltip_id";
        public static final String OPERATION = "operation";
        public static final String SUCCESS = "success";
        /**
         * These two keys prefix the Event.SHORTCUT_SELECTED name: "shortcut-selected" plus "_type"
         * or "_detail".
         */
        public static final String SHORTCUT_SELECTED_TYPE = "shortcut-selected_type";
        public static final String SHORTCUT_SELECTED_DETAIL = "shortcut-selected_detail";
        // Notes
        public static final String NOTE_CREATED_TYPE = "note-created_type";
        /**
         * Event-scoped keys follow the pattern event name, underscore, attribute. For example
         * "note-created" from Event.NOTE_CREATED becomes "note-created_entry_source".
         */
        public static final String NOTE_CREATED_ENTRY_SOURCE = "note-created_entry_source";
        /**
         * Value.WIFI, Value.CELLULAR and Value.OFFLINE are the connection strings
         * getConnectionTypeForTealium can produce.
         */
        public static final String NOTE_VIEWED_CONNECTION = "note-viewed_connection";
        public static final String NOTE_VIEWED_ENTRY_SOURCE = "note-viewed_entry_source";
        public static final String NOTE_SHARED_TYPE = "note-shared_type";
        public static final String NOTE_ANNOTATED_TYPE = "note-annotated_type";
        // Notebooks
        public static final String NOTEBOOK_VIEWED_CONNTECTION = "notebook-viewed_connection";
        /**
         * Unlike most keys this one is camelCase ("notebookID"), so the literal string must be
         * kept exactly as written.
         */
        public static final String NOTEBOOK_ID = "notebookID";
        public static final String DOWNLOAD_ENTRY_POINT = "download_entry_point";
        // Search
        public static final String SEARCH_QUERIED_IS_ADVANCED = "search-queried_is_advanced";
        public static final String SEARCH_QUERIED_SCOPE = "search-queried_scope";
        public static final String SEARCH_QUERIED_ENTRY_SOURCE = "search-queried_entry_source";
        public static final String SEARCH_QUERIED_TYPE = "search-queried_type";
        public static final String SEARCH_SELECTED_NOTE = "search-selected_note";
        public static final String SEARCH_SELECTED_RANK_INDEX = "search-selected_rank_index";
        /**
         * Sits under the Search group but carries the "note-created" prefix of Event.NOTE_CREATED.
         */
        public static final String NOTE_CREATED_DETAIL = "note-created_detail";
        // Reminder
        public static final String NOTE_REMINDERED_ENTRY_SOURCE = "note-remindered_entry_source";
        /**
         * Also camelCase ("noteID"), matching NOTEBOOK_ID rather than the underscore style.
         */
        public static final String NOTE_ID = "noteID";
        // Tooltip
        public static final String CTA = "cta";

        // common
        public static final String SUBJECT = "subject";
        public static final String CLIENT = "client";
        public static final String NOTE_DOWNLOADED_TYPE = "note-downloaded_type";
        public static final String CLIENT_EVENT_TIME = "client_event_time";
        public static final String QUALIFIER = "qualifier";
        public static final String ID = "id";

        /**
         * Same runtime guard as the outer class constructor.
         */
        public Key() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A class listing event names to use
     */
    public static final class Event {
        // home
        public static final String NEW_NOTE_CLICK = "new-note-click";
        /**
         * Event names use hyphens only, with no underscores.
         */
        public static final String NEW_NOTEBOOK_CLICK = "new-notebook-click";
        public static final String EMPTY_SPACE_VIEWED = "empty-space-viewed";
        public static final String SHORTCUT_SELECTED = "shortcut-selected";
        public static final String SPACE_CREATED = "space-created";

        // space view
        public static final String SPACE_VIEWED = "space-viewed";

        // search
        public static final String SEARCH_QUERIED = "search-queried";
        public static final String SEARCH_SELECTED = "search-selected";

        // notes and notebooks
        public static final String NOTEBOOK_VIEWED = "notebook-viewed";
        public static final String NOTEBOOK_DOWNLOADED = "notebook-downloaded";
        public static final String NOTE_CREATED = "note-created";
        public static final String NOTE_VIEWED = "note-viewed";
        public static final String NOTE_SHARED = "note-shared";
        /**
         * Grouped with notes and notebooks, although its string refers to spaces.
         */
        public static final String SPACE_TOOLTIP = "space-tooltip";

        public static final String NAVIGATION_SELECTED = "navigation-selected";

        /**
         * The same string, "menu-open-note-header", also exists as Value.MENU_OPEN_NOTE_HEADER, so
         * it appears both as an event name and as a value.
         */
        public static final String MENU_OPEN_NOTE_HEADER = "menu-open-note-header";
        public static final String NOTE_ANNOTATED = "note-annotated";
        public static final String NOTE_REMINDERED = "note-remindered";

        /**
         * Same runtime guard as the outer class constructor.
         */
        public Event() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * A class listing possible value names to use
     */
    public static final class Value {
        /**
         * Every value is a String, so numbers and booleans below are also sent as text.
         */
        public static final String LIST = "list";
        public static final String INTRO_SPACE_KINGDOM = "intro_space_kingdom";
        public static final String HANDWRITING = "handwriting";
        public static final String IMAGE = "image";
        public static final String CANCEL = "cancel";
        public static final String NOTEBOOK = "notebook";
        public static final String SPACES_POINTER = "spaces_pointer";
        public static final String NOTEBOOKS = "notebooks";
        public static final String AUDIO = "audio";
        public static final String ATTACH = "attach";
        public static final String CAMERA = "camera";
        public static final String RECENT = "recent";
        public static final String SHORTCUTS = "shortcuts";
        public static final String NEW_SPACE_BUTTON = "new_space_button";
        public static final String TOOLTIP = "tooltip";
        public static final String SPACE_CREATE_FLOW = "space_create_flow";
        /**
         * Success and failure are the strings "1" and "0", not int values.
         */
        public static final String SUCCESS_INT = "1";
        public static final String FAILURE_INT = "0";
        public static final String OPEN_QUICK_NOTE = "open_quick_note";
        public static final String CREATE_NOTEBOOK = "create_notebook";
        public static final String CREATE_NOTE = "create_note";
        public static final String NAVIGATE = "navigate";
        public static final String SAVED = "saved";
        public static final String SPACE_LIST = "space_list";
        public static final String EXPANDED = "expanded";
        public static final String CONTRACTED = "contracted";
        /**
         * Identical text to Event.MENU_OPEN_NOTE_HEADER. Changing one does not change the other.
         */
        public static final String MENU_OPEN_NOTE_HEADER = "menu-open-note-header";
        public static final String NOTEBOOK_LIST = "notebook_list";
        public static final String EMAIL_NOTE = "email_note";
        public static final String SHOW = "show";
        public static final String DISMISS = "dismiss";
        public static final String UPGRADE = "upgrade";
        public static final String SPACE_CREATE_FLOW_BUTTON = "space_create_flow_button";
        public static final String TAG = "tag";
        public static final String NOTEBOOK_VIEW = "notebook_view";
        public static final String OFFLINE_NOTEBOOK_SET = "offline_notebook_set";
        public static final String SPACE = "space";
        public static final String WORK_CHAT = "workchat";
        public static final String EB_ONBOARDING = "eb_onboarding";
        public static final String MOVE = "move";
        public static final String NEW = "new";
        public static final String SETTINGS = "settings";
        public static final String VIEW = "view";

        public static final String CREATE = "create";

        /**
         * Value for create flow
         */
        public static final String CREATE_FLOW = "create_flow";

        /**
         * Used by {@link Key#AUTHENTICATED_USER_ID}.
         */
        public static final String NONE = "NONE";

        /**
         * Value strings mostly use underscores, unlike the hyphenated Event names.
         */
        public static final String ALL_NOTES = "all_notes";

        public static final String TAGS = "tags";

        public static final String PRIMARY = "primary";

        public static final String CLICK = "click";
        public static final String STACK = "stack";

        /**
         * Returned by getConnectionTypeForTealium only when a connected network of an unlisted
         * type has Utils.isNetworkUnreachable returning true.
         */
        public static final String OFFLINE = "offline";

        // simple booleans
        public static final String TRUE = "T";
        /**
         * Booleans are single letters: "T" for true and "F" for false.
         */
        public static final String FALSE = "F";

        public static final String SEARCH = "search";

        // client
        public static final String ANDROID = "android";

        public static final String REMINDER = "reminder";
        public static final String TODO = "todo";
        public static final String STOP_URL = "stop_url";

        // network types
        public static final String WIFI = "wifi";
        /**
         * Returned by getConnectionTypeForTealium for TYPE_MOBILE, TYPE_MOBILE_DUN and TYPE_WIMAX.
         * WIFI, just above, covers both Wi-Fi and Ethernet.
         */
        public static final String CELLULAR = "cellular";

        public static final String COPY_URL = "copy_url";

        public static final String TRASH = "trash";
        public static final String NOTE = "note";
        public static final String WEB_CLIP = "webclip";
        public static final String PDF = "pdf";
        public static final String EMPTY_SPACE = "empty_space";

        public static final String COMPANY = "company";

        /**
         * Same runtime guard as the outer class constructor.
         */
        public Value() {
            throw new UnsupportedOperationException();
        }
    }

    /**
     * Entry point types for event actions.
     */
    public static final class EntrySource {
        public static final String DRAG_AND_DROP = "drag_and_drop";
        public static final String CONTEXT_RESULT = "context_result";
        public static final String SEARCH_RESULT = "search_result";
        public static final String HEADER_BAR = "header_bar";
        /**
         * Has the same text, "notebook_list", as Value.NOTEBOOK_LIST, though the two constants are
         * declared separately.
         */
        public static final String NOTEBOOK_LIST = "notebook_list";
        public static final String NOTE_LIST = "note_list";
        public static final String NOTE_CONTENT = "note_content";
        public static final String TAB_BAR = "tab_bar";
        public static final String TAG_FILTER = "tag_filter";
        public static final String TAG_LIST = "tag_list";
        public static final String LINK_EXTERNAL = "link_external";
        public static final String LINK_INTERNAL = "link_internal";
        public static final String SKITTLE = "skittle";
        public static final String SIDEBAR = "sidebar";
        public static final String QUICK_NOTE = "quick_note";
        public static final String RECENT_NOTES = "recent_notes";
        public static final String REMINDER_LIST = "reminder_list";
        /**
         * The constant name is WEBCLIPPER but the string sent is "webclipper_mobile".
         */
        public static final String WEBCLIPPER = "webclipper_mobile";
        public static final String WIDGET = "widget";
        public static final String SHORTCUT = "shortcut";
        public static final String TOOLBAR = "toolbar";
        /**
         * The catch-all entry source string, for when no other source is given.
         */
        public static final String UNSPECIFIED = "unspecified";

        /**
         * Same runtime guard as the outer class constructor.
         */
        public EntrySource() {
            throw new UnsupportedOperationException();
        }
    }
}
