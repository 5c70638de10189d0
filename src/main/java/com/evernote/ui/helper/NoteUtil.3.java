package com.evernote.ui.helper;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.database.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.FileUtils;
import com.evernote.util.MemoryStatus;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.data.SQLUtil;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import io.reactivex.Single;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public interface NoteUtil {

    final class NoteUtilImpl implements NoteUtil {
        public static final Logger LOGGER = Logger.getLogger(NoteUtil.class);
        public final AppAccount mAccount;
        public final AppAccountInfo mAccountInfo;

        @Override
        public boolean canModifySingleNoteSharePermissions(String noteGuid) throws Exception {
            Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
            // Modifying sharing also needs at least one recipient. An empty recipient list gives
            // false even when sharing is allowed.
            return !permissions.mNoShare && !getListOfRecipientsOfNote(noteGuid).isEmpty();
        }

        @Override
        public boolean canStopSharingNoteWithRecipients(String noteGuid) throws Exception {
            Permissions permissions = PermissionsHelper.getPermissions(mAccount, noteGuid);
            // Only share sessions 0 and 1 go on to the recipient query. Any other value, or a
            // no-share note, returns false without touching the server data.
            if (!permissions.mNoShare && (permissions.mShareSession == 0 || permissions.mShareSession == 1)) {
                GetRecipientsOfNoteResult recipientsOfNoteResult = mAccount.notes().getRecipientsOfNote(noteGuid);
                // The resolved recipients are copied so that removing the current user changes
                // only this map.
                Map<Integer, ?> recipientsData = new HashMap<>(recipientsOfNoteResult.getRecipientsResolvedByUserId());
                recipientsData.remove(mAccount.getUserId());
                // The current user doesn't count as a recipient. For example, resolved {me, 42}
                // plus 0 unresolved gives 1, so true; resolved {me} alone gives 0, so false.
                return (recipientsData.size() + recipientsOfNoteResult.getUnresolvedRecipients().size()) > 0;
            }
            return false;
        }

        @Override
        public long computeNoteSizeFromDb(
                String noteGuid, long defaultContentLength, SQLiteDatabase db) {
            // The join yields one row per resource of the note. A note without resources gives an
            // empty list, so the size equals defaultContentLength.
            List<Resource> resources = QueryBuilder.db(
                    "notes n JOIN resources r ON n.guid=r.note_guid")
                    .select("n.guid", noteGuid)
                    .fetch(db)
                    .toList(Resource.CONVERTER);
            return computeNoteSize(defaultContentLength, resources);

        }

        @Override
        public <T extends Resource> long computeNoteSize(
                final long contentLength, final List<T> resources) {
            // Non-positive lengths are skipped. For example, content 1000 with resources 500, 0
            // and 250 gives 1750. Null resources give contentLength unchanged.
            long noteSize = contentLength;
            if (resources != null) {
                for (final Resource r : resources) {
                    if (r.mLength > 0) {
                        noteSize += r.mLength;
                    }
                }
            }
            return noteSize;
        }

        @Override
        public Single<AppAccount> emitAccountWithBestPermissions(@NonNull String noteGuid, @NonNull AppAccount account) {
            return PermissionsHelper.emitAccountWithBestPermissions(noteGuid, account);
        }

        @Override
        public List<String> filterSharedNotes(List<String> noteGuids) {
            String query = null;
            // This mutates the caller's list, which must be modifiable. Each stage removes the
            // guids it found, so later stages only test what is left, and afterwards the list
            // holds only the guids no stage matched. Null or empty input returns null rather than
            // an empty list.
            if (noteGuids != null && !noteGuids.isEmpty()) {
                List<String> sharedNotes;
                //list of guids included to avoid duplicates, return a list containing only unique elements
                Set<String> currentNoteGuids = new HashSet<>();
                try {
                    SQLiteDatabase db = getWritableDatabase();
                    query = "SELECT guid FROM linked_notes" +
                            " WHERE guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids);
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, null));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                    query = "SELECT nt.guid FROM notes nt, notebooks nbt" +
                            " WHERE nt.guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids) +
                            " AND nbt.guid = nt.notebook_guid AND nbt.shared_notebook_ids IS NOT NULL";
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, null));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                    // NULL note_restrictions never satisfies "<> ?", so only notes with a non-null
                    // value other than 0 count here.
                    query = "SELECT guid FROM notes" +
                            " WHERE guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids) +
                            " AND note_restrictions <> ?";
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, new String[]{String.valueOf(0)}));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                    query = "SELECT note_guid FROM shared_notes" +
                            " WHERE note_guid IN " + SQLUtil.convertListToSQLReadableString(noteGuids);
                    sharedNotes = SQLUtil.convertCursorToList(db.rawQuery(query, null));
                    noteGuids.removeAll(sharedNotes);
                    currentNoteGuids.addAll(sharedNotes);
                } catch (Throwable e) {
                    LOGGER.error("filterSharedNotes(): Failed query: " + query, e);
                }
                // The result comes from a HashSet, so it has no duplicates and no guaranteed
                // order.
                final List<String> sharedGuids = new ArrayList<>();
                sharedGuids.addAll(currentNoteGuids);
                return sharedGuids;
            }
            return null;
        }

        @Override
        public void expungeNote(String guid) {
            LOGGER.debug("expungeNote()::" + guid);

            // Reminder, notebook, active state and size are read before the delete, because
            // afterwards the note row is gone.
            Reminder reminder = ReminderUtil.getReminder(mAccount, guid, false);
            String notebookGuidForNote = getNotebookGuidForNote(guid, false);
            boolean noteOfActive = isNoteActive(guid, false);
            long noteSize = getNoteSize(guid);

            int deleted = mAccount.getDeleteHelper().delete(
                    Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes"),
                    "guid=?", new String[]{guid});

            // The note count changes only when a row was really deleted and the note was active.
            // Size is subtracted for any deleted note, active or not.
            if (deleted > 0 && noteOfActive && notebookGuidForNote != null) {
                mAccount.notebooks().setNoteCount(notebookGuidForNote, false, false, 1);
            }
            if (deleted > 0) {
                mAccount.notebooks().updateSize(notebookGuidForNote, -noteSize);
            }

            mAccount.getDeleteHelper().delete(
                    EvernoteContract.NoteAttributesData.CONTENT_URI, "guid=?",
                    new String[]{guid});

            // A dated reminder both flags the sync and cancels its notification. A dateless one
            // only flags the sync.
            if (reminder != null && reminder.isSetWithDate()) {
                SyncService.setsReminderWithDateChangedAtServer(true);
                NotificationUtil.cancelReminderNotification(mAccount, guid, null, null);
            } else if (reminder != null && reminder.isSetWithoutDate()) {
                SyncService.setsReminderChangedAtserver(true);
            }

            // These guids are gathered before the Resources delete below. App data rows are
            // matched by resource guid, not by note guid.
            List<String> resGuids = getResGuids(guid, false);

            if (!resGuids.isEmpty()) {
                // This builds " IN ('a' , 'o''b' )" for guids a and o'b. An empty list skips the
                // delete, so no empty "IN ()" is ever produced.
                final StringBuilder sb = new StringBuilder(" IN (");
                boolean first = true;
                for (final String resGuid : resGuids) {
                    // remove its thumbnail
                    ProviderUtils.deleteThumbnail(resGuid, false, mAccount);
                    if (first) {
                        first = false;
                    } else {
                        sb.append(" , ");
                    }
                    // quotes are doubled so the guid stays a single SQL literal
                    sb.append("'").append(resGuid.replace("'", "''")).append("'");

                }
                sb.append(" )");
                mAccount.getDeleteHelper().delete(
                        EvernoteContract.ResourceAppData.CONTENT_URI, "guid" + sb.toString(), null);
            }
            mAccount.getDeleteHelper().delete(EvernoteContract.Resources.CONTENT_URI, "note_guid=?", new String[]{guid});
            mAccount.getDeleteHelper().delete(EvernoteContract.NoteTags.CONTENT_URI, "note_guid=?", new String[]{guid});

            // remove the note snippet
            mAccount.getDeleteHelper().delete(EvernoteContract.Snippets.CONTENT_URI,
                    "note_guid=?", new String[]{guid});

            // remove the note folder
            try {
                // The editing lock is held while the folder is removed. The finally block releases
                // it even if removal throws. Any failure is logged and never aborts the expunge.
                try {
                    DraftManager.getInstance().lockEditing(guid);
                    FileUtils.removeDir(new File(mAccount.getFileHelper().getNoteFolder(guid, false, false)));
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(guid);
                    } catch (IOException e) {
                        // ignored
                    }
                }
            } catch (Exception e) {
                LOGGER.error("deleteNote()::removing note folder", e);
            }
        }

        /**
         * Returns the number of updated rows. That is 0 when no row has the guid, or when the
         * update fails and only gets logged.
         */
        @Override
        public int convertNoteToRteByGuid(String guid, boolean isLinked) {
            SQLiteDatabase db = null;
            int updateCnt = 0;
            try {
                db = getWritableDatabase();
                ContentValues cvs = new ContentValues();
                cvs.put("source", "obnevio.peso");
                cvs.put("content_class", ContentClass.RTE_SUPER_NOTE.value());

                String table;
                if (isLinked) {
                    table = "linked_notes";
                } else {
                    table = "notes";
                }

                updateCnt = db.update(
                        table,
                        cvs,
                        "guid=?",
                        new String[]{guid});
            } catch (Exception e) {
                LOGGER.error("convertNoteToRteByGuid()", e);
            }
            return updateCnt;
        }

        @Override
        public Map<String, String> getAppData(String noteGuid, boolean isLinkedNote) {

            List<String> projection = new ArrayList<>(Arrays.asList("key", "value"));
            List<String> selectionArgs = new ArrayList<>(Arrays.asList(
                    noteGuid, NoteAttributesMapType.APP_DATA.getValue()));
            Cursor cursor = null;
            try {
                if (isLinkedNote) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                } else {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                }
                // An empty result returns null, not an empty map. With duplicate keys, the later
                // row wins. The cursor is always closed.
                if (cursor != null && cursor.moveToFirst()) {
                    Map<String, String> appData = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        appData.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                    return appData;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public Map<String, String> getClassificationData(String noteGuid, boolean isLinkedNote) {

            List<String> projection = new ArrayList<>(Arrays.asList("key", "value"));
            List<String> selectionArgs = new ArrayList<>(Arrays.asList(
                    noteGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()));
            Cursor cursor = null;
            try {
                if (isLinkedNote) {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                } else {
                    cursor = mAccount.getQueryHelper().query(EvernoteContract.NoteAttributesData.CONTENT_URI,
                            projection.toArray(new String[projection.size()]),
                            "guid =? AND map_type=?",
                            selectionArgs.toArray(new String[selectionArgs.size()]), null);
                }
                // This follows the same rules as getAppData: null when no rows, the later
                // duplicate key wins, and the cursor is closed in finally.
                if (cursor != null && cursor.moveToFirst()) {
                    Map<String, String> classificationData = new HashMap<>();
                    while (!cursor.isAfterLast()) {
                        classificationData.put(cursor.getString(0), cursor.getString(1));
                        cursor.moveToNext();
                    }
                    return classificationData;
                }
            } finally {
                if (null != cursor) {
                    cursor.close();
                }
            }
            return null;
        }

        @Override
        public void expungeLinkedNote(String guid, String linkedNotebookGuid) {
            // The dateless check runs only when no dated reminder is set, so at most one sync flag
            // is raised below.
            boolean noteOfSetReminder = ReminderUtil.isReminderSetForNote(mAccount, guid, true);
            boolean linkedNoteOfSetReminderWithoutDate = false;
            if (!noteOfSetReminder) {
                linkedNoteOfSetReminderWithoutDate = ReminderUtil.isDatelessReminderSetForNote(mAccount, guid, true);
            }

            // The original notebook guid is resolved before the delete. The count is then adjusted
            // on it, not on the linked notebook guid.
            String notebookGuid = mAccount.notebooks().getOriginalNotebookGuid(linkedNotebookGuid);
            boolean noteOfActive = isNoteActive(guid, true);

            int deleted = mAccount.getDeleteHelper().delete(
                    Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "alllinkednotes"),
                    "guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});
            if (deleted > 0 && noteOfActive) {
                mAccount.notebooks().setNoteCount(notebookGuid, true, false, 1);
            }

            // delete folder and snippets ONLY if there no note in DB
            boolean removeFolder = true;
            Cursor c = null;
            try {
                c = mAccount.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI,
                        null,
                        "guid=?",
                        new String[]{guid},
                        null);
                if (c != null && c.moveToFirst()) {
                    removeFolder = false;
                }
            } finally {
                if (c != null) {
                    c.close();
                }
            }

            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                    "guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});

            List<String> resGuids = getResGuids(guid, true);

            if (resGuids.size() > 0) {
                final StringBuilder sb = new StringBuilder(" IN (");
                boolean first = true;
                for (final String resGuid : resGuids) {
                    if (first) {
                        first = false;
                    } else {
                        sb.append(" , ");
                    }
                    // quotes are doubled so the guid stays a single SQL literal
                    sb.append("'").append(resGuid.replace("'", "''")).append("'");
                }
                sb.append(" )");
                // The only placeholder is linked_notebook_guid. The resource guids are inlined as
                // quoted literals, so the args array holds one value.
                mAccount.getDeleteHelper().delete(EvernoteContract.LinkedResourceAppData.CONTENT_URI,
                        "guid" + sb.toString()
                                + " AND " + "linked_notebook_guid" + "=?",
                        new String[]{linkedNotebookGuid});
            }

            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedResources.CONTENT_URI,
                    "note_guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});

            mAccount.getDeleteHelper().delete(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                    "note_guid=? AND linked_notebook_guid=?",
                    new String[]{guid, linkedNotebookGuid});

            if (noteOfSetReminder) {
                SyncService.setsReminderWithDateChangedAtServer(true);

                // cancel the notification
                NotificationUtil.cancelReminderNotification(mAccount, guid, linkedNotebookGuid, null);
            } else if (linkedNoteOfSetReminderWithoutDate) {
                SyncService.setsReminderChangedAtserver(true);
            }

            // remove the thumbnails
            if (removeFolder) {
                ProviderUtils.deleteThumbnail(guid, true, mAccount);
                mAccount.getDeleteHelper().delete(EvernoteContract.Snippets.CONTENT_URI,
                        "note_guid=?",
                        new String[]{guid});
                // The lock and unlock pairing matches expungeNote. Here, failures in lock or
                // removal are logged inside this block.
                try {
                    DraftManager.getInstance().lockEditing(guid);
                    String noteFolder = mAccount.getFileHelper().getNoteFolder(guid, true, false);
                    FileUtils.removeDir(new File(noteFolder));
                } catch (Exception e) {
                    LOGGER.error("deleteNote()", e);
                } finally {
                    try {
                        DraftManager.getInstance().unlockEditing(guid);
                    } catch (IOException e) {
                        // ignored
                    }
                }
            }
        }

        @Override
        public int delete(final String guid, final Uri uri) {
            return delete(guid, uri, true);
        }

        @Override
        public void deleteSingleSharedNotes(String noteGuid) throws Exception {
            getWritableDatabase().delete("shared_notes", "note_guid=?",
                    new String[]{noteGuid});
        }

        // Deletes the note permission for the single shared recipient using recipient ID
        @Override
        public void deleteSingleSharedNoteUsingRecipientId(final String noteGuid,
        final int recipientId) throws Exception {
            // recipient_identity is bound as text from the int id.
            getWritableDatabase().delete("shared_notes",
                    "note_guid=? and recipient_identity=?",
                    new String[]{noteGuid, Integer.toString(recipientId)});
        }

        // Deletes the note permission for the single shared recipient using user ID
        @Override
        public void deleteSingleSharedNoteUsingUserId(final String noteGuid, final int userId) throws Exception {
            // The subquery maps the user id to all of its identities. Every shared_notes row of
            // this note for any of them is removed.
            getWritableDatabase().execSQL("DELETE FROM shared_notes" +
                            " WHERE recipient_identity" +
                            " IN (SELECT identity_id" +
                            " FROM identities" +
                            " WHERE user_id = ?)" +
                            " AND note_guid = ?",

                    new String[]{Integer.toString(userId), noteGuid});
        }

        @Override
        public String downloadSnippet(String guid) {
            try {
                SnippetQueryResult snippetQueryResult = ENQueryBuilder
                        .db("notes")
                        .projection("cached", "content_length", "is_active")
                        .selection("guid=?")
                        .selectionArgs(guid)
                        .fetch(mAccount)
                        .toValue(SNIPPET_QUERY_RESULT_CONVERTER).orNull();

                Context context = Evernote.getEvernoteApplicationContext();
                // Plain notes are tried first. linked_notes is queried only when no notes row
                // exists. A guid found in neither returns null.
                if (snippetQueryResult != null) {
                    if (snippetQueryResult.mCached) {
                        return mAccount.getFileHelper().updateAndGetSnippet(guid, false);
                    } else if (MemoryStatus.hasLowDeviceMemory() || snippetQueryResult.mContentLength >= 4096) {
                        Map<String, String> map = mAccount.getFileHelper().downloadSnippets(Collections.singletonList(guid));
                        return map.get(guid);
                    } else {
                        try {
                            mAccount.getFileHelper().downloadNoteContent(guid, snippetQueryResult.mActive,
                                    EvernoteService.getSession(context, mAccountInfo));
                        } catch (Exception e) {
                            LOGGER.debug("Download note failed", e);
                        }
                    }
                } else {
                    snippetQueryResult = ENQueryBuilder
                            .db("linked_notes")
                            .projection("cached", "content_length", "is_active")
                            .selection("guid=?")
                            .selectionArgs(guid)
                            .fetch(mAccount)
                            .toValue(SNIPPET_QUERY_RESULT_CONVERTER_LINKED).orNull();

                    if (snippetQueryResult != null) {
                        if (snippetQueryResult.mCached) {
                            return mAccount.getFileHelper().updateAndGetSnippet(guid, true);
                        } else if (MemoryStatus.hasLowDeviceMemory() || snippetQueryResult.mContentLength >= 4096) {
                            Map<String, String> map = mAccount.getFileHelper().downloadLinkedSnippets(
                                    mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(guid),
                                    Collections.singletonList(guid));
                            return map.get(guid);
                        } else {
                            try {
                                mAccount.getFileHelper().downloadLinkedNoteContent(guid, snippetQueryResult.mActive,
                                        mAccount.getQueryHelper().loadLinkedNotebookByNoteGuid(guid));
                            } catch (Exception e) {
                                LOGGER.debug("Download note failed", e);
                            }
                        }
                    }

                }
            } catch (Exception e) {
                LOGGER.error("getSnippet()", e);
            }
            return null;
        }

        @Override
        public List<String> filterCoSpaceInTrashNotes(List<String> noteGuids) {
            // blockingSingle blocks the calling thread. If the source completes empty, the default
            // empty list means nothing is removed. The caller's list is modified and returned.
            noteGuids.removeAll(new CoSpaceNoteHelper().listInTrashSpaceNoteGuids()
                    .blockingSingle(Collections.emptyList()));
            return noteGuids;
        }

        @Override
        public String generateSnippet(String noteGuid, boolean isLinked) {
            // Non-linked notes are looked up through the active-notes URI.
            return generateSnippet(isLinked ? EvernoteContract.LinkedNotes.CONTENT_URI
                    : EvernoteContract.Notes.CONTENT_URI_ACTIVE, noteGuid, true);
        }

        @Override
        public List<String> getAllNoteGuidsExceedingQuota(boolean isLinked) {
            if (isLinked) {
                // state_mask is compared for equality with 8, not tested as a bit. A row with
                // other bits also set won't match, and inactive notes are excluded.
                return ENQueryBuilder
                        .db("linked_notes")
                        .projection("guid")
                        .selection("state_mask = ? AND is_active = 1")
                        .selectionArgs(String.valueOf(8))
                        .fetch(mAccount)
                        .toList(Converter.STRING);
            } else {
                return ENQueryBuilder
                        .db("notes")
                        .projection("guid")
                        .selection("state_mask = ? AND is_active = 1")
                        .selectionArgs(String.valueOf(8))
                        .fetch(mAccount)
                        .toList(Converter.STRING);
            }
        }

        @Override
        public int getBusinessId(String noteGuid) {
            try {
                // Only linked notes joined to a remote notebook have a business id. A missing row,
                // or any failure, returns -1.
                int businessId = ENQueryBuilder
                        .db("linked_notes join remote_notebooks on remote_notebooks.guid=linked_notes.linked_notebook_guid")
                        .projection("remote_notebooks.business_id")
                        .select("linked_notes.guid", noteGuid)
                        .fetch(mAccount)
                        .toValue(Converter.INT).orElse(-1);
                LOGGER.debug("getBusinessId for guid " + noteGuid + " = " + businessId);
                return businessId;
            } catch (Exception e) {
                LOGGER.error("Failed to fetch business id for " + noteGuid, e);
                return -1;
            }
        }

        @Override
        public String getConflictNoteGuid(String noteGuid, boolean isLinked) {
            // A null guid returns null without a query. No row, a null column or any Throwable
            // also return null.
            if (noteGuid == null) {
                return null;
            }
            try {
                ENQueryBuilder.ENDB query = ENQueryBuilder.db();
                if (!isLinked) {
                    query.source("notes").projection("conflict_guid").select("guid", noteGuid);
                } else {
                    query.source("linked_notes").projection("conflict_guid").select("guid", noteGuid);
                }
                return query.fetch(mAccount).toValue(Converter.STRING).orNull();
            } catch (Throwable e) {
                LOGGER.error("getConflictNoteGuid()", e);
                return null;
            }
        }

        /**
         * Holds the cached, content_length and is_active values read for one note, for choosing
         * how to obtain its snippet.
         */
        public static final class SnippetQueryResult {
            public final boolean mCached;
            public final long mContentLength;
            public final boolean mActive;

            public SnippetQueryResult(boolean cached, long contentLength, boolean active) {
                mCached = cached;
                mContentLength = contentLength;
                mActive = active;
            }
        }

    }
}
