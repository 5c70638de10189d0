/*
 * Defines, as string and int constants, the table and column names of a local database, with one
 * nested class per table, so that query and schema code can refer to names through constants
 * instead of repeating literals. Every member is static, so the classes hold no state, need no
 * instance and require no order of calls. Several table classes add helpers that prefix a column
 * with its table name, such as "notes.guid", for joins where two tables share a column name. Each
 * class named Linked... largely repeats the stored names of its plain counterpart and adds a
 * linked_notebook_guid column.
 */
package com.evernote.publicinterface;

/**
 * The outer class declares nothing of its own apart from the nested classes. Each class nested
 * directly inside it, except WebSocketTable, declares a TABLE_NAME, and its other String fields
 * are column names in that table. Each field is a static final String or int initialized with a
 * literal, which makes it a compile-time constant. Classes that read it get the value copied in
 * when they are compiled, so a changed value reaches them only after they are recompiled too.
 * Changing a value here does not rename any column already present in a database.
 */
public class DatabaseTables {

    /**
     * Holds information about each note in the database.
     */
    public static final class NotesTable {
        /**
         * The table name that the qualified-name helpers at the end of this class place before
         * each column.
         */
        public static final String TABLE_NAME = "notes";

        /**
         * Plain "guid" is also a column of resources, notebooks, tags_table, remote_notebooks,
         * linked_notes and other tables. A query that joins two of them needs guid() instead of
         * this constant, or the column name is ambiguous.
         */
        public static final String GUID = "guid";

        /**
         * UPDATED and CREATED have the same stored names in LinkedNotesTable, which also offers
         * the qualified helper updated(); this class has none for them.
         */
        public static final String UPDATED = "updated";
        public static final String CREATED = "created";
        /**
         * "subject_date" is repeated under the same constant name in LinkedNotesTable.
         */
        public static final String SUBJECT_DATE = "subject_date";

        /**
         * Plain "title" is also a column of linked_notes and message_attachments, and title()
         * gives the qualified form.
         */
        public static final String TITLE = "title";

        /**
         * Tracks how the note's title was determined
         */
        public static final String NOTE_TITLE_QUALITY = "titleQuality";
        /** The note's title was manually edited and contains some value */
        public static final int TITLE_MANUALLY_SET = -1;
        /** The note was created by the user but no title value (or date) has been supplied */
        public static final int TITLE_NOT_SET = 0;
        /** The note has a locational or calendar date title but no user supplied content */
        public static final int TITLE_TYPE_AND_LOCATION = 1;
        /**
         * The TITLE_* ints are values for the titleQuality column and run from -1 to 3, with
         * TITLE_CALENDAR as 2. They are declared only here, even though LinkedNotesTable declares
         * the same column name. "titleQuality" is the only camel-case column name in this file, so
         * a hand-written query must match that exact case.
         */
        public static final int TITLE_CALENDAR = 2;
        /** The note was pulled from the note contents */
        public static final int TITLE_SMART = 3;

        // City/country/location
        public static final String SOURCE = "source";
        /**
         * Constant names and stored names differ here: SOURCE_APPLICATION is stored as
         * "source_app". This pair, along with SOURCE and SOURCE_URL, is repeated with the same
         * values in LinkedNotesTable.
         */
        public static final String SOURCE_APPLICATION = "source_app";
        public static final String SOURCE_URL = "source_url";
        public static final String AUTHOR = "author";
        /**
         * CONTENT_HASH and CONTENT_LENGTH have the same values in LinkedNotesTable, and
         * SyncErrorTable also has a content_hash column.
         */
        public static final String CONTENT_HASH = "content_hash";
        public static final String CONTENT_LENGTH = "content_length";
        /**
         * latitude, longitude and altitude are also columns of resources and linked_resources, so
         * a join of notes with resources must qualify them.
         */
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ALTITUDE = "altitude";
        /**
         * country, city and place_name are repeated unchanged in LinkedNotesTable.
         */
        public static final String COUNTRY = "country";
        public static final String CITY = "city";
        public static final String PLACE_NAME = "place_name";

        /**
         * is_active has the isActive() helper. deleted, dirty, cached and usn are plain names that
         * recur in other tables: notebooks has deleted, dirty and usn, and resources has dirty,
         * cached and usn.
         */
        public static final String IS_ACTIVE = "is_active";
        public static final String DELETED = "deleted";
        public static final String DIRTY = "dirty";
        public static final String CACHED = "cached";
        public static final String USN = "usn";

        /**
         * The stored name is the shortened "notebook_str_grp", so a hand-written query must use
         * this exact string. LinkedNotesTable uses the same value.
         */
        public static final String NOTEBOOK_STRING_GROUP = "notebook_str_grp";
        public static final String NOTEBOOK_NAME = "notebook_name";
        /**
         * "notebook_guid" is also the stored name in remote_notebooks, linked_notes,
         * workspaces_to_notebook, shared_nb and duplicate_remote_notebooks.
         */
        public static final String NOTEBOOK_GUID = "notebook_guid";

        // Internal use - if the note is currently in a shard that has not been joined yet as part of
        // a linked notebook.  Contains the guid of the linked notebook.
        public static final String UNJOINED_NOTEBOOK_SHARD = "unjoined_nb_shard";

        /**
         * Here the grouping column is "string_group". NotebooksTable and RemoteNotebooksTable
         * store their STRING_GROUP as "name_string_group", so the same constant name maps to
         * different columns depending on its class.
         */
        public static final String STRING_GROUP = "string_group";

        // Sort order of the note - always by title
        public static final String TITLE_NUM_VAL = "title_num_val";
        // Sort order of the note - order of the notes by reminder
        public static final String REMINDER_ORDER = "task_date";
        // Reminder due date
        public static final String REMINDER_TIME = "task_due_date";
        /**
         * The three reminder columns use task_* stored names: REMINDER_ORDER is "task_date",
         * REMINDER_TIME is "task_due_date" and REMINDER_DONE_TIME is "task_complete_date". None of
         * the stored names contains the word reminder.
         */
        public static final String REMINDER_DONE_TIME = "task_complete_date";

        /**
         * NOTE_SHARE_KEY and NOTE_SHARE_DATE are repeated with identical values in
         * LinkedNotesTable.
         */
        public static final String NOTE_SHARE_KEY = "note_share_key";
        public static final String NOTE_SHARE_DATE = "note_share_date";

        /** Size of the note in bytes */
        public static final String SIZE = "size";
        /**
         * NotebooksTable also has a "size" column, which is one more name to qualify when notes
         * and notebooks are joined.
         */
        public static final String SIZE_DELTA = "size_delta";

        /**
         * content_class is repeated in LinkedNotesTable.
         */
        public static final String CONTENT_CLASS = "content_class";

        /** Tracks the state of the note */
        public static final String STATE_MASK = "state_mask";
        /**
         * STATE and STATE_MASK are separate columns. Both, along with note_restrictions and
         * highest_service_level, are repeated with the same values in LinkedNotesTable.
         */
        public static final String STATE = "state";
        public static final String NOTE_RESTRICTIONS = "note_restrictions";
        public static final String HIGHEST_SERVICE_LEVEL = "highest_service_level";

        /**
         * The last time the note was viewed.  Milliseconds.
         */
        public static final String LAST_VIEWED = "last_viewed";

        /** Id of the user who last edited the note */
        public static final String LAST_EDITOR_ID = "last_editor_id";

        /**
         * The constant is CONFLICT_NOTE_GUID but the stored name is the shorter "conflict_guid",
         * which LinkedNotesTable also uses.
         */
        public static final String CONFLICT_NOTE_GUID = "conflict_guid";

        /**
         * Column names qualified with the table name, for use in joins
         */
        public static String title() {
            // Returns "notes.title". The left operand TABLE_NAME is a String, so the char '.' is
            // appended as text; if the expression began with the char, Java would add numbers
            // instead. Every operand is a constant, so the whole expression is a compile-time
            // constant and each call returns the same interned string.
            return TABLE_NAME + '.' + TITLE;
        }

        public static String guid() {
            // Returns "notes.guid", which keeps it apart from "notebooks.guid", the value of
            // NotebooksTable.guid(), when the two tables are joined.
            return TABLE_NAME + '.' + GUID;
        }

        public static String noteRestrictions() {
            // Returns "notes.note_restrictions". LinkedNotesTable.noteRestrictions() gives
            // "linked_notes.note_restrictions" for the matching column.
            return TABLE_NAME + '.' + NOTE_RESTRICTIONS;
        }

        public static String isActive() {
            // Returns "notes.is_active".
            return TABLE_NAME + '.' + IS_ACTIVE;
        }

        public static String reminderOrder() {
            // Returns "notes.task_date", the qualified form of REMINDER_ORDER. The method name and
            // the stored name do not match.
            return TABLE_NAME + '.' + REMINDER_ORDER;
        }

        public static String reminderTime() {
            // Returns "notes.task_due_date".
            return TABLE_NAME + '.' + REMINDER_TIME;
        }

        public static String reminderDoneTime() {
            // Returns "notes.task_complete_date".
            return TABLE_NAME + '.' + REMINDER_DONE_TIME;
        }
    }

    // --------------------------------------------------------------------------------------------

    /**
     * A note's resources. Each note may have one or more resources such as an
     * image, video, or file. Each resource has a guid, mime, and hash.
     */
    public static final class ResourcesTable {
        /**
         * Each column here has the same constant name and stored name in LinkedResourcesTable,
         * which adds linked_notebook_guid. Apart from that column, the two classes differ only in
         * TABLE_NAME.
         */
        public static final String TABLE_NAME = "resources";
        public static final String GUID = "guid";
        /**
         * "note_guid" is also the stored name in note_tag, note_upload_state, note_thumbnails,
         * snippets_table, search_index and shared_notes.
         */
        public static final String NOTE_GUID = "note_guid";
        /**
         * The constant is RESOURCE_HASH but the stored name is plain "hash".
         */
        public static final String RESOURCE_HASH = "hash";

        /**
         * CACHED and RECO_CACHED are two separate columns.
         */
        public static final String CACHED = "cached";
        /** The file location of the resource */
        public static final String RESOURCE_FILE = "resource_file";

        public static final String MIME = "mime";
        /**
         * Stored as "filename" with no underscore, unlike most multi-word names in this file.
         */
        public static final String FILE_NAME = "filename";
        public static final String LENGTH = "length";
        public static final String DIRTY = "dirty";

        public static final String INK_SIGNATURE = "ink_signature";
        public static final String ATTACHMENT = "attachment";

        public static final String HAS_RECOGNITION = "has_recognition";

        public static final String USN = "usn";

        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ALTITUDE = "altitude";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String CAMERA_MAKE = "camera_make";
        public static final String CAMERA_MODEL = "camera_model";
        public static final String TIMESTAMP = "timestamp";
        /**
         * reco_cached is distinct from the cached column above.
         */
        public static final String RECO_CACHED = "reco_cached";
        public static final String SOURCE_URL = "source_url";
    }

    /**
     * Arbitrary key/value application data associated with each resource.
     */
    public static final class ResourceAppDataTable {
        /**
         * Rows hold a guid plus a key and a value. LinkedResourceAppDataTable repeats these three
         * names and adds linked_notebook_guid.
         */
        public static final String TABLE_NAME = "resource_app_data";
        public static final String GUID = "guid";
        public static final String KEY = "key";
        public static final String VALUE = "value";
    }

    /** Maps notes to tags **/
    public static final class NoteTagTable {
        /**
         * Rows pair tag_guid with note_guid. linked_note_tag repeats both names and adds
         * linked_notebook_guid.
         */
        public static final String TABLE_NAME = "note_tag";

        public static final String TAG_GUID = "tag_guid";

        public static final String NOTE_GUID = "note_guid";
    }

    public static final class NoteAttributesMapTable {
        /**
         * The stored name is the shortened "note_attribs_map_data". Rows carry guid, key, value
         * and map_type, and the linked counterpart has the same columns plus linked_notebook_guid.
         */
        public static final String TABLE_NAME = "note_attribs_map_data";

        public static final String GUID = "guid";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String MAP_TYPE = "map_type";
    }

    public static final class NoteUploadStateTable {
        /**
         * The table has two columns, note_guid and edited_during_upload.
         */
        public static final String TABLE_NAME = "note_upload_state";

        public static final String NOTE_GUID = "note_guid";
        public static final String EDITED_DURING_UPLOAD = "edited_during_upload";
    }

    public static final class NoteThumbnailsTable {
        public static final String TABLE_NAME = "note_thumbnails";

        /**
         * The constant is called GUID but the stored name is "note_guid", the same as GUID in
         * LinkedThumbnailTable. Code must use the constant, not the literal "guid", for this
         * table.
         */
        public static final String GUID = "note_guid";
        public static final String MIME_TYPE = "mime_type";
        /**
         * download_failure_count is repeated in LinkedThumbnailTable.
         */
        public static final String DOWNLOAD_FAILURE_COUNT = "download_failure_count";
        public static final String USN = "usn";
    }

    // --------------------------------------------------------------------------------------------

    public static final class NotebooksTable {

        /**
         * These columns share stored names with RemoteNotebooksTable for stack,
         * stack_string_group, stack_num_val, name_string_group, name_num_val, nb_order,
         * service_created, service_updated, note_count, downloaded, dirty, usn and guid.
         */
        public static final String TABLE_NAME = "notebooks";

        public static final String GUID = "guid";
        /**
         * "name" is also a column of tags_table, message_threads, identities, saved_searches and
         * workspaces, and name() gives the qualified form.
         */
        public static final String NAME = "name";

        public static final String STRING_GROUP = "name_string_group";
        public static final String NAME_NUM_VAL = "name_num_val";

        /**
         * published sits alongside published_uri and published_description.
         */
        public static final String PUBLISHED = "published";

        /** Indicates if this notebook was marked offline by the user. */
        public static final String OFFLINE = "offline";

        /** Indicates if the notebook has been downloaded from the server */
        public static final String DOWNLOADED = "downloaded";

        public static final String PUBLISHED_URI = "published_uri";
        public static final String PUBLISHED_DESCRIPTION = "published_description";

        /**
         * stack, stack_string_group and stack_num_val follow the same naming as name_string_group
         * and name_num_val.
         */
        public static final String STACK = "stack";
        public static final String STACK_STRING_GROUP = "stack_string_group";
        public static final String STACK_NUM_VAL = "stack_num_val";

        public static final String NOTE_COUNT = "note_count";

        /**
         * Stored as "nb_order", so the text never collides with the SQL keyword ORDER.
         * RemoteNotebooksTable uses the same value.
         */
        public static final String ORDER = "nb_order";

        /** A notebook was marked for deletion */
        public static final String DELETED = "deleted";
        public static final String DIRTY = "dirty";
        public static final String USN = "usn";
        /**
         * service_updated and service_created also appear in remote_notebooks, workspaces and
         * workspaces_membership.
         */
        public static final String SERVICE_UPDATED = "service_updated";
        public static final String SERVICE_CREATED = "service_created";
        public static final String SIZE = "size";

        /** Comma delimited list of any sharedNotebookIds included in the sync protocol for this notebook */
        public static final String SHARED_NOTEBOOK_IDS = "shared_notebook_ids";

        public static final String IS_COOPERATION_SPACE = "is_cooperation_space";

        public static String guid() {
            // Returns "notebooks.guid", which keeps it apart from "notes.guid" in a join.
            return TABLE_NAME + '.' + GUID;
        }

        public static String name() {
            // Returns "notebooks.name".
            return TABLE_NAME + '.' + NAME;
        }
    }

    // --------------------------------------------------------------------------------------------
    // Current Tags Model (see LinkedTags for remote tag tracking)

    public static final class TagsTable {

        /**
         * Stored as "tags_table", not "tags". LinkedTagsTable repeats guid, name, parent_guid, usn
         * and dirty, and adds linked_notebook_guid and id_type.
         */
        public static final String TABLE_NAME = "tags_table";

        public static final String GUID = "guid";
        public static final String NAME = "name";

        public static final String PARENT_GUID = "parent_guid";

        public static final String USN = "usn";

        public static final String DIRTY = "dirty";

    }

    // --------------------------------------------------------------------------------------------

    public static final class RemoteNotebooksTable {

        /**
         * remote_notebooks rows carry share, shard, user and business identifiers along with the
         * sorting and stack columns it shares with notebooks.
         */
        public static final String TABLE_NAME = "remote_notebooks";

        public static final String GUID = "guid";
        public static final String SHARE_ID = "share_id";
        public static final String SHARE_NAME = "share_name";
        public static final String SHARE_NAME_DIRTY = "share_name_dirty";
        /**
         * The constant is GLOBAL_ID but the stored name is "share_key".
         * DuplicateRemoteNotebooksTable holds the same string under the name SHARE_KEY.
         */
        public static final String GLOBAL_ID = "share_key";
        public static final String SHARD_ID = "shard_id";
        public static final String USER_ID = "user_id";
        public static final String BUSINESS_ID = "business_id";

        /**
         * Stored as "notestore_url", while MessageAttachmentsTable uses "note_store_url"; the two
         * spellings are different columns.
         */
        public static final String NOTESTORE_URL = "notestore_url";
        public static final String WEB_PREFIX_URL = "web_prefix_url";

        public static final String USER_NAME = "user_name";

        /**
         * WorkspacesTable also has a needs_catch_up column.
         */
        public static final String LINKED_UPDATE_COUNT = "linked_update_count";
        public static final String NEEDS_CATCH_UP = "needs_catch_up";

        public static final String NOTEBOOK_GUID = "notebook_guid";

        public static final String REMOTE_SOURCE = "remote_source";
        public static final String CONTACT = "contact";
        /**
         * usn and notebook_usn are two distinct columns in this table, and
         * DuplicateRemoteNotebooksTable has both as well.
         */
        public static final String USN = "usn";

        public static final String DIRTY = "dirty";

        // Linked notebook URI
        public static final String URI = "uri";

        /**
         * The last time the notebook's note list has been updated to match the remote contents.
         */
        public static final String USER_LAST_UPDATED = "user_last_updated";

        /**
         * The total number of notes in a linked notebook as reported by the linked notebook service.
         */
        public static final String NOTE_COUNT = "note_count";

        /**
         * Whether the linked notebook is part of a Business account.
         */
        public static final String PUBLISHED_TO_BUSINESS = "published_to_business";

        public static final String NOTEBOOK_USN = "notebook_usn";

        public static final String PERMISSIONS = "permissions";

        public static final String DOWNLOADED = "downloaded";
        public static final String UPLOADED = "uploaded";

        /**
         * This dirty flag pairs with subscription_settings. share_name_dirty, stack_dirty and
         * workspace_association_dirty are further per-field dirty columns, separate from the
         * general dirty column.
         */
        public static final String ARE_SUBSCRIPTION_SETTINGS_DIRTY = "are_subscription_settings_dirty";
        public static final String SUBSCRIPTION_SETTINGS = "subscription_settings";

        public static final String STACK = "stack";
        /**
         * Same stored name as NotebooksTable.STRING_GROUP, "name_string_group", unlike
         * NotesTable's "string_group".
         */
        public static final String STRING_GROUP = "name_string_group";
        public static final String NAME_NUM_VAL = "name_num_val";

        public static final String STACK_DIRTY = "stack_dirty";
        public static final String STACK_STRING_GROUP = "stack_string_group";
        public static final String STACK_NUM_VAL = "stack_num_val";

        /**
         * Same "nb_order" value as NotebooksTable.ORDER.
         */
        public static final String ORDER = "nb_order";

        public static final String SERVICE_CREATED = "service_created";
        public static final String SERVICE_UPDATED = "service_updated";
        public static final String SYNC_MODE = "sync_mode";
        public static final String WORKSPACE_ASSOCIATION_DIRTY = "workspace_association_dirty";

        /**
         * Business id column qualified with the table name, for use in joins.
         */
        public static String businessId() {
            // Returns "remote_notebooks.business_id".
            return TABLE_NAME + '.' + BUSINESS_ID;
        }

        /** Share name column qualified with the table name, for use in joins */
        public static String shareName() {
            // Returns "remote_notebooks.share_name". DuplicateRemoteNotebooksTable also has a
            // share_name column, which is one more reason to qualify it.
            return TABLE_NAME + '.' + SHARE_NAME;
        }
    }

    public static final class StringGroupingLookupTable {

        /**
         * The table has two columns, start_char and group_char.
         */
        public static final String TABLE_NAME = "string_grouping_lookup";
        // The tuple to be matched against during the lookup
        public static final String START_CHAR = "start_char";
        public static final String GROUP_CHAR = "group_char";
    }
    // --------------------------------------------------------------------------------------------

    public static final class LinkedNotesTable {

        /**
         * Most stored names here equal NotesTable's, for example "guid", "title" and "task_date",
         * so a column string from one class names the same column in the other. was_moved,
         * creator_id and linked_notebook_guid have no counterpart in NotesTable.
         */
        public static final String TABLE_NAME = "linked_notes";

        // These directly match the Notes table
        public static final String GUID = "guid";
        public static final String TITLE = "title";
        public static final String STRING_GROUP = "string_group";
        public static final String TITLE_NUM_VAL = "title_num_val";
        public static final String UPDATED = "updated";
        public static final String CREATED = "created";

        /*
         * notebook guid will be guid for notes that have been matched with a stored notebook
         */
        public static final String NOTEBOOK_GUID = "notebook_guid";

        // City/country/location
        public static final String SOURCE = "source";
        public static final String SOURCE_APPLICATION = "source_app";
        public static final String SOURCE_URL = "source_url";

        public static final String AUTHOR = "author";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ALTITUDE = "altitude";
        public static final String COUNTRY = "country";
        public static final String CITY = "city";
        public static final String PLACE_NAME = "place_name";

        public static final String IS_ACTIVE = "is_active";
        public static final String DIRTY = "dirty";
        public static final String CACHED = "cached";
        public static final String USN = "usn";

        /**
         * was_moved appears in no other table in this file.
         */
        public static final String WAS_MOVED = "was_moved";

        /**
         * creator_id is separate from last_editor_id below.
         */
        public static final String CREATOR_ID = "creator_id";
        public static final String DELETED = "deleted";

        public static final String LAST_VIEWED = "last_viewed";
        public static final String LAST_EDITOR_ID = "last_editor_id";

        public static final String NOTEBOOK_NAME = "notebook_name";
        /**
         * Same shortened "notebook_str_grp" as in NotesTable.
         */
        public static final String NOTEBOOK_STRING_GROUP = "notebook_str_grp";
        public static final String NOTE_SHARE_KEY = "note_share_key";
        public static final String NOTE_SHARE_DATE = "note_share_date";

        public static final String SUBJECT_DATE = "subject_date";

        public static final String CONTENT_CLASS = "content_class";
        public static final String CONTENT_HASH = "content_hash";
        public static final String CONTENT_LENGTH = "content_length";

        /**
         * Same stored names as the NotesTable state columns.
         */
        public static final String STATE_MASK = "state_mask";
        public static final String STATE = "state";

        public static final String NOTE_RESTRICTIONS = "note_restrictions";
        public static final String HIGHEST_SERVICE_LEVEL = "highest_service_level";

        public static final String CONFLICT_NOTE_GUID = "conflict_guid";

        // Linked notebook guid
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";

        /**
         * Same camel-case "titleQuality" as NotesTable.NOTE_TITLE_QUALITY. The TITLE_* int values
         * for it are declared only in NotesTable.
         */
        public static final String NOTE_TITLE_QUALITY = "titleQuality";

        /**
         * Column names qualified with the table name, for use in joins
         */
        public static String title() {
            // Returns "linked_notes.title". It is needed whenever linked_notes is joined with
            // notes or message_attachments, which also have a title column.
            return TABLE_NAME + '.' + TITLE;
        }

        public static String guid() {
            // Returns "linked_notes.guid".
            return TABLE_NAME + '.' + GUID;
        }

        public static String updated() {
            // Returns "linked_notes.updated".
            return TABLE_NAME + '.' + UPDATED;
        }

        public static String lastViewed() {
            // Returns "linked_notes.last_viewed".
            return TABLE_NAME + '.' + LAST_VIEWED;
        }

        public static String noteRestrictions() {
            // Returns "linked_notes.note_restrictions".
            return TABLE_NAME + '.' + NOTE_RESTRICTIONS;
        }

        public static String isActive() {
            // Returns "linked_notes.is_active".
            return TABLE_NAME + '.' + IS_ACTIVE;
        }

        /**
         * These constants come after some of the methods but before the methods that use them, and
         * the order does not matter: a method may read a static field declared anywhere in its
         * class. Their values match NotesTable's reminder columns.
         */
        public static final String REMINDER_ORDER = "task_date";
        public static final String REMINDER_TIME = "task_due_date";
        public static final String REMINDER_DONE_TIME = "task_complete_date";

        public static String reminderOrder() {
            // Returns "linked_notes.task_date".
            return TABLE_NAME + '.' + REMINDER_ORDER;
        }

        public static String reminderTime() {
            // Returns "linked_notes.task_due_date".
            return TABLE_NAME + '.' + REMINDER_TIME;
        }

        public static String reminderDoneTime() {
            // Returns "linked_notes.task_complete_date".
            return TABLE_NAME + '.' + REMINDER_DONE_TIME;
        }
    }

    public static final class LinkedResourcesTable {

        /**
         * These are the same stored names as ResourcesTable's, plus linked_notebook_guid.
         */
        public static final String TABLE_NAME = "linked_resources";
        public static final String GUID = "guid";
        public static final String NOTE_GUID = "note_guid";

        public static final String CACHED = "cached";
        public static final String RESOURCE_FILE = "resource_file"; // the file location of the resource
        public static final String MIME = "mime";
        public static final String FILE_NAME = "filename";
        public static final String LENGTH = "length";
        public static final String DIRTY = "dirty";

        public static final String INK_SIGNATURE = "ink_signature";
        public static final String ATTACHMENT = "attachment";

        public static final String HAS_RECOGNITION = "has_recognition";

        public static final String USN = "usn";

        /**
         * Stored as plain "hash", as in ResourcesTable.
         */
        public static final String RESOURCE_HASH = "hash";
        public static final String LATITUDE = "latitude";
        public static final String LONGITUDE = "longitude";
        public static final String ALTITUDE = "altitude";
        public static final String WIDTH = "width";
        public static final String HEIGHT = "height";
        public static final String CAMERA_MAKE = "camera_make";
        public static final String CAMERA_MODEL = "camera_model";
        public static final String TIMESTAMP = "timestamp";
        public static final String RECO_CACHED = "reco_cached";
        public static final String SOURCE_URL = "source_url";

        // Indicates which linked notebook this resource is associated with
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";

    }

    public static final class LinkedResourceAppDataTable {

        /**
         * These are the same guid, key and value names as ResourceAppDataTable, plus
         * linked_notebook_guid.
         */
        public static final String TABLE_NAME = "linked_resource_app_data";
        public static final String GUID = "guid";
        public static final String KEY = "key";
        public static final String VALUE = "value";

        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
    }

    public static final class LinkedTagsTable {

        /**
         * Stored as "linked_tags_table", which follows the "tags_table" pattern of TagsTable.
         */
        public static final String TABLE_NAME = "linked_tags_table";
        public static final String GUID = "guid";
        public static final String NAME = "name";
        public static final String PARENT_GUID = "parent_guid";

        public static final String USN = "usn";
        public static final String DIRTY = "dirty";

        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";

        /**
         * Holds one of the IdType ints.
         */
        public static final String ID_TYPE = "id_type";

        /**
         * The ints stored in id_type are 0 for LINKED_NOTEBOOK_GUID and 1 for BUSINESS_ID.
         */
        public static final class IdType {

            /**
             * This int has the same simple name as the String
             * LinkedTagsTable.LINKED_NOTEBOOK_GUID. Inside IdType the plain name means this int,
             * while elsewhere in LinkedTagsTable it means the column string. Writing the class
             * prefix keeps the two apart.
             */
            public static final int LINKED_NOTEBOOK_GUID = 0;
            public static final int BUSINESS_ID = 1;
        }
    }

    public static final class LinkedNoteTagTable {

        /**
         * These are the same tag_guid and note_guid names as NoteTagTable, plus
         * linked_notebook_guid.
         */
        public static final String TABLE_NAME = "linked_note_tag";

        public static final String TAG_GUID = "tag_guid";

        public static final String NOTE_GUID = "note_guid";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
    }

    public static final class LinkedNoteAttributesMapTable {

        /**
         * These are the same columns as NoteAttributesMapTable, plus linked_notebook_guid.
         */
        public static final String TABLE_NAME = "linked_note_attribs_map_data";
        public static final String GUID = "guid";
        public static final String KEY = "key";
        public static final String VALUE = "value";
        public static final String MAP_TYPE = "map_type";

        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
    }

    @Deprecated
    public static final class LinkedThumbnailTable {
        public static final String TABLE_NAME = "linked_note_thumbnails";

        public static final String GUID = "note_guid";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        public static final String MIME_TYPE = "mime_type";
        public static final String DOWNLOAD_FAILURE_COUNT = "download_failure_count";
        public static final String USN = "usn";
    }

    public static final class LinkedSearchHistoryTable {
        /**
         * Rows hold query, updated and _id plus linked_notebook_guid. SearchHistoryTable has
         * is_business where this class has linked_notebook_guid.
         */
        public static final String TABLE_NAME = "linked_search_history";
        public static final String QUERY = "query";
        public static final String UPDATED = "updated";
        /**
         * "_id" is also the id column of search_history, search_definitions, search_results and
         * guid_updates. The message, outbound, recipient_cache and error_log_table tables use
         * plain "id" instead.
         */
        public static final String ID = "_id";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
    }

    // --------------------------------------------------------------------------------------------

    public static final class SearchDefinitionsTable {
        /**
         * Rows carry words, grammar, type, usn and an is_business flag.
         */
        public static final String TABLE_NAME = "search_definitions";
        public static final String WORDS = "words";
        public static final String GRAMMAR = "grammar";
        public static final String TYPE = "type";
        public static final String USN = "usn";
        public static final String IS_BUSINESS = "is_business";
        public static final String ID = "_id";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        /**
         * The stored name is written in upper case, "LINKED_NOTEBOOK_GUID_BUSINESS", unlike the
         * lower-case "linked_notebook_guid" beside it; the two strings name different columns.
         */
        public static final String LINKED_NOTEBOOK_GUID_BUSINESS = "LINKED_NOTEBOOK_GUID_BUSINESS";
    }

    public static final class SearchHistoryTable {
        /**
         * This class has is_business instead of the linked_notebook_guid column of
         * LinkedSearchHistoryTable.
         */
        public static final String TABLE_NAME = "search_history";

        public static final String ID = "_id";
        public static final String QUERY = "query";
        public static final String UPDATED = "updated";
        public static final String IS_BUSINESS = "is_business";
    }

    public static final class SearchIndexTable {
        /**
         * Rows are keyed by note_guid and carry enml, keywords, meta, content_id and a dirty
         * column.
         */
        public static final String TABLE_NAME = "search_index";
        public static final String NOTE_GUID = "note_guid";
        public static final String ENML = "enml";
        public static final String KEYWORDS = "keywords";
        public static final String META = "meta";
        public static final String CONTENT_ID = "content_id";
        public static final String DIRTY = "dirty";
    }

    /**
     * Search results mapped to their search definitions
     */
    public static final class SearchResultsTable {
        /**
         * Rows hold _id, search_def_id and guid.
         */
        public static final String TABLE_NAME = "search_results";
        public static final String ID = "_id";
        public static final String SEARCH_DEF_ID = "search_def_id";
        public static final String GUID = "guid";
    }

    // --------------------------------------------------------------------------------------------

    public static final class IdentitiesTable {
        /**
         * ID is stored as "identity_id", not "id" or "_id".
         */
        public static final String TABLE_NAME = "identities";
        public static final String ID = "identity_id";
        public static final String USER_ID = "user_id";
        /**
         * CONTACT_NAME and CONTACT_PHOTO_URL are stored as "name" and "photo_url", the same as in
         * outbound_reshare_recipients and outbound_thread_contacts, so the qualified helpers below
         * are needed when those tables are joined.
         */
        public static final String CONTACT_NAME = "name";
        public static final String CONTACT_PHOTO_URL = "photo_url";
        public static final String CONTACT_PHOTO_LAST_UPDATED = "photo_last_updated";
        public static final String CONTACT_TYPE = "contact_type";
        /**
         * blocked is kept next to its own blocked_timestamp column.
         */
        public static final String BLOCKED = "blocked";
        public static final String BLOCKED_TIMESTAMP = "blocked_timestamp";
        public static final String DEACTIVATED = "deactivated";
        /**
         * same_business is also a column of user_profile.
         */
        public static final String SAME_BUSINESS = "same_business";
        /**
         * contact_id also appears in outbound_reshare_recipients, outbound_thread_contacts and
         * workspaces.
         */
        public static final String CONTACT_ID = "contact_id";
        public static final String EVENT_ID = "event_id";

        public static String contactName() {
            // Returns "identities.name".
            return TABLE_NAME + '.' + CONTACT_NAME;
        }

        public static String contactPhotoUrl() {
            // Returns "identities.photo_url".
            return TABLE_NAME + '.' + CONTACT_PHOTO_URL;
        }
    }

    public static final class MessageThreadParticipantsTable {
        /**
         * Rows pair message_thread_id with an identity stored as "participant_id".
         * MessageThreadChangesTable and OutboundMessageThreadChangesTable store their IDENTITY_ID
         * as "identity_id".
         */
        public static final String TABLE_NAME = "message_thread_participants";
        public static final String MESSAGE_THREAD_ID = "message_thread_id";
        public static final String IDENTITY_ID = "participant_id";
    }

    public static final class MessageAttachmentsTable {
        /**
         * The helpers below qualify the columns most likely to clash with messages and other
         * tables in a join.
         */
        public static final String TABLE_NAME = "message_attachments";
        public static final String GUID = "guid";
        public static final String MESSAGE_ID = "message_id";
        public static final String MESSAGE_THREAD_ID = "message_thread_id";
        public static final String USER_ID = "user_id";
        public static final String SHARD_ID = "shard_id";
        public static final String WEB_PREFIX_URL = "web_prefix_url";
        /**
         * Stored as "note_store_url", while RemoteNotebooksTable uses "notestore_url".
         */
        public static final String NOTE_STORE_URL = "note_store_url";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        /**
         * This table has both an "id" column and a "guid" column.
         */
        public static final String ID = "id";
        public static final String SNIPPET = "snippet";
        public static final String ORDERING = "ordering";

        public static String guid() {
            // Returns "message_attachments.guid".
            return TABLE_NAME + '.' + GUID;
        }

        public static String messageId() {
            // Returns "message_attachments.message_id". MessagesTable.messageId() gives
            // "messages.message_id" for the other side of a join.
            return TABLE_NAME + '.' + MESSAGE_ID;
        }

        public static String messageThreadId() {
            // Returns "message_attachments.message_thread_id".
            return TABLE_NAME + '.' + MESSAGE_THREAD_ID;
        }

        public static String userId() {
            // Returns "message_attachments.user_id".
            return TABLE_NAME + '.' + USER_ID;
        }

        public static String type() {
            // Returns "message_attachments.type".
            return TABLE_NAME + '.' + TYPE;
        }

        public static String title() {
            // Returns "message_attachments.title".
            return TABLE_NAME + '.' + TITLE;
        }
    }

    public static final class MessagesTable {
        /**
         * message_id and message_thread_id share their stored names with message_attachments, so
         * the helpers below qualify them.
         */
        public static final String TABLE_NAME = "messages";
        public static final String MESSAGE_ID = "message_id";
        public static final String MESSAGE_THREAD_ID = "message_thread_id";
        public static final String SENDER_ID = "sender_id";
        public static final String MESSAGE_BODY = "message_body";
        public static final String RESHARE_MESSAGE = "reshare_message";
        public static final String SENT_AT = "sent_at";
        public static final String RECEIVED_AT = "received_at";
        public static final String EVENT_ID = "event_id";

        /**
         * Returns "messages.message_id".
         */
        public static String messageId() {
            return TABLE_NAME + '.' + MESSAGE_ID;
        }

        /**
         * Returns "messages.message_thread_id".
         */
        public static String messageThreadId() {
            return TABLE_NAME + '.' + MESSAGE_THREAD_ID;
        }

        /**
         * Returns "messages.sender_id".
         */
        public static String senderId() {
            return TABLE_NAME + '.' + SENDER_ID;
        }

        /**
         * Returns "messages.sent_at".
         */
        public static String sentAt() {
            return TABLE_NAME + '.' + SENT_AT;
        }
    }

    public static final class MessageThreadsTable {
        /**
         * message_thread_id has the same stored name as in messages, message_attachments,
         * message_thread_participants and message_thread_changes.
         */
        public static final String TABLE_NAME = "message_threads";
        public static final String MESSAGE_THREAD_ID = "message_thread_id";
        public static final String NAME = "name";
        public static final String SNIPPET = "snippet";
        /**
         * last_read_message_id and max_deleted_message_id each have a local_ twin below, while
         * max_message_id has none.
         */
        public static final String LAST_READ_MESSAGE_ID = "last_read_message_id";
        public static final String MAX_MESSAGE_ID = "max_message_id";
        public static final String MAX_DELETED_MESSAGE_ID = "max_deleted_message_id";
        public static final String LOCAL_LAST_READ_MESSAGE_ID = "local_last_read_message_id";
        public static final String LOCAL_MAX_DELETED_MESSAGE_ID = "local_max_deleted_message_id";
        public static final String EVENT_ID = "event_id";
        public static final String GROUP_THREAD = "group_thread";
        /**
         * original_outbound_thread_id is the only column of message_threads that refers to the
         * outbound tables by name.
         */
        public static final String ORIGINAL_OUTBOUND_THREAD_ID = "original_outbound_thread_id";
    }

    public static final class MessageThreadChangesTable {
        /**
         * Rows record change_type, identity_id, string_value, event_id, changed_by_user_id and
         * changed_at for a message_thread_id.
         */
        public static final String TABLE_NAME = "message_thread_changes";
        public static final String ID = "id";
        public static final String MESSAGE_THREAD_ID = "message_thread_id";
        public static final String CHANGE_TYPE = "change_type";
        public static final String IDENTITY_ID = "identity_id";
        public static final String STRING_VALUE = "string_value";
        public static final String EVENT_ID = "event_id";
        public static final String CHANGED_BY_USER_ID = "changed_by_user_id";
        public static final String CHANGED_AT = "changed_at";
    }

    public static final class OutboundMessageThreadsTable {
        /**
         * fail_type also appears in outbound_messages and outbound_thread_contacts.
         */
        public static final String TABLE_NAME = "outbound_message_threads";
        public static final String ID = "id";
        public static final String GROUP_THREAD = "group_thread";
        public static final String FAIL_TYPE = "fail_type";
    }

    public static final class OutboundMessageThreadChangesTable {
        /**
         * These repeat change_type, identity_id, string_value and event_id from
         * message_thread_changes, and add outbound_message_thread_id,
         * destination_message_thread_id and sent_at.
         */
        public static final String TABLE_NAME = "outbound_message_thread_changes";
        public static final String ID = "id";
        public static final String OUTBOUND_MESSAGE_THREAD_ID = "outbound_message_thread_id";
        public static final String DESTINATION_MESSAGE_THREAD_ID = "destination_message_thread_id";
        public static final String CHANGE_TYPE = "change_type";
        public static final String IDENTITY_ID = "identity_id";
        public static final String STRING_VALUE = "string_value";
        public static final String EVENT_ID = "event_id";
        public static final String SENT_AT = "sent_at";
    }

    public static final class OutboundMessagesTable {
        /**
         * outbound_message_thread_id and destination_message_thread_id carry the same stored names
         * as in outbound_message_thread_changes.
         */
        public static final String TABLE_NAME = "outbound_messages";
        public static final String ID = "id";
        public static final String OUTBOUND_MESSAGE_THREAD_ID = "outbound_message_thread_id";
        public static final String DESTINATION_MESSAGE_THREAD_ID = "destination_message_thread_id";
        public static final String MESSAGE_BODY = "message_body";
        public static final String RESHARE_MESSAGE = "reshare_message";
        /**
         * send_attempt_count and last_send_attempt sit alongside fail_type.
         */
        public static final String SEND_ATTEMPT_COUNT = "send_attempt_count";
        public static final String LAST_SEND_ATTEMPT = "last_send_attempt";
        public static final String SENT_AT = "sent_at";
        public static final String EVENT_ID = "event_id";
        public static final String FAIL_TYPE = "fail_type";
    }

    public static final class OutboundMessageAttachmentsTable {
        /**
         * Compared with message_attachments, this table adds privilege and outbound_message_id and
         * has no web_prefix_url or note_store_url.
         */
        public static final String TABLE_NAME = "outbound_message_attachments";
        public static final String ID = "id";
        public static final String OUTBOUND_MESSAGE_ID = "outbound_message_id";
        public static final String GUID = "guid";
        public static final String USER_ID = "user_id";
        public static final String SHARD_ID = "shard_id";
        public static final String TYPE = "type";
        public static final String TITLE = "title";
        public static final String SNIPPET = "snippet";
        public static final String PRIVILEGE = "privilege";
        public static final String ORDERING = "ordering";
    }

    public static final class OutboundReshareRecipientsTable {
        /**
         * MESSAGE_THREAD_ID here is stored as "thread_id", not the "message_thread_id" used by the
         * other message tables.
         */
        public static final String TABLE_NAME = "outbound_reshare_recipients";
        public static final String ID = "id";
        public static final String MESSAGE_THREAD_ID = "thread_id";
        public static final String IDENTITY_ID = "identity_id";
        public static final String CONTACT_NAME = "name";
        public static final String CONTACT_TYPE = "contact_type";
        public static final String CONTACT_PHOTO_URL = "photo_url";
        public static final String CONTACT_ID = "contact_id";
    }

    public static final class OutboundThreadContactsTable {
        /**
         * Rows carry name, contact_type, contact_id and photo_url, the same stored names as
         * identities, plus fail_type.
         */
        public static final String TABLE_NAME = "outbound_thread_contacts";
        public static final String ID = "id";
        public static final String OUTBOUND_THREAD_ID = "outbound_thread_id";
        public static final String CONTACT_NAME = "name";
        public static final String CONTACT_TYPE = "contact_type";
        public static final String CONTACT_ID = "contact_id";
        public static final String CONTACT_PHOTO_URL = "photo_url";
        public static final String FAIL_TYPE = "fail_type";
    }

    public static final class RecipientCacheTable {
        /**
         * Rows hold source, formatted_name, photo_url, external_id and extra.
         */
        public static final String TABLE_NAME = "recipient_cache";
        public static final String ID = "id";
        public static final String SOURCE = "source";
        public static final String FORMATTED_NAME = "formatted_name";
        public static final String PHOTO_URL = "photo_url";
        public static final String EXTERNAL_ID = "external_id";
        public static final String EXTRA = "extra";
    }
    // --------------------------------------------------------------------------------------------

    /**
     * Saved searches
     */
    public static final class SavedSearchesTable {

        /**
         * Rows hold guid, name, query, format, usn and dirty, along with three is_* flags.
         */
        public static final String TABLE_NAME = "saved_searches";
        public static final String GUID = "guid";
        public static final String NAME = "name";
        public static final String QUERY = "query";
        public static final String FORMAT = "format";
        public static final String USN = "usn";
        public static final String IS_BUSINESS = "is_business";
        /**
         * is_include_account and is_personal_linked_notebooks sit alongside is_business.
         */
        public static final String IS_INCLUDE_ACCOUNT = "is_include_account";
        public static final String IS_PERSONAL_LINKED_NOTEBOOKS = "is_personal_linked_notebooks";
        public static final String DIRTY = "dirty";

    }

    // --------------------------------------------------------------------------------------------

    public static final class ShortcutsTable {

        /**
         * Rows hold identifier, shortcut_type, shortcut_order and a notebook reference.
         */
        public static final String TABLE_NAME = "shortcuts";
        public static final String IDENTIFIER = "identifier";
        /**
         * The constant is NOTEBOOK_GUID but the stored name is "linked_notebook_guid", which
         * ShortcutsLogTable calls LINKED_NOTEBOOK_GUID.
         */
        public static final String NOTEBOOK_GUID = "linked_notebook_guid";
        public static final String SHORTCUT_TYPE = "shortcut_type";
        /**
         * Stored as "shortcut_order", not "order".
         */
        public static final String ORDER = "shortcut_order";
    }

    // --------------------------------------------------------------------------------------------

    /**
     * Maps old guids to new guids
     */
    public static final class GuidUpdatesTable {
        /**
         * Rows hold _id, old_guid, new_guid and usn.
         */
        public static final String TABLE_NAME = "guid_updates";

        public static final String ID = "_id";
        public static final String OLD_GUID = "old_guid";
        public static final String NEW_GUID = "new_guid";

        public static final String USN = "usn";

    }

    // --------------------------------------------------------------------------------------------

    public static final class SnippetsTable {
        /**
         * Stored as "snippets_table".
         */
        public static final String TABLE_NAME = "snippets_table";

        /**
         * These are values, not column names. Some are full MIME types such as "application/pdf",
         * and some are bare top-level types such as "image", "audio" and "video".
         */
        public static class MimeTypes {
            public static final String MIME_TYPE_IMAGE = "image";
            public static final String MIME_TYPE_INK = "application/vnd.evernote.ink";
            public static final String MIME_TYPE_PDF = "application/pdf";
            public static final String MIME_TYPE_SKITCH_PDF = "skitch/pdf";
            public static final String MIME_TYPE_AUDIO = "audio";
            public static final String MIME_TYPE_VIDEO = "video";
            /**
             * "notYetKnown" and "none" are plain words with no slash, unlike the full types above,
             * so neither can equal one of them.
             */
            public static final String MIME_TYPE_NOT_KNOWN = "notYetKnown";
            public static final String MIME_TYPE_EMPTY = "none";
        }

        public static final String NOTE_GUID = "note_guid";
        public static final String SNIPPET = "snippet";
        public static final String RESOURCE_GUID = "res_guid";
        /**
         * Stored as "bit_mask".
         */
        public static final String BITMASK = "bit_mask";
        public static final String RESOURCE_COUNT = "res_count";
        public static final String MIME_TYPE = "mime_type";
        /**
         * has_multiple_mime_types sits next to the single mime_type column.
         */
        public static final String HAS_MULTIPLE_MIME_TYPES = "has_multiple_mime_types";
        public static final String USN = "usn";
    }

    // --------------------------------------------------------------------------------------------

    public static final class UsnStateTable {
        /**
         * Rows hold usn, business_usn, msg_max_event_id, is_backfilling_business and
         * initial_update_count.
         */
        public static final String TABLE_NAME = "usn_state";

        public static final String USN = "usn";
        /**
         * The constant is BIZ_USN but the stored name is "business_usn".
         */
        public static final String BIZ_USN = "business_usn";
        public static final String MSG_MAX_EVENT_ID = "msg_max_event_id";

        public static final String IS_BACKFILLING_BUSINESS = "is_backfilling_business";

        public static final String INITIAL_UPDATE_COUNT = "initial_update_count";
    }

    // --------------------------------------------------------------------------------------------

    public static final class UserInfoTable {
        /**
         * USER_NAME is stored as plain "name".
         */
        public static final String TABLE_NAME = "user_info";

        public static final String USER_NAME = "name";
        public static final String USER_ID = "user_id";
        public static final String USER_EMAIL = "email";
    }

    public static final class UserProfileTable {
        /**
         * This table has both a "name" column and a "username" column.
         */
        public static final String TABLE_NAME = "user_profile";
        public static final String USER_ID = "user_id";
        public static final String NAME = "name";
        public static final String USERNAME = "username";
        public static final String EMAIL = "email";
        public static final String PHOTO_URL = "photo_url";
        public static final String PHOTO_LAST_UPDATED = "photo_last_updated";
        public static final String TIME_JOINED = "time_joined";
        public static final String SAME_BUSINESS = "same_business";
    }

    // --------------------------------------------------------------------------------------------

    public static final class WebSocketTable {

        /**
         * This class declares no TABLE_NAME, only the id, type and data column names.
         */
        public static final String ID = "id";
        public static final String TYPE = "type";
        public static final String DATA = "data";
    }

    // --------------------------------------------------------------------------------------------

    public static final class WorkspacesTable {
        /**
         * The dirty column is stored as "is_dirty", not the plain "dirty" used by notes, notebooks
         * and other tables.
         */
        public static final String TABLE_NAME = "workspaces";
        public static final String GUID = "guid";
        public static final String USN = "usn";
        public static final String WORKSPACE_RESTRICTIONS = "workspace_restrictions";
        public static final String NEEDS_CATCH_UP = "needs_catch_up";
        public static final String BACKING_NOTEBOOK_GUID = "backing_notebook_guid";
        public static final String WORKSPACE_TYPE = "workspace_type";
        public static final String WORKSPACE_UPDATE_COUNT = "workspace_update_count";
        public static final String NOTEBOOK_RESTRICTIONS = "notebook_restrictions";
        /**
         * The constant is SHARING_UPDATE_COUNT but the stored name is "sharing_update_counter",
         * while WORKSPACE_UPDATE_COUNT is stored as "workspace_update_count".
         */
        public static final String SHARING_UPDATE_COUNT = "sharing_update_counter";
        public static final String CONTACT_ID = "contact_id";
        public static final String DESCRIPTION_TEXT = "description_text";
        public static final String SERVICE_UPDATED = "service_updated";
        public static final String SERVICE_CREATED = "service_created";
        public static final String NAME = "name";
        public static final String USER_ID = "user_id";
        public static final String IS_DIRTY = "is_dirty";
    }

    // --------------------------------------------------------------------------------------------

    public static final class WorkspaceMembershipTable {
        /**
         * Stored as "workspaces_membership", with a plural first word.
         */
        public static final String TABLE_NAME = "workspaces_membership";
        public static final String WORKSPACE_GUID = "workspace_guid";
        public static final String RECIPIENT_ID = "recipient_id";
        public static final String RECIPIENT_TYPE = "recipient_type";
        public static final String PRIVILEGE = "privilege";
        public static final String RESTRICTIONS_FOR_MANAGE = "restrictions_for_manage";
        public static final String ENTITY_OWNER_ID = "entity_owner_id";
        public static final String SERVICE_UPDATED = "service_updated";
        public static final String SHARER_USER_ID = "sharer_user_id";
        public static final String SERVICE_CREATED = "service_created";
    }

    // --------------------------------------------------------------------------------------------

    public static final class WorkspaceToNotebookTable {
        /**
         * Rows pair workspace_guid with notebook_guid.
         */
        public static final String TABLE_NAME = "workspaces_to_notebook";
        public static final String WORKSPACE_GUID = "workspace_guid";
        public static final String NOTEBOOK_GUID = "notebook_guid";
    }

    // --------------------------------------------------------------------------------------------

    public static final class SharedNotesTable {
        /**
         * SHARER_USER_ID is stored as "user_id", while WorkspaceMembershipTable stores its
         * SHARER_USER_ID as "sharer_user_id".
         */
        public static final String TABLE_NAME = "shared_notes";
        public static final String NOTE_GUID = "note_guid";
        public static final String RECIPIENT_IDENTITY = "recipient_identity";
        public static final String PRIVILEGE = "privilege";
        public static final String SHARER_USER_ID = "user_id";
    }

    // --------------------------------------------------------------------------------------------

    public static final class SharedNotebookTable {
        /**
         * Stored as "shared_nb", with rows holding notebook_guid and user_row_id.
         */
        public static final String TABLE_NAME = "shared_nb";
        public static final String NOTEBOOK_GUID = "notebook_guid";
        public static final String USER_ROW_ID = "user_row_id";
    }

    // --------------------------------------------------------------------------------------------

    public static final class ShortcutsLogTable {

        /**
         * This table repeats identifier, linked_notebook_guid and shortcut_type from
         * ShortcutsTable and adds caused_local_modification. It has no shortcut_order column.
         */
        public static final String TABLE_NAME = "shortcuts_log";
        public static final String IDENTIFIER = "identifier";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        public static final String SHORTCUT_TYPE = "shortcut_type";
        public static final String CAUSED_LOCAL_MODIFICATION = "caused_local_modification";
    }
    // --------------------------------------------------------------------------------------------

    public static final class SyncErrorTable {

        public static final String TABLE_NAME = "sync_errors";
        public static final String USN = "usn";
        /**
         * date and time are two separate columns.
         */
        public static final String DATE = "date";
        public static final String GUID = "guid";
        public static final String CONTENT_HASH = "content_hash";
        public static final String TITLE_HASH = "title_hash";
        public static final String LINKED_NOTEBOOK_GUID = "linked_notebook_guid";
        public static final String TIME = "time";
        public static final String TYPE = "type";
        public static final String ERROR = "error";
        /**
         * Stored as "recoverable_err", which differs from the constant name.
         */
        public static final String RECOVERABLE_ERROR = "recoverable_err";
        /**
         * count sits alongside error and type.
         */
        public static final String COUNT = "count";
    }

    // Reports of data loss, so the user can be informed of what has failed
    public static final class DataLossReportsTable {

        /**
         * Rows hold do_not_prompt_user, guid, error_code and param.
         */
        public static final String TABLE_NAME = "data_loss_reports";
        public static final String DO_NOT_PROMPT_USER = "do_not_prompt_user";
        public static final String GUID = "guid";
        public static final String ERROR_CODE = "error_code";
        public static final String PARAM = "param";
    }

    public static final class ErrorLogsTable {
        /**
         * Stored as "error_log_table", not "error_logs".
         */
        public static final String TABLE_NAME = "error_log_table";

        public static final String ID = "id";
        public static final String OPERATION = "operation";
        public static final String MESSAGE = "message";
        public static final String ERR_TIME = "err_time";
    }
    // --------------------------------------------------------------------------------------------

    /**
     * Holds copies of remote notebooks for later processing.
     */
    public static final class DuplicateRemoteNotebooksTable {
        /**
         * Every column here has a stored name that also appears in remote_notebooks. SHARE_KEY
         * matches RemoteNotebooksTable.GLOBAL_ID, so copied values can be written column for
         * column.
         */
        public static final String TABLE_NAME = "duplicate_remote_notebooks";
        public static final String SHARE_NAME = "share_name";
        public static final String SHARE_KEY = "share_key";
        public static final String GUID = "guid";
        public static final String PERMISSIONS = "permissions";
        public static final String NOTEBOOK_GUID = "notebook_guid";
        public static final String REMOTE_SOURCE = "remote_source";
        public static final String USN = "usn";
        public static final String NOTEBOOK_USN = "notebook_usn";
        public static final String STACK = "stack";
    }
}
