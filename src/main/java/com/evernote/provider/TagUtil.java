package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.tags.QueryResult;
import com.evernote.util.EscapeUtil;
import com.evernote.util.Global;

import ext.android.content.ContextKt;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Obtain instances through create(). Each instance works on the database of one account.
 */
public abstract class TagUtil {

    public static final Logger LOGGER = Logger.getLogger("TagUtil");
    /**
     * Sort clauses appended after "ORDER BY ". Every query aliases the tag name as tname, which
     * these rely on.
     */
    public static final String SORT_TITLE_STR = "UPPER (tname) COLLATE LOCALIZED ASC";
    public static final String SORT_NOTE_COUNT_STR = "note_count DESC";
    /**
     * Rows come from linked_note_tag, so a business tag appears only while some linked note
     * references it. The inner GROUP BY guid keeps one linked_tags_table row per guid, so a guid
     * stored for several notebooks does not multiply the counts. The string ends in "ORDER BY "
     * and needs getSortOrder appended before it runs.
     */
    public static final String sBusinessQueryStr = "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
            + " FROM linked_note_tag"
            + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
            + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
            + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
            + " WHERE remote_notebooks.sync_mode IN(2,1)"
            + " AND remote_notebooks.business_id=?"
            + " AND t.guid IS NOT NULL"
            + " GROUP BY linked_note_tag.tag_guid"
            + " ORDER BY ";

    /**
     * This is the business query with a name filter. Its placeholders bind the business id, then
     * the LIKE pattern. ESCAPE '\' makes the backslash the escape character inside the pattern.
     */
    public static final String sBusinessQueryFilterStr = "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
            + " FROM linked_note_tag"
            + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
            + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
            + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
            + " WHERE remote_notebooks.sync_mode IN(2,1)"
            + " AND remote_notebooks.business_id=?"
            + " AND t.guid IS NOT NULL"
            + " AND tname LIKE ? ESCAPE '\\'"
            + " GROUP BY linked_note_tag.tag_guid"
            + "  ORDER BY ";

    /**
     * This unions personal tags (type 1) with linked tags outside the account's business (type 2).
     * Its only placeholder takes the business id. Personal tags come from tags_table through LEFT
     * JOINs, so a tag with no notes still appears with note_count 0.
     */
    public static final String sPersonalQueryStr = "SELECT * from "
            + "( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
            + " NULL AS nb_guid"
            + " FROM tags_table"
            + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
            + " LEFT JOIN notes ON notes.guid=note_guid"
            + " AND " + QueryHelper.NOTE_GUID_NOT_IN_CO_SPACE_TRASH_SQL
            + " GROUP BY tags_table.guid"
            + " UNION ALL "
            + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
            + " FROM linked_note_tag"
            + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
            + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
            + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
            + " WHERE (remote_notebooks.sync_mode IN(2,1)"
            + " AND remote_notebooks.business_id IS NULL AND t.guid IS NOT NULL)"
            + " OR (remote_notebooks.business_id!= ?"
            + " AND t.guid IS NOT NULL)"
            + " GROUP BY linked_note_tag.tag_guid"
            + " )"
            + " ORDER BY ";

    /**
     * There are three placeholders, in this order: personal LIKE pattern, business id, linked LIKE
     * pattern. getFilterTags binds them in that order.
     */
    public static final String sPersonalQueryFilterStr = "SELECT * from "
            + "( SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
            + " NULL AS nb_guid"
            + " FROM tags_table"
            + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
            + " LEFT JOIN notes ON notes.guid=note_guid"
            + " WHERE tname LIKE ? ESCAPE '\\'"
            + " GROUP BY tags_table.guid"
            + " UNION ALL "
            + " SELECT 2 as tag_type,t.name as tname,t.guid AS \"guid\", t.parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
            + " FROM linked_note_tag"
            + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
            + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
            + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
            + " WHERE remote_notebooks.sync_mode IN(2,1)"
            + " AND (remote_notebooks.business_id IS NULL OR remote_notebooks.business_id!= ?)"
            + " AND t.guid IS NOT NULL "
            + " AND tname LIKE ? ESCAPE '\\'"
            + " GROUP BY linked_note_tag.tag_guid"
            + " ) ORDER BY ";

    // a personal tag query multiselect only to be run locally.
    // passed strings from the Java side are personal tag guids
    public static final String sPersonalQueryMultiselectStr = "SELECT 1 as tag_type,name as tname, tags_table.guid AS \"guid\", parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", "
            + " NULL AS nb_guid"
            + " FROM tags_table"
            + " LEFT JOIN note_tag ON tag_guid=tags_table.guid"
            + " LEFT JOIN notes ON notes.guid=note_guid";
    /**
     * This is appended once per selected guid, joined with AND. Each occurrence consumes one bind
     * argument.
     */
    public static final String sPersonalMultiselectWhereStr = "note_tag.note_guid"
            + " IN ( SELECT sub_note_tag.note_guid FROM note_tag AS sub_note_tag "
            + " WHERE sub_note_tag.tag_guid=? )";

    // a linked tag query multiselect only to be run locally
    // passed strings from the Java side are linked tag guids
    public static final String sLinkedQueryMultiselectStr = "SELECT 3 AS tag_type, t.name as tname,t.guid AS \"guid\", t.parent_guid,"
            + "  SUM(CASE is_active WHEN '1' THEN 1 ELSE 0 END) AS \"note_count\", remote_notebooks.notebook_guid"
            + " FROM linked_note_tag"
            + " LEFT JOIN remote_notebooks ON remote_notebooks.guid=linked_note_tag.linked_notebook_guid"
            + " LEFT JOIN (SELECT name,guid,parent_guid FROM linked_tags_table GROUP BY guid) t ON tag_guid= t.guid"
            + " LEFT JOIN linked_notes ON linked_notes.guid=linked_note_tag.note_guid"
            + " WHERE remote_notebooks.sync_mode IN(2,1)"
            + " AND t.guid IS NOT NULL";
    public static final String sLinkedMultiselectWhereStr = "linked_note_tag.note_guid"
            + " IN ( SELECT sub_note_tag.note_guid FROM linked_note_tag AS sub_note_tag "
            + " WHERE sub_note_tag.tag_guid=? )";

    /**
     * These are the column positions in rows returned by the tag queries above: tag_type, tname,
     * guid, parent_guid, note_count, then the notebook guid (NULL for personal tags).
     */
    public static final int TAG_TYPE = 0;
    public static final int TAG_NAME = 1;
    public static final int GUID = 2;
    public static final int PARENT_GUID = 3;
    public static final int NOTE_COUNT = 4;
    public static final int NOTEBOOK_GUID = 5;

    /**
     * These match the tag_type literals selected by the queries above.
     */
    public static final int SHARED_TAG = 2;
    public static final int PERSONAL_TAG = 1;
    public static final int BUSINESS_TAG = 3;

    /** the result list comes from a filter query */
    public static final int LIST_FILTER = 3;
    /** the result list holds business tags */
    public static final int LIST_BUSINESS = 1;
    /** the result list holds personal tags */
    public static final int LIST_PERSONAL = 2;
    /** the result list comes from a multiselect query */
    public static final int LIST_MULTISELECT = 4;

    /** the cursor is sorted by title */
    public static final int SORT_TITLE = 1;
    /** the cursor is sorted by note count (i.e. popularity) */
    public static final int SORT_NOTE_COUNT = 2;
    /** the cursor is sorted by title and marked as a tree */
    public static final int SORT_TREE = 3;

    /**
     * Every method logs a warning and returns null, false or nothing, so callers must handle a
     * null QueryResult. getPersonalTagsCount emits 0 without a warning.
     */
    public static final TagUtil NO_OP = new TagUtil() {
        @Override
        public String doesCleanTagExist(String tag) {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public void replaceBrokenTag(String conflictingTagGuid, String tagGuid) throws Exception {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public void deleteTagShortcuts(String tag) {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public boolean localRenameTag(String tagGuid, String newTagName) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return false;
        }

        @Override
        public void localDeleteTag(String tagGuid) throws Exception {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public void deleteLinkedTagIfNotInUse(String tag, String linkedTagGuid, boolean shared) {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public String doesCleanTagExist(String tag, String linkedGuid, boolean shared) {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public void replaceBrokenTag(String conflictingTagGuid, String tagGuid, String linkedNotebookGuid, boolean shared) throws Exception {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public boolean doesTagEntryExist(String tagGuid, String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op tag util");
            return false;
        }

        @Override
        public QueryResult getBusinessTags(int sortType) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public TagNotebookInfo getOriginalTagNotebookInfo(String linkedTagGuid) {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public String getTagName(String tagGuid, boolean shared) {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public boolean isTagDirty(String tagGuid, boolean shared) {
            LOGGER.warn("Called on no-op tag util");
            return false;
        }

        @Override
        public void deleteTagIfNotInUse(String tag) {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public void moveBusinessNoteTags(String noteGuid, String linkedNbGuid) {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public List<String> getTagGuids(String noteGuid, boolean shared) {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Nullable
        @Override
        public QueryResult getFilterTags(@NonNull String tag, int sortType, boolean shared, boolean clean) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @NonNull
        @Override
        public Single<Integer> getPersonalTagsCount(boolean business) {
            return Single.just(0);
        }

        @Override
        public QueryResult getPersonalTags(int sortType) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public void invokeTagUpdateService(Context context, String noteGuid, ArrayList<String> addedTags,
                                           ArrayList<String> removedTags, String linkedNotebookGuid) {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public QueryResult getMultiselectLinkedTags(Collection<String> guids, int sortType) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public QueryResult getMultiselectPersonalTags(Collection<String> guids, int sortType) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return null;
        }

        @Override
        public void delete(String tagGuid) {
            LOGGER.warn("Called on no-op tag util");
        }

        @Override
        public boolean tagExists(String tagName, boolean shared) throws Exception {
            LOGGER.warn("Called on no-op tag util");
            return false;
        }
    };

    /**
     * @param account The account that we're interested in. If it's
     *                invalid a no-op 'tag util' will be returned
     * @return Tag util.
     */
    public static TagUtil create(@NonNull AppAccount account) {
        // An invalid account gets the shared NO_OP instance, so its results are nulls and false
        // instead of exceptions.
        return (account.isValid()) ? new TagUtilImpl(account) : NO_OP;
    }

    /**
     * Same as {@link #getFilterTags(String, int, boolean, boolean)} with wildcards added to the search string.
     */
    @Nullable
    public final synchronized QueryResult getFilterTags(@NonNull String searchStr, int sortType, boolean shared) throws Exception {
        // This passes cleanFilter as false, so the pattern gets wildcards.
        return getFilterTags(searchStr, sortType, shared, false);
    }

    /**
     * Returns the personal tags, together with the linked tags outside of the account's business,
     * and their note counts. The caller has to close the returned cursor.
     *
     * @param sortType Sort order in which the list is arranged
     * @return result holding the cursor with the list of tags
     */
    public abstract QueryResult getPersonalTags(int sortType) throws Exception;

    /**
     * Returns a Rx single which emits the number of rows in the personal or, if isBusiness is set,
     * the linked tags table
     *
     * @return tag count single
     */
    @NonNull
    public abstract Single<Integer> getPersonalTagsCount(boolean isBusiness);

    /**
     * Returns the tags of the account's business notebooks and their note counts.
     * The caller has to close the returned cursor.
     *
     * @param sortType Sort order in which the list is arranged
     * @return result holding the cursor with the list of tags
     */
    public abstract QueryResult getBusinessTags(int sortType) throws Exception;

    /**
     * Gets the list of tags where the tag name matches the string
     * specified by searchStr. Unless cleanFilter is set, the string is wrapped
     * in wildcards and its spaces match any characters.
     *
     * @param shared   Shared or personal set of tags
     * @param sortType Sort order in which the list is arranged
     * @return Cursor having the list of matching tags
     */
    @Nullable
    public abstract QueryResult getFilterTags(@NonNull String searchStr, int sortType, boolean shared, boolean cleanFilter) throws Exception;

    /**
     * Method to retrieved a cursor of business tags (linked tags)
     * that are used by notes which have ALL of the tags from the specified collection.
     *
     * @param tagGuids Collection of linked tag guids
     * @param sortType Sort order in which the list is arranged
     * @return Cursor having the list of matching tags
     */
    public abstract QueryResult getMultiselectLinkedTags(final Collection<String> tagGuids, int sortType) throws Exception;

    /**
     * Method to retrieved a cursor of personal tags
     * that are used by notes which have ALL of the tags from the specified collection.
     *
     * @param tagGuids Collection of personal tag guids
     * @param sortType Sort order in which the list is arranged
     * @return Cursor having the list of matching tags
     */
    public abstract QueryResult getMultiselectPersonalTags(final Collection<String> tagGuids, int sortType) throws Exception;

    /**
     * Given a linked tag guid, find the original tag's linked notebook guid and business id.
     *
     * @param linkedTagGuid tag guid
     * @return TagNotebookInfo object if found
     */
    public abstract TagNotebookInfo getOriginalTagNotebookInfo(final String linkedTagGuid);

    /**
     * Gets the guids of the tags attached to a note
     *
     * @param noteLocalGuid the note's local guid
     * @param shared        shared or personal tag
     * @return list of tag guids, null if there are none or in case of errors
     */
    public abstract List<String> getTagGuids(String noteLocalGuid, boolean shared);

    /**
     * Gets the name of a tag given its guid.
     *
     * @param tagGuid The tag's guid
     * @param shared  Tag is a shared or personal tag
     * @return The tag's name, null in case of errors, or cannot find it.
     */
    public abstract String getTagName(String tagGuid, boolean shared);

    /**
     * Enqueues an update of a note's tags on the Evernote service.
     *
     * @param context            the App's global application context
     * @param noteGuid           the associated note's guid
     * @param linkedNotebookGuid the linked notebook guid of the tag
     */
    public abstract void invokeTagUpdateService(Context context, String noteGuid, ArrayList<String> addedTagList, ArrayList<String> removedTagList, String linkedNotebookGuid);

    /**
     * Checks if a tag is dirty
     *
     * @param guid   the tag's guid
     * @param shared is it a shared tag?
     * @return true if the tag is dirty, false otherwise
     */
    public abstract boolean isTagDirty(String guid, boolean shared);

    /**
     * Moves the linked tag references of a note to another linked notebook
     */
    public abstract void moveBusinessNoteTags(String noteGuid, String newLinkedNbGuid);

    /**
     * Delete the specified tag and its note references from the db
     *
     * @param tagGuid The tag's guid
     */
    public abstract void localDeleteTag(final String tagGuid) throws Exception;

    /**
     * Rename the tag with the specified guid to the new name and mark it dirty.
     *
     * @param tagGuid    The tag's guid
     * @param newTagName The new name of the tag
     * @return true if the tag was found
     */
    public abstract boolean localRenameTag(String tagGuid, String newTagName) throws Exception;

    /**
     * Returns if any personal tag, or linked tag if shared is set, exists with the given name
     *
     * @param tagName the tag name
     * @return true if the tag exists, false otherwise
     */
    public abstract boolean tagExists(String tagName, boolean shared) throws Exception;

    /**
     * Check if a clean (not dirty) tag with this name exists in the db, ignoring case.
     *
     * @param tagName the name of the tag to be searched
     * @return tag guid if the tag exists, null otherwise
     */
    public abstract String doesCleanTagExist(String tagName);

    /**
     * Check if a clean (not dirty) linked tag with this name exists in the db, ignoring case.
     *
     * @param tagName      the name of the tag to be searched
     * @param shared       search all business tags?
     * @param linkedNbGuid linked notebook guid (for a non-shared search)
     * @return tag guid if the tag exists, null otherwise
     */
    public abstract String doesCleanTagExist(String tagName, String linkedNbGuid, boolean shared);

    /**
     * Deletes the tag if the number of references to it in the db via the note_tags table is zero.
     *
     * @param tagGuid the tag's guid
     */
    public abstract void deleteTagIfNotInUse(String tagGuid);

    /**
     * Deletes the linked tag unless a note of the given linked notebook still references it.
     * Shared tags are deleted in any case.
     *
     * @param tagGuid            the tag's guid
     * @param linkedNotebookGuid the linked notebook guid of the tag
     * @param shared             is shared tag?
     */
    public abstract void deleteLinkedTagIfNotInUse(String tagGuid, String linkedNotebookGuid, boolean shared);

    /**
     * Moves the note references of a conflicting linked tag to the given tag and then either
     * rewrites the conflicting tag row as the given tag or deletes it.
     *
     * @param conflictingTagGuid The conflicting tag's guid
     * @param tagGuid            The guid of the tag to keep
     * @param linkedNbGuid       The tag's linked notebook guid
     */
    public abstract void replaceBrokenTag(String conflictingTagGuid, String tagGuid, String linkedNbGuid, boolean shared) throws Exception;

    /**
     * Moves the note references of a conflicting personal tag to the given tag and deletes the conflicting tag.
     *
     * @param conflictingTagGuid The conflicting tag's guid
     * @param tagGuid            The guid of the tag to keep
     */
    public abstract void replaceBrokenTag(String conflictingTagGuid, String tagGuid) throws Exception;

    /**
     * Delete the personal tag with the given guid and its shortcuts
     *
     * @param tagGuid The tag's guid
     */
    public abstract void delete(String tagGuid);

    /**
     * Does tag entry exist
     *
     * @param guid               the tag's guid
     * @param linkedNotebookGuid the linked notebook guid of the tag
     * @return true if the entry exists, false otherwise
     */
    public abstract boolean doesTagEntryExist(String guid, String linkedNotebookGuid);

    /**
     * Delete all shortcuts associated with the tag guid
     *
     * @param guid the tag's guid
     */
    public abstract void deleteTagShortcuts(String guid);

    public static class TagUtilImpl extends TagUtil {
        public AppAccount mAccount;

        private TagUtilImpl(AppAccount account) {
            mAccount = account;
        }

        /**
         * The returned clause is appended to queries ending in "ORDER BY ". SORT_TREE uses title
         * order, and the tree flag is set on the result separately. Any other value throws before
         * a query is run.
         */
        public static String getSortOrder(int sortType) {
            switch (sortType) {
                case SORT_TITLE:
                    return SORT_TITLE_STR;
                case SORT_NOTE_COUNT:
                    return SORT_NOTE_COUNT_STR;
                case SORT_TREE:
                    return SORT_TITLE_STR;
                default:
                    throw new RuntimeException("invalid sort filter");
            }
        }

        /**
         * dirty is stored as a Boolean. isTagDirty reads any value above 0 as dirty, and
         * doesCleanTagExist skips such tags.
         */
        public static ContentValues newContentValueForRenameTag(String newTagName) {
            ContentValues values = new ContentValues();
            values.put("dirty", Boolean.TRUE);
            values.put("name", newTagName);
            return values;
        }

        /**
         * Check if a clean (not dirty) tag with this name exists in the db, ignoring case.
         *
         * @param tagName the name of the tag to be searched
         * @return tag guid if the tag exists, null otherwise
         */
        public String doesCleanTagExist(String tagName) {

            Cursor cursor = null;
            // A null tagName fails here, outside the try block.
            String lcaseTagName = tagName.toLowerCase();
            String searchString = null;

            try {
                // Candidates are narrowed by first character in both cases; the full
                // case-insensitive comparison happens in Java below. Example: "Work" gives the
                // arguments "w%", "W%", "0". An empty name throws StringIndexOutOfBoundsException
                // here, which propagates because this method has no catch.
                searchString = tagName.substring(0, 1) + "%";
                // A NULL dirty column counts as clean, just like 0.
                cursor = mAccount.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[]{"guid", "name"},
                        "(name like ? or name like ?) AND (dirty = ? or dirty IS NULL)",
                        new String[]{searchString.toLowerCase(), searchString.toUpperCase(), "0"}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String tagNameFromDb = cursor.getString(1);
                            // A first character that is a LIKE wildcard only widens the candidate
                            // set. This exact comparison still decides the match.
                            if (tagNameFromDb.toLowerCase().equals(lcaseTagName)) {
                                return cursor.getString(0);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * tagName is matched against guid columns and holds the conflicting tag's guid. The steps
         * run in order: drop references that would become duplicates, repoint the rest, then
         * delete the conflicting tag row.
         */
        public void replaceBrokenTag(String tagName, String tagGuid) throws Exception {
            //remove cases in which a note would have both tags after we rewrite the conflicting one
            mAccount.getDeleteHelper().delete(EvernoteContract.NoteTags.CONTENT_URI,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM note_tag WHERE tag_guid = ?)",
                    new String[]{tagName, tagGuid});

            ContentValues values = new ContentValues();
            values.put("tag_guid", tagGuid);
            int updated = mAccount.getWriteHelper().update(EvernoteContract.NoteTags.CONTENT_URI, values, "tag_guid=?",
                    new String[]{tagName});
            int deleted = mAccount.getDeleteHelper().delete(EvernoteContract.Tags.CONTENT_URI, "guid=?", new String[]{tagName});
            LOGGER.info("tag conflict handled deleted = " + deleted + " updated = " + updated);
        }

        public void replaceBrokenTag(String conflictingTagGuid, String tagGuid, String linkedNbGuid, boolean shared) throws Exception {

            //remove cases in which a note would have both tags after we rewrite the conflicting one
            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                    "tag_guid = ? AND note_guid IN(SELECT note_guid FROM linked_note_tag WHERE tag_guid=?)",
                    new String[]{conflictingTagGuid, tagGuid});
            //point the remaining note references at the tag to keep
            ContentValues values = new ContentValues();
            values.put("tag_guid", tagGuid);
            int updated = mAccount.getWriteHelper().update(EvernoteContract.LinkedNoteTags.CONTENT_URI, values, "tag_guid=?",
                    new String[]{conflictingTagGuid});

            int rewrote = 0;
            int deleted = 0;
            if (shared) {
                //if the linked tag exists already, it should be rewritten rather than deleted or else we lose our usn
                if (!doesTagEntryExist(tagGuid, linkedNbGuid)) {
                    //update the linked tag row with the new guid
                    //first get the parent guid from the linked tag
                    Cursor c = null;
                    int usn = 0;
                    String parentGuid = null;
                    try {
                        // This reads usn and parent from any row with tagGuid, whatever its
                        // notebook. If none exists, usn stays 0 and the parent stays null.
                        c = mAccount.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, new String[]{"usn", "parent_guid"},
                                "guid = ?",
                                new String[]{tagGuid}, null);
                        if (c != null && c.moveToFirst()) {
                            usn = c.getInt(0); //use the usn from the shared tag
                            parentGuid = c.getString(1);
                        }
                    } finally {
                        if (c != null) {
                            c.close();
                        }

                    }
                    //rewrite the conflicting tag row as a clean row for the shared tag
                    values.clear();
                    values.put("guid", tagGuid);
                    values.put("dirty", 0);
                    values.put("parent_guid", parentGuid);
                    values.put("usn", usn);
                    // This rewrites every row carrying the conflicting guid, in all notebooks, and
                    // marks it clean.
                    rewrote = mAccount.getWriteHelper().update(EvernoteContract.LinkedTags.CONTENT_URI, values, "guid=?", new String[]{conflictingTagGuid});
                } else {
                    deleted = mAccount.getDeleteHelper().delete(EvernoteContract.LinkedTags.CONTENT_URI, "guid=?", new String[]{conflictingTagGuid});
                }
            } else {
                // For a non-shared conflict the conflicting row is always deleted and the kept
                // tag's row is left as it is.
                deleted = mAccount.getDeleteHelper().delete(EvernoteContract.LinkedTags.CONTENT_URI, "guid=?", new String[]{conflictingTagGuid});
            }

            LOGGER.info("tag conflict handled deleted = " + deleted + " updated = " + updated + " rewrote = " + rewrote);
        }

        /**
         * Check if a clean (not dirty) linked tag with this name exists in the db, ignoring case.
         *
         * @param tagName the name of the tag to be searched
         * @param shared  search all business tags?
         * @return tag guid if the tag exists, null otherwise
         */
        public String doesCleanTagExist(String tagName, String linkedNbGuid, boolean shared) {
            Cursor cursor = null;
            String lcaseTagName = tagName.toLowerCase();
            String searchString = null;

            try {
                // An empty name throws here. The catch below logs it and the method returns null.
                searchString = tagName.substring(0, 1) + "%";

                String[] columns = new String[]{"linked_tags_table.guid", "linked_tags_table.name"};

                // shared searches every business tag. Otherwise the search is restricted to rows
                // of linkedNbGuid.
                if (shared) {
                    //we are searching for tag name conflicts in all business tags
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.BusinessTags.CONTENT_URI, columns,
                            "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL)",
                            new String[]{searchString.toLowerCase(), searchString.toUpperCase(), "0"}, null);
                } else {
                    //we are searching for tag name conflicts in a particular notebook
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, columns,
                            "(linked_tags_table.name like ? or linked_tags_table.name like ?) AND (linked_tags_table.dirty = ? or linked_tags_table.dirty IS NULL) AND linked_notebook_guid=?",
                            new String[]{searchString.toLowerCase(), searchString.toUpperCase(), "0", linkedNbGuid}, null);
                }
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        do {
                            String tagNameFromDb = cursor.getString(1);
                            if (tagNameFromDb.toLowerCase().equals(lcaseTagName)) {
                                return cursor.getString(0);
                            }
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Exception e) {
                LOGGER.error("exception while checking if a clean linked tag exists", e);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return null;
        }

        /**
         * Rename the tag with the specified guid to the new name and mark it dirty.
         *
         * @param tagGuid    The tag's guid
         * @param newTagName The new name of the tag
         * @return true if the tag was found
         */
        public boolean localRenameTag(String tagGuid, String newTagName) throws Exception {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();

            Cursor cursor = null;
            try {
                // Existence is checked on the database directly, and the update goes through the
                // write helper. The method returns true once the row is found, whatever the update
                // count.
                cursor = db.query("tags_table", new String[]{"name"}, "guid=?", new String[]{tagGuid}, null, null, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    return false;
                }

                ContentValues updateValues = newContentValueForRenameTag(newTagName);
                mAccount.getWriteHelper().update(
                        EvernoteContract.Tags.CONTENT_URI, updateValues, "guid=?",
                        new String[]{tagGuid});
                return true;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

        /**
         * Delete the personal tag with the given guid and its shortcuts
         *
         * @param tagGuid The tag's guid
         */
        public void delete(String tagGuid) {
            // A null or empty guid returns without touching the database.
            if (TextUtils.isEmpty(tagGuid)) return;

            int count = mAccount.getDeleteHelper().delete(EvernoteContract.Tags.CONTENT_URI,
                    "guid = ?",
                    new String[]{tagGuid});

            // Shortcuts are removed only when a tag row was actually deleted.
            if (count > 0) {
                deleteTagShortcuts(tagGuid);
            }
            LOGGER.info("delete::deletedCount" + count);
        }

        public void deleteLinkedTagIfNotInUse(String linkedTagGuid, String linkedNotebookGuid, boolean shared) {

            // This starts as true. For shared tags the query result is never inspected, so every
            // row with this guid is deleted.
            boolean canDelete = true;
            Cursor cursor = null;
            try {
                if (shared) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteTags.CONTENT_URI, new String[]{"tag_guid"},
                            "tag_guid = ?", new String[]{linkedTagGuid}, null);
                } else {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteTags.CONTENT_URI, new String[]{"tag_guid"},
                            "tag_guid = ? AND linked_notebook_guid = ?",
                            new String[]{linkedTagGuid, linkedNotebookGuid}, null);
                    //keep the tag while a note of this linked notebook still references it
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            canDelete = false;
                        }
                    }
                }

            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (canDelete) {
                LOGGER.info("linked tag " + linkedTagGuid + " not in use, deleting...");
                if (shared) {
                    mAccount.getDeleteHelper().delete(EvernoteContract.LinkedTags.CONTENT_URI, "guid = ?", new String[]{linkedTagGuid});
                } else {
                    // For non-shared tags only this notebook's row for the guid is deleted.
                    mAccount.getDeleteHelper().delete(EvernoteContract.LinkedTags.CONTENT_URI, "guid = ? AND linked_notebook_guid = ?", new String[]{linkedTagGuid, linkedNotebookGuid});
                }
            } else {
                LOGGER.info("linked tag " + linkedTagGuid + " still referenced, not deleting...");
            }
        }

        /**
         * Given a business (linked) tag guid, retrieve
         * the original tag's linked notebook guid and business id.
         *
         * @param linkedTagGuid tag guid
         * @return TagNotebookInfo object if found
         */
        public TagNotebookInfo getOriginalTagNotebookInfo(final String linkedTagGuid) {
            TagNotebookInfo tagNotebookInfo = null;
            Cursor cursor = null;
            try {
                // The projection is null and values are read by position 1 and 2, so the column
                // order of the nbinfo query must stay as it is. The method returns null when no
                // row matches.
                Uri uri = EvernoteContract.LinkedTags.CONTENT_URI.buildUpon().appendEncodedPath("nbinfo").build();
                cursor = mAccount.getQueryHelper().query(uri, null, "linked_tags_table.guid=?",
                        new String[]{linkedTagGuid}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        tagNotebookInfo = new TagNotebookInfo();
                        tagNotebookInfo.originalLinkedNotebookGuid = cursor.getString(1);
                        tagNotebookInfo.businessId = cursor.getInt(2);
                    }
                }
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e) {
                        //pass
                    }
                }
            }

            return tagNotebookInfo;
        }

        /**
         * Checks if a tag is dirty
         *
         * @param tagGuid  the tag's guid
         * @param isShared is the tag shared?
         * @return true if the tag is dirty, false otherwise
         */
        public boolean isTagDirty(String tagGuid, boolean isShared) {
            Cursor cursor = null;
            try {
                cursor = (isShared) ? mAccount.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, new String[]{"dirty"},
                    "guid=?", new String[]{tagGuid}, null) :
                        mAccount.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[]{"dirty"}, "guid=?", new String[]{tagGuid}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        // A NULL dirty reads as 0 and counts as clean. A missing row or an error
                        // also yields false.
                        int val = cursor.getInt(0);
                        return val > 0;
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("Exception while querying for dirty tag", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return false;
        }

        /**
         * Gets the name of a tag given its guid.
         *
         * @param tagGuid  The tag's guid
         * @param isShared is the tag shared?
         * @return The tag's name, null in case of errors, or cannot find it.
         */
        public String getTagName(String tagGuid, boolean isShared) {
            Cursor cursor = null;
            String result = null;
            try {
                cursor = (isShared) ? mAccount.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, new String[]{"name"},
                        "guid=?", new String[]{tagGuid}, null) :
                        mAccount.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[]{"name"},
                        "guid=?", new String[]{tagGuid}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = cursor.getString(0);
                    }
                }
            } catch (Exception ex) {
                LOGGER.error("Exception while querying for getTagName", ex);
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            return result;
        }

        /**
         * Gets the guids of the tags attached to a note
         *
         * @param noteLocalGuid the note's local guid
         * @param shared        shared or personal tag
         * @return list of tag guids, null if there are none or in case of errors
         */
        public List<String> getTagGuids(String noteLocalGuid, boolean shared) {
            Cursor cursor = null;
            // This stays null, not an empty list, when the note has no tags, so callers must check
            // for null.
            List<String> result = null;
            try {
                SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
                cursor = (!shared) ?
                        db.query("note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteLocalGuid}, null, null, null) :
                        db.query("linked_note_tag", new String[]{"tag_guid"}, "note_guid=?", new String[]{noteLocalGuid}, null, null, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        result = new ArrayList<>();
                        do {
                            String tagGuid = cursor.getString(0);
                            result.add(tagGuid);
                        } while (cursor.moveToNext());
                    }
                }
            } catch (Throwable e) {
                LOGGER.error(e);
            } finally {
                try {
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Throwable e) {
                    LOGGER.error(e);
                }
            }
            return result;
        }

        /**
         * Returns the tags of the account's business notebooks and their note counts.
         * The caller has to close the returned cursor.
         *
         * @return result holding the cursor with the list of tags
         */
        public synchronized QueryResult getBusinessTags(int sortType) throws Exception {

            // The business id is written into a per-call bind array before the query runs.
            String[] args = {String.valueOf(mAccount.info().getBusinessId())};

            QueryResult ret = new QueryResult(LIST_BUSINESS);
            Cursor cursor = null;
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(sBusinessQueryStr);
            // getSortOrder may throw here, before the try block, so the finally never calls
            // endTransaction without a matching beginTransaction.
            queryBuilder.append(getSortOrder(sortType));

            try {
                String query = queryBuilder.toString();

                // The transaction is never marked successful. Anything written inside it would be
                // rolled back when it ends.
                db.beginTransaction();
                cursor = db.rawQuery(query, args);
                if (cursor != null) {
                    // The caller owns the cursor when it is returned. An empty result closes the
                    // cursor and returns ret without one.
                    if (cursor.moveToFirst()) {
                        ret.setCount(cursor.getCount());
                        ret.setCursor(cursor);
                        if (sortType == SORT_TREE) ret.setIsTree(true);
                        return ret;
                    } else {
                        cursor.close();
                    }
                }
                return ret;
            } catch (Exception ex) {
                if (cursor != null) cursor.close();
                throw ex;
            } finally {
                db.endTransaction();
            }

        }

        /**
         * {@inheritDoc}
         */
        @Nullable
        @Override
        public synchronized QueryResult getFilterTags(@NonNull String searchStr, int sortType, boolean shared, boolean cleanFilter) throws Exception {

            // With cleanFilter no wildcards are added, so the escaped string must match the whole
            // name; SQLite's LIKE ignores ASCII case. Otherwise, for a search with no LIKE special
            // characters, "work plan" becomes "%work%plan%".
            if (cleanFilter) {
                searchStr = EscapeUtil.escapeLikeClause(searchStr);
            } else {
                // add wildcard characters to allow a more robust set of search terms
                searchStr = "%" + EscapeUtil.escapeLikeClause(searchStr).replaceAll(" ", "%") + "%";
            }
            String query = null;
            String[] selectionArgs = null;

            if (shared) {
                query = sBusinessQueryFilterStr;

                selectionArgs = new String[]{String.valueOf(mAccount.info().getBusinessId()), searchStr};
            } else {
                query = sPersonalQueryFilterStr;
                // The argument order matches the three placeholders of sPersonalQueryFilterStr.
                selectionArgs = new String[]{searchStr, String.valueOf(mAccount.info().getBusinessId()), searchStr};
            }

            query = new StringBuilder().append(query).append(getSortOrder(sortType)).toString();

            QueryResult ret = new QueryResult(LIST_FILTER);
            Cursor cursor = null;

            try {
                SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
                cursor = db.rawQuery(query, selectionArgs);
                if (cursor != null) {
                    // The caller owns the cursor when it is returned. An empty result closes it
                    // and returns ret without a cursor.
                    if (cursor.moveToFirst()) {
                        ret.setCount(cursor.getCount());
                        ret.setCursor(cursor);
                        return ret;
                    } else {
                        cursor.close();
                    }
                }
                return ret;
            } catch (Exception ex) {
                if (cursor != null) cursor.close();
                throw ex;
            }
        }

        /**
         * {@inheritDoc}
         */
        @NonNull
        @Override
        public Single<Integer> getPersonalTagsCount(boolean isBusiness) {
            // This counts rows, not distinct guids. first(0) emits 0 when the stream yields
            // nothing.
            return ((ENQueryBuilder.ENDB) ENQueryBuilder.db(isBusiness ? "linked_tags_table" : "tags_table")
                    .projection("count(*)"))
                    .fetchStream(mAccount, Converter.INT)
                    .first(0);
        }

        /**
         * Returns the personal tags, together with the linked tags outside of the account's business,
         * and their note counts. The caller has to close the returned cursor.
         *
         * @return result holding the cursor with the list of tags
         */
        public synchronized QueryResult getPersonalTags(int sortType) throws Exception {

            String[] args = {String.valueOf(mAccount.info().getBusinessId())};

            QueryResult ret = new QueryResult(LIST_PERSONAL);
            Cursor c = null;
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(sPersonalQueryStr);
            queryBuilder.append(getSortOrder(sortType));
            try {
                String query = queryBuilder.toString();
                db.beginTransaction();

                c = db.rawQuery(query, args);
                if (c != null) {
                    if (c.moveToFirst()) {
                        ret.setCount(c.getCount());
                        ret.setCursor(c);
                        if (sortType == SORT_TREE) ret.setIsTree(true);
                        return ret;
                    } else {
                        c.close();
                    }
                }
                return ret;
            } catch (Exception ex) {
                if (c != null) c.close();
                throw ex;
            } finally {
                db.endTransaction();
            }
        }

        public void invokeTagUpdateService(Context context, String noteGuid, ArrayList<String> addedTagList, ArrayList<String> removedTagList, String linkedNotebookGuid) {
            Intent i = new Intent("com.obnevio.everconnection.action.UPDATE_NOTE_TAGS");
            Global.accountManager().putAccount(i, mAccount);
            i.putExtra("guid", noteGuid);
            i.putStringArrayListExtra("old_tag_list", addedTagList);
            i.putStringArrayListExtra("new_tag_list", removedTagList);
            // The notebook extra is set only when a linked notebook guid is given.
            if (linkedNotebookGuid != null) i.putExtra("linked_notebook_guid", linkedNotebookGuid);
            EvernoteService.enqueue(i);
        }

        public synchronized QueryResult getMultiselectLinkedTags(final Collection<String> tagGuids, int sortType) throws Exception {

            // fallback on the business tags query handler if the params contain
            // no arguments
            if (null == tagGuids || tagGuids.isEmpty()) {
                return getBusinessTags(sortType);
            }

            String[] selArgs = new String[tagGuids.size()];

            QueryResult ret = new QueryResult(LIST_MULTISELECT);
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(sLinkedQueryMultiselectStr);
            // Filtering on is_active in the WHERE drops joined rows whose linked note is missing
            // or inactive. Only active notes are counted and can qualify.
            queryBuilder.append(" AND linked_notes.is_active=1");

            int i = 0;
            // Each guid adds its own IN subquery joined with AND, so a note qualifies only if it
            // carries every selected tag. Example: guids {A, B} append two subqueries and selArgs
            // becomes [A, B].
            for (String tagGuid : tagGuids) {
                queryBuilder.append(" AND ");
                queryBuilder.append(sLinkedMultiselectWhereStr);
                selArgs[i++] = tagGuid;
            }
            queryBuilder.append(" GROUP BY linked_note_tag.tag_guid");
            queryBuilder.append(" ORDER BY ").append(getSortOrder(sortType));

            Cursor first = null;
            Cursor c = null;
            try {
                db.beginTransaction();
                first = db.rawQuery(queryBuilder.toString(), selArgs);

                // On success the first cursor goes to the caller, who must close it. The fallback
                // cursor is never opened on this path.
                if (first != null && first.moveToFirst()) {
                    ret.setCount(first.getCount());
                    ret.setCursor(first);
                    return ret;
                }

                // no note carries all of the selected tags: list the selected tags themselves
                queryBuilder.setLength(0);
                queryBuilder.append(sLinkedQueryMultiselectStr);
                // The OR group is wrapped in parentheses because it follows the fixed AND
                // conditions of the linked query. Without them the OR would escape the sync_mode
                // and guid filters. It has one placeholder per guid, so the selArgs array built
                // for the first pass binds here unchanged.
                queryBuilder.append(" AND (linked_note_tag.tag_guid=?");
                Iterator<String> iter = tagGuids.iterator();
                // This consumes the guid already covered by the first placeholder. The collection
                // is non-empty here because of the early return. Example: three guids give
                // "tag_guid=? OR tag_guid=? OR tag_guid=?" and bind selArgs [A, B, C].
                iter.next();
                while (iter.hasNext()) {
                    queryBuilder.append(" OR linked_note_tag.tag_guid=?");
                    iter.next();
                }
                queryBuilder.append(") GROUP BY linked_note_tag.tag_guid");
                queryBuilder.append(" ORDER BY ").append(getSortOrder(sortType));

                c = db.rawQuery(queryBuilder.toString(), selArgs);

                if (c != null && c.moveToFirst()) {
                    ret.setCount(c.getCount());
                    ret.setCursor(c);
                } else if (c != null) {
                    c.close();
                }
                // The first cursor matched no rows and is not handed out, so it is closed here
                // whether or not the fallback found rows.
                if (first != null) {
                    first.close();
                }
                return ret;
            } catch (Exception ex) {
                if (first != null) {
                    first.close();
                }
                if (c != null) {
                    c.close();
                }
                throw ex;
            } finally {
                db.endTransaction();
            }
        }

        public synchronized QueryResult getMultiselectPersonalTags(final Collection<String> tagGuids, int sortType) throws Exception {

            // fallback on the personal tags query handler if the params contain
            // no arguments
            if (null == tagGuids || tagGuids.isEmpty()) {
                return getPersonalTags(sortType);
            }

            String[] selArgs = new String[tagGuids.size()];

            QueryResult ret = new QueryResult(LIST_MULTISELECT);
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            StringBuilder queryBuilder = new StringBuilder();
            queryBuilder.append(sPersonalQueryMultiselectStr);
            // Filtering on is_active in the WHERE drops rows whose note is missing or inactive, so
            // tags without active notes do not appear in this first pass.
            queryBuilder.append(" WHERE notes.is_active=1");
            int i = 0;
            // As in the linked variant, each guid adds one AND-joined subquery and one bind
            // argument, in iteration order.
            for (String tagGuid : tagGuids) {
                queryBuilder.append(" AND ");
                queryBuilder.append(sPersonalMultiselectWhereStr);
                selArgs[i++] = tagGuid;
            }
            queryBuilder.append(" GROUP BY tags_table.guid");
            queryBuilder.append(" ORDER BY ").append(getSortOrder(sortType));

            Cursor first = null;
            Cursor c = null;
            try {
                db.beginTransaction();
                first = db.rawQuery(queryBuilder.toString(), selArgs);

                // On success the first cursor goes to the caller, who must close it. When it is
                // empty, the selected tags themselves are listed instead.
                if (first != null && first.moveToFirst()) {
                    ret.setCount(first.getCount());
                    ret.setCursor(first);
                    return ret;
                }

                // no note carries all of the selected tags: list the selected tags themselves
                queryBuilder.setLength(0);
                queryBuilder.append(sPersonalQueryMultiselectStr);
                // No other condition comes before this WHERE, so the OR chain needs no
                // parentheses. The placeholder count must stay equal to tagGuids.size() so that it
                // matches selArgs.
                queryBuilder.append(" WHERE tags_table.guid=?");
                Iterator<String> iter = tagGuids.iterator();
                iter.next();
                while (iter.hasNext()) {
                    queryBuilder.append(" OR tags_table.guid=?");
                    iter.next();
                }
                queryBuilder.append(" GROUP BY tags_table.guid");
                queryBuilder.append(" ORDER BY ").append(getSortOrder(sortType));

                c = db.rawQuery(queryBuilder.toString(), selArgs);

                if (c != null && c.moveToFirst()) {
                    ret.setCount(c.getCount());
                    ret.setCursor(c);
                } else if (c != null) {
                    c.close();
                }
                if (first != null) {
                    first.close();
                }
                return ret;
            } catch (Exception ex) {
                if (first != null) {
                    first.close();
                }
                if (c != null) {
                    c.close();
                }
                throw ex;
            } finally {
                db.endTransaction();
            }
        }

        public boolean doesTagEntryExist(String tagGuid, String linkedNotebookGuid) {
            Cursor cursor = null;
            try {
                // A match needs both the guid and the notebook, since one guid can have rows for
                // several linked notebooks.
                cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI, null,
                        "guid=? AND linked_notebook_guid=?", new String[]{tagGuid, linkedNotebookGuid}, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        return true;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }

            return false;
        }

        /**
         * Delete the specified tag and its note references from the db.
         * Its child tags lose their parent and are marked dirty.
         *
         * @param tagGuid The tag's guid
         */
        public void localDeleteTag(final String tagGuid) throws Exception {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            // Removing references, unlinking children and deleting the row commit together or not
            // at all.
            db.beginTransaction();
            try {
                db.delete("note_tag", "tag_guid=? ", new String[]{tagGuid});
                ContentValues updateValues = new ContentValues();
                // Child tags are not deleted. They become top-level tags and are marked dirty.
                updateValues.put("parent_guid", (String) null);
                updateValues.put("dirty", Boolean.TRUE);
                db.update("tags_table", updateValues, "parent_guid=? ", new String[]{tagGuid});
                // Unlike delete(), this leaves the tag's shortcuts in place.
                db.delete("tags_table", "guid=? ", new String[]{tagGuid});
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }
        }

        /**
         * This moves every linked_note_tag row of the note. linked_tags_table rows are left
         * untouched.
         */
        public void moveBusinessNoteTags(String noteGuid, String linkedNotebookGuid) {
            ContentValues values = new ContentValues();
            values.put("linked_notebook_guid", linkedNotebookGuid);
            mAccount.getWriteHelper().update(EvernoteContract.LinkedNoteTags.CONTENT_URI, values, "note_guid=?", new String[]{noteGuid});
        }

        /**
         * Deletes the tag if the number of references to it in the db via the note_tags table is zero.
         *
         * @param tagGuid the tag's guid
         */
        public void deleteTagIfNotInUse(String tagGuid) {

            boolean canDelete = true;
            Cursor cursor = null;
            try {
                // Any reference keeps the tag, including references from inactive notes, since
                // is_active is not checked.
                cursor = mAccount.getQueryHelper().query(EvernoteContract.NoteTags.CONTENT_URI, new String[]
                                {"tag_guid"},
                        "tag_guid = ?", new String[]{tagGuid}, null);

                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        canDelete = false;
                    }
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
            if (canDelete) {
                LOGGER.info("tag " + tagGuid + " not in use, deleting...");
                mAccount.getDeleteHelper().delete(EvernoteContract.Tags.CONTENT_URI, "guid = ?", new String[]{tagGuid});
            } else {
                LOGGER.info("tag " + tagGuid + " still referenced, not deleting...");
            }
        }

        public void deleteTagShortcuts(String tagGuid) {

            int count = mAccount.getDeleteHelper().delete(EvernoteContract.Shortcuts.CONTENT_URI,
                    "shortcut_type=? AND identifier=?",
                    new String[]{ShortcutType.TAG.getValue(), tagGuid});

            // Only when a shortcut was removed: the preferences timestamp is bumped, the cache is
            // reloaded and a broadcast is sent.
            if (count > 0) {
                mAccount.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
                mAccount.shortcuts().initShortcutsCache(true);
                Intent shortcutsUpdated = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
                ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), shortcutsUpdated);
            }
        }

        public synchronized boolean tagExists(String tagName, boolean shared) throws Exception {
            SQLiteDatabase db = mAccount.getDatabaseHelper().getReadableDatabase();
            Cursor cursor = null;
            String table = shared ? "linked_tags_table" : "tags_table";
            try {
                // The name is matched with exact = and the dirty flag is ignored, unlike
                // doesCleanTagExist. With shared set it searches rows of all linked notebooks.
                cursor = db.query(table, new String[]{"name"}, "name=?", new String[]{tagName}, null, null, null);
                return cursor != null && cursor.moveToFirst();
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }

    }

    /**
     * getOriginalTagNotebookInfo fills this from columns 1 and 2 of the nbinfo query.
     */
    public static class TagNotebookInfo {
        public String originalLinkedNotebookGuid;
        public int businessId;
    }
}
