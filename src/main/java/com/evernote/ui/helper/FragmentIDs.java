/*
 * Defines integer IDs for UI fragments and for the dialogs and request codes each fragment raises,
 * and maps a dialog ID back to its fragment. Most fragment IDs are a factor times multiplier, so
 * each owns a block of 75 values, from that product up to one less than the next multiple. Dialog
 * IDs are the fragment ID plus a small offset, so they land in the same block. The static tests in
 * FragmentDialogs compare blocks by integer division, so a new dialog offset must stay between 1
 * and 74 to be attributed to its fragment.
 */
package com.evernote.ui.helper;

import com.evernote.ui.BetterFragment;
import com.evernote.ui.landing.BaseAuthFragment;

/**
 * Holds only static final int constants and nested holder classes, with no state. Because these
 * are compile-time constants, Java copies their values into the code that uses them, so changing a
 * value takes effect only after dependent classes are recompiled.
 */
public class FragmentIDs {

    /**
     * Zero sits in block 0 together with AUTHENTICATION and PROFILE_FETCHING_DATA, so the block
     * test matches INVALID against any dialog ID from 0 to 74.
     */
    public static final int INVALID = 0;

    /**
     * Sets the block size for every ID here: a value's block is value / 75 with integer division,
     * e.g. 302 / 75 = 4. Changing this number moves every derived ID and shifts every block
     * boundary the dialog tests rely on.
     */
    public static final int multiplier = 75;

    /* IDs divisible by 'multiplier' identify the fragments.
       Dialog and fragment request IDs are 'fragmentId + some increment' */

    public static final int NOTEBOOKS = 75;

    public static final int SEARCH = 6 * multiplier;

    public static final int TAGS = 3 * multiplier;

    public static final int NOTE_VIEW = 4 * multiplier;

    /**
     * NOTE_LIST is 2100 and owns 2100 to 2174. Besides its own dialogs, the request code
     * NOTE_LIST_VIEW_NOTE, NB_FD_SHARE and the literal 2112 all fall in this block.
     */
    public static final int NOTE_LIST = 28 * multiplier;

    /**
     * TWO_FACTOR is 2175, the value right after NOTE_LIST's block, so a NOTE_LIST offset of 75 or
     * more would be read as a two-factor dialog.
     */
    public static final int TWO_FACTOR = 29 * multiplier;

    /**
     * NEW_NOTE_VIEW is 3375. Its dialogs use offsets up to 67, reaching 3442, which still divides
     * to 45 and so stays in this block.
     */
    public static final int NEW_NOTE_VIEW = 45 * multiplier;

    // Notebook Sharing
    public static final int NOTEBOOK_SHARING = 17 * multiplier;

    /**
     * AUTHENTICATION is the one fragment value here not built from multiplier. At 3 it falls in
     * block 0, and the EXPUNGE_USER dialogs built on it span 4 to 12, also block 0.
     */
    public static final int AUTHENTICATION = 3;
    /**
     * LOGIN (975) and REGISTRATION (1050) are adjacent blocks, 13 and 14, so their dialogs never
     * match each other's fragment. For example, LOGIN_PROGRESS is 976, and 976 / 75 = 13.
     */
    public static final int LOGIN = 13 * multiplier;
    public static final int REGISTRATION = 14 * multiplier;
    public static final int LANDING_PAGE = 21 * multiplier;
    public static final int RESET_PASSWORD = 22 * multiplier;

    public static final int SHARED_WITH_FILTER = 71 * multiplier;
    public static final int CONTEXT = 77 * multiplier;

    public static final int PHONE_HOME = 12 * multiplier;
    public static final int HOME_DRAWER = 47 * multiplier;
    public static final int HOME_ACTIVITY = 72 * multiplier;

    public static final int TIME_PAGE_PICKER = 68 * multiplier;
    public static final int DATE_PAGE_PICKER = 67 * multiplier;

    public static final int DATE_TIME_PICKER = 30 * multiplier;

    public static final int NOTEBOOK_PICKER = 76 * multiplier;

    public static final int TABLET = 9 * multiplier;

    public static final int DELETED_NOTE_LIST = 69 * multiplier;

    public static final int MESSAGE_THREAD = 51 * multiplier;
    public static final int MESSAGE_THREAD_LIST = 50 * multiplier;
    public static final int MESSAGE_THREAD_ADD_PARTICIPANT = 66 * multiplier;
    public static final int MESSAGE_THREAD_INFO = 63 * multiplier;
    public static final int MESSAGE_NOTES_OVERVIEW = 54 * multiplier;
    public static final int MESSAGE_LANDING = 55 * multiplier;

    public static final int CAPTCHA = 15 * multiplier;

    public static final int GALLERY_VIEW = 16 * multiplier;

    public static final int VIDEO_CAPTURE = 23 * multiplier;

    public static final int DESKTOP_UPSELL = 32 * multiplier;

    public static final int EMAIL_PICKER = 18 * multiplier;

    public static final int UNSUPPORTED_VERSION = 53 * multiplier;
    public static final int EXPLORE_EVERNOTE = 49 * multiplier;

    public static final int NOTEBOOK_LIST = 64 * multiplier;

    /**
     * The three billing fragments use the consecutive factors 59, 60 and 61 (4425, 4500 and 4575),
     * so each billing provider's dialogs stay in a separate block even though they are named
     * alike.
     */
    public static final int GOOGLE_BILLING = 59 * multiplier;
    public static final int AMAZON_BILLING = 60 * multiplier;
    public static final int MOCK_BILLING = 61 * multiplier;

    public static final int SHARING = 73 * multiplier;

    public static final int COLLECT = 74 * multiplier;

    /**
     * WORKSPACES uses factor 75, giving 75 * 75 = 5625. This is a different value from NOTEBOOKS,
     * which is 75 itself and lies in block 1.
     */
    public static final int WORKSPACES = 75 * multiplier;

    /**
     * The cooperation space factors 79, 80 and 81, together with the derived 82 to 85, form an
     * unbroken run. A new fragment must therefore use a factor outside 79 to 85.
     */
    public static final int COOPERATION_SPACE = 79 * multiplier;
    public static final int CREATE_COOPERATION_SPACE = 81 * multiplier;
    public static final int COOPERATION_SPACE_LIST_TRASH = 80 * multiplier;
    /**
     * The derived fragment IDs step by whole multiples of multiplier, which keeps them divisible
     * by 75. Here 79 + 3 gives 82 * 75 = 6150, TRASH gives 83 * 75, SEARCH gives 84 * 75 and
     * DISCOVER_OBNEVIO gives 85 * 75. These factors must not collide with any other fragment's
     * factor, for example CREATE_COOPERATION_SPACE at 81.
     */
    public static final int COOPERATION_SPACE_DETAIL = COOPERATION_SPACE + 3 * multiplier;
    public static final int COOPERATION_SPACE_TRASH = COOPERATION_SPACE + 4 * multiplier;
    public static final int COOPERATION_SPACE_SEARCH = COOPERATION_SPACE + 5 * multiplier;
    /**
     * FRAGMENT_ACTIVITY is 825, factor 11. It sits among the derived IDs but is not built from
     * COOPERATION_SPACE.
     */
    public static final int FRAGMENT_ACTIVITY = 11 * multiplier;
    public static final int DISCOVER_OBNEVIO = COOPERATION_SPACE + 6 * multiplier;

    /**
     * WALLET is 6750, factor 90; its one dialog, WALLET_SECURITY_TWO_FACTOR, is 6751.
     */
    public static final int WALLET = 90 * multiplier;

    /**
     * MESSAGE_THREAD_CHAT uses factor 62 (4650), just below MESSAGE_THREAD_INFO at factor 63.
     */
    public static final int MESSAGE_THREAD_CHAT = 62 * multiplier;

    /**
     * Request codes follow the same numbering as dialogs, so a request code also resolves to its
     * fragment's block. NOTE_LIST_VIEW_NOTE is 2101, block 28, and no FragmentDialogs constant is
     * built as NOTE_LIST + 1, so this value is not shared with a dialog.
     */
    public static class FragmentRequestCodes {
        public static final int NOTE_LIST_VIEW_NOTE = FragmentIDs.NOTE_LIST + 1;
    }

    /**
     * Groups dialog IDs by the fragment that shows them. Only a constant's value decides which
     * fragment it tests as belonging to; its name and its position in this class do not.
     */
    public static class FragmentDialogs {
        public static final int SEARCH_RESULT_CREATE_SHORTCUT = SEARCH + 1;

        /**
         * TAGS is 225, so these dialogs are 227 and 228.
         */
        public static final int TAG_SORT_OPTION = TAGS + 2;
        public static final int TAG_TOO_MANY_SHORTCUTS = TAGS + 3;

        /**
         * NOTE_VIEW is 300. The note view dialogs here reach 325, and the PROFILE_ dialogs further
         * down reuse this block with offsets 26 to 32, reaching 332, which still divides to 4.
         */
        public static final int NOTE_VIEW_PROGRESS = NOTE_VIEW + 1;
        public static final int NOTE_VIEW_ERROR = NOTE_VIEW + 2;
        public static final int NOTE_VIEW_DELETE_CONFIRM = NOTE_VIEW + 3;
        public static final int NOTE_VIEW_NB_NOT_SYNCED = NOTE_VIEW + 4;
        public static final int NOTE_VIEW_CHOOSE_NOTEBOOK = NOTE_VIEW + 5;
        public static final int NOTE_VIEW_EXPORT_PROGRESS = NOTE_VIEW + 6;
        public static final int NOTE_VIEW_SKITCH_CHOICE = NOTE_VIEW + 7;
        public static final int NOTE_VIEW_CONFIRM_DISCARD = NOTE_VIEW + 8;
        public static final int NOTE_VIEW_MARKUP_PROGRESS = NOTE_VIEW + 9;
        public static final int NOTE_VIEW_GOTO_MARKET_FOR_UNSUPPORTED_CONTENT = NOTE_VIEW + 11;
        public static final int NOTE_VIEW_ENML_VALIDATION = NOTE_VIEW + 12;
        public static final int NOTE_VIEW_GENERIC_PROGRESS = NOTE_VIEW + 13;
        public static final int NOTE_VIEW_CLIP_AGAIN = NOTE_VIEW + 14;
        public static final int NOTE_VIEW_CANT_CLIP_LOGIN = NOTE_VIEW + 15;
        public static final int NOTE_VIEW_ALL_VIEWERS = NOTE_VIEW + 18;
        public static final int NOTE_VIEW_FD_CONTEXT = NOTE_VIEW + 19;
        public static final int NOTE_VIEW_IMAGE_SIZE_OVER_LIMIT = NOTE_VIEW + 21;
        public static final int NOTE_VIEW_QUOTA_EXCEEDED = NOTE_VIEW + 22;
        public static final int NOTE_VIEW_HOOKS_AND_TRIGGERS_CLIP_SUCCESS = NOTE_VIEW + 24;
        public static final int NOTE_VIEW_ENML_LENGTH_EXCEEDED = NOTE_VIEW + 25;
        /**
         * The constants are not listed in offset order: 23 appears after 24 and 25. Check the
         * whole group for an existing offset before adding a new one.
         */
        public static final int NOTE_VIEW_BACK_TO_WORK_CHAT = NOTE_VIEW + 23;

        /**
         * NOTE_LIST dialog offsets range from 3 to 37 with gaps; for example,
         * NOTE_LIST_DELETE_CONFIRM is 2100 + 3 = 2103.
         */
        public static final int NOTE_LIST_DELETE_CONFIRM = NOTE_LIST + 3;
        public static final int NOTE_LIST_CREATE_SHORTCUT = NOTE_LIST + 5;
        public static final int NOTE_LIST_TOO_MANY_SHORTCUTS = NOTE_LIST + 8;
        /**
         * This value is a literal rather than NOTE_LIST plus an offset. Since 2112 / 75 = 28 with
         * integer division, the same block as NOTE_LIST (2100), it tests as a NOTE_LIST dialog. In
         * offset terms it is NOTE_LIST + 12, an offset no other NOTE_LIST constant here uses.
         */
        public static final int NOTE_LIST_SKITTLE_HIGHLIGHT = 2112;
        public static final int NOTE_LIST_SKITTLES_FLE = NOTE_LIST + 11;
        public static final int NOTE_LIST_DELETE_NOTEBOOK = NOTE_LIST + 13;
        public static final int NOTE_LIST_DELETE_TAG = NOTE_LIST + 22;
        public static final int NOTE_LIST_DELETE_TAG_NO_NETWORK_ERROR = NOTE_LIST + 23;
        public static final int NOTE_LIST_EXPLORE_EVERNOTE = NOTE_LIST + 17;
        public static final int NOTE_LIST_EXPLORE_EVERNOTE_LATER = NOTE_LIST + 18;
        public static final int NOTE_LIST_SKITTLES_SHOW_TEXT_NOTE = NOTE_LIST + 19;
        public static final int NOTE_LIST_SKITTLES_SHOW_CAMERA_NOTE = NOTE_LIST + 20;
        public static final int NOTE_LIST_VIEW_OPTIONS = NOTE_LIST + 15;
        public static final int NOTE_LIST_EXPLORE_EVERNOTE_WC = NOTE_LIST + 27;
        public static final int NOTE_LIST_BACK_TO_WORK_CHAT = NOTE_LIST + 26;
        public static final int NOTE_LIST_HIGHLIGHT_TEXT_FOR_TODO = NOTE_LIST + 28;
        public static final int NOTE_LIST_HIGHLIGHT_REMINDER = NOTE_LIST + 29;
        // show string when reminder has been successfully set
        public static final int NOTE_LIST_REMINDER_SUCCESS = NOTE_LIST + 30;
        // prompt to add note to home notebook for offline access
        public static final int NOTE_LIST_OFFLINE_NB_UPSELL = NOTE_LIST + 31;
        //Recurring paid user reminder to add note to home notebook for offline access
        public static final int NOTE_LIST_PAID_USER_OFFLINE_NB_REMINDER = NOTE_LIST + 32;
        //Upsell to download note to offline notebook.
        public static final int NOTE_LIST_OFFLINE_NOTEBOOK_UPSELL = NOTE_LIST + 33;
        /**
         * Offsets 34 to 36 continue the consecutive run from 28 to 33 just above, giving 2134 to
         * 2136.
         */
        public static final int NOTE_LIST_RENAME_NOTEBOOK = NOTE_LIST + 34;
        public static final int NOTE_LIST_NO_NOTEBOOK_ERROR = NOTE_LIST + 35;
        public static final int NOTE_LIST_MAX_NOTEBOOKS = NOTE_LIST + 36;
        //Display note feeds
        public static final int NOTE_LIST_NOTE_FEEDS = NOTE_LIST + 37;
        /**
         * Offsets 25 and 21 fill earlier places in the NOTE_LIST range, giving 2125 and 2121, so
         * this group is not in numeric order.
         */
        public static final int NOTE_LIST_PICKER_DLG_NOT_SYNCED = NOTE_LIST + 25;
        public static final int NOTE_LIST_RENAME_TAG = NOTE_LIST + 21;

        // error dialog for closing Two Factor auth flow.
        public static final int TWO_FACTOR_CLOSE_ERROR = TWO_FACTOR + 2;
        // error dialog showing error if user did not input correct security code
        public static final int TWO_FACTOR_ERROR = TWO_FACTOR + 3;

        /**
         * NOTEBOOK_SHARING is 1275, factor 17. Its dialogs use offsets 1 to 10 except 3, giving
         * 1276 to 1285.
         */
        public static final int NOTEBOOK_SHARING_ERROR = NOTEBOOK_SHARING + 1;
        public static final int NOTEBOOK_SHARING_PROGRESS = NOTEBOOK_SHARING + 2;
        public static final int NOTEBOOK_SHARING_NO_NETWORK_ERROR = NOTEBOOK_SHARING + 4;
        public static final int NOTEBOOK_SHARING_UPDATE_PROGRESS = NOTEBOOK_SHARING + 5;
        public static final int NOTEBOOK_SHARING_UPDATE_ERROR = NOTEBOOK_SHARING + 6;
        public static final int NOTEBOOK_SHARING_INVITE_PROGRESS = NOTEBOOK_SHARING + 7;
        public static final int NOTEBOOK_SHARING_INVITE_ERROR = NOTEBOOK_SHARING + 8;
        public static final int NOTEBOOK_SHARING_PUBLISH_CONFIRM = NOTEBOOK_SHARING + 9;
        public static final int NOTEBOOK_SHARING_UNPUBLISH_CONFIRM = NOTEBOOK_SHARING + 10;

        /**
         * This is the literal 33, not NOTE_VIEW plus an offset, so it falls in block 0 with
         * INVALID and AUTHENTICATION. The other PROFILE_ dialogs sit in NOTE_VIEW's block 4.
         */
        public static final int PROFILE_FETCHING_DATA = 33;
        /**
         * These PROFILE_ dialogs are built on NOTE_VIEW (300), so they test as note view dialogs.
         * For example, PROFILE_LINK_SHARING is 332, and 332 / 75 = 4.
         */
        public static final int PROFILE_FETCH_LINK_SETTING = NOTE_VIEW + 29;
        public static final int PROFILE_SHARING_ADD_CONTACT = NOTE_VIEW + 26;
        public static final int PROFILE_STOP_SHARING = NOTE_VIEW + 27;
        public static final int PROFILE_QUIT_SHARING = NOTE_VIEW + 28;
        public static final int PROFILE_STOPPING_SHARING = NOTE_VIEW + 30;
        public static final int PROFILE_QUITTING_SHARING = NOTE_VIEW + 31;
        public static final int PROFILE_LINK_SHARING = NOTE_VIEW + 32;

        /**
         * PHONE_HOME is 900 and HOME_DRAWER is 3525. The signout dialogs (901 to 903) and the
         * drawer dialogs (3526 to 3528) therefore belong to different fragments despite the shared
         * HOME_ prefix.
         */
        public static final int HOME_SIGNOUT_CONFIRMATION = PHONE_HOME + 1;
        public static final int HOME_LOGOUT_PROGRESS = PHONE_HOME + 2;
        public static final int HOME_SIGNOUT_SET_PW = PHONE_HOME + 3;
        public static final int HOME_DRAWER_DOCUMENT_SAVED = HOME_DRAWER + 1;
        public static final int HOME_DRAWER_ACCESS_ANYWHERE = HOME_DRAWER + 2;
        public static final int HOME_DRAWER_CHECKLIST_COMPLETE = HOME_DRAWER + 3;

        /**
         * NOTEBOOK_PICKER is 5700, factor 76, so these dialogs are 5701 and 5702.
         */
        public static final int NOTEBOOK_PICKER_NEW_NOTEBOOK = NOTEBOOK_PICKER + 1;
        public static final int NOTEBOOK_PICKER_MAX_NOTEBOOKS = NOTEBOOK_PICKER + 2;

        /**
         * NOTEBOOKS is 75 itself, block 1. The linked notebook dialogs span 87 to 93 and the NB_
         * dialogs below span 77 to 104, all dividing to 1; the two sets use separate offsets.
         */
        public static final int LINKED_NB_ERROR = NOTEBOOKS + 17;
        public static final int LINKED_NB_SYNC_PREF = NOTEBOOKS + 12;
        public static final int LINKED_NB_ACCESS_REVOKED = NOTEBOOKS + 13;
        public static final int LINKED_NB_GET_NOTEBOOK_INFO = NOTEBOOKS + 14;
        public static final int LINKED_NB_LINK_NOTEBOOK = NOTEBOOKS + 15;
        public static final int LINKED_NB_LINKING_NOTEBOOK = NOTEBOOKS + 16;
        public static final int LINKED_NB_UNLINK_NOTEBOOK = NOTEBOOKS + 18;

        public static final int NB_SORT_OPTION = NOTEBOOKS + 2;
        public static final int NB_RENAME_NOTEBOOK = NOTEBOOKS + 3;
        public static final int NB_RENAME_STACK = NOTEBOOKS + 4;
        public static final int NB_MERGE_STACK = NOTEBOOKS + 5;
        public static final int NB_NEW_NOTEBOOK = NOTEBOOKS + 6;
        public static final int NB_NEW_STACK = NOTEBOOKS + 7;
        public static final int NB_MOVE_STACK = NOTEBOOKS + 8;
        public static final int NB_OFFLINE_UPSELL_3RD_NB = NOTEBOOKS + 9;
        public static final int NB_MAX_NOTEBOOKS = NOTEBOOKS + 10;
        public static final int NB_TOO_MANY_SHORTCUTS = NOTEBOOKS + 20;
        public static final int NB_EMAILS_FOR_BUSINESS = NOTEBOOKS + 21;
        public static final int NB_MORE_NOTEBOOKS_TUTORIAL = NOTEBOOKS + 23;
        public static final int NB_DELETE_NOTEBOOK = NOTEBOOKS + 24;
        public static final int NB_ALL_VIEWERS = NOTEBOOKS + 25;
        public static final int NB_OFFLINE_UPSELL = NOTEBOOKS + 26;
        public static final int NB_OFFLINE_UPSELL_OVERFLOW = NOTEBOOKS + 27;
        public static final int NB_OFFLINE_UPSELL_ENABLE_SYNC = NOTEBOOKS + 28;
        public static final int NB_OFFLINE_UPSELL_SYNC_PREF = NOTEBOOKS + 29;
        /**
         * Despite the NB_ prefix, this is built on NOTE_LIST, so it is 2114 in block 28 and tests
         * as a NOTE_LIST dialog rather than a notebooks one.
         */
        public static final int NB_FD_SHARE = NOTE_LIST + 14;

        /**
         * SHARING is 5475, factor 73. Its dialogs take offsets 1 to 11 in order, 5476 to 5486.
         */
        public static final int SHARING_PUBLIC_LINK_SETTINGS = SHARING + 1;
        public static final int SHARING_PROGRESS = SHARING + 2;
        public static final int SHARING_ERROR = SHARING + 3;
        public static final int SHARING_CONTACTS_EMPTY = SHARING + 4;
        public static final int SHARING_SENDING_TO_SELF = SHARING + 5;
        public static final int SHARING_TOO_MANY_RECIPIENTS = SHARING + 6;
        public static final int SHARING_EXTERNAL_RECIPIENTS = SHARING + 7;
        public static final int SHARING_UNBLOCK_WARNING = SHARING + 8;
        public static final int SHARING_RECIPIENTS_WITHOUT_ACCESS = SHARING + 9;
        public static final int SHARING_MESSAGE_TOO_LONG = SHARING + 10;
        public static final int SHARING_CONFIRM_UNSHARE_ALL = SHARING + 11;

        /**
         * FRAGMENT_ACTIVITY is 825, so these dialogs are 826 to 830 in block 11.
         */
        public static final int FRAGMENT_ACTIVITY_SD_ERROR = FRAGMENT_ACTIVITY + 1;
        public static final int FRAGMENT_ACTIVITY_PROMO = FRAGMENT_ACTIVITY + 2;
        public static final int FRAGMENT_ACTIVITY_PROGRESS = FRAGMENT_ACTIVITY + 3;
        public static final int FRAGMENT_ACTIVITY_CHECKING_SD = FRAGMENT_ACTIVITY + 4;
        public static final int FRAGMENT_ACTIVITY_SAVING_OFFICIAL_NOTEBOOK = FRAGMENT_ACTIVITY + 5;

        /**
         * NEW_NOTE_VIEW is 3375. The offsets below are mostly but not strictly ascending; the
         * largest is 67 (3442), leaving 68 to 74 before the block ends at 3449.
         */
        public static final int NEW_NOTE_ENML_VALIDATION = NEW_NOTE_VIEW + 2;
        public static final int NEW_NOTE_LOCK_USER_EDITING = NEW_NOTE_VIEW + 3;
        public static final int NEW_NOTE_LOCK_PROGRESS_STATUS = NEW_NOTE_VIEW + 4;
        public static final int NEW_NOTE_LOCK_CONTINUE_EDITING = NEW_NOTE_VIEW + 5;
        public static final int NEW_NOTE_NO_ACCESS = NEW_NOTE_VIEW + 6;

        public static final int NEW_NOTE_ALL_VIEWERS = NEW_NOTE_VIEW + 8;
        public static final int NEW_NOTE_DLG_EXIT_CONFIRMATION = NEW_NOTE_VIEW + 9;
        public static final int NEW_NOTE_DLG_ATTACHMENT_OPTIONS = NEW_NOTE_VIEW + 10;
        public static final int NEW_NOTE_DLG_PROGRESS = NEW_NOTE_VIEW + 11;
        public static final int NEW_NOTE_DLG_ERROR = NEW_NOTE_VIEW + 12;
        public static final int NEW_NOTE_DLG_VOICE_REC_INTERRUPT = NEW_NOTE_VIEW + 13;
        public static final int NEW_NOTE_DLG_FD_SAVE = NEW_NOTE_VIEW + 15;
        public static final int NEW_NOTE_DLG_FD_MARKUP_LIST = NEW_NOTE_VIEW + 18;
        public static final int NEW_NOTE_DLG_FD_MARKUP_SUBLIST = NEW_NOTE_VIEW + 26;
        public static final int NEW_NOTE_DLG_HTML_TEXT_REASON = NEW_NOTE_VIEW + 21;
        public static final int NEW_NOTE_DLG_TOMORROW_LIST = NEW_NOTE_VIEW + 30;
        public static final int NEW_NOTE_DLG_FD_NEED_TO_ADD_REMINDER = NEW_NOTE_VIEW + 32;
        public static final int NEW_NOTE_DLG_FD_FIRST_NOTE = NEW_NOTE_VIEW + 31;
        public static final int NEW_NOTE_DLG_NOTE_OPEN_PROGRESS = NEW_NOTE_VIEW + 19;
        public static final int NEW_NOTE_DLG_ATTACHMENT_EDIT_CHOICE = NEW_NOTE_VIEW + 29;
        public static final int NEW_NOTE_DLG_DOWNLOADING_LATEST_NOTE = NEW_NOTE_VIEW + 33;
        public static final int NEW_NOTE_DLG_NOTE_TOO_BIG_TO_EDIT = NEW_NOTE_VIEW + 34;
        public static final int NEW_NOTE_DLG_DECRYPT_TEXT = NEW_NOTE_VIEW + 35;
        public static final int NEW_NOTE_DLG_DELETE_CONFIRMATION = NEW_NOTE_VIEW + 36;
        public static final int NEW_NOTE_DLG_FD_INK_NAVIGATION = NEW_NOTE_VIEW + 37;
        public static final int NEW_NOTE_DLG_PROGRESS_DECRYPT = NEW_NOTE_VIEW + 38;
        public static final int NEW_NOTE_DLG_INK_TAP_TO_EDIT = NEW_NOTE_VIEW + 39;
        public static final int NEW_NOTE_DLG_NOTE_SAVE_PROGRESS = NEW_NOTE_VIEW + 40;
        public static final int NEW_NOTE_DLG_NOTE_IMAGE_SIZE_EXCEEDED = NEW_NOTE_VIEW + 41;
        public static final int NEW_NOTE_DLG_IMAGE_SIZE_OVER_LIMIT = NEW_NOTE_VIEW + 42;
        /**
         * The name lacks the NEW_NOTE_ prefix, but the value is NEW_NOTE_VIEW + 43 = 3418, so it
         * tests as a new note dialog.
         */
        public static final int DLG_NOTE_INSUFFICIENT_MEMORY_FOR_NEW_NOTE = NEW_NOTE_VIEW + 43;
        public static final int NEW_NOTE_DLG_CLIP_AGAIN = NEW_NOTE_VIEW + 44;
        public static final int NEW_NOTE_DLG_CANT_CLIP_LOGIN = NEW_NOTE_VIEW + 45;
        public static final int NEW_NOTE_DIALOG_AFTER_SAVE = NEW_NOTE_VIEW + 46;
        public static final int NEW_NOTE_DLG_DELETE_CONFIRM = NEW_NOTE_VIEW + 47;
        public static final int NEW_NOTE_TUTORIAL_HIGHLIGHT_FORMATTING = NEW_NOTE_VIEW + 48;
        public static final int NEW_NOTE_TUTORIAL_HIGHLIGHT_CHECKBOX = NEW_NOTE_VIEW + 49;
        public static final int NEW_NOTE_QUOTA_EXCEEDED = NEW_NOTE_VIEW + 50;
        public static final int NEW_NOTE_CREATING_CONFLICT = NEW_NOTE_VIEW + 52;
        public static final int NEW_NOTE_ALREADY_LOCKED_WITH_EDITS = NEW_NOTE_VIEW + 53;
        public static final int NEW_NOTE_ENML_LENGTH_EXCEEDED = NEW_NOTE_VIEW + 54;
        public static final int NEW_NOTE_RES_COUNT_EXCEEDED = NEW_NOTE_VIEW + 55;
        public static final int NEW_NOTE_CREATING_DRIVE_DOC = NEW_NOTE_VIEW + 56;
        public static final int NEW_NOTE_LINKING_DRIVE_DOC = NEW_NOTE_VIEW + 57;
        public static final int NEW_NOTE_NEW_GOOGLE_DOCS = NEW_NOTE_VIEW + 58;
        public static final int NEW_NOTE_NEW_GOOGLE_SHEETS = NEW_NOTE_VIEW + 59;
        public static final int NEW_NOTE_DLG_RICHLINK_OPTIONS = NEW_NOTE_VIEW + 60;
        public static final int NEW_NOTE_NETWORK_ERROR_REMIND_OFFLINE_NB = NEW_NOTE_VIEW + 61;
        public static final int NEW_NOTE_DLG_SPOTLIGHT_ATTACHMENTS = NEW_NOTE_VIEW + 62;
        public static final int NEW_NOTE_STATS = NEW_NOTE_VIEW + 63;
        public static final int NEW_NOTE_RENDER_ERROR = NEW_NOTE_VIEW + 64;
        public static final int NEW_NOTE_QQZONE_SHARE = NEW_NOTE_VIEW + 65;
        public static final int NEW_NOTE_CONTENT_STILL_LOADING = NEW_NOTE_VIEW + 66;
        public static final int NEW_NOTE_CONTENT_LOADING_ERROR = NEW_NOTE_VIEW + 67;

        /**
         * MESSAGE_THREAD is 3825, factor 51. Its dialogs use offsets 1 to 17, except 6 and 15.
         */
        public static final int MESSAGE_THREAD_PERMISSIONS = MESSAGE_THREAD + 1;
        public static final int MESSAGE_THREAD_EXTERNAL_USER_WARNING = MESSAGE_THREAD + 2;
        public static final int MESSAGE_THREAD_EMPTY_CONTACTS = MESSAGE_THREAD + 3;
        public static final int MESSAGE_THREAD_INVALID_CONTACTS = MESSAGE_THREAD + 4;
        public static final int MESSAGE_THREAD_DELETE_CONFIRM = MESSAGE_THREAD + 5;
        public static final int MESSAGE_THREAD_BLOCK_CONFIRM = MESSAGE_THREAD + 7;
        public static final int MESSAGE_THREAD_UNBLOCK_ON_SEND_CONFIRM = MESSAGE_THREAD + 8;
        public static final int MESSAGE_THREAD_PRIVILEGE_WARNING = MESSAGE_THREAD + 9;
        public static final int MESSAGE_THREAD_CREATE_SHORTCUT = MESSAGE_THREAD + 10;
        public static final int MESSAGE_THREAD_TOO_MANY_CONTACTS = MESSAGE_THREAD + 11;
        public static final int MESSAGE_THREAD_CANT_SEND_TO_SELF = MESSAGE_THREAD + 12;
        public static final int MESSAGE_THREAD_RENAME_THREAD = MESSAGE_THREAD + 13;
        public static final int MESSAGE_THREAD_RENAME_THREAD_PROGRESS = MESSAGE_THREAD + 14;
        public static final int MESSAGE_THREAD_PENDING_MESSAGES = MESSAGE_THREAD + 16;
        public static final int MESSAGE_THREAD_RESHARE_ATTACHMENTS = MESSAGE_THREAD + 17;
        /**
         * These three dialogs are named for the message thread but built on MESSAGE_THREAD_INFO
         * (4725, factor 63), so they match that fragment rather than MESSAGE_THREAD at 3825.
         */
        public static final int MESSAGE_THREAD_REMOVE_PARTICIPANT_CONFIRMATION = MESSAGE_THREAD_INFO + 1;
        public static final int MESSAGE_THREAD_REMOVE_PARTICIPANT_ERROR = MESSAGE_THREAD_INFO + 2;
        public static final int MESSAGE_THREAD_REMOVE_PARTICIPANT_PROGRESS = MESSAGE_THREAD_INFO + 3;
        /**
         * MESSAGE_THREAD_LIST is 3750 and MESSAGE_LANDING is 4125, so these dialogs are 3751 and
         * 4126, in blocks 50 and 55.
         */
        public static final int MESSAGE_THREAD_LIST_DELETE_CONFIRM = MESSAGE_THREAD_LIST + 1;
        public static final int MESSAGE_LANDING_NETWORK_RETRY = MESSAGE_LANDING + 1;

        /**
         * Built on MESSAGE_THREAD_ADD_PARTICIPANT (4950, factor 66), these dialogs are 4951 and
         * 4952.
         */
        public static final int ADD_PARTICIPANT_PROGRESS = MESSAGE_THREAD_ADD_PARTICIPANT + 1;
        public static final int ADD_PARTICIPANT_ERROR = MESSAGE_THREAD_ADD_PARTICIPANT + 2;

        public static final int CONTEXT_NOTE_VIEW_FD_CONTEXT = CONTEXT + 1;

        /**
         * AUTHENTICATION is 3, so these dialogs are 4 to 12. They share block 0 with INVALID and
         * with PROFILE_FETCHING_DATA at 33.
         */
        public static final int EXPUNGE_USER_AUTH_PROGRESS = AUTHENTICATION + 1;
        public static final int EXPUNGE_USER_AUTH_ERROR = AUTHENTICATION + 2;
        public static final int EXPUNGE_USER_AUTH_CURRENT_USER_ONLY = AUTHENTICATION + 3;
        public static final int EXPUNGE_USER_SUCCESS = AUTHENTICATION + 4;
        public static final int EXPUNGE_USER_FAILED = AUTHENTICATION + 5;
        public static final int EXPUNGE_USER_VERIFY_PHONE_ERROR = AUTHENTICATION + 6;
        public static final int EXPUNGE_USER_PAYING_CONFIRM = AUTHENTICATION + 7;
        public static final int EXPUNGE_USER_PROCESSING = AUTHENTICATION + 8;
        public static final int EXPUNGE_USER_EVER_COIN_CONFIRM = AUTHENTICATION + 9;

        /**
         * LOGIN is 975. Its dialogs, the WECHAT_ ones included, use offsets 1 to 16 and run from
         * 976 to 991.
         */
        public static final int LOGIN_PROGRESS = LOGIN + 1;
        public static final int LOGIN_ERROR = LOGIN + 2;
        public static final int LOGIN_FORGOT_PASSWORD = LOGIN + 3;
        public static final int LOGIN_SWITCH_SERVICE = LOGIN + 4;
        public static final int LOGIN_PASSWORD_EXPIRED = LOGIN + 5;
        public static final int LOGOUT_PROGRESS = LOGIN + 6;
        public static final int LOGIN_NO_NETWORK = LOGIN + 7;
        public static final int LOGIN_MOBILE_TWOFACTOR = LOGIN + 8;
        public static final int WECHAT_MOBILE_REGISTERED = LOGIN + 9;
        public static final int WECHAT_EMAIL_REGISTERED = LOGIN + 10;
        public static final int WECHAT_ACCOUNT_TWOFACTOR = LOGIN + 11;
        public static final int WECHAT_DUPLICATE_WITH_USERNAME = LOGIN + 12;
        public static final int WECHAT_SESSION_EXPIRED = LOGIN + 13;
        public static final int WECHAT_AUTH_FAIL = LOGIN + 14;
        public static final int WECHAT_USERNAME_INVALID = LOGIN + 15;
        public static final int LOGIN_ERROR_NOT_FOUND_EMAIL = LOGIN + 16;

        /**
         * REGISTRATION is 1050. These dialogs use offsets 2 to 6 and 9 to 14, giving values from
         * 1052 to 1064.
         */
        public static final int REGISTRATION_ERROR = REGISTRATION + 2;
        public static final int REGISTRATION_SIGN_IN_INSTEAD = REGISTRATION + 3;
        public static final int REGISTRATION_SIGN_IN_ERROR = REGISTRATION + 4;
        public static final int REGISTRATION_PLEASE_WAIT = REGISTRATION + 5;
        public static final int REGISTRATION_EMAIL_TAKEN_ERROR = REGISTRATION + 6;
        public static final int REGISTRATION_NO_NETWORK = REGISTRATION + 9;
        public static final int REGISTRATION_SSO_SIGN_IN_ERROR = REGISTRATION + 10;
        public static final int SSO_CREATE_ACCOUNT = REGISTRATION + 11;
        public static final int SIGNED_OUT = REGISTRATION + 12;
        public static final int WECHAT_USER_BINDED_TO_ANOTHER_WECHAT = REGISTRATION + 13;
        public static final int WECHAT_SESSION_EXPIRED_REGISTRATION = REGISTRATION + 14;

        /**
         * RESET_PASSWORD is 1650, so these dialogs are 1651 to 1654.
         */
        public static final int RESET_PASSWORD_PROGRESS = RESET_PASSWORD + 1;
        public static final int RESET_PASSWORD_ERROR = RESET_PASSWORD + 2;
        public static final int RESET_PASSWORD_SWITCH_SERVICE = RESET_PASSWORD + 3;
        public static final int RESET_PASSWORD_OK = RESET_PASSWORD + 4;

        public static final int EMAIL_PICKER_PROGRESS = EMAIL_PICKER + 1;

        public static final int TABLET_INTRO_SKITTLES = TABLET + 1;

        /**
         * VIDEO_CAPTURE is 1725, so VIDEO_QUALITY is 1726.
         */
        public static final int VIDEO_QUALITY = VIDEO_CAPTURE + 1;

        /**
         * GOOGLE_BILLING is 4425. These dialogs use offsets 1, 2, 4 to 9, 11 and 12.
         */
        public static final int GOOGLE_BILLING_DLG_LOADING = GOOGLE_BILLING + 1;
        public static final int GOOGLE_BILLING_DLG_CANNOT_CONNECT = GOOGLE_BILLING + 2;
        public static final int GOOGLE_BILLING_DLG_BILLING_INCOMPLETE = GOOGLE_BILLING + 4;
        public static final int GOOGLE_BILLING_DLG_ALREADY_PREMIUM = GOOGLE_BILLING + 5;
        public static final int GOOGLE_BILLING_DLG_PREMIUM_PENDING = GOOGLE_BILLING + 6;
        public static final int GOOGLE_BILLING_DLG_PURCHASE_FAIL = GOOGLE_BILLING + 7;
        public static final int GOOGLE_BILLING_DLG_NETWORK_UNREACHABLE = GOOGLE_BILLING + 8;
        public static final int GOOGLE_BILLING_DLG_PROCESSING_PAYMENT = GOOGLE_BILLING + 9;
        public static final int GOOGLE_BILLING_DLG_WEB_BILLING = GOOGLE_BILLING + 11;
        public static final int GOOGLE_BILLING_DLG_TSP_SETUP_PENDING = GOOGLE_BILLING + 12;

        /**
         * AMAZON_BILLING is 4500, so these dialogs are 4501 to 4504, in a separate block from the
         * Google billing ones.
         */
        public static final int AMAZON_BILLING_DLG_LOADING = AMAZON_BILLING + 1;
        public static final int AMAZON_BILLING_DLG_BILLING_INCOMPLETE = AMAZON_BILLING + 2;
        public static final int AMAZON_BILLING_DLG_PURCHASE_FAIL = AMAZON_BILLING + 3;
        public static final int AMAZON_BILLING_DLG_WEB_BILLING = AMAZON_BILLING + 4;

        public static final int MOCK_BILLING_DLG_LOADING = MOCK_BILLING + 1;

        public static final int CHINA_DATA_LAUNCH = HOME_ACTIVITY + 1;

        /**
         * These are COOPERATION_SPACE plus 1 to 4 (5926 to 5929), inside block 79. They differ
         * from the derived fragment IDs above, which add whole multiples of multiplier:
         * COSPACE_REMOVE_SPACE is 5928, while COOPERATION_SPACE_DETAIL is 5925 + 225 = 6150.
         */
        public static final int COSPACE_QUIT_SHARING = COOPERATION_SPACE + 1;
        public static final int COSPACE_STOP_SHARING = COOPERATION_SPACE + 2;
        public static final int COSPACE_REMOVE_SPACE = COOPERATION_SPACE + 3;
        public static final int COSPACE_ADD_MEMBER = COOPERATION_SPACE + 4;

        /**
         * UNSUPPORTED_VERSION is 3975, so these dialogs are 3976 and 3977.
         */
        public static final int UNSUPPORTED_VERSION_ON_LANDING = UNSUPPORTED_VERSION + 1;
        public static final int UPDATE_VERSION = UNSUPPORTED_VERSION + 2;

        public static final int WALLET_SECURITY_TWO_FACTOR = WALLET + 1;

        /**
         * WORKSPACES is 5625, so this dialog is 5626, in block 75.
         */
        public static final int WORKSPACE_NEW_NOTEBOOK = WORKSPACES + 1;

        /**
         * Returns false when frag is null. Otherwise it calls the int overload with the value the
         * fragment returns from getDialogId, so the result depends only on whether the two values
         * share a block.
         */
        public static boolean dialogBelongsToFragment(int dialogId, BetterFragment frag) {
            return frag != null && dialogBelongsToFragment(dialogId, frag.getDialogId());
        }

        // A dialog belongs to a fragment when both IDs fall into the same block of 'multiplier' IDs
        public static boolean dialogBelongsToFragment(int dialogId, int fragmentId) {
            // Integer division drops the offset. NOTE_VIEW_ERROR 302 / 75 = 4 and NOTE_VIEW 300 /
            // 75 = 4, so the result is true; 976 / 75 = 13 against 1050 / 75 = 14 gives false. Any
            // two values in one block match, so fragmentId need not be an exact multiple, and a
            // fragmentId of 0 matches every dialog from 0 to 74.
            return ((dialogId / FragmentIDs.multiplier) == (fragmentId / FragmentIDs.multiplier));
        }

        /**
         * Applies the same block test for a BaseAuthFragment: a null fragment gives false;
         * otherwise its getDialogId value is compared with dialogId by block.
         */
        public static boolean dialogBelongsToBaseFragment(int dialogId,
                                                          BaseAuthFragment<?> baseFragment) {
            return baseFragment != null && dialogBelongsToFragment(dialogId,
                    baseFragment.getDialogId());
        }
    }

}
