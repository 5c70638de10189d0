/*
 * Routes content-provider style writes, addressed by content URIs, to tables in a per-account
 * SQLite database. A static factory hands out a working implementation for a valid account, or a
 * shared no-op one whose methods only log a warning. The working implementation matches each URI
 * against Uris.URI_MATCHER to pick a table, and for some update URIs also a where clause bound to
 * an id taken from the path. Inserts go through DatabaseUtils.InsertHelper, and outbound message
 * rows get a generated id with one retry. Upserts run an update and then, if nothing matched, an
 * insert in one transaction. Upserts and replaces notify content observers only for the default
 * account, and updateLastViewed runs on an RxJava io thread and swallows its errors.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.common.util.Clock;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncServiceState;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.AppIndexUtil;
import com.evernote.util.Global;
import com.evernote.util.SharedIdGenerator;
import com.evernote.util.SystemUtils;

import ext.android.content.ContextKt;

import io.reactivex.Completable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.Arrays;

/**
 * The abstract methods are the whole write contract; callers get one of the two implementations in
 * this file through create and never construct one directly.
 */
public abstract class WriteHelper {

    public static final Logger LOGGER = Logger.getLogger(WriteHelper.class);

    public static final WriteHelper NO_OP = new WriteHelper() {
        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] values) {
            LOGGER.warn("Called on no-op write helper");
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            LOGGER.warn("Called on no-op write helper");
            return null;
        }

        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] values, boolean useReplace) {
            LOGGER.warn("Called on no-op write helper");
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values, boolean useReplace) {
            LOGGER.warn("Called on no-op write helper");
            return null;
        }

        @Override
        public void insertOrUpdateExisting(@NonNull ContentValues values, @NonNull Uri uri, String where, String[] whereArgs) throws Exception {
            LOGGER.warn("Called on no-op write helper");
        }

        @Override
        public void insertOrUpdateExisting(@NonNull ContentValues values, @NonNull Uri uri, String... keyCols) throws Exception {
            LOGGER.warn("Called on no-op write helper");
        }

        @Override
        public void replace(@NonNull ContentValues values, @NonNull Uri uri) throws Exception {
            LOGGER.warn("Called on no-op write helper");
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException {
            LOGGER.warn("Called on no-op write helper");
            return 0;
        }

        @Override
        public Completable updateLastViewed(String linkedNBGuid, String noteGuid) {
            LOGGER.warn("Called on no-op write helper");
            return Completable.complete();
        }
    };

    /**
     * An invalid account gets the single shared NO_OP instance rather than a new object; a valid
     * one gets a fresh WriteHelperImpl, which holds the account and clock for its lifetime.
     */
    public static WriteHelper create(@NonNull AppAccount appAccount, Clock clock) {
        return appAccount.isValid()
                ? new WriteHelperImpl(appAccount, clock)
                : NO_OP ;
    }

    public abstract int bulkInsert(Uri uri, @NonNull ContentValues[] contentValues);

    public abstract int bulkInsert(Uri uri, @NonNull ContentValues[] contentValues, boolean useReplace);

    public abstract Uri insert(Uri uri, @NonNull ContentValues contentValues, boolean useReplace);

    public abstract Uri insert(Uri uri, ContentValues values);

    public abstract void insertOrUpdateExisting(@NonNull ContentValues values, @NonNull Uri uri, String where, String[] whereArgs) throws Exception;

    public abstract void insertOrUpdateExisting(@NonNull ContentValues values, @NonNull Uri uri, String... keyCols) throws Exception;

    public abstract void replace(@NonNull ContentValues values, @NonNull Uri uri) throws Exception;

    public abstract int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException;

    public abstract Completable updateLastViewed(String linkedNBGuid, String noteGuid);

    public static final class WriteHelperImpl extends WriteHelper {

        /**
         * The account supplies the database helper for every write and is compared with the
         * default account to decide whether observers are notified.
         */
        public final AppAccount mAccount;
        /**
         * Used for where-clause building in update; its concatArgs is called statically, so only
         * concatWhere and getBusinessWhereClause go through this instance.
         */
        public final DBUtils mDbUtils;
        /**
         * Source of the sent_at default for outbound rows and of the last_viewed time, so tests
         * can control both timestamps.
         */
        public final Clock mClock;

        private WriteHelperImpl(@NonNull AppAccount appAccount, Clock clock) {
            mAccount = appAccount;
            mDbUtils = new DBUtils();
            mClock = clock;
        }

        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] contentValues) {
            // Defaults to replace semantics, so a row whose key already exists is overwritten
            // rather than rejected.
            return bulkInsert(uri, contentValues, true);
        }

        @Override
        public int bulkInsert(Uri uri, @NonNull ContentValues[] contentValues, boolean useReplace) {
            SQLiteOpenHelper databaseHelper;
            try {
                // A failure to get the helper is logged and reported as zero rows written instead
                // of being thrown to the caller.
                databaseHelper = mAccount.getDatabaseHelper();
            } catch (Exception e) {
                LOGGER.error("bulkInsert couldn't get DB helper", e);
                return 0;
            }

            int count = 0;
            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // The table is resolved once from the URI alone, with no per-row values, and the same
            // InsertHelper is reused for every row in the array.
            DatabaseUtils.InsertHelper helper = new DatabaseUtils.InsertHelper(db, getInsertTableName(uri, null));
            // One transaction covers all rows, so they commit together. A row that InsertHelper
            // rejects with -1 is just left out of the count, but an exception escaping the loop
            // skips setTransactionSuccessful and endTransaction then rolls back every row.
            db.beginTransaction();
            try {
                long result;
                for (ContentValues values : contentValues) {
                    result = useReplace ? helper.replace(values) : helper.insert(values);
                    // Example: five value sets where one returns -1 give a count of 4. An empty
                    // array commits an empty transaction and returns 0.
                    if (result >= 0) {
                        count++;
                    }
                }
                db.setTransactionSuccessful();
            } finally {
                // The helper is closed before the transaction ends, on both the success and the
                // exception path.
                helper.close();
                db.endTransaction();
            }
            return count;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Like the bulk variant, the two-argument form defaults to replace semantics.
            return insert(uri, values, true);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values, boolean useReplace) {
            SQLiteOpenHelper databaseHelper;
            try {
                databaseHelper = mAccount.getDatabaseHelper();
            } catch (Exception e) {
                LOGGER.error("insert couldn't get DB helper", e);
                return null;
            }

            SQLiteDatabase db = databaseHelper.getWritableDatabase();
            // The guid is read before the insert so the returned URI can name the row by guid; the
            // later steps add other keys to values but never guid.
            String guid = values.getAsString("guid");
            Uri insertUri = null;
            // getInsertTableName runs as an argument before insertInternal, so for the attachment
            // and thread-contact URIs the parent id from the path is already in values when the
            // row is written.
            long result = insertInternal(uri, values, db, getInsertTableName(uri, values), useReplace);
            // Only a positive row id counts as success; -1 (failure) and 0 both yield a null URI.
            if (result > 0) {
                if (guid != null) {
                    // Example: a guid of "abc" gives the request URI followed by "/abc"; with no
                    // guid column, a row id of 42 gives the request URI followed by "/42".
                    insertUri = Uri.parse(uri + "/" + guid);
                } else {
                    insertUri = Uri.parse(uri + "/" + result);
                }
            }
            return insertUri;
        }

        /**
         * Inserts (or replaces) the values. Outbound messages and outbound thread changes get a
         * generated id, and the insert is retried once with a fresh id if it fails.
         */
        public final long insertInternal(Uri uri, ContentValues values, SQLiteDatabase db, String insertTable, boolean useReplace) {
            long result;

            Evernote.getEvernoteApplicationContext();

            final int match = Uris.URI_MATCHER.match(uri);
            switch (match) {
                case Uris.OUTBOUND_MESSAGES:
                case Uris.OUTBOUND_MESSAGE_THREAD_CHANGES:
                    // Any id the caller put in values is overwritten with a generated one. values
                    // is the caller's own object, so the caller sees the new id, sent_at and
                    // event_id after the call.
                    values.put("id", SharedIdGenerator.nextOutboundMsgId(mAccount));

                    // sent_at is filled from the clock only when the caller left the key out
                    // entirely; a key present with a null value is kept as is.
                    if (!values.keySet().contains("sent_at")) {
                        values.put("sent_at", mClock.currentTimeMillis());
                    }
                    values.put("event_id", SyncServiceState.getUserMaxMessageEventId(mAccount));

                    result = insertAllowingEmptyContentValues(db, values, insertTable, useReplace);

                    // -1 is InsertHelper's failure value, most likely a clash on the generated id,
                    // so the insert is retried exactly once.
                    if (result == -1) {
                        // The retry runs in its own transaction; the first attempt has already
                        // failed outside it.
                        db.beginTransaction();

                        try {
                            // The cached in-memory id is cleared before asking for a new one, so
                            // the retry does not reuse the value that just failed.
                            SharedIdGenerator.invalidateInMemoryOutboundMsgId();
                            values.put("id", SharedIdGenerator.nextOutboundMsgId(mAccount));

                            result = insertAllowingEmptyContentValues(db, values, insertTable, useReplace);

                            // A successful retry is only reported, not thrown, and its row id is
                            // returned as normal. If the retry also fails, -1 is returned with no
                            // report.
                            if (result != -1) {
                                // the retry with a fresh id worked, so the first id was probably taken already
                                SystemUtils.reportException(new IllegalStateException("outbound msg / msg thread change may have been inserted outside of EvernoteProvider"));
                            }

                            // The transaction is marked successful whatever the retry's outcome,
                            // so a failed retry leaves nothing to roll back and a successful one
                            // commits.
                            db.setTransactionSuccessful();

                        } finally {
                            db.endTransaction();
                        }
                    }

                    break;

                default:
                    // Every other URI is written once with no id generation or retry; a failure
                    // comes back as -1.
                    result = insertAllowingEmptyContentValues(db, values, insertTable, useReplace);
            }

            return result;
        }

        /**
         * Inserts or replaces the values through {@link android.database.DatabaseUtils.InsertHelper},
         * which also accepts empty {@link ContentValues}.
         *
         * @return the ID of the inserted row, or -1 on error
         */
        public final long insertAllowingEmptyContentValues(SQLiteDatabase db, final ContentValues values, String table, boolean useReplace) {
            DatabaseUtils.InsertHelper helper = null;
            long result;
            try {
                // A new InsertHelper is built on each call. The finally block closes it even when
                // replace or insert throws, and stays safe when the constructor itself fails and
                // helper is still null.
                helper = new DatabaseUtils.InsertHelper(db, table);
                result = useReplace ? helper.replace(values) : helper.insert(values);
            } finally {
                if (helper != null) {
                    helper.close();
                }
            }
            return result;
        }

        @Override
        public void insertOrUpdateExisting(@NonNull ContentValues values, @NonNull Uri uri, String where, String[] whereArgs) throws Exception {
            // The caller-supplied where and whereArgs are used unchanged for the update step; the
            // table comes from the insert mapping, so update-only URIs are rejected here.
            updateExistingOrInsert(values, uri, where, whereArgs, getInsertTableName(uri, values));
        }

        @Override
        public void insertOrUpdateExisting(@NonNull ContentValues values, @NonNull Uri uri, String... keyCols) throws Exception {
            String insertTable = getInsertTableName(uri, values);
            String where = null;
            String[] whereArgs = null;
            StringBuilder sb = new StringBuilder();
            // With null or no key columns, where stays null. The update step then touches every
            // row of the table, and the insert happens only when the table has no rows.
            if (keyCols != null && keyCols.length > 0) {
                whereArgs = new String[keyCols.length];
                String key = keyCols[0];
                whereArgs[0] = values.getAsString(key);
                // Builds one "col=?" term per key column joined by AND, with each argument read
                // from values. Example: keyCols {"guid", "notebook_guid"} gives "guid=? AND
                // notebook_guid=?" with the two matching values as arguments.
                sb.append(key).append("=?");
                for (int i = 1; i < keyCols.length; i++) {
                    key = keyCols[i];
                    sb.append(" AND ").append(key).append("=?");
                    whereArgs[i] = values.getAsString(key);
                }
                where = sb.toString();
            }

            updateExistingOrInsert(values, uri, where, whereArgs, insertTable);
        }

        @Override
        public void replace(@NonNull ContentValues values, @NonNull Uri uri) throws Exception {
            String insertTable = getInsertTableName(uri, values);
            // Unlike insert and update, a failure to get the database helper is not caught here
            // and propagates to the caller.
            SQLiteOpenHelper databaseHelper = mAccount.getDatabaseHelper();

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            // SQLiteDatabase.replace deletes any row that clashes on a unique key and inserts the
            // new values.
            db.replace(insertTable, null /*nullColumnHack*/, values);
            // only changes of the default account are announced to observers
            if (mAccount.equals(Global.accountManager().getDefaultAccount())) {
                Evernote.getEvernoteApplicationContext().getContentResolver().notifyChange(uri, null);
            }
        }

        public final void updateExistingOrInsert(@NonNull ContentValues values, @NonNull Uri uri,
                                    String where, String[] whereArgs, String insertTable) throws IOException {

            // The helper lookup is not caught, so its failure reaches the caller as the declared
            // IOException.
            SQLiteOpenHelper dbHelper = mAccount.getDatabaseHelper();
            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // Both steps share one transaction, so no other writer on this connection can add the
            // matching row between the failed update and the insert.
            db.beginTransaction();
            try {
                // CONFLICT_ABORT makes a constraint clash throw an SQLException, which skips
                // setTransactionSuccessful, rolls back the transaction and skips the notification
                // below.
                int updateCount = db.updateWithOnConflict(insertTable, values, where, whereArgs, SQLiteDatabase.CONFLICT_ABORT);
                // The insert runs only when no row matched. When rows did match, the update is all
                // that happens, however many rows it touched.
                if (updateCount == 0) {
                    db.insertWithOnConflict(insertTable, null, values, SQLiteDatabase.CONFLICT_ABORT);
                }
                db.setTransactionSuccessful();
            } finally {
                db.endTransaction();
            }

            // Observers are notified only after the transaction has ended and only for the default
            // account, so writes to other accounts stay invisible to URI observers.
            if (mAccount.equals(Global.accountManager().getDefaultAccount())) {
                Evernote.getEvernoteApplicationContext().getContentResolver().notifyChange(uri, null);
            }
        }

        /**
         * Maps an insertable URI to its table. Single-row and derived URIs, such as the *_ID ones,
         * are not listed and fall to the IllegalArgumentException at the end.
         */
        public final String getInsertTableName(Uri uri, ContentValues values) {
            String table = null;
            final int match = Uris.URI_MATCHER.match(uri);
            switch (match) {
                case Uris.NOTES:
                case Uris.ALL_NOTES:
                case Uris.PERSONAL_NOTES:
                    table = "notes";
                    break;
                case Uris.NOTES_ATTRIBUTES_KEYS:
                    table = "note_attribs_map_data";
                    break;
                case Uris.NOTEBOOKS:
                    table = "notebooks";
                    break;
                case Uris.TAGS:
                    table = "tags_table";
                    break;
                case Uris.SMART_TAGS:
                    table = "smart_tags_table";
                    break;
                case Uris.SAVED_SEARCHES:
                    table = "saved_searches";
                    break;
                case Uris.RESOURCES:
                    table = "resources";
                    break;
                case Uris.RESOURCES_APP_DATA:
                    table = "resource_app_data";
                    break;
                case Uris.ERROR_LOGS:
                    table = "error_log_table";
                    break;
                case Uris.SNIPPETS:
                    table = "snippets_table";
                    break;
                case Uris.NOTE_TAGS:
                    table = "note_tag";
                    break;
                case Uris.SEARCH_HISTORY:
                    table = "search_history";
                    break;
                case Uris.SEARCH_DEFINITION:
                    table = "search_definitions";
                    break;
                case Uris.SEARCH_RESULT:
                    table = "search_results";
                    break;
                case Uris.GUID_UPDATES:
                    table = "guid_updates";
                    break;
                case Uris.LINKED_NOTEBOOKS:
                case Uris.LINKED_NOTEBOOKS_BUSINESS:
                    table = "remote_notebooks";
                    break;
                case Uris.LINKED_NOTES:
                    table = "linked_notes";
                    break;
                case Uris.LINKED_TAGS:
                    table = "linked_tags_table";
                    break;
                case Uris.LINKED_NOTES_ATTRIBUTES_KEYS:
                    table = "linked_note_attribs_map_data";
                    break;
                case Uris.LINKED_RESOURCES:
                    table = "linked_resources";
                    break;
                case Uris.LINKED_RESOURCES_APP_DATA_KEYS:
                    table = "linked_resource_app_data";
                    break;
                case Uris.LINKED_NOTE_TAGS:
                    table = "linked_note_tag";
                    break;
                case Uris.LINKED_SEARCH_HISTORY:
                    table = "linked_search_history";
                    break;
                case Uris.SYNC_STATE:
                    table = "usn_state";
                    break;
                case Uris.SYNC_ERRORS:
                    table = "sync_errors";
                    break;
                case Uris.SEARCH_INDEX:
                    table = "search_index";
                    break;
                case Uris.SHORTCUTS:
                    table = "shortcuts";
                    break;
                case Uris.SHORTCUTS_LOG:
                    table = "shortcuts_log";
                    break;
                case Uris.MESSAGE_THREADS:
                    table = "message_threads";
                    break;
                case Uris.MESSAGES:
                    table = "messages";
                    break;
                case Uris.MESSAGE_ATTACHMENTS:
                    table = "message_attachments";
                    break;
                case Uris.MESSAGE_THREAD_PARTICIPANTS:
                    table = "message_thread_participants";
                    break;
                case Uris.IDENTITIES:
                    table = "identities";
                    break;
                case Uris.OUTBOUND_MESSAGES:
                    table = "outbound_messages";
                    break;
                case Uris.OUTBOUND_MESSAGE_ATTACHMENTS:
                    // The parent message id comes from the second path segment and is written into
                    // values, so values must not be null here. Example: segments [x, "17", ...]
                    // set outbound_message_id to 17. A non-numeric segment throws
                    // NumberFormatException.
                    values.put("outbound_message_id", Long.parseLong(uri.getPathSegments().get(1)));
                    table = "outbound_message_attachments";
                    break;
                case Uris.OUTBOUND_THREAD_CONTACTS:
                    // Same pattern as the attachment case, storing the parent thread id from the
                    // second path segment as outbound_thread_id.
                    values.put("outbound_thread_id", Long.parseLong(uri.getPathSegments().get(1)));
                    table = "outbound_thread_contacts";
                    break;
                case Uris.OUTBOUND_THREADS:
                    table = "outbound_message_threads";
                    break;
                case Uris.USER_PROFILES:
                    table = "user_profile";
                    break;
                case Uris.SHARED_NOTES:
                    table = "shared_notes";
                    break;
                case Uris.MESSAGE_THREAD_CHANGES:
                    table = "message_thread_changes";
                    break;
                case Uris.OUTBOUND_MESSAGE_THREAD_CHANGES:
                    table = "outbound_message_thread_changes";
                    break;
                case Uris.WEB_SOCKET:
                    table = "websocket";
                    break;
                case Uris.CO_SPACE:
                    table = "co_space";
                    break;
                case Uris.CO_SPACE_NOTEBOOK:
                    table = "co_space_notebook";
                    break;
                case Uris.CO_SPACE_NOTE:
                    table = "co_space_note";
                    break;
                case Uris.CO_SPACE_MEMBER:
                    table = "co_space_member";
                    break;
                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }
            return table;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) throws SQLException {
            String localTable = null;
            String localWhere = null;
            String sync_id = null;
            SQLiteOpenHelper databaseHelper;
            try {
                // As in the insert methods, a failure to get the helper is logged and reported as
                // zero rows updated.
                databaseHelper = mAccount.getDatabaseHelper();
            } catch (Exception e) {
                LOGGER.error("update couldn't get DB helper", e);
                return 0;
            }

            SQLiteDatabase db = databaseHelper.getWritableDatabase();

            switch (Uris.URI_MATCHER.match(uri)) {
                case Uris.NOTES:
                case Uris.NOTES_INACTIVE:
                    localTable = "notes";
                    break;
                case Uris.NOTES_ID:
                case Uris.NOTES_ID_INACTIVE:
                    // The second path segment is the note guid and is bound to the single
                    // placeholder in localWhere. The other *_ID cases follow the same pattern with
                    // their own column.
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "notes";
                    break;
                case Uris.NOTES_ID_TAGS:
                    // The where clause comes fully formed from QueryHelper for the note in the
                    // path, so sync_id stays null and no extra argument is added.
                    localWhere = QueryHelper.getNoteTagsQuery(uri.getPathSegments().get(1));
                    localTable = "tags_table";
                    break;
                case Uris.NOTES_ID_RESOURCES:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "note_guid=?";
                    localTable = "resources";
                    break;
                case Uris.ALL_NOTES:
                    localTable = "notes";
                    break;
                case Uris.ALL_NOTES_ID:
                    sync_id = uri.getPathSegments().get(1);
                    // The column is qualified with the table name, unlike the plain "guid=?" of
                    // the NOTES_ID case.
                    localWhere = "notes.guid=?";
                    localTable = "notes";
                    break;
                case Uris.NOTES_ATTRIBUTES_KEYS:
                    localTable = "note_attribs_map_data";
                    break;
                case Uris.NOTE_LOCATIONS:
                    // The same selection and arguments are applied to both the personal and the
                    // linked notes tables, and the two counts are summed. Example: 2 matching
                    // notes plus 1 linked note returns 3.
                    return db.update("notes", values, selection, selectionArgs) +
                            db.update("linked_notes", values, selection, selectionArgs);
                case Uris.NOTEBOOKS:
                    localTable = "notebooks";
                    break;
                case Uris.NOTEBOOKS_ID:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "notebooks";
                    break;
                case Uris.NOTEBOOKS_ID_NOTES:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "notebook_guid=?";
                    localTable = "notes";
                    break;
                case Uris.TAGS:
                    localTable = "tags_table";
                    break;
                case Uris.TAGS_ID:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "tags_table";
                    break;
                case Uris.TAGS_ID_NOTES:
                    localWhere = QueryHelper.getTagNotesQuery(uri.getPathSegments().get(1));
                    localTable = "notes";
                    break;
                case Uris.SMART_TAGS:
                    localTable = "smart_tags_table";
                    break;
                case Uris.SAVED_SEARCHES:
                    localTable = "saved_searches";
                    break;
                case Uris.SAVED_SEARCHES_ID:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "saved_searches";
                    break;
                case Uris.RESOURCES:
                    localTable = "resources";
                    break;
                case Uris.RESOURCES_ID:
                    // The path id goes through getUpdatedGuid before being bound, unlike the other
                    // *_ID cases, which bind the path segment as is.
                    sync_id = EvernoteService.getUpdatedGuid(mAccount, uri.getPathSegments().get(1), 0);
                    localWhere = "guid=?";
                    localTable = "resources";
                    break;
                case Uris.RESOURCES_APP_DATA:
                    localTable = "resource_app_data";
                    break;
                case Uris.ERROR_LOGS:
                    localTable = "error_log_table";
                    break;
                case Uris.SNIPPETS:
                    localTable = "snippets_table";
                    break;
                case Uris.NOTE_TAGS:
                    localTable = "note_tag";
                    break;
                case Uris.SEARCH_HISTORY:
                    localTable = "search_history";
                    break;
                case Uris.SEARCH_DEFINITION:
                    localTable = "search_definitions";
                    break;
                case Uris.SEARCH_RESULT:
                    localTable = "search_results";
                    break;
                case Uris.GUID_UPDATES:
                    localTable = "guid_updates";
                    break;
                case Uris.LINKED_NOTEBOOKS:
                    localTable = "remote_notebooks";
                    break;
                case Uris.LINKED_NOTEBOOKS_ID:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "remote_notebooks";
                    break;
                case Uris.LINKED_NOTES:
                case Uris.LINKED_NOTES_INACTIVE:
                    localTable = "linked_notes";
                    break;
                case Uris.LINKED_NOTES_ID:
                case Uris.LINKED_NOTES_ID_INACTIVE:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "linked_notes";
                    break;
                case Uris.ALL_LINKED_NOTES:
                    localTable = "linked_notes";
                    break;
                case Uris.ALL_LINKED_NOTES_ID:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "linked_notes.guid=?";
                    localTable = "linked_notes";
                    break;
                case Uris.LINKED_NOTES_ID_RESOURCES:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "note_guid=?";
                    localTable = "linked_resources";
                    break;
                case Uris.LINKED_TAGS:
                    localTable = "linked_tags_table";
                    break;
                case Uris.LINKED_TAGS_ID:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "guid=?";
                    localTable = "linked_tags_table";
                    break;
                case Uris.LINKED_NOTES_ATTRIBUTES_KEYS:
                    localTable = "linked_note_attribs_map_data";
                    break;
                case Uris.LINKED_NOTEBOOKS_BUSINESS: {
                    // Boolean.valueOf yields true only for the text "true" in any letter case; any
                    // other last segment, including a missing one, means false.
                    boolean includeBusinessNotebooks = Boolean.valueOf(uri.getLastPathSegment());
                    // The business clause is wrapped on its own first and is then combined again
                    // with the caller's selection further down; sync_id stays null because the
                    // clause carries no placeholder.
                    localWhere = mDbUtils.concatWhere(mDbUtils.getBusinessWhereClause(mAccount.info(), includeBusinessNotebooks), null);
                    localTable = "remote_notebooks";
                    break;
                }
                case Uris.LINKED_RESOURCES:
                    localTable = "linked_resources";
                    break;
                case Uris.LINKED_RESOURCES_ID:
                    sync_id = EvernoteService.getUpdatedGuid(mAccount, uri.getPathSegments().get(1), 0);
                    localWhere = "guid=?";
                    localTable = "linked_resources";
                    break;
                case Uris.LINKED_RESOURCES_APP_DATA_KEYS:
                    localTable = "linked_resource_app_data";
                    break;
                case Uris.LINKED_NOTE_TAGS:
                    localTable = "linked_note_tag";
                    break;
                case Uris.LINKED_NOTES_ID_TAGS:
                    // Like the personal note-tags case, QueryHelper supplies the whole clause for
                    // the linked note in the path, with no bound id.
                    localWhere = QueryHelper.getLinkedNoteTagsQuery(uri.getPathSegments().get(1));
                    localTable = "linked_tags_table";
                    break;
                case Uris.SYNC_STATE:
                    localTable = "usn_state";
                    break;
                case Uris.SYNC_ERRORS:
                    localTable = "sync_errors";
                    break;
                case Uris.SEARCH_INDEX:
                    localTable = "search_index";
                    break;
                case Uris.SHORTCUTS:
                    localTable = "shortcuts";
                    break;
                case Uris.SHORTCUTS_LOG:
                    localTable = "shortcuts_log";
                    break;
                case Uris.SHORTCUTS_INCREMENT:
                case Uris.SHORTCUTS_DECREMENT:
                    // SHORTCUTS_DECREMENT moves shortcuts down by one, SHORTCUTS_INCREMENT moves them up by one
                    int oddsAndEvens = 0;
                    // Example: SHORTCUTS_DECREMENT sets -1, giving
                    // "shortcut_order=shortcut_order+-1", which SQLite reads as subtracting one;
                    // SHORTCUTS_INCREMENT leaves 0, so the literal 1 is used, giving "+1".
                    oddsAndEvens = (Uris.URI_MATCHER.match(uri) == Uris.SHORTCUTS_DECREMENT) ? -1 : 0;
                    String sql = "UPDATE shortcuts SET shortcut_order=shortcut_order+" + (oddsAndEvens != 0 ? oddsAndEvens : 1);

                    // The caller's selection is appended to the SQL text verbatim. With a null or
                    // empty selection, every shortcut row is shifted.
                    if (!TextUtils.isEmpty(selection)) {
                        sql = sql + " WHERE " + selection;
                    }

                    int updateCount = 0;
                    Cursor cursor = null;
                    try {
                        // The statement runs through rawQuery, with selectionArgs bound to the
                        // placeholders of the appended selection; the cursor's row count is what
                        // this case returns.
                        cursor = db.rawQuery(sql, selectionArgs);
                        if (cursor != null) {
                            updateCount = cursor.getCount();
                        }
                    } finally {
                        if (cursor != null) {
                            try {
                                // A failure while closing the cursor is swallowed, so it cannot
                                // replace the count or an exception already thrown.
                                cursor.close();
                            } catch (Exception e) {
                                // do nothing
                            }
                        }
                    }
                    return updateCount;
                case Uris.MESSAGE_THREADS:
                    localTable = "message_threads";
                    break;
                case Uris.MESSAGES:
                    localTable = "messages";
                    break;
                case Uris.MESSAGE_THREAD_PARTICIPANTS:
                    localTable = "message_thread_participants";
                    break;
                case Uris.IDENTITIES:
                    localTable = "identities";
                    break;
                case Uris.OUTBOUND_MESSAGES:
                    localTable = "outbound_messages";
                    break;
                case Uris.OUTBOUND_MESSAGE_ATTACHMENTS:
                    // The second path segment is the parent message id; the update reaches every
                    // attachment row of that message, not a single attachment.
                    sync_id = uri.getPathSegments().get(1);
                    localTable = "outbound_message_attachments";
                    localWhere = "outbound_message_id=?";
                    break;
                case Uris.OUTBOUND_THREAD:
                    sync_id = uri.getPathSegments().get(1);
                    localTable = "outbound_message_threads";
                    localWhere = "id=?";
                    break;
                case Uris.USER_PROFILES:
                    localTable = "user_profile";
                    break;
                case Uris.SHARED_NOTES:
                    localTable = "shared_notes";
                    break;
                case Uris.MESSAGE_THREAD_CHANGES:
                    localTable = "message_thread_changes";
                    break;
                case Uris.OUTBOUND_MESSAGE_THREAD_CHANGES:
                    localTable = "outbound_message_thread_changes";
                    break;
                case Uris.WEB_SOCKET:
                    localTable = "websocket";
                    break;
                case Uris.CO_SPACE:
                    localTable = "co_space";
                    break;
                case Uris.CO_SPACE_NOTEBOOK:
                    localTable = "co_space_notebook";
                    break;
                case Uris.CO_SPACE_NOTE:
                    localTable = "co_space_note";
                    break;
                case Uris.CO_SPACE_MEMBER:
                    localTable = "co_space_member";
                    break;
                case Uris.OUTBOUND_MESSAGE:
                    sync_id = uri.getPathSegments().get(1);
                    localWhere = "id=?";
                    localTable = "outbound_messages";
                    break;

                default:
                    throw new IllegalArgumentException("Unknown URI: " + uri);
            }

            // The local clause and sync_id are both passed in first position to the two helpers,
            // alongside the caller's selection and arguments, so a single placeholder in
            // localWhere pairs with sync_id. Cases that set neither pass nulls.
            selection = mDbUtils.concatWhere(localWhere, selection);
            selectionArgs = DBUtils.concatArgs(sync_id, selectionArgs);

            try {
                return db.update(localTable, values, selection, selectionArgs);
            } catch (SQLException e) {
                // Non-public builds log the full values and arguments. Public builds log only
                // their sizes, using -1 for a null values or argument array, so row contents stay
                // out of the log.
                if (!Evernote.isPublicBuild()) {
                    LOGGER.error("Failed to update Table:" + localTable + " Where: " + selection + " Values:"
                            + values + " Args: " + (selectionArgs == null ? "null" : Arrays.asList(selectionArgs)), e);
                } else {
                    LOGGER.error("Failed to update Table:" + localTable + " Where: " + selection
                            + " Values len:" + (values == null ? "-1" : values.size()) + " Args len: "
                            + (selectionArgs == null ? "-1" : selectionArgs.length), e);
                }
                // The exception is rethrown after logging, so callers still see the failure.
                throw e;
            }
        }

        @Override
        public Completable updateLastViewed(final String linkedNBGuid, final String noteGuid) {
            // A null or empty note guid returns an already completed Completable and does nothing.
            if (TextUtils.isEmpty(noteGuid)) {
                return Completable.complete();
            }

            // fromAction is lazy: nothing is written, sent or logged until the returned
            // Completable is subscribed, and the work then runs on the io scheduler.
            return Completable.fromAction(new Action() {
                @Override
                public void run() throws Exception {
                    // The write must come first, because the broadcast that follows tells
                    // listeners the recent-notes data has changed.
                    updateNoteViewTime(linkedNBGuid, noteGuid, mClock.currentTimeMillis());
                    //wait for provider to write db
                    Thread.sleep(1000);

                    ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(),
                            new Intent("com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED"));

                    // The last argument tells the indexer whether the note is in a linked
                    // notebook, using the same null check as updateNoteViewTime.
                    AppIndexUtil.getAppIndexer().logEnd(mAccount, noteGuid, !(linkedNBGuid == null));
                }
            }).subscribeOn(Schedulers.io())
                    .onErrorComplete(new Predicate<Throwable>() {
                        @Override
                        public boolean test(Throwable throwable) throws Exception {
                            // Returning true turns every error into normal completion, so
                            // subscribers never see a failure; it only reaches the log.
                            LOGGER.error("updateLastViewed() error:", throwable);
                            return true;
                        }
                    });
        }

        /**
         * Only whether linkedNBGuid is null matters: a non-null value updates the linked notes
         * table, a null one the personal notes table. The guid's own value is never used, and
         * update's row count is discarded.
         */
        public final void updateNoteViewTime(String linkedNBGuid, String noteGuid, long currentTime) {
            ContentValues values = new ContentValues();
            if (linkedNBGuid != null) {
                values.put("last_viewed", currentTime);
                // The note guid is bound through the selection, so update merges "guid =? " with
                // whatever clause the URI itself contributes.
                update(EvernoteContract.LinkedNotes.CONTENT_URI, values, "guid =? ", new String[]{noteGuid});
            } else {
                values.put("last_viewed", currentTime);
                update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values, "guid =? ", new String[]{noteGuid});
            }
        }
    }
}
