/*
 * Deletes rows from the account's SQLite database for content-provider style URIs. create returns
 * a real implementation for a valid account and a shared no-op otherwise. The implementation maps
 * the matched URI code to a table and, for single-item URIs, a fixed where clause whose one value
 * comes from path segment 1. It then merges these with the caller's selection and arguments
 * through DBUtils and runs SQLiteDatabase.delete. Some URIs also remove files on disk first, and a
 * few return early without a table delete.
 */
package com.evernote.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;

import java.io.File;

public abstract class DeleteHelper {

    public static final Logger LOGGER = Logger.getLogger(DeleteHelper.class);

    /**
     * Validity is checked once, at creation; NO_OP never touches storage.
     */
    public static DeleteHelper create(@NonNull AppAccount account) {
        return account.isValid() ? new DeleteHelperImpl(account, new DBUtils()) : NO_OP;
    }

    abstract public int delete(Uri uri, String selection, String[] selectionArgs);

    /**
     * A shared, stateless instance that logs a warning and reports 0 rows for any URI.
     */
    public static final DeleteHelper NO_OP = new DeleteHelper() {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            LOGGER.warn("DeleteHelperNoOp.delete");
            return 0;
        }
    };

    /**
     * Holds the account and clause helper for its lifetime; delete opens the writable database on
     * every call.
     */
    public static final class DeleteHelperImpl extends DeleteHelper {

        public final AppAccount mAccount;

        /**
         * create always passes a new DBUtils here.
         */
        public final DBUtils mDbUtils;

        private DeleteHelperImpl(@NonNull AppAccount account, DBUtils dbUtils) {
            mAccount = account;
            mDbUtils = dbUtils;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            Evernote.getEvernoteApplicationContext();

            // These stay null unless a case sets them; a null whereClause or selectionValue drops
            // out in the merge after the switch.
            String tableName = null;
            String selectionValue = null;
            String whereClause = null;

            SQLiteOpenHelper databaseHelper;
            try {
                // A failure to obtain the helper is logged and reported as 0 deleted rows instead
                // of being thrown.
                databaseHelper = mAccount.getDatabaseHelper();
            } catch (Exception e) {
                LOGGER.error("delete couldn't get DB helper", e);
                return 0;
            }
            // The database is opened before the URI is matched, so even an unknown URI opens it
            // before the IllegalArgumentException is thrown.
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // The merge after the switch relies on a case's fixed clause holding at most the one
            // placeholder for selectionValue, placed first.
            switch (Uris.URI_MATCHER.match(uri)) {
                case Uris.NOTEBOOKS:
                    tableName = "notebooks";
                    break;

                case Uris.NOTEBOOKS_ID:
                    tableName = "notebooks";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case Uris.NOTES_ID:
                    tableName = "notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case Uris.NOTES:
                // Both codes target the same table and apply only the caller's selection; with a
                // null selection every row is deleted.
                case Uris.ALL_NOTES:
                    tableName = "notes";
                    break;

                case Uris.ALL_NOTES_ID:
                    tableName = "notes";
                    selectionValue = uri.getPathSegments().get(1);
                    // Qualified with the table name, unlike the plain guid=? cases.
                    whereClause = "notes.guid=?";
                    break;

                case Uris.NOTES_ID_THUMBNAIL_DATA:
                case Uris.RESOURCES_ID_THUMBNAIL_DATA:
                    // Thumbnail data URIs only remove the stored thumbnail, reporting 1 when
                    // ProviderUtils.deleteThumbnail returns true and 0 otherwise; no table row is
                    // deleted.
                    return ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), false, mAccount) ?
                        1 : 0;

                case Uris.SAVED_SEARCHES:
                    tableName = "saved_searches";
                    break;

                case Uris.SAVED_SEARCHES_ID:
                    tableName = "saved_searches";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case Uris.RESOURCES:
                    tableName = "resources";
                    break;

                case Uris.RESOURCES_ID:
                    tableName = "resources";
                    selectionValue = uri.getPathSegments().get(1);
                    // The thumbnail is removed using the raw path segment, while the row is
                    // matched on the value EvernoteService.getUpdatedGuid returns for that
                    // segment.
                    ProviderUtils.deleteThumbnail(selectionValue, false, mAccount);
                    selectionValue = EvernoteService.getUpdatedGuid(mAccount, uri.getPathSegments().get(1), 0);
                    whereClause = "guid=?";
                    break;

                case Uris.LINKED_NOTES_ID_THUMBNAIL_DATA:
                case Uris.LINKED_RESOURCES_ID_THUMBNAIL_DATA:
                    return ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), true, mAccount) ?
                        1 : 0;

                case Uris.NOTES_ID_RESOURCES:
                    selectionValue = uri.getPathSegments().get(1);
                    try {
                        // A failure here is logged and the row delete still goes ahead; the
                        // boolean result of File.delete is ignored.
                        new File(mAccount.getFileHelper().getResourcePath(selectionValue, false, false)).delete();
                    } catch (Exception e) {
                        LOGGER.error("delete error", e);
                    }
                    tableName = "resources";
                    // The segment is a note guid, so every resource row of that note is deleted.
                    whereClause = "note_guid=?";
                    break;

                case Uris.RESOURCES_APP_DATA:
                    tableName = "resource_app_data";
                    break;

                case Uris.TAGS:
                    tableName = "tags_table";
                    break;

                case Uris.TAGS_ID:
                    tableName = "tags_table";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case Uris.LINKED_TAGS_ID:
                    tableName = "linked_tags_table";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case Uris.LINKED_TAGS:
                    tableName = "linked_tags_table";
                    break;

                case Uris.NOTES_ID_TAGS:
                    // The whole filter comes from QueryHelper with the guid already built in, so
                    // selectionValue stays null and the caller's arguments bind unchanged.
                    whereClause = QueryHelper.getNoteTagsQuery(uri.getPathSegments().get(1));
                    tableName = "tags_table";
                    break;

                case Uris.TAGS_ID_NOTES:
                    whereClause = QueryHelper.getTagNotesQuery(uri.getPathSegments().get(1));
                    tableName = "notes";
                    break;

                case Uris.NOTEBOOKS_ID_NOTES:
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "notebook_guid=?";
                    tableName = "notes";
                    break;

                case Uris.PERSONAL_NOTES:
                    // A fixed filter with no placeholder; only the caller's arguments are bound.
                    whereClause = "note_restrictions=0";
                    tableName = "notes";
                    break;

                case Uris.SNIPPETS:
                    tableName = "snippets_table";
                    break;

                case Uris.NOTES_ID_THUMBNAIL:
                case Uris.RESOURCES_ID_THUMBNAIL:
                    whereClause = "note_guid=?";
                    selectionValue = uri.getPathSegments().get(1);
                    // The thumbnail is removed before the snippet rows, and that step runs even if
                    // no row matches.
                    ProviderUtils.deleteThumbnail(selectionValue, false, mAccount);
                    tableName = "snippets_table";
                    break;

                case Uris.LINKED_NOTES_ID_THUMBNAIL:
                case Uris.LINKED_RESOURCES_ID_THUMBNAIL:
                    whereClause = "note_guid=?";
                    selectionValue = uri.getPathSegments().get(1);
                    // Same as the non-linked thumbnail case except that the thumbnail lookup is
                    // marked as linked.
                    ProviderUtils.deleteThumbnail(selectionValue, true, mAccount);
                    tableName = "snippets_table";
                    break;

                case Uris.SNIPPETS_IN_NOTEBOOK:
                    // the DELETE statement is run through rawQuery; the cursor must be stepped so it runs
                    StringBuilder inBody = new StringBuilder("DELETE FROM ");
                    inBody.append("snippets_table");
                    inBody.append(" WHERE note_guid IN(SELECT guid FROM ");
                    inBody.append("linked_notes");
                    inBody.append(" WHERE ");
                    // The caller's selection filters linked_notes inside the subquery and
                    // selectionArgs bind to it directly, bypassing the merge after the switch.
                    inBody.append(selection).append(")");
                    Cursor c = db.rawQuery(inBody.toString(), selectionArgs);
                    if (c != null) {
                        c.moveToFirst();
                        c.close();
                    }
                    // Always reports 0, since rawQuery gives no count of deleted rows.
                    return 0;

                case Uris.ERROR_LOGS:
                    tableName = "error_log_table";
                    break;

                case Uris.SEARCH_INDEX:
                    tableName = "search_index";
                    break;

                case Uris.SEARCH_DEFINITION:
                    tableName = "search_definitions";
                    break;

                case Uris.SEARCH_RESULT:
                    tableName = "search_results";
                    break;

                case Uris.SEARCH_HISTORY:
                    tableName = "search_history";
                    break;

                case Uris.SYNC_STATE:
                    tableName = "usn_state";
                    break;

                case Uris.GUID_UPDATES:
                    tableName = "guid_updates";
                    break;

                case Uris.NOTES_ATTRIBUTES_KEYS:
                    tableName = "note_attribs_map_data";

                    break;
                case Uris.NOTE_TAGS:
                    tableName = "note_tag";
                    break;

                case Uris.LINKED_NOTE_TAGS:
                    tableName = "linked_note_tag";
                    break;

                case Uris.SMART_TAGS:
                    tableName = "smart_tags_table";
                    break;

                case Uris.LINKED_NOTEBOOKS:
                    tableName = "remote_notebooks";
                    break;

                case Uris.LINKED_NOTEBOOKS_ID:
                    selectionValue = uri.getPathSegments().get(1);
                    tableName = "remote_notebooks";
                    whereClause = "guid=?";
                    break;

                case Uris.LINKED_NOTEBOOKS_BUSINESS:
                    // Boolean.valueOf gives true only for "true" in any letter case; any other
                    // last segment, or none, means false.
                    boolean isLinked = Boolean.valueOf(uri.getLastPathSegment());
                    String where = mDbUtils.getBusinessWhereClause(mAccount.info(), isLinked);
                    where = mDbUtils.concatWhere(where, null);
                    whereClause = where;
                    tableName = "remote_notebooks";
                    break;

                case Uris.LINKED_NOTES:
                case Uris.ALL_LINKED_NOTES:
                    tableName = "linked_notes";
                    break;

                case Uris.LINKED_NOTES_ID:
                    tableName = "linked_notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case Uris.ALL_LINKED_NOTES_ID:
                    tableName = "linked_notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "linked_notes.guid=?";
                    break;

                case Uris.LINKED_NOTES_ID_RESOURCES:
                    selectionValue = uri.getPathSegments().get(1);
                    try {
                        // Same as the non-linked resources case but with the linked flag set, and
                        // the exception is logged as text only.
                        new File(mAccount.getFileHelper().getResourcePath(selectionValue, true, false)).delete();
                    } catch (Exception e) {
                        LOGGER.error("delete error" + e.toString());
                    }
                    tableName = "linked_resources";
                    whereClause = "note_guid=?";
                    break;

                case Uris.LINKED_NOTES_ATTRIBUTES_KEYS:
                    tableName = "linked_note_attribs_map_data";
                    break;

                case Uris.LINKED_RESOURCES:
                    tableName = "linked_resources";
                    break;

                case Uris.LINKED_RESOURCES_ID:
                    tableName = "linked_resources";
                    selectionValue = uri.getPathSegments().get(1);
                    ProviderUtils.deleteThumbnail(selectionValue, false, mAccount);
                    // As with RESOURCES_ID, the thumbnail goes by the raw segment and the row by
                    // the getUpdatedGuid value.
                    selectionValue = EvernoteService.getUpdatedGuid(mAccount, uri.getPathSegments().get(1), 0);
                    whereClause = "guid=?";
                    break;

                case Uris.LINKED_RESOURCES_APP_DATA_KEYS:
                    tableName = "linked_resource_app_data";
                    break;

                case Uris.SYNC_ERRORS:
                    tableName = "sync_errors";
                    break;

                case Uris.OUTBOUND_MESSAGES:
                    tableName = "outbound_messages";
                    break;

                case Uris.OUTBOUND_MESSAGE:
                    tableName = "outbound_messages";
                    whereClause = "id=?";
                    // Outbound records are matched on an id or a parent id column instead of a
                    // guid.
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case Uris.OUTBOUND_MESSAGE_ATTACHMENTS:
                    tableName = "outbound_message_attachments";
                    whereClause = "outbound_message_id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case Uris.OUTBOUND_THREAD:
                    tableName = "outbound_message_threads";
                    whereClause = "id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case Uris.OUTBOUND_THREAD_CONTACTS:
                    tableName = "outbound_thread_contacts";
                    whereClause = "outbound_thread_id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case Uris.MESSAGE_THREAD_CHANGES:
                    tableName = "message_thread_changes";
                    break;

                case Uris.OUTBOUND_MESSAGE_THREAD_CHANGES:
                    tableName = "outbound_message_thread_changes";
                    break;

                case Uris.MESSAGE_THREADS:
                    // A second path segment, when present, narrows the delete to that thread id;
                    // otherwise only the caller's selection applies.
                    if(uri.getPathSegments().size() > 1) {
                        tableName = "message_threads";
                        selectionValue = uri.getPathSegments().get(1);
                        whereClause = "message_threads.message_thread_id"
                            + "=?";
                    } else {
                        tableName = "message_threads";
                    }
                    break;

                case Uris.MESSAGES:
                    tableName = "messages";
                    break;

                case Uris.LINKED_SEARCH_HISTORY:
                    tableName = "linked_search_history";
                    break;

                case Uris.MESSAGE_THREAD_PARTICIPANTS:
                    tableName = "message_thread_participants";
                    break;

                case Uris.MESSAGE_ATTACHMENTS:
                    tableName = "message_attachments";
                    break;

                case Uris.USER_PROFILES:
                    tableName = "user_profile";
                    break;

                case Uris.SHARED_NOTES:
                    tableName = "shared_notes";
                    break;

                case Uris.SHORTCUTS:
                    tableName = "shortcuts";
                    break;

                case Uris.SHORTCUTS_LOG:
                    tableName = "shortcuts_log";
                    break;

                case Uris.WEB_SOCKET:
                    tableName = "websocket";
                    break;

                case Uris.CO_SPACE:
                    tableName = "co_space";
                    break;

                case Uris.CO_SPACE_NOTEBOOK:
                    tableName = "co_space_notebook";
                    break;
                case Uris.CO_SPACE_NOTE:
                    tableName = "co_space_note";
                    break;
                case Uris.CO_SPACE_MEMBER:
                    tableName = "co_space_member";
                    break;

                default:
                    // Unmatched URIs throw instead of returning 0.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // Example: whereClause "guid=?", selection "dirty=?", selectionValue "g1" and args
            // {"1"} give "guid=? AND (dirty=?)" bound to {"g1","1"}.
            whereClause = mDbUtils.concatWhere(whereClause, selection);
            selectionArgs = DBUtils.concatArgs(selectionValue, selectionArgs);

            // Returns the number of rows deleted; when both whereClause and selection are null,
            // the whole table is cleared.
            return db.delete(tableName, whereClause, selectionArgs);
        }
    }
}
