/*
 * Builds one static table that turns request URIs under a single authority into integer route
 * codes, so the code that handles a request can switch on a number instead of parsing the path by
 * hand. The public int constants are the codes, and the static block registers each path pattern
 * with URI_MATCHER against one of them. The matcher field is created first and then filled by the
 * static block during class initialization, so any caller sees a fully registered matcher. Several
 * patterns share a code, so a code names a family of requests, and identifiers or flags inside the
 * path still have to be read from the URI itself.
 */
package com.evernote.provider;

/**
 * Holds no instance state. Everything is static and set up once when the class is first
 * initialized, in textual order: the URI_MATCHER field is assigned, then the static block fills
 * it.
 */
public class Uris {

    /**
     * Shared matcher that the static block fills. The -1 passed to the constructor is below every
     * code defined in this class, since all of those are positive, so it cannot be mistaken for a
     * registered route. The field must stay above the static block: Java runs static initializers
     * in textual order, so moving it below would either fail to compile as a forward reference or
     * leave the block calling addURI on a field that is still null.
     */
    public static final EvernoteUriMatcher URI_MATCHER = new EvernoteUriMatcher(-1);
    /**
     * Route codes are plain ints, and the matcher hands back only the int. Two constants with the
     * same value would therefore be indistinguishable to whatever switches on the result, so a new
     * code must not reuse any value already declared here.
     */
    public static final int PREFERENCE = 100;
    /**
     * Codes 200 to 203 form the recently-viewed family; each is registered with exactly one
     * literal single-segment path in the static block.
     */
    public static final int RECENTLY_VIEWED_NOTES = 200;
    public static final int RECENTLY_VIEWED_PERSONAL_NOTES = 201;
    public static final int RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOT_OWNED_COSPACE_NOTES = 203;
    public static final int RECENTLY_VIEWED_BUSINESS_NOTES = 202;
    /**
     * Codes 1000 through 1031 cover the note routes, and each value in that span is used by
     * exactly one constant here, so the next free code in the span is 1032. Some note-related
     * codes sit outside it: NOTES_STACK is 12000, and the snippet summary is 8002.
     */
    public static final int NOTES = 1000;
    public static final int NOTES_COUNT = 1021;
    public static final int NOTES_STACK = 12000;
    public static final int NOTES_INACTIVE = 1016;
    public static final int NOTES_ATTRIBUTES_KEYS = 1017;
    public static final int NOTES_SNIPPET_RESOURCES = 1015;
    public static final int NOTE_SNIPPET_RESOURCES_SUMMARY = 8002;
    public static final int NOTES_PLACES = 1018;
    public static final int NOTES_PLACES_ONLY = 1019;
    public static final int NOTES_PLACES_NON_NULL_COUNT = 1020;
    public static final int NOTES_ID = 1001;
    public static final int NOTES_ID_INACTIVE = 1031;
    public static final int NOTES_ID_SNIPPET = 1014;
    public static final int NOTES_ID_SNIPPET_ONLY = 1023;
    public static final int NOTES_ID_TAGS = 1002;
    public static final int NOTES_ID_RESOURCES = 1010;
    public static final int NOTES_ID_RESOURCES_HASH = 1011;
    /**
     * Registered with the six-segment pattern notes/$/hash/$/resources/$, which has three
     * placeholder segments. The handler has to pull all three values out of the path itself,
     * because the code alone carries none of them.
     */
    public static final int NOTES_ID_RESOURCES_ID_HASH = 28000;
    public static final int PERSONAL_NOTES = 1030;
    public static final int RELATED_NOTES_GUID = 1024;
    public static final int RELATED_NOTES_KEYWORD = 1025;
    public static final int ALL_NOTES = 1012;
    public static final int ALL_NOTES_ID = 1013;
    public static final int ALL_ACCOUNT_NOTES = 1026;
    public static final int ALL_ACCOUNT_NOTES_CONTENT_CLASS = 1027;
    public static final int NOTES_ID_CONTENT_ENML = 1003;
    public static final int NOTES_ID_CONTENT_HTML = 1004;
    public static final int NOTES_ID_CONTENT_HTML_CONTENT_CLASS = 1022;
    public static final int NOTES_ID_CONTENT_HTML_HIGHLIGHT = 1005;
    public static final int NOTES_ID_CONTENT_HTML_SCALE = 1006;
    public static final int NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT = 1007;
    public static final int NOTES_ID_THUMBNAIL = 1008;
    public static final int NOTES_ID_THUMBNAIL_DATA = 1009;
    /**
     * Resource thumbnail codes sit in the 5000 resource block (5007, 5008) even though they are
     * registered next to the note thumbnail routes in the static block.
     */
    public static final int RESOURCES_ID_THUMBNAIL_DATA = 5007;
    public static final int RESOURCES_ID_THUMBNAIL = 5008;
    public static final int NOTE_TAGS = 9000;
    public static final int NOTE_LOCATIONS = 1028;
    public static final int LINKED_NOTE_LOCATIONS = 1029;
    public static final int SNIPPETS = 8000;
    public static final int SNIPPETS_IN_NOTEBOOK = 8001;
    /**
     * Codes 2000 through 2008 are each used once for notebook routes. The per-id size route is the
     * outlier at 16004, and its linked counterpart is 16005.
     */
    public static final int NOTEBOOKS = 2000;
    public static final int NOTEBOOKS_NOTE_COUNT = 2002;
    public static final int NOTEBOOKS_COUNT = 2005;
    public static final int NOTEBOOKS_SIZE_ID = 16004;
    public static final int NOTEBOOKS_SIZE = 2004;
    public static final int NOTEBOOKS_ID = 2001;
    public static final int NOTEBOOKS_ID_NOTES = 2003;
    /**
     * Codes 3000 through 3009 are each used once. The range mixes tag routes with the reminder
     * routes 3008 and 3009 and with the linked multi-tag route 3006.
     */
    public static final int TAGS = 3000;
    public static final int TAGS_NOTE_COUNT = 3002;
    public static final int TAGS_COUNT = 3005;
    public static final int TAGS_ID = 3001;
    public static final int TAGS_ID_NOTES = 3003;
    public static final int MULTI_TAG_NOTES = 3004;
    public static final int SMART_TAGS = 3007;
    public static final int SAVED_SEARCHES = 4000;
    public static final int SAVED_SEARCHES_ID = 4001;
    public static final int REMINDER_NOTES = 3008;
    public static final int BUSINESS_REMINDER_NOTES = 3009;
    public static final int RESOURCES = 5000;
    public static final int RESOURCES_ID = 5001;
    public static final int RESOURCES_ID_DATA = 5002;
    public static final int RESOURCES_ID_RECODATA = 5004;
    public static final int RESOURCES_APP_DATA = 5006;
    public static final int LINKED_RESOURCES_APP_DATA_KEYS = 14005;
    public static final int RESOURCES_ID_INK = 5005;
    public static final int ERROR_LOGS = 6000;
    public static final int TEXT_SEARCH = 7000;
    public static final int TEXT_SEARCH_ALL = 7001;
    public static final int SEARCH_SUGGESTIONS = 10000;
    public static final int SEARCH_SUGGESTIONS_EXTERNAL = 100000;
    public static final int SEARCH_HISTORY = 10001;
    public static final int SEARCH_DEFINITION = 10002;
    public static final int SEARCH_RESULT = 10003;
    public static final int FETCH_RECENT_SEARCH_RESULTS = 10006;
    public static final int FETCH_BUSINESS_RECENT_SEARCH_RESULTS = 10015;
    public static final int FETCH_SAVED_SEARCH_RESULTS = 10007;
    public static final int FETCH_PERSONAL_SAVED_SEARCH_RESULTS = 10014;
    public static final int SEARCH_CONTEXT_NOTEBOOK = 10008;
    public static final int SEARCH_CONTEXT_TAG = 10009;
    public static final int BUSINESS_SEARCH_CONTEXT_NOTEBOOK = 10011;
    public static final int BUSINESS_SEARCH_CONTEXT_TAG = 10012;
    public static final int SEARCH_SUGGESTIONS_BUSINESS = 10010;
    public static final int SEARCH_SUGGESTIONS_ALL = 10013;
    public static final int SEARCH_SUGGESTIONS_LINKED = 10005;
    public static final int GUID_UPDATES = 11000;
    /**
     * Codes 13000 through 13039 are each used by exactly one constant, spread over linked
     * notebooks, linked notes, business notes and linked tags. Further linked routes use 14000 to
     * 14008, 15000 and 16001 to 16008, so a new linked code must be checked against all of these
     * blocks.
     */
    public static final int LINKED_NOTEBOOKS = 13000;
    public static final int LINKED_NOTEBOOKS_SIZE_ID = 16005;
    public static final int LINKED_NOTEBOOKS_SIZE = 13001;
    public static final int LINKED_NOTEBOOKS_ID = 13002;
    public static final int LINKED_NOTEBOOKS_ID_NOTES = 13003;
    public static final int LINKED_NOTEBOOKS_NOTE_COUNT = 13004;
    public static final int LINKED_NOTEBOOKS_BUSINESS = 13028;
    public static final int LINKED_NOTEBOOKS_NOTE_COUNT_BUSINESS = 13029;
    public static final int LINKED_NOTEBOOKS_SIZE_BUSINESS = 13030;
    public static final int LINKED_NOTEBOOKS_COUNT = 13024;
    public static final int LINKED_NOTEBOOKS_COUNT_BUSINESS = 13037;
    /**
     * The three emptiness codes are registered under the firstsync paths (firstsync, firstsync/$,
     * firstsyncbiz), not under paths that echo the constant names.
     */
    public static final int IS_ACCOUNT_EMPTY = 17000;
    public static final int IS_LINKED_NOTEBOOK_EMPTY = 17001;
    public static final int IS_BIZ_ACCOUNT_EMPTY = 17002;
    public static final int LINKED_NOTES = 13005;
    public static final int LINKED_NOTES_COUNT = 13027;
    public static final int LINKED_NOTES_ID_INACTIVE = 16008;
    public static final int LINKED_NOTES_ID = 13006;
    public static final int LINKED_NOTES_ID_SNIPPET = 13021;
    public static final int LINKED_NOTES_ID_SNIPPET_ONLY = 13026;
    public static final int LINKED_NOTES_ID_CONTENT_ENML = 13007;
    public static final int LINKED_NOTES_ID_CONTENT_HTML = 13008;
    public static final int LINKED_NOTES_ID_CONTENT_HTML_CONTENT_CLASS = 13025;
    public static final int LINKED_NOTES_ID_CONTENT_HTML_HIGHLIGHT = 13009;
    public static final int LINKED_NOTES_ID_CONTENT_HTML_SCALE = 13010;
    public static final int LINKED_NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT = 13011;
    public static final int LINKED_NOTES_ID_THUMBNAIL = 13014;
    public static final int LINKED_NOTES_ID_THUMBNAIL_DATA = 13015;
    public static final int LINKED_RESOURCES_ID_THUMBNAIL_DATA = 14007;
    public static final int LINKED_RESOURCES_ID_THUMBNAIL = 14008;
    public static final int LINKED_NOTES_ID_TAGS = 16001;
    public static final int LINKED_NOTES_ID_RESOURCES = 13016;
    public static final int LINKED_NOTES_ID_RESOURCES_HASH = 13017;
    public static final int LINKED_NOTES_INACTIVE = 13020;
    public static final int LINKED_NOTES_SNIPPET_RESOURCES = 13022;
    public static final int LINKED_NOTE_SNIPPET_RESOURCES_SUMMARY = 8003;
    public static final int LINKED_NOTES_ATTRIBUTES_KEYS = 13023;
    public static final int ALL_LINKED_NOTES = 13012;
    public static final int ALL_LINKED_NOTES_ID = 13013;
    public static final int BUSINESS_NOTES = 13031;
    public static final int ALL_BUSINESS_NOTES = 13032;
    public static final int ALL_ACTIVE_BUSINESS_NOTES = 130321;
    public static final int LINKED_NOTES_WITH_NOTEBOOKS = 13036;
    public static final int LINKED_RESOURCES = 14000;
    public static final int LINKED_RESOURCES_ID = 14001;
    public static final int LINKED_RESOURCES_ID_DATA = 14002;
    public static final int LINKED_RESOURCES_ID_INK = 14003;
    public static final int LINKED_RESOURCES_ID_RECODATA = 14004;
    public static final int LINKED_NOTE_TAGS = 15000;
    public static final int LINKED_TAGS = 13018;
    public static final int BUSINESS_TAGS = 13034;
    public static final int LINKED_TAGS_COUNT = 13038;
    public static final int LINKED_TAGS_NOTE_COUNT = 13033;
    public static final int LINKED_TAGS_NOTEBOOK_INFO = 13035;
    public static final int MULTI_LINKED_TAG_NOTES = 3006;
    public static final int LINKED_TAGS_ID = 13019;
    public static final int LINKED_TAGS_ID_NOTES = 16002;
    public static final int LINKED_SEARCH_HISTORY = 16006;
    public static final int LINKED_TEXT_SEARCH = 16003;
    public static final int BUSINESS_TEXT_SEARCH = 16007;
    public static final int LINKED_NOTES_STACK = 13039;
    public static final int SYNC_STATE = 18000;
    public static final int SYNC_ERRORS = 18001;
    public static final int SEARCH_INDEX = 19000;
    /**
     * Codes 20000 to 20013 are static assets. Each is bound to one literal single-segment path and
     * carries no placeholder.
     */
    public static final int NOTE_JS = 20000;
    public static final int EDIT_NOTE_JS = 20001;
    public static final int AUDIO_ICON = 20002;
    public static final int ATTACHMENT_ICON = 20003;
    public static final int OVERFLOW_ICON = 20008;
    public static final int VIDEO_ICON_LARGE = 20005;
    public static final int VIDEO_ICON = 20004;
    public static final int CHECK_BOX_UNCHECKED = 20006;
    public static final int CHECK_BOX_CHECKED = 20007;
    public static final int ARCHIVE_ICON = 20009;
    public static final int EDIT_ICON = 20010;
    public static final int OPEN_ICON = 20011;
    public static final int PLAY_ICON = 20012;
    public static final int POST_IT_LOGO = 20013;
    /**
     * Shortcut codes run 21001 to 21008. The path for SHORTCUTS_CACHE is the bare word cache, and
     * unsynced_linked_nbs maps to SHORTCUTS_UNLINKED_NBS, so searching the block by constant name
     * finds these faster than searching by path.
     */
    public static final int SHORTCUTS = 21001;
    public static final int SHORTCUTS_DETAILS = 21004;
    public static final int SHORTCUTS_COUNT = 21008;
    public static final int SHORTCUTS_LOG = 21002;
    public static final int SHORTCUTS_UNLINKED_NBS = 21003;
    public static final int SHORTCUTS_DECREMENT = 21006;
    public static final int SHORTCUTS_INCREMENT = 21005;
    public static final int SHORTCUTS_CACHE = 21007;
    public static final int RECENT_NOTEBOOKS = 2006;
    public static final int RECENT_LINKED_NOTEBOOKS = 2007;
    public static final int RECENT_BUSINESS_NOTEBOOKS = 2008;
    /**
     * Messaging codes live in the 22000s. Several of them are registered under more than one
     * pattern, so the code does not say whether an id segment was present.
     */
    public static final int MESSAGE_THREADS = 22000;
    public static final int MESSAGE_THREAD_MESSAGES = 22006;
    public static final int MESSAGE_THREAD_MESSAGE = 22011;
    public static final int MESSAGE_THREAD_MESSAGE_THREAD_CHANGES = 22018;
    public static final int MESSAGE_THREAD_PARTICIPANT = 22012;
    public static final int MESSAGE_THREAD_PARTICIPANTS = 22003;
    public static final int MESSAGE_THREAD_INCLUDE_REMOVED_PARTICIPANTS = 22021;
    public static final int MESSAGES = 22001;
    public static final int MESSAGE_THREAD_CHANGES = 22019;
    public static final int OUTBOUND_MESSAGES = 22007;
    public static final int OUTBOUND_MESSAGE_THREAD_CHANGES = 22020;
    public static final int MESSAGE_ATTACHMENTS = 22002;
    public static final int OUTBOUND_MESSAGE = 220010;
    public static final int OUTBOUND_MESSAGE_ATTACHMENTS = 22008;
    public static final int OUTBOUND_THREAD_CONTACTS = 22009;
    public static final int OUTBOUND_THREAD_MESSAGES = 22013;
    public static final int OUTBOUND_THREADS = 22014;
    public static final int OUTBOUND_THREAD = 22015;
    public static final int USER_PROFILES = 22016;
    public static final int SHARED_NOTES = 22017;
    public static final int CONTACTS = 22004;
    public static final int IDENTITIES = 22005;
    public static final int WEB_SOCKET = 23002;
    public static final int CO_SPACE = 24000;
    public static final int CO_SPACE_NOTEBOOK = 24001;
    public static final int CO_SPACE_NOTE = 24002;
    public static final int CO_SPACE_MEMBER = 24003;

    static {
        // Each call binds one pattern under the same authority string to one code. The authority
        // is repeated literally on every call, so changing it means editing every line of this
        // block. The messaging patterns further down use only # placeholders, while the other
        // patterns use $ and *. These placeholders are interpreted by EvernoteUriMatcher.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "preference/*", Uris.PREFERENCE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentlyviewednotes", Uris.RECENTLY_VIEWED_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentlyviewedpersonalnotes", Uris.RECENTLY_VIEWED_PERSONAL_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentlyviewedbusinessnotes", Uris.RECENTLY_VIEWED_BUSINESS_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentlyviewedpersonalnotesexcludenotownedcospacenotes", Uris.RECENTLY_VIEWED_PERSONAL_NOTES_EXCLUDE_NOT_OWNED_COSPACE_NOTES);

        // The literal second segments count, stack, inactive and places are registered before
        // notes/$, and they share its prefix and its two-segment length in the case of count and
        // inactive. How a request such as notes/count is resolved between these entries is decided
        // by EvernoteUriMatcher, so new literals under notes should be placed with that in mind.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes", Uris.NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/count", Uris.NOTES_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/stack/*", Uris.NOTES_STACK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/inactive", Uris.NOTES_INACTIVE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "noteattrdata", Uris.NOTES_ATTRIBUTES_KEYS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notessnippetresources", Uris.NOTES_SNIPPET_RESOURCES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notesnippetresourcessummary", Uris.NOTE_SNIPPET_RESOURCES_SUMMARY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/places", Uris.NOTES_PLACES);

        // The places routes nest by literal segments: notes/places gives 1018,
        // notes/places/non_null gives 1019, and notes/places/non_null/count gives 1020. Each extra
        // segment selects a different code.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/places/non_null", Uris.NOTES_PLACES_ONLY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/places/non_null/count", Uris.NOTES_PLACES_NON_NULL_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$", Uris.NOTES_ID);

        // notes/inactive/$ has three segments, so it cannot collide with the two-segment notes/$
        // entry even though both start with notes.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/inactive/$", Uris.NOTES_ID_INACTIVE);

        // The snippet routes differ only by a trailing literal: notes/<id>/snippet resolves to
        // 1014, and notes/<id>/snippet/text resolves to 1023.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/snippet", Uris.NOTES_ID_SNIPPET);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/snippet/text", Uris.NOTES_ID_SNIPPET_ONLY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/tags", Uris.NOTES_ID_TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/resources", Uris.NOTES_ID_RESOURCES);

        // notes/<id>/resources gives 1010. Adding one free-text segment, as in
        // notes/<id>/resources/<value>, gives 1011, and the handler reads that last segment from
        // the path.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/resources/*", Uris.NOTES_ID_RESOURCES_HASH);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/hash/$/resources/$", Uris.NOTES_ID_RESOURCES_ID_HASH);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "personal_notes", Uris.PERSONAL_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "relatednotes/$", Uris.RELATED_NOTES_GUID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "relatednotes/*/*", Uris.RELATED_NOTES_KEYWORD);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "allnotes", Uris.ALL_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "allnotes/$", Uris.ALL_NOTES_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "allaccountnotes", Uris.ALL_ACCOUNT_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "allaccountnotes/contentclass/*", Uris.ALL_ACCOUNT_NOTES_CONTENT_CLASS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/content/enml", Uris.NOTES_ID_CONTENT_ENML);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/content/html", Uris.NOTES_ID_CONTENT_HTML);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/content/html/contentclass", Uris.NOTES_ID_CONTENT_HTML_CONTENT_CLASS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/content/html/*", Uris.NOTES_ID_CONTENT_HTML_HIGHLIGHT);

        // The scale routes mirror the html ones: notes/<id>/content/scale gives 1006, and one more
        // free segment gives 1007.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/content/scale", Uris.NOTES_ID_CONTENT_HTML_SCALE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/content/scale/*", Uris.NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/thumbnail", Uris.NOTES_ID_THUMBNAIL);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/thumbnail/data", Uris.NOTES_ID_THUMBNAIL_DATA);

        // These two resource thumbnail routes are registered ahead of resources and resources/$
        // further down. Their paths have four and three segments, so they do not share a length
        // with resources/$.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$/thumbnail/data", Uris.RESOURCES_ID_THUMBNAIL_DATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$/thumbnail", Uris.RESOURCES_ID_THUMBNAIL);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notetags", Uris.NOTE_TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "snippets", Uris.SNIPPETS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "snippets_for_notebook", Uris.SNIPPETS_IN_NOTEBOOK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks", Uris.NOTEBOOKS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks/notecount", Uris.NOTEBOOKS_NOTE_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks/count", Uris.NOTEBOOKS_COUNT);

        // notebooks/size/$ (16004), notebooks/size (2004) and notebooks/$ (2001) all begin with
        // notebooks. notebooks/size and notebooks/$ are both two segments long, so the literal
        // size entry is kept above the $ entry.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks/size/$", Uris.NOTEBOOKS_SIZE_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks/size", Uris.NOTEBOOKS_SIZE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks/$", Uris.NOTEBOOKS_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebooks/$/notes", Uris.NOTEBOOKS_ID_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tags", Uris.TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tags/count", Uris.TAGS_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tags/notecount", Uris.TAGS_NOTE_COUNT);

        // tags/count, tags/notecount and tags/notes are literal two-segment paths registered
        // before tags/$, in the same way as the notebook routes above.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tags/notes", Uris.MULTI_TAG_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tags/$", Uris.TAGS_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tags/$/notes", Uris.TAGS_ID_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "smarttags", Uris.SMART_TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "savedsearches", Uris.SAVED_SEARCHES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "savedsearches/$", Uris.SAVED_SEARCHES_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "remindernotes", Uris.REMINDER_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businessremindernotes", Uris.BUSINESS_REMINDER_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resources", Uris.RESOURCES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$", Uris.RESOURCES_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$/data", Uris.RESOURCES_ID_DATA);

        // Although the code is in the resource block (5004), the pattern starts with notes: a
        // request of the form notes/<noteId>/resources_recodata/<value> resolves to
        // RESOURCES_ID_RECODATA.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notes/$/resources_recodata/*", Uris.RESOURCES_ID_RECODATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resourceappdata", Uris.RESOURCES_APP_DATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "resources/$/inkpng", Uris.RESOURCES_ID_INK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "errorLogs", Uris.ERROR_LOGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedsearch/$/*", Uris.LINKED_TEXT_SEARCH);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businesssearch/*", Uris.BUSINESS_TEXT_SEARCH);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "search/*", Uris.TEXT_SEARCH);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchall/*", Uris.TEXT_SEARCH_ALL);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchfilterall/*/$/*", Uris.SEARCH_SUGGESTIONS_ALL);

        // Three patterns (three trailing segments, one, or none with a trailing slash) all give
        // 10000. The handler therefore learns nothing about how many filter segments arrived from
        // the code and must count them in the URI.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchfilter/*/*/*", Uris.SEARCH_SUGGESTIONS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchfilter/*", Uris.SEARCH_SUGGESTIONS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchfilter/", Uris.SEARCH_SUGGESTIONS);

        // The business suggestion family again maps three lengths to one code, 10010. Its bare
        // form is written businessfilter without the trailing slash used by searchfilter/ above.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businessfilter/*/*/*", Uris.SEARCH_SUGGESTIONS_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businessfilter/*", Uris.SEARCH_SUGGESTIONS_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businessfilter", Uris.SEARCH_SUGGESTIONS_BUSINESS);

        // The linked suggestion family maps three patterns to 10005, each with a $ second or third
        // segment. Here the shortest form is written with a trailing slash, linkedsearchfilter/$/.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedsearchfilter/*/$/*", Uris.SEARCH_SUGGESTIONS_LINKED);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedsearchfilter/$/*", Uris.SEARCH_SUGGESTIONS_LINKED);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedsearchfilter/$/", Uris.SEARCH_SUGGESTIONS_LINKED);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "search_suggest_query/*", Uris.SEARCH_SUGGESTIONS_EXTERNAL);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchhistory", Uris.SEARCH_HISTORY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchdefinition", Uris.SEARCH_DEFINITION);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchresult", Uris.SEARCH_RESULT);

        // Recent and saved search fetches each come in two flavours: recentsearch gives 10006 and
        // business_recentsearch gives 10015, while savedsearch gives 10007 and
        // personal_savedsearch gives 10014.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentsearch", Uris.FETCH_RECENT_SEARCH_RESULTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "business_recentsearch", Uris.FETCH_BUSINESS_RECENT_SEARCH_RESULTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "savedsearch", Uris.FETCH_SAVED_SEARCH_RESULTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "personal_savedsearch", Uris.FETCH_PERSONAL_SAVED_SEARCH_RESULTS);

        // Each context pattern takes two free-text segments after its literal prefix. The personal
        // and business forms differ only by the prefix and by their codes, 10008/10009 against
        // 10011/10012.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notebookcontext/*/*", Uris.SEARCH_CONTEXT_NOTEBOOK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "tagcontext/*/*", Uris.SEARCH_CONTEXT_TAG);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businessnotebookcontext/*/*", Uris.BUSINESS_SEARCH_CONTEXT_NOTEBOOK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businesstagcontext/*/*", Uris.BUSINESS_SEARCH_CONTEXT_TAG);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "guidupdates", Uris.GUID_UPDATES);

        // linkednotebooks/true and linkednotebooks/false both give 13028, so the flag is not
        // encoded in the code and has to be read from the last path segment. These literals sit
        // above linkednotebooks/$ (13002), which has the same two-segment shape.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/true", Uris.LINKED_NOTEBOOKS_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/false", Uris.LINKED_NOTEBOOKS_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/notecount/true", Uris.LINKED_NOTEBOOKS_NOTE_COUNT_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/notecount/false", Uris.LINKED_NOTEBOOKS_NOTE_COUNT_BUSINESS);

        // The trailing-slash form linkednotebooks/ gives 13000, and linkednotebooks/notecount/
        // gives 13004. Their true and false variants just above give 13028 and 13029 instead.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/", Uris.LINKED_NOTEBOOKS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/notecount/", Uris.LINKED_NOTEBOOKS_NOTE_COUNT);

        // Count routes split three ways: linkednotebooks/count gives 13024, while count/true and
        // count/false both give 13037.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/count", Uris.LINKED_NOTEBOOKS_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/count/true", Uris.LINKED_NOTEBOOKS_COUNT_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/count/false", Uris.LINKED_NOTEBOOKS_COUNT_BUSINESS);

        // Size routes: size/true and size/false give 13030, size/$ gives 16005, and bare size
        // gives 13001. The true and false literals come before size/$ because both shapes are
        // three segments long.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/size/true", Uris.LINKED_NOTEBOOKS_SIZE_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/size/false", Uris.LINKED_NOTEBOOKS_SIZE_BUSINESS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/size/$", Uris.LINKED_NOTEBOOKS_SIZE_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/size", Uris.LINKED_NOTEBOOKS_SIZE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/$", Uris.LINKED_NOTEBOOKS_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotebooks/$/notes", Uris.LINKED_NOTEBOOKS_ID_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "firstsync", Uris.IS_ACCOUNT_EMPTY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "firstsync/$", Uris.IS_LINKED_NOTEBOOK_EMPTY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "firstsyncbiz", Uris.IS_BIZ_ACCOUNT_EMPTY);

        // The linked-notes routes below mirror the note routes above under the linkednotes prefix,
        // mostly with 13000-block codes. The exceptions are linkednotes/inactive/$ at 16008 and
        // linkednotes/$/tags at 16001.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes", Uris.LINKED_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/inactive", Uris.LINKED_NOTES_INACTIVE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/count", Uris.LINKED_NOTES_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednoteattrdata", Uris.LINKED_NOTES_ATTRIBUTES_KEYS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotessnippetresources", Uris.LINKED_NOTES_SNIPPET_RESOURCES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotessnippetresourcessummary", Uris.LINKED_NOTE_SNIPPET_RESOURCES_SUMMARY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/stack/*", Uris.LINKED_NOTES_STACK);

        // linkednotes/inactive/$ is three segments long and so does not share a shape with
        // linkednotes/$, while linkednotes/inactive and linkednotes/count (two segments) are
        // registered above the $ entry.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/inactive/$", Uris.LINKED_NOTES_ID_INACTIVE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$", Uris.LINKED_NOTES_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/snippet", Uris.LINKED_NOTES_ID_SNIPPET);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/snippet/text", Uris.LINKED_NOTES_ID_SNIPPET_ONLY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/content/enml", Uris.LINKED_NOTES_ID_CONTENT_ENML);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/content/html", Uris.LINKED_NOTES_ID_CONTENT_HTML);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/content/html/contentclass", Uris.LINKED_NOTES_ID_CONTENT_HTML_CONTENT_CLASS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/content/html/*", Uris.LINKED_NOTES_ID_CONTENT_HTML_HIGHLIGHT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/content/scale", Uris.LINKED_NOTES_ID_CONTENT_HTML_SCALE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/content/scale/*", Uris.LINKED_NOTES_ID_CONTENT_HTML_SCALE_HIGHLIGHT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/thumbnail", Uris.LINKED_NOTES_ID_THUMBNAIL);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/thumbnail/data", Uris.LINKED_NOTES_ID_THUMBNAIL_DATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$/thumbnail/data", Uris.LINKED_RESOURCES_ID_THUMBNAIL_DATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$/thumbnail", Uris.LINKED_RESOURCES_ID_THUMBNAIL);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/resources", Uris.LINKED_NOTES_ID_RESOURCES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/resources/*", Uris.LINKED_NOTES_ID_RESOURCES_HASH);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/tags", Uris.LINKED_NOTES_ID_TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "alllinkednotes", Uris.ALL_LINKED_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "alllinkednotes/$", Uris.ALL_LINKED_NOTES_ID);

        // Business note routes are single literal segments: businessnotes gives 13031,
        // allbusinessnotes gives 13032, and allactivebusinessnotes gives 130321.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businessnotes", Uris.BUSINESS_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "allbusinessnotes", Uris.ALL_BUSINESS_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "allactivebusinessnotes", Uris.ALL_ACTIVE_BUSINESS_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources", Uris.LINKED_RESOURCES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$", Uris.LINKED_RESOURCES_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$/data", Uris.LINKED_RESOURCES_ID_DATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresources/$/inkpng", Uris.LINKED_RESOURCES_ID_INK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotesandnotebooks", Uris.LINKED_NOTES_WITH_NOTEBOOKS);

        // Like its personal counterpart, linked recodata is registered under a notes-style path,
        // here linkednotes/<noteId>/resources_recodata/<value>, while its code sits in the 14000
        // linked-resource block.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotes/$/resources_recodata/*", Uris.LINKED_RESOURCES_ID_RECODATA);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedresourceappdata", Uris.LINKED_RESOURCES_APP_DATA_KEYS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkednotetags", Uris.LINKED_NOTE_TAGS);

        // Linked tag literals count, notecount, nbinfo and notes are registered above
        // linkedtags/$, and they share its two-segment shape. businesstags stands on its own
        // single segment with code 13034.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags", Uris.LINKED_TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "businesstags", Uris.BUSINESS_TAGS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags/count", Uris.LINKED_TAGS_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags/notecount", Uris.LINKED_TAGS_NOTE_COUNT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags/nbinfo", Uris.LINKED_TAGS_NOTEBOOK_INFO);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags/notes", Uris.MULTI_LINKED_TAG_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags/$", Uris.LINKED_TAGS_ID);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedtags/$/notes", Uris.LINKED_TAGS_ID_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linked_searchhistory", Uris.LINKED_SEARCH_HISTORY);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "syncstate", Uris.SYNC_STATE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "syncerrors", Uris.SYNC_ERRORS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "searchindex", Uris.SEARCH_INDEX);

        // Asset routes are one literal segment each. A request path such as videoiconlarge gives
        // 20005, distinct from videoicon at 20004.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notejs", Uris.NOTE_JS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "editnotejs", Uris.EDIT_NOTE_JS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "audioicon", Uris.AUDIO_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "attachmenticon", Uris.ATTACHMENT_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "overflowicon", Uris.OVERFLOW_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "videoicon", Uris.VIDEO_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "videoiconlarge", Uris.VIDEO_ICON_LARGE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "checkboxicon_unchecked", Uris.CHECK_BOX_UNCHECKED);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "checkboxicon_checked", Uris.CHECK_BOX_CHECKED);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "archiveicon", Uris.ARCHIVE_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "editicon", Uris.EDIT_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "openicon", Uris.OPEN_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "playicon", Uris.PLAY_ICON);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "postitlogo", Uris.POST_IT_LOGO);

        // Shortcut routes are all single literal segments. shortcuts_increment gives 21005 and
        // shortcuts_decrement gives 21006, so the direction is carried by the code rather than by
        // a path value.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "shortcuts", Uris.SHORTCUTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "detailed_shortcuts", Uris.SHORTCUTS_DETAILS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "shortcutslog", Uris.SHORTCUTS_LOG);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "unsynced_linked_nbs", Uris.SHORTCUTS_UNLINKED_NBS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "shortcuts_increment", Uris.SHORTCUTS_INCREMENT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "shortcuts_decrement", Uris.SHORTCUTS_DECREMENT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "cache", Uris.SHORTCUTS_CACHE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "shortcuts_count", Uris.SHORTCUTS_COUNT);

        // Location routes use bare words that differ from their constant names: notelocations
        // gives 1028 and linkedlocations gives 1029.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "notelocations", Uris.NOTE_LOCATIONS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "linkedlocations", Uris.LINKED_NOTE_LOCATIONS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentNotebooks", Uris.RECENT_NOTEBOOKS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentLinkedNotebooks", Uris.RECENT_LINKED_NOTEBOOKS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "recentBusinessNotebooks", Uris.RECENT_BUSINESS_NOTEBOOKS);

        // messagethreads with and without a # segment both give 22000. The handler tells a
        // single-thread request from a list request by the path, not by the code.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads", Uris.MESSAGE_THREADS);
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#", Uris.MESSAGE_THREADS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messages", Uris.MESSAGES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messageattachments", Uris.MESSAGE_ATTACHMENTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreadparticipants", Uris.MESSAGE_THREAD_PARTICIPANTS);

        // contacts and identities follow the same pattern as messagethreads: the bare list path
        // and the #-suffixed path share one code, 22004 or 22005.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "contacts", Uris.CONTACTS);
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "contacts/#", Uris.CONTACTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "identities", Uris.IDENTITIES);
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "identities/#", Uris.IDENTITIES);

        // Under a thread, messagethreads/<n>/messages gives 22006 and
        // messagethreads/<n>/messages/<m> gives 22011. Each # segment stays in the path for the
        // handler to read.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/messages", Uris.MESSAGE_THREAD_MESSAGES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/messages/#", Uris.MESSAGE_THREAD_MESSAGE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreadchanges", Uris.MESSAGE_THREAD_CHANGES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/messagethreadchanges", Uris.MESSAGE_THREAD_MESSAGE_THREAD_CHANGES);

        // MESSAGE_ATTACHMENTS (22002) is reached by three patterns: messageattachments,
        // messageattachments/#, and the five-segment messagethreads/#/messages/#/attachments. Code
        // alone does not say which ids were supplied.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messageattachments/#", Uris.MESSAGE_ATTACHMENTS);
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/messages/#/attachments", Uris.MESSAGE_ATTACHMENTS);

        // messagethreads/<n>/participants gives 22003, the same code as the top-level
        // messagethreadparticipants route, while adding a participant number gives 22012.
        // withremovedparticipants selects 22021.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/participants", Uris.MESSAGE_THREAD_PARTICIPANTS);
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/participants/#", Uris.MESSAGE_THREAD_PARTICIPANT);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "messagethreads/#/withremovedparticipants", Uris.MESSAGE_THREAD_INCLUDE_REMOVED_PARTICIPANTS);

        // Outbound routes parallel the inbound ones: outboundmessages/# gives 220010 and
        // outboundmessages/#/attachments gives 22008. Under outboundmessagethreads, /# gives
        // 22015, /#/messages gives 22013 and /#/participants gives 22009.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessages", Uris.OUTBOUND_MESSAGES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessagethreadchanges", Uris.OUTBOUND_MESSAGE_THREAD_CHANGES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessages/#", Uris.OUTBOUND_MESSAGE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessagethreads/#/participants", Uris.OUTBOUND_THREAD_CONTACTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessages/#/attachments", Uris.OUTBOUND_MESSAGE_ATTACHMENTS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessagethreads/#/messages", Uris.OUTBOUND_THREAD_MESSAGES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessagethreads", Uris.OUTBOUND_THREADS);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "outboundmessagethreads/#", Uris.OUTBOUND_THREAD);

        // The remaining routes are single literal segments. A route added here needs its own
        // constant above, with a value that no other constant in this class already uses.
        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "userprofiles", Uris.USER_PROFILES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "sharednotes", Uris.SHARED_NOTES);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "websocket", Uris.WEB_SOCKET);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "cospace", Uris.CO_SPACE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "cospacenotebook", Uris.CO_SPACE_NOTEBOOK);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "cospacenote", Uris.CO_SPACE_NOTE);

        URI_MATCHER.addURI("com.obnevio.everconnection.yinxiangprovider", "cospacemember", Uris.CO_SPACE_MEMBER);

    }

}
