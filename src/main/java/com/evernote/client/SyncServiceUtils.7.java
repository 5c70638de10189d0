package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.util.FileUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ResourceAppDataUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

public class SyncServiceUtils {

    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    /**
     * Column order matters: updateLinkedNotes reads these by index (0 dirty, 7 usn, 9
     * task_due_date, 10 task_date, 11 task_complete_date), so reordering or inserting entries
     * shifts those reads.
     */
    public static final String[] UPDATE_LINKED_NOTES_PROJECTION = new String[] {
            "dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "linked_notebook_guid",
            "task_due_date",
            "task_date",
            "task_complete_date",
            "content_class"
    };

    /**
     * Points a linked note and its attributes, tags, resources and resource app data
     * to a new linked notebook guid. Does nothing unless noteType is 1.
     */
    public static void updateLinkedNotebookGuidOnly(@NonNull AppAccount account, int noteType, String noteGuid,
            String newNotebookGuid) {
        // Only note type 1 is repointed; any other type leaves every table untouched.
        if (noteType != 1) {
            return;
        }
        LOGGER.debug("updateLinkedNotebookGuidOnly()::updating note::" + noteGuid
                + " to point to new linkedNotebookGuid = " + newNotebookGuid);
        ContentValues values = new ContentValues();
        values.put("linked_notebook_guid", newNotebookGuid);
        Uri linkedNoteUri = EvernoteContract.LinkedNotes.getContentUri(noteGuid);
        account.getWriteHelper().update(linkedNoteUri, values, null, null);
        values.clear();
        values.put("linked_notebook_guid", newNotebookGuid);
        account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values,
                "guid=?", new String[]{noteGuid});
        values.clear();
        values.put("linked_notebook_guid", newNotebookGuid);
        account.getWriteHelper().update(EvernoteContract.LinkedNoteTags.CONTENT_URI, values,
                "note_guid=?", new String[]{noteGuid});
        values.clear();
        values.put("linked_notebook_guid", newNotebookGuid);
        account.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, values,
                "note_guid=?", new String[]{noteGuid});
        values.clear();
        values.put("linked_notebook_guid", newNotebookGuid);
        // The subquery finds resources by note_guid, which the previous step leaves unchanged, so
        // it matches the same rows whichever of the two updates runs first.
        account.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values,
                "guid IN (SELECT guid FROM linked_resources WHERE note_guid=?)", new String[]{noteGuid});
    }

    /**
     * Updates an existing linked resource with the given data from the service.
     * Prereq: the resource already exists in the database with the old guid.
     */
    public static void updateLinkedResource(@NonNull AppAccount account,
            BaseSession session, String oldGuid, String linkedNotebookGuid, Resource resource)
                throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        Cursor cursor = null;
        try {
            Uri fetchUri = Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, oldGuid);
            cursor = account.getQueryHelper().query(fetchUri, new String[] { "usn", "dirty" }, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    if (resource.getUpdateSequenceNum() == cursor.getInt(0) && cursor.getInt(0) == 0) {
                        LOGGER.debug("updateLinkedResource()::we already have the latest usn & non dirty for this res");
                        return;
                    }
                }
            }
        } catch (Exception e) {
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The rest runs only when the lookup above found no reason to return early and did not
        // throw.
        ContentValues resValues = buildLinkedResourceValues(resource);
        // updating the resource always marks it clean
        resValues.put("dirty", Boolean.FALSE);

        try {
            // The row is matched by the old guid and only within the given linked notebook; a row
            // stored under another notebook is not touched.
            account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, oldGuid), resValues, "linked_notebook_guid =?", new String[] { linkedNotebookGuid });

            // App data is synced only after the resource row update succeeds.
            updateLinkedResourceAppDataValues(account, oldGuid, resource, linkedNotebookGuid, session);
        } catch (SQLException e) {
            String newGuid = resource.getGuid();

            LOGGER.error("Unable to update linked resource (" + oldGuid + ") with new guid (" + newGuid + ")", e);

            // On failure the resource may already be stored under the incoming guid; if so, the
            // same values are written to that row instead.
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[] { "guid" }, "guid=?", new String[] { newGuid }, null);

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    LOGGER.error("Linked resource with guid (" + newGuid + ") already exists, update it instead");

                    account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, newGuid), resValues, null, null);
                } else {
                    // With no row under the new guid, the original SQL error is rethrown to the
                    // caller.
                    throw e;
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }

    /**
     * Updates the app data entries of a linked resource.
     */
    public static void updateLinkedResourceAppDataValues(@NonNull AppAccount account,
                                                            String oldGuid, Resource resource,
                                                            String linkedNotebookGuid, BaseSession session) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        String newGuid = resource.getGuid();
        Set<String> appDataKeys = null;
        ContentValues values = new ContentValues();
        boolean guidChanged;
        List<String> existingKeys;
        try {
            LazyMap map = resource.getAttributes().getApplicationData();
            if (map != null) {
                appDataKeys = map.getKeysOnly();
            }
        } catch (Exception e) {
            //consume the exception
            LOGGER.error("updateNoteAppDataValues()::error" + e.getMessage(), e);
        }

        // Guids are compared case-insensitively, so a change in letter case alone does not count
        // as a rename.
        guidChanged = !newGuid.equalsIgnoreCase(oldGuid);
        existingKeys = getResourceAppDataKeys(account, oldGuid, false);
        Set<String> requestedKeys = appDataKeys;
        if (requestedKeys == null) {
            requestedKeys = Collections.emptySet();
        }
        // Without a list of stored keys there is nothing to rename or remove, so the rename step
        // is skipped.
        if (existingKeys == null) {
            existingKeys = Collections.emptyList();
            guidChanged = false;
        }

        // If any stored or incoming key supports values, every inserted or kept key gets its value
        // fetched from the service, not just the supporting ones.
        boolean hasResAppDataValueSupport = false;
        for (String key : existingKeys) {
            hasResAppDataValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }
        for (String key : requestedKeys) {
            hasResAppDataValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }

        try {
            // Renaming rows to the new guid first is required: the delete and update below match
            // on newGuid and would find nothing under the old one.
            if (guidChanged) {
                values.clear();
                values.put("guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values,
                        "guid=?",
                        new String[]{oldGuid});
            }

            for (String newKey : requestedKeys) {
                if (!existingKeys.contains(newKey)) {
                    values.clear();
                    values.put("guid", newGuid);
                    values.put("linked_notebook_guid", linkedNotebookGuid);
                    values.put("key", newKey);
                    // Without value support the row is inserted with key only and no value.
                    if (hasResAppDataValueSupport) {
                        // Each fetch opens its own sync connection and closes it in finally, even
                        // when the service call throws.
                        SyncConnection connection = null;
                        try {
                            connection = session.getSyncConnection();
                            NoteStore.Client client =
                                    (NoteStore.Client) connection.getClient();
                            String resAppData = client.getResourceApplicationDataEntry(
                                    session.getAuthenticationToken(), newGuid, newKey);
                            values.put("value", resAppData);
                        } finally {
                            if (connection != null) {
                                connection.close();
                            }
                        }
                    }
                    account.getWriteHelper().insert(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values);
                }
            }

            for (String oldKey : existingKeys) {
                // keys that no longer exist are deleted, the others get their value refreshed
                if (!requestedKeys.contains(oldKey)) {
                    account.getDeleteHelper().delete(EvernoteContract.LinkedResourceAppData.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =?",
                            new String[] { oldKey, newGuid, linkedNotebookGuid });
                } else if (hasResAppDataValueSupport) {
                    values.clear();

                    SyncConnection connection = null;
                    try {
                        connection = session.getSyncConnection();
                        NoteStore.Client client = (NoteStore.Client) connection.getClient();

                        String value = client.getResourceApplicationDataEntry(session.getAuthenticationToken(), newGuid, oldKey);
                        values.put("value", value);
                    } finally {
                        if (connection != null) {
                            connection.close();
                        }
                    }

                    account.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI,
                            values, "key =? AND guid =? AND linked_notebook_guid =?",
                            new String[] { oldKey, newGuid, linkedNotebookGuid });
                }
            }
        } catch (SQLiteConstraintException ex) {
            LOGGER.warn("Failed to update res app data for:" + resource.getGuid()
                    + " old appdata keys:" + existingKeys
                    + " new appdata keys: " + requestedKeys, ex);
            // The constraint error is logged with both key sets for diagnosis, then rethrown
            // unchanged.
            throw ex;
        }
    }

    /**
     * Synchronized on the class, so only one thread at a time runs this linked-note update.
     */
    public static synchronized void updateLinkedNotes(Context mContext,
            AppAccount account, Collection<Note> notes, String linkedNotebookGuid,
            BaseSession session, NotebookRestrictions notebookRestrictions, String cookie)
            throws Exception {

        LOGGER.debug("updateLinkedNotes()::" + notes.size() + " notes");
        ArrayList<Note> addedLinkedNotes = new ArrayList<Note>();
        // The query is capped at one row; only the first match per guid and notebook is read.
        Uri localLinkedNote = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI,
                "alllinkednotes").buildUpon()
                .appendQueryParameter("limit", "1").build();
        Cursor linkedCursor = null;
        // One cursor variable is reused across iterations; the inner finally closes it at the end
        // of each note, including notes left through continue.
        for (Note note : notes) {
            // guid whose draft lock is released once this note is done
            String lockedGuid = null;
            try {
                linkedCursor = account.getQueryHelper().query(localLinkedNote, UPDATE_LINKED_NOTES_PROJECTION,
                        "guid=? AND linked_notebook_guid=?",
                        new String[] { note.getGuid(), linkedNotebookGuid }, null);
                if (linkedCursor == null || !linkedCursor.moveToFirst()) {
                    // [case 1,2] the note is not stored locally under the incoming guid;
                    // look for a matching note in the sync error table
                    String matchingGuid = getMatchingNotefromErrorTable(account, note, true, 0, false, null, true, linkedNotebookGuid);
                    // A match means the note exists locally under a different guid recorded in the
                    // sync error table; its rows are moved to the incoming guid rather than
                    // inserting a duplicate.
                    if (!TextUtils.isEmpty(matchingGuid)) {
                        final String noteGuid = note.getGuid();
                        LOGGER.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + matchingGuid + " new guid = " + noteGuid);
                        // The lock is taken on the old guid before any rows change, and the outer
                        // finally releases it.
                        DraftManager.getInstance().lockEditing(matchingGuid);
                        lockedGuid = matchingGuid;
                        LOGGER.debug("[case 1,2 linked]uploadNote::got lock");

                        updateLinkedNoteGuidsAndUsnOnly(account, matchingGuid, linkedNotebookGuid, note);
                        // When updateNote returns false, files in the old guid's note folder are
                        // copied into the incoming guid's folder, if the old folder exists.
                        if (!(DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), matchingGuid, noteGuid))) {
                            String resourceDir = account.getFileHelper().getNoteFolder(noteGuid, true, true);
                            String noteFolder = account.getFileHelper().getNoteFolder(matchingGuid, true, false);
                            if (new File(noteFolder).exists()) {
                                FileUtils.copyAllFiles(new File(noteFolder), new File(resourceDir));
                            }
                        }
                        LOGGER.debug("[case 1,2 linked]clearing the error table");
                        SyncService.clearSyncError(account, matchingGuid, null);
                        // A matched note is handled here and is not added to the batch of new
                        // notes.
                        continue;
                    }
                    LOGGER.debug("+++ adding new linked note (" + note.getGuid() + ")");
                    // New notes are collected and inserted together after the loop, not one by
                    // one.
                    addedLinkedNotes.add(note);
                    continue;
                }

                // [case 3,4] the note is stored locally; check whether it failed to upload
                String noteGuid = note.getGuid();
                // Checks whether this locally stored note is recorded in the sync error table
                // under its own guid.
                boolean guidInErrorTable = !TextUtils.isEmpty(getMatchingNotefromErrorTable(account, note, false, 0, true, noteGuid, true, linkedNotebookGuid));
                if (guidInErrorTable) {
                    LOGGER.debug("[case 3,4 linked]matching note found in sync error table guid = " + noteGuid);
                    DraftManager.getInstance().lockEditing(noteGuid);
                    lockedGuid = noteGuid;
                    LOGGER.debug("case 3,4 linked]uploadNote::got lock");
                    // The guid has not changed, so no old guid is passed; only guids and usn are
                    // refreshed.
                    updateLinkedNoteGuidsAndUsnOnly(account, null, linkedNotebookGuid, note);
                    DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), noteGuid, noteGuid);
                    LOGGER.debug("case 3,4 linked]clearing the error table");
                    // Unlike the case above, the error entry is cleared scoped to this linked
                    // notebook.
                    SyncService.clearSyncError(account, noteGuid, linkedNotebookGuid);
                    continue;
                }

                int localUsn = linkedCursor.getInt(7);
                int dirtyFlag = linkedCursor.getInt(0);
                // Equal usn means the service copy is unchanged; only resource recognition data is
                // refreshed, and no merge or reminder work runs.
                if (localUsn == note.getUpdateSequenceNum()) {
                    LOGGER.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                    updateLinkedNoteResourceRecoData(account, session, note.getGuid(), note, linkedNotebookGuid);
                    continue;
                }

                // the usn has changed, merge the incoming note with the local one
                long dueDateInDB = linkedCursor.getLong(9);
                long completionDateInDB = linkedCursor.getLong(11);
                long dateDelInDB = linkedCursor.getLong(10);
                Reminder reminderFetched = new Reminder(dateDelInDB, dueDateInDB, completionDateInDB);
                Reminder newIncomingReminder = new Reminder(note.getAttributes());
                boolean dateChangedAtServer = reminderFetched.hasSameDates(newIncomingReminder) == false ? true : false;
                boolean pinChangedAtServer = reminderFetched.hasSamePin(newIncomingReminder) == false ? true : false;
                // A date change takes precedence; the pin flag is set only when the dates are
                // equal.
                if (dateChangedAtServer) {
                    SyncService.setsReminderWithDateChangedAtServer(true);
                } else if (pinChangedAtServer) {
                    SyncService.setsReminderChangedAtserver(true);
                }
                noteGuid = note.getGuid();
                LOGGER.debug("... updating linked note (" + noteGuid + ")");
                try {
                    LOGGER.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + noteGuid);
                    DraftManager.getInstance().lockEditing(noteGuid);
                    LOGGER.debug("uploadNote::got lock");
                    lockedGuid = noteGuid;
                    LOGGER.debug("uploadNote::got lock");
                    NoteMergeManager.performMerge(account, noteGuid, true, note, null, null, session, notebookRestrictions, linkedNotebookGuid, cookie);
                } finally {
                    LOGGER.debug("SyncService::released lock");
                }
                //set the reminder notification if one exists
                if (reminderFetched.isSetWithDate()) {
                    // The notification is cancelled when the server changed the date and the
                    // incoming reminder is completed or has no due date.
                    if (dateChangedAtServer && (newIncomingReminder.completionDate != null ||
                            newIncomingReminder.dueDate == null)) {
                        NotificationUtil.cancelReminderNotification(account,
                                note.getGuid(), note.getNotebookGuid(), null);
                    } else {
                        NotificationUtil.updateReminderNotification(account,
                                note.getGuid(), note.getNotebookGuid(), reminderFetched.dueDate);
                    }
                }
            } finally {
                // An unlock failure is logged and not rethrown, so the cursor is still closed and
                // the loop continues with the next note.
                if (lockedGuid != null) {
                    try {
                        DraftManager.getInstance().unlockEditing(lockedGuid);
                    } catch (Exception e) {
                        LOGGER.error("Couldn't release draft lock", e);
                    }
                }
                if (linkedCursor != null) {
                    linkedCursor.close();
                }
            }
        }

        // The batch call is made only when at least one new note was collected.
        if (addedLinkedNotes.size() > 0) {
            addLinkedNotes(account, addedLinkedNotes, linkedNotebookGuid, session, notebookRestrictions, true);
        }
    }
}
