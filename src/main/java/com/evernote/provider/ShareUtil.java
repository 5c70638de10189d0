/*
 * Keeps the local user_info and shared_nb tables in step with the sharing lists of notebooks for
 * one account. create returns a no-op instance for an invalid account and otherwise a
 * ShareUtilImpl, which writes through that account's writable database. Every notebook path ends
 * in updateNotebookSharingInfo: it loads the notebook's current shared_nb links, upserts one user
 * row and one link per recipient, then deletes each link that no recipient confirmed. The
 * note-based updateSharingInfo first picks a personal, business or linked-notebook session and
 * fetches the notebook, or its owner's notebook. For a linked or business notebook it records the
 * owner as a sharing user and rewrites the owner's link after reconciliation has removed it.
 */
package com.evernote.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.LinkedNotebookLinkInfo;
import com.evernote.client.NoteStoreSyncConnection;
import com.evernote.client.SyncService;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LinkedNotebook;
import com.evernote.edam.type.Notebook;
import com.evernote.edam.type.SharedNotebook;
import com.evernote.edam.userstore.PublicUserInfo;
import com.evernote.publicinterface.EvernoteContract;

import java.util.HashSet;
import java.util.List;

public abstract class ShareUtil {
    /**
     * Shared by both implementations for their warnings and errors.
     */
    public static final Logger LOGGER = Logger.getLogger("TagUtil");

    /**
     * Returned by create for an invalid account; each method only logs a warning and touches no
     * database, and getRowIdForUserId returns 0 without querying.
     */
    public static final ShareUtil NO_OP = new ShareUtil() {
        @Override
        public void updateSharingInfo(LinkedNotebookLinkInfo linkedNotebookLinkInfo, PublicUserInfo owner) throws Exception {
            LOGGER.warn("Called on no-op share util");
        }

        @Override
        public void updateSharingInfo(Notebook notebook) throws Exception {
            LOGGER.warn("Called on no-op share util");
        }

        @Override
        public long getRowIdForUserId(SQLiteDatabase db, int userId) {
            LOGGER.warn("Called on no-op share util");
            return 0;
        }

        @Override
        public void updateNotebookSharingInfo(String notebookGuid, List<SharedNotebook> sharedNotebooks) throws Exception {
            LOGGER.warn("Called on no-op share util");
        }

        @Override
        public void updateSharingInfo(String noteGuid, boolean isLinked, boolean isBusiness) {
            LOGGER.warn("Called on no-op share util");
        }
    };

    /**
     * Validity is checked only here; an instance built for a valid account keeps using it without
     * checking again.
     */
    public static ShareUtil create(@NonNull AppAccount account) {
        if (!account.isValid()) {
            return NO_OP;
        }

        return new ShareUtilImpl(account);
    }

    public abstract void updateSharingInfo(LinkedNotebookLinkInfo linkedNotebookLinkInfo, PublicUserInfo owner) throws Exception;
    public abstract void updateSharingInfo(Notebook notebook) throws Exception;
    public abstract void updateSharingInfo(String noteGuid, boolean isLinked, boolean isEvernoteBusiness);
    public abstract long getRowIdForUserId(SQLiteDatabase db, int userId);
    public abstract void updateNotebookSharingInfo(String notebookGuid, List<SharedNotebook> sharedNotebooks) throws Exception;

    public static class ShareUtilImpl extends ShareUtil {
        /**
         * Source of the writable database, the user id and email, the note lookups and the query
         * helper for every method below.
         */
        public AppAccount mAccount;
        public ShareUtilImpl(@NonNull AppAccount account) {
            mAccount = account;
        }

        /**
         * Returns the user_row_id of each shared_nb row for the notebook, that is, the users it is
         * currently shared with locally. updateNotebookSharingInfo treats this set as revocation
         * candidates and removes each user that still appears in the server list. A query failure
         * is logged and yields an empty set, so nothing gets deleted in that case.
         */
        public final HashSet<Long> getLocalShareInfo(SQLiteDatabase db, String notebookGuid) {
            HashSet<Long> notebookSharingRevokedIds = new HashSet<>();
            Cursor cursor = null;
            try {
                cursor = db.query(
                        "shared_nb",
                        new String[]{"user_row_id"}, "notebook_guid=?",
                        new String[]{notebookGuid}, null,
                        null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        notebookSharingRevokedIds.add(cursor.getLong(0));
                    } while (cursor.moveToNext());
                }

            } catch (Exception e) {
                LOGGER.error(e.toString());
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            return notebookSharingRevokedIds;
        }

        /**
         * Tries to find the row id of a user who's email matches the given email.
         *
         * @param db    database to use
         * @param email the email to match
         * @return the rowID of the user, or -1 if not found
         */
        public final long getRowIdForEmail(SQLiteDatabase db, String email) {
            Cursor cur = null;
            try {
                cur = db.query("user_info",
                        new String[]{"rowid"}, "email=?",
                        new String[]{email}, null, null, null);
                // If several users share the email, only the first matching row is returned; query
                // errors are logged and also end in -1.
                if (cur != null && cur.moveToFirst()) {
                    return cur.getLong(0);
                }
            } catch (Exception e) {
                LOGGER.error(e.toString());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return -1;
        }
        /**
         * Tries to find the row id of a user who's id matches the given user id.
         *
         * @param db     database to use
         * @param userId the id to match
         * @return the rowID of the user, or -1 if not found
         */
        @Override
        public long getRowIdForUserId(SQLiteDatabase db, int userId) {
            Cursor cur = null;
            try {
                cur = db.query("user_info",
                        new String[]{"rowid"}, "user_id=?",
                        new String[]{String.valueOf(userId)}, null, null, null);
                if (cur != null && cur.moveToFirst()) {
                    return cur.getLong(0);
                }
            } catch (Exception e) {
                // Errors are logged and also give -1, so a failed lookup looks the same as an
                // unknown user to callers.
                LOGGER.error(e.toString());
            } finally {
                if (cur != null) {
                    cur.close();
                }
            }
            return -1;
        }


        @Override
        public void updateNotebookSharingInfo(String notebookGuid, List<SharedNotebook> sharedNotebooks) throws Exception {
            // One ContentValues is reused for both tables, so it is cleared before each fill.
            final ContentValues values = new ContentValues();
            SQLiteDatabase db = mAccount.getDatabaseHelper().getWritableDatabase();
            // Starts as every locally linked user; each recipient matched below is removed, and
            // whatever is left is deleted at the end.
            HashSet<Long> notebookSharingRevokedIds = getLocalShareInfo(db, notebookGuid);
            // A null or empty list skips the loop, so every existing link for the notebook is
            // deleted.
            if (sharedNotebooks != null && sharedNotebooks.size() > 0) {
                for (SharedNotebook sharedNotebook : sharedNotebooks) {
                    // -1 and null mark recipient fields that are unset.
                    int userId = sharedNotebook.isSetRecipientUserId() ? sharedNotebook.getRecipientUserId()
                            : -1;
                    String userName = sharedNotebook.isSetRecipientUsername() ? sharedNotebook.getRecipientUsername()
                            : null;
                    String email = sharedNotebook.isSetEmail() ? sharedNotebook.getEmail() : null;
                    // Make sure we don't inadvertently place ourselves as a
                    // shared notebook user
                    //
                    long userRowId = -1;
                    // Lookup by user id comes first and is skipped when the id is unset or is the
                    // signed-in user's.
                    if ((userId != -1 && mAccount.getUserId() != userId)) {
                        userRowId = getRowIdForUserId(db, userId);
                    }
                    // Falls back to email when the id found nothing, again skipping the account's
                    // own email.
                    if (userRowId == -1
                            && (email != null && !email.equals(mAccount.info().getUserEmail()))) {
                        userRowId = getRowIdForEmail(db, email);
                    }
                    // Insert or update user record
                    values.clear();
                    values.put("user_id", userId);
                    values.put("name", userName);
                    values.put("email", email);
                    // A found row is overwritten with the recipient's id, name and email, and it
                    // is kept by taking it out of the revocation set.
                    if (userRowId >= 0) {
                        db.update("user_info",
                                values, "rowid=?", new String[]{String.valueOf(userRowId)});
                        notebookSharingRevokedIds.remove(userRowId);
                    } // Make sure that we don't add ourselves as a shared notebook user.
                    else if (userId != mAccount.getUserId() && email != null && !email.equals(mAccount.info().getUserEmail())) {
                        // Not found, add a new one
                        userRowId = db.insertWithOnConflict("user_info", null,
                                values, SQLiteDatabase.CONFLICT_REPLACE);
                    }
                    // A new user row is inserted only for a recipient whose email is set and whose
                    // id and email are not the account's own. A recipient known only by a user id
                    // that is not in user_info therefore gets no link. insertWithOnConflict
                    // returns -1 on error, which also skips the link.
                    if (userRowId >= 0) {
                        // Insert shared notebook info
                        values.clear();
                        values.put("notebook_guid", notebookGuid);
                        values.put("user_row_id", userRowId);
                        // CONFLICT_REPLACE makes a link that conflicts with an existing row
                        // replace it instead of raising.
                        db.insertWithOnConflict("shared_nb", null, values,
                                SQLiteDatabase.CONFLICT_REPLACE);
                    }
                }
            }
            // Example: local links for the notebook point to rows 3 and 5; the server lists user
            // 42, found at row 3, and a new email, inserted as row 7. Row 3 leaves the set and row
            // 7 was never in it, so only the link to row 5 is deleted.
            updateNotebookSharingRevoked(db, notebookSharingRevokedIds, notebookGuid);
        }

        /**
         * Deletes the notebook's link to each listed user row and leaves the user_info rows in
         * place; a failed delete is logged and the loop goes on with the rest.
         */
        public void updateNotebookSharingRevoked(SQLiteDatabase db, HashSet<Long> notebookSharingRevokedIds, String notebookGuid) {
            for (Long rowId : notebookSharingRevokedIds) {
                try {
                    db.delete(
                            "shared_nb",
                            "notebook_guid=? AND user_row_id=?",
                            new String[]{notebookGuid, String.valueOf(rowId)});

                } catch (Exception e) {
                    LOGGER.error("Failed to remove revoked notebook sharing: " + e.toString());
                }

            }
        }

        @Override
        public void updateSharingInfo(LinkedNotebookLinkInfo linkedNotebookLinkInfo, PublicUserInfo owner) throws Exception {
            // Does nothing when the owner's notebook is absent. The stored links are keyed by the
            // local linked notebook's guid, paired with the owner notebook's recipient list.
            if (linkedNotebookLinkInfo.ownerNotebook != null) {
                updateNotebookSharingInfo(linkedNotebookLinkInfo.linkedNotebook.getGuid(), linkedNotebookLinkInfo.ownerNotebook.getSharedNotebooks());
            }
        }

        @Override
        public void updateSharingInfo(Notebook notebook) throws Exception {
            // Uses the notebook's own guid and its shared notebook list.
            updateNotebookSharingInfo(notebook.getGuid(), notebook.getSharedNotebooks());
        }

        @Override
        public void updateSharingInfo(String noteGuid, boolean isLinked, boolean isBusiness) {
            LOGGER.debug("updateSharingInfo");
            NoteStoreSyncConnection conn = null;

            try {
                Context appContext = Evernote.getEvernoteApplicationContext();

                // The main session is needed in every case: it is the default session and later
                // resolves linked notebook info.
                EvernoteSession mainSession = EvernoteService.getSession(appContext,
                        mAccount.info());
                BaseSession session = mainSession;

                if (mainSession == null) {
                    LOGGER.error("updateSharingInfo:mainSession is null");
                    return;
                }

                // isBusiness takes precedence when both flags are set.
                if (isBusiness) {
                    session = EvernoteService.getSession(appContext, mAccount.info()).getBusinessSession(appContext);
                } else if (isLinked) {
                    // A linked note needs the session of its linked notebook, found through the
                    // note's local record.
                    String linkedNotebookGuid = mAccount.notes().getLinkedNotebookGuidForNote(noteGuid);
                    if (linkedNotebookGuid == null) {
                        LOGGER.error("updateSharingInfo:linked notebook guid is null");
                        return;
                    }

                    session = EvernoteService.getSession(appContext, mAccount.info()).getLinkedNotebookSession(linkedNotebookGuid);
                }

                if (session == null) {
                    LOGGER.error("updateSharingInfo:session is null");
                    return;
                }

                // Opened for every kind of notebook and closed in the finally block below.
                conn = session.getSyncConnection();
                NoteStore.Client noteStore = conn.getClient();

                // isLinked selects where the note's notebook guid is looked up.
                String notebookGuid = mAccount.notes().getNotebookGuidForNote(noteGuid, isLinked);

                if (notebookGuid == null) {
                    LOGGER.error("updateSharingInfo:notebook guid is null");
                    return;
                }

                Notebook notebook = null;
                long ownerRowId = -1;
                // Business and linked notebooks are obtained from the owner through link info
                // rather than by a direct getNotebook call.
                if (isBusiness || isLinked) {
                    // Look up the linked notebook to get the owner's notebook and record the owner as a sharing user.
                    SQLiteDatabase db = null;

                    LinkedNotebook linkedNotebook = null;

                    Cursor cursor = null;
                    try {
                        db = mAccount.getDatabaseHelper().getWritableDatabase();
                        // Only linked notebook rows for this notebook guid that are not in REVOKED
                        // sync mode count, and the first match is loaded.
                        cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI, SyncService.LNB_PROJECTION,
                                "sync_mode!=? AND notebook_guid =?",
                                new String[]{String.valueOf(SyncMode.REVOKED.getValue()), notebookGuid}, null);
                        if (cursor != null && cursor.moveToFirst()) {
                            linkedNotebook = SyncService.loadLinkedNotebook(cursor);
                        }
                    } finally {
                        // A failure to close is logged instead of propagating out of the finally
                        // block.
                        try {
                            if (cursor != null) {
                                cursor.close();
                            }
                        } catch (Throwable e) {
                            LOGGER.error(e);
                        }
                    }

                    if (linkedNotebook == null) {
                        LOGGER.error("updateSharingInfo:linkedNotebook is null");
                        return;
                    }

                    // Asks the service, through the main session, for the owner's user id, name
                    // and notebook.
                    LinkedNotebookLinkInfo linkedNotebookLinkInfo = mainSession.getLinkedNotebookInfo(linkedNotebook.getShardId(), linkedNotebook.getSharedNotebookGlobalId());

                    notebook = linkedNotebookLinkInfo.ownerNotebook;

                    // The owner is recorded only when both an id and a name came back; otherwise
                    // ownerRowId stays -1 and no owner link is restored later.
                    if (linkedNotebookLinkInfo.ownerUserId != 0 && linkedNotebookLinkInfo.ownerName != null) {
                        final ContentValues values = new ContentValues();
                        values.put("user_id", linkedNotebookLinkInfo.ownerUserId);
                        values.put("name", linkedNotebookLinkInfo.ownerName);

                        // The owner is matched by user id only; an existing row gets the new id
                        // and name, otherwise a row without an email is inserted.
                        long userRowId = getRowIdForUserId(db, linkedNotebookLinkInfo.ownerUserId);

                        // Insert or update user record
                        if (userRowId >= 0) {
                            db.update("user_info",
                                    values, "rowid=?", new String[]{String.valueOf(userRowId)});
                        } else {
                            // Not found, add a new one
                            userRowId = db.insertWithOnConflict("user_info", null,
                                    values, SQLiteDatabase.CONFLICT_REPLACE);
                        }

                        // Insert shared notebook info
                        values.clear();
                        values.put("notebook_guid", notebook.getGuid());
                        values.put("user_row_id", userRowId);
                        db.insertWithOnConflict("shared_nb", null, values,
                                SQLiteDatabase.CONFLICT_REPLACE);
                        // Kept so the owner link can be written again after reconciliation.
                        ownerRowId = userRowId;
                    }
                } else {
                    // Personal notebooks are fetched directly from the note store with the
                    // session's token.
                    notebook = noteStore.getNotebook(session.getAuthenticationToken(), notebookGuid);
                }

                if (notebook == null) {
                    LOGGER.error("updateSharingInfo:notebook is null");
                    return;
                }

                // Reconciles against the recipient list; for business and linked notebooks this
                // deletes the owner link inserted just above.
                updateNotebookSharingInfo(notebook.getGuid(), notebook.getSharedNotebooks());
                // The owner is not in the recipient list, so its link is written again here.
                if (ownerRowId >= 0) {
                    final ContentValues ownerValues = new ContentValues();
                    ownerValues.put("notebook_guid", notebook.getGuid());
                    ownerValues.put("user_row_id", ownerRowId);
                    mAccount.getDatabaseHelper().getWritableDatabase().insertWithOnConflict("shared_nb", null,
                            ownerValues, SQLiteDatabase.CONFLICT_REPLACE);
                }
            } catch (Throwable t) {
                // Any failure, including service calls and database writes, is logged and
                // swallowed, so this method never throws.
                LOGGER.error("updateSharingInfo", t);
            } finally {
                if (conn != null) {
                    try {
                        // Closing is guarded on its own so that a close error is only logged.
                        conn.close();
                    } catch (Throwable t) {
                        LOGGER.error(t);
                    }
                }
            }
        }

    }
}
