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

/**
 * Maps a content URI to a delete on one table of the account's database.
 */
public abstract class DeleteHelper {

    public static final Logger LOGGER = Logger.getLogger(DeleteHelper.class);

    /**
     * An invalid account gets NO_OP, which deletes nothing and returns 0.
     */
    public static DeleteHelper create(@NonNull AppAccount account) {
        return account.isValid() ? new DeleteHelperImpl(account, new DBUtils()) : NO_OP;
    }

    abstract public int delete(Uri uri, String selection, String[] selectionArgs);

    public static final DeleteHelper NO_OP = new DeleteHelper() {
        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            LOGGER.warn("DeleteHelperNoOp.delete");
            return 0;
        }
    };

    public static final class DeleteHelperImpl extends DeleteHelper {

        public final AppAccount mAccount;

        public final DBUtils mDbUtils;

        private DeleteHelperImpl(@NonNull AppAccount account, DBUtils dbUtils) {
            mAccount = account;
            mDbUtils = dbUtils;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            Evernote.getEvernoteApplicationContext();

            String tableName = null;
            String selectionValue = null;
            String whereClause = null;

            SQLiteOpenHelper databaseHelper;
            // A failure to get the helper returns 0. getWritableDatabase is outside the try, so
            // its failures propagate to the caller.
            try {
                databaseHelper = mAccount.getDatabaseHelper();
            } catch (Exception e) {
                LOGGER.error("delete couldn't get DB helper", e);
                return 0;
            }
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // Cases that take an id from the path set one placeholder clause plus selectionValue.
            // Both are later placed ahead of the caller's selection and args, so they line up.
            // Cases that set neither delete every row when selection is null.
            switch (Uris.URI_MATCHER.match(uri)) {
                case 2000:
                    tableName = "notebooks";
                    break;

                case 2001:
                    tableName = "notebooks";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case 1001:
                    tableName = "notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case 1000:
                case 1012:
                    tableName = "notes";
                    break;

                case 1013:
                    tableName = "notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "notes.guid=?";
                    break;

                case 1009:
                case 5007:
                    // These URIs remove a thumbnail only. They return 1 or 0 for that and never
                    // touch the database or use the selection.
                    return ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), false, mAccount) ?
                        1 : 0;

                case 4000:
                    tableName = "saved_searches";
                    break;

                case 4001:
                    tableName = "saved_searches";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case 5000:
                    tableName = "resources";
                    break;

                case 5001:
                    tableName = "resources";
                    selectionValue = uri.getPathSegments().get(1);
                    // The thumbnail is removed using the guid exactly as it appears in the URI.
                    // The row is then deleted under the guid returned by getUpdatedGuid.
                    ProviderUtils.deleteThumbnail(selectionValue, false, mAccount);
                    selectionValue = EvernoteService.getUpdatedGuid(mAccount, uri.getPathSegments().get(1), 0);
                    whereClause = "guid=?";
                    break;

                case 13015:
                case 14007:
                    return ProviderUtils.deleteThumbnail(uri.getPathSegments().get(1), true, mAccount) ?
                        1 : 0;

                case 1010:
                    selectionValue = uri.getPathSegments().get(1);
                    try {
                        // A failed file removal is only logged, and the resource rows are still
                        // deleted.
                        new File(mAccount.getFileHelper().getResourcePath(selectionValue, false, false)).delete();
                    } catch (Exception e) {
                        LOGGER.error("delete error", e);
                    }
                    tableName = "resources";
                    whereClause = "note_guid=?";
                    break;

                case 5006:
                    tableName = "resource_app_data";
                    break;

                case 3000:
                    tableName = "tags_table";
                    break;

                case 3001:
                    tableName = "tags_table";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case 13019:
                    tableName = "linked_tags_table";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case 13018:
                    tableName = "linked_tags_table";
                    break;

                case 1002:
                    // No value is prepended here, so the caller's args bind to the clause as
                    // QueryHelper builds it.
                    whereClause = QueryHelper.getNoteTagsQuery(uri.getPathSegments().get(1));
                    tableName = "tags_table";
                    break;

                case 3003:
                    whereClause = QueryHelper.getTagNotesQuery(uri.getPathSegments().get(1));
                    tableName = "notes";
                    break;

                case 2003:
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "notebook_guid=?";
                    tableName = "notes";
                    break;

                case 1030:
                    // Fixed filter with no placeholder, so the caller's args bind only to their
                    // own selection.
                    whereClause = "note_restrictions=0";
                    tableName = "notes";
                    break;

                case 8000:
                    tableName = "snippets_table";
                    break;

                case 1008:
                case 5008:
                    whereClause = "note_guid=?";
                    selectionValue = uri.getPathSegments().get(1);
                    ProviderUtils.deleteThumbnail(selectionValue, false, mAccount);
                    tableName = "snippets_table";
                    break;

                case 13014:
                case 14008:
                    whereClause = "note_guid=?";
                    selectionValue = uri.getPathSegments().get(1);
                    ProviderUtils.deleteThumbnail(selectionValue, true, mAccount);
                    tableName = "snippets_table";
                    break;

                case 8001:
                    // the DELETE statement is run through rawQuery; the cursor must be stepped so it runs
                    StringBuilder inBody = new StringBuilder("DELETE FROM ");
                    inBody.append("snippets_table");
                    inBody.append(" WHERE note_guid IN(SELECT guid FROM ");
                    inBody.append("linked_notes");
                    inBody.append(" WHERE ");
                    inBody.append(selection).append(")");
                    // The caller's selection is placed inside a subquery over linked_notes, so it
                    // must use that table's columns. This path skips the common merge below and
                    // always returns 0, whatever was removed.
                    Cursor c = db.rawQuery(inBody.toString(), selectionArgs);
                    if (c != null) {
                        c.moveToFirst();
                        c.close();
                    }
                    return 0;

                case 6000:
                    tableName = "error_log_table";
                    break;

                case 19000:
                    tableName = "search_index";
                    break;

                case 10002:
                    tableName = "search_definitions";
                    break;

                case 10003:
                    tableName = "search_results";
                    break;

                case 10001:
                    tableName = "search_history";
                    break;

                case 18000:
                    tableName = "usn_state";
                    break;

                case 11000:
                    tableName = "guid_updates";
                    break;

                case 1017:
                    tableName = "note_attribs_map_data";

                    break;
                case 9000:
                    tableName = "note_tag";
                    break;

                case 15000:
                    tableName = "linked_note_tag";
                    break;

                case 3007:
                    tableName = "smart_tags_table";
                    break;

                case 13000:
                    tableName = "remote_notebooks";
                    break;

                case 13002:
                    selectionValue = uri.getPathSegments().get(1);
                    tableName = "remote_notebooks";
                    whereClause = "guid=?";
                    break;

                case 13028:
                    // Any last segment other than "true", ignoring case, counts as not linked.
                    boolean isLinked = Boolean.valueOf(uri.getLastPathSegment());
                    String where = mDbUtils.getBusinessWhereClause(mAccount.info(), isLinked);
                    where = mDbUtils.concatWhere(where, null);
                    // concatWhere with a null rhs returns the business clause unchanged.
                    whereClause = where;
                    tableName = "remote_notebooks";
                    break;

                case 13005:
                case 13012:
                    tableName = "linked_notes";
                    break;

                case 13006:
                    tableName = "linked_notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "guid=?";
                    break;

                case 13013:
                    tableName = "linked_notes";
                    selectionValue = uri.getPathSegments().get(1);
                    whereClause = "linked_notes.guid=?";
                    break;

                case 13016:
                    selectionValue = uri.getPathSegments().get(1);
                    try {
                        new File(mAccount.getFileHelper().getResourcePath(selectionValue, true, false)).delete();
                    } catch (Exception e) {
                        LOGGER.error("delete error" + e.toString());
                    }
                    tableName = "linked_resources";
                    whereClause = "note_guid=?";
                    break;

                case 13023:
                    tableName = "linked_note_attribs_map_data";
                    break;

                case 14000:
                    tableName = "linked_resources";
                    break;

                case 14001:
                    tableName = "linked_resources";
                    selectionValue = uri.getPathSegments().get(1);
                    ProviderUtils.deleteThumbnail(selectionValue, false, mAccount);
                    selectionValue = EvernoteService.getUpdatedGuid(mAccount, uri.getPathSegments().get(1), 0);
                    whereClause = "guid=?";
                    break;

                case 14005:
                    tableName = "linked_resource_app_data";
                    break;

                case 18001:
                    tableName = "sync_errors";
                    break;

                case 22007:
                    tableName = "outbound_messages";
                    break;

                case 220010:
                    tableName = "outbound_messages";
                    whereClause = "id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case 22008:
                    tableName = "outbound_message_attachments";
                    whereClause = "outbound_message_id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case 22015:
                    tableName = "outbound_message_threads";
                    whereClause = "id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case 22009:
                    tableName = "outbound_thread_contacts";
                    whereClause = "outbound_thread_id=?";
                    selectionValue = uri.getPathSegments().get(1);
                    break;

                case 22019:
                    tableName = "message_thread_changes";
                    break;

                case 22020:
                    tableName = "outbound_message_thread_changes";
                    break;

                case 22000:
                    // With only one segment, every thread matching the selection is deleted. A
                    // second segment limits the delete to that thread id.
                    if(uri.getPathSegments().size() > 1) {
                        tableName = "message_threads";
                        selectionValue = uri.getPathSegments().get(1);
                        whereClause = "message_threads.message_thread_id"
                            + "=?";
                    } else {
                        tableName = "message_threads";
                    }
                    break;

                case 22001:
                    tableName = "messages";
                    break;

                case 16006:
                    tableName = "linked_search_history";
                    break;

                case 22003:
                    tableName = "message_thread_participants";
                    break;

                case 22002:
                    tableName = "message_attachments";
                    break;

                case 22016:
                    tableName = "user_profile";
                    break;

                case 22017:
                    tableName = "shared_notes";
                    break;

                case 21001:
                    tableName = "shortcuts";
                    break;

                case 21002:
                    tableName = "shortcuts_log";
                    break;

                case 23002:
                    tableName = "websocket";
                    break;

                case 24000:
                    tableName = "co_space";
                    break;

                case 24001:
                    tableName = "co_space_notebook";
                    break;
                case 24002:
                    tableName = "co_space_note";
                    break;
                case 24003:
                    tableName = "co_space_member";
                    break;

                default:
                    // Unmatched URIs fail here, before anything is deleted.
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // Example: URI guid "g1", selection "deleted=?" and args ["1"] give "guid=? AND
            // (deleted=?)" with ["g1","1"].
            whereClause = mDbUtils.concatWhere(whereClause, selection);
            selectionArgs = DBUtils.concatArgs(selectionValue, selectionArgs);

            // Returns the number of rows deleted.
            return db.delete(tableName, whereClause, selectionArgs);
        }
    }
}
