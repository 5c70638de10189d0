package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.database.type.RemoteNotebookFactory;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.SystemUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public class SyncServiceUtils {

    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    /**
     * Column order is load-bearing: updateBusinessNotes reads by index (0 dirty, 7 usn, 8
     * linked_notebook_guid, 9 task_due_date, 10 task_date, 11 task_complete_date), so inserting or
     * reordering entries here shifts those reads.
     */
    public static final String[] UPDATE_LINKED_NOTES_PROJECTION = {"dirty", "content_hash",
            "content_length", "latitude", "longitude", "cached", "updated", "usn",
            "linked_notebook_guid", "task_due_date", "task_date",
            "task_complete_date","content_class"};

    /**
     * Overwrites the local row stored under oldNoteGuid with the server copy, then moves
     * attributes, tags, resources, shortcuts and search data over to the server guid when it
     * differs.
     */
    public static void replaceNote(Context context, @NonNull AppAccount account, String oldNoteGuid, Note note,
                                   boolean notesOnly, boolean withLocation, BaseSession session, NoteStoreSyncConnection noteStore) throws Exception {
        LOGGER.debug("replaceNote()::updating notes::" + note.getGuid());
        ContentValues vals = buildNoteValues(account, note, notesOnly, withLocation);
        // The row now matches the server, so it is no longer pending upload.
        vals.put("dirty", false);
        // When location is requested but the server sent no city, the place fields are nulled
        // explicitly so stale names from the previous copy do not survive.
        if (withLocation && !vals.containsKey("city")) {
            vals.put("city", (String) null);
            vals.put("state", (String) null);
            vals.put("country", (String) null);
        }
        boolean reminderDateChanged = false;
        boolean reminderPinChanged = false;
        boolean reminderOther = false;
        // Reminder state has to be read before the row update, both for deleted notes and when the
        // guid changes. result holds date-changed, pin-changed and other-changed in that order.
        if (note.getDeleted() != 0) {
            boolean[] result = new boolean[3];
            ReminderUtil.getReminderStatus(account, result, oldNoteGuid, false);
            reminderDateChanged = result[0];
            reminderPinChanged = result[1];
            reminderOther = result[2];
        }
        else if (!oldNoteGuid.equals(note.getGuid())){
            // if the note guid has changed, we don't have an active reminder associated with the new
            // note guid yet, so we don't get the cancelled bit in updateNoteAppDataValues.
            // Call get reminder status before we call update.
            boolean[] result = new boolean[3];
            ReminderUtil.getReminderStatus(account, result, oldNoteGuid, false);
            reminderDateChanged = result[0];
            reminderPinChanged = result[1];
            reminderOther = result[2];
        }
        account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, oldNoteGuid), vals, null, null);

        updateNoteAttributesAppDataValues(account, oldNoteGuid, note);
        updateNoteAttributesClassificationDataValues(account, oldNoteGuid, note);
        if (!oldNoteGuid.equals(note.getGuid())) {
            addGuidUpdate(account, oldNoteGuid, note.getGuid(), note
                    .getUpdateSequenceNum());
            OfflineSearchUtil.updateNoteGuid(account, oldNoteGuid, note.getGuid());
        }
        updateNoteTagGuids(account, oldNoteGuid, note);
        updateNoteResources(account, session, noteStore, oldNoteGuid, note, true /* as dirty */);

        if (!oldNoteGuid.equals(note.getGuid())) {
            updateShortcutNoteGuid(account, oldNoteGuid, note);
        }
        // With notesOnly only metadata is reindexed, otherwise both content and metadata are.
        if (notesOnly) {
            OfflineSearchUtil.markDirty(account, oldNoteGuid, "meta", null);
        } else {
            OfflineSearchUtil.markDirty(account, oldNoteGuid, "enml", null);
            OfflineSearchUtil.markDirty(account, oldNoteGuid, "meta", null);
        }

        // A date change takes precedence: it alone cancels the pending notification, while pin or
        // other changes only raise the changed-at-server flag.
        if (reminderDateChanged) {
            SyncService.setsReminderWithDateChangedAtServer(true);
            NotificationUtil.cancelReminderNotification(account, oldNoteGuid, null, null);
        } else if (reminderPinChanged || reminderOther) {
            SyncService.setsReminderChangedAtserver(true);
        }
        updateSharedNotesAndIdentities(account, note);

        // getAttributes() is dereferenced without a check, so notes reaching here must carry
        // attributes.
        ContentClassAppHelper contentAppHelper = ContentClassAppHelper.getInstance(note.getAttributes().getContentClass());
        if (contentAppHelper != null) {
            contentAppHelper.appendNoteUpdated(oldNoteGuid, null, note, note.isActive() ? 2 : 3, true);
        }
    }

    public static void replaceNoteResources(@NonNull AppAccount account, BaseSession session, NoteStoreSyncConnection noteStore, String oldNoteGuid, Note note) throws Exception {
        LOGGER.debug("replaceNoteResources()");
        updateNoteResources(account, session, noteStore, oldNoteGuid, note, true /* as dirty */);
    }

    /**
     * Synchronized on the class so concurrent business syncs cannot interleave their lookups, guid
     * rewrites and batched inserts.
     */
    public static synchronized void updateBusinessNotes(Context context, @NonNull AppAccount account, Collection<Note> srvNotes, Map<String, RemoteNotebook> linkedNotebooksMap, LinkedNotebookSession session)
            throws Exception {
        LOGGER.debug("updateBusinessNotes()::" + srvNotes.size() + " notes");
        int count;
        boolean lookupNotebook;
        boolean noteExists;
        Cursor cursor = null;
        Cursor localNote;
        List<Note> updateNotes = new ArrayList<Note>();

        Uri uri = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "alllinkednotes");
        for (Note note : srvNotes) {
            String notebookGuid;
            NotebookRestrictions notebookRestrictions;
            RemoteNotebook linkedRemoteNotebook = linkedNotebooksMap.get(note.getNotebookGuid());
            // A notebook missing from the map gets a generated remote guid and read-only
            // restrictions rather than being skipped.
            if (linkedRemoteNotebook == null) {
                notebookGuid = RemoteNotebookFactory.INSTANCE.generateRemoteGuidForBusinessNotebook(note.getNotebookGuid());
                notebookRestrictions = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
            } else {
                notebookGuid = linkedRemoteNotebook.getGuid();
                notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(linkedRemoteNotebook.getPermissions());
            }


            try {
                localNote = account.getQueryHelper().query(uri, UPDATE_LINKED_NOTES_PROJECTION, "guid=?",
                        new String[]{
                                note.getGuid()
                        }, null);
                cursor = localNote;

                count = 0;
                lookupNotebook = false;
                noteExists = false;
                if (localNote != null && localNote.moveToFirst()) {
                    noteExists = true;
                    count = localNote.getCount();
                    // Several rows can share this guid, one per linked notebook. The loop stops on
                    // the row whose linked_notebook_guid matches; otherwise it ends on the last
                    // row. Later reads of usn, dirty and reminder dates use whichever row the
                    // cursor is left on.
                    for (int i = 0; i < count; ++i) {
                        localNote.moveToPosition(i);
                        if (notebookGuid.equals(localNote.getString(8))) {
                            noteExists = true;
                            lookupNotebook = false;
                            break;
                        } else {
                            noteExists = true;
                            lookupNotebook = true;
                        }
                    }
                }
                if (lookupNotebook) {
                    // update for linked notebook is needed
                    if (count == 1) {
                        // update linked_notebook_guid OK since no more than one linked notebook points to the same shard
                        updateLinkedNotebookGuidOnly(account, count /* notesUpdated */,
                                note.getGuid(), notebookGuid);
                    } else if (count > 1) {
                        // user (or with her sharer) can have more than one linked notebook pointing to the same shard.
                        // we may end up creating another duplicate note. linked note will have the same guid as
                        // another linked note from the other linked notebook.
                        IllegalStateException exception =
                                new IllegalStateException("User has more than one LinkedNotebook pointing to the same Notebook.");
                        // With more than one row and none matching, nothing is repointed and only
                        // a report is filed. noteExists stays true, so the note still goes down
                        // the existing-note path using the last row.
                        SystemUtils.reportException(exception);
                    }
                }   // end if (updateLinkedNotebookIsNeeded)
                // No local row exists. A matching entry in the sync error table means a local copy
                // was uploaded under another guid, so that copy is rekeyed instead of inserting a
                // duplicate.
                if (!noteExists) {
                    String oldNoteGuid = getMatchingNotefromErrorTable(account, note, true, 0, false, null, true, notebookGuid);
                    if (!TextUtils.isEmpty(oldNoteGuid)) {
                        boolean lockAcquired = false;

                        String guid = note.getGuid();
                        LOGGER.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldNoteGuid + " new guid = " + guid);

                        try {
                            DraftManager.getInstance().lockEditing(oldNoteGuid);
                            lockAcquired = true;
                            LOGGER.debug("[case 1,2 linked]uploadNote::got lock");

                            // update guid
                            updateLinkedNoteGuidsAndUsnOnly(account, oldNoteGuid, notebookGuid, note);

                            // If the draft cannot be moved to the new guid, the resource files are
                            // copied into the new note folder so the rekeyed note still finds
                            // them.
                            if (!DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), oldNoteGuid, note.getGuid())) {
                                // we failed to update the draft, so just copy over the resource to match over.
                                String newResFolder = account.getFileHelper().getNoteFolder(note.getGuid(), true, true);
                                String oldResFolder = account.getFileHelper().getNoteFolder(oldNoteGuid, true, false);
                                if (new File(oldResFolder).exists()) {
                                    FileUtils.copyAllFiles(new File(oldResFolder), new File(newResFolder));
                                }
                            }
                            LOGGER.debug("[case 1,2 linked]clearing the error table");
                            SyncService.clearSyncError(account, oldNoteGuid, null);
                        } finally {
                            // Unlock only after a successful lock. An unlock failure is logged so
                            // it does not hide an exception from the body.
                            if (lockAcquired) {
                                try {
                                    DraftManager.getInstance().unlockEditing(oldNoteGuid);
                                } catch (Exception e) {
                                    LOGGER.error("Couldn't release draft lock", e);
                                }
                            }
                        }
                    } else {
                        LOGGER.debug("+++ adding new linked note (" + note.getGuid() + ")");
                        // New notes are collected and inserted in one batch after the loop.
                        updateNotes.add(note);
                    }
                } else {
                    // either the note in db has the latest usn, or we just downloaded it.  In both cases, get it ready
                    // for recolib.
                    if (noteExists) {
                        boolean lockAcquired = false;
                        String guid = note.getGuid();
                        try {
                            // An error-table entry under the same guid means a pending conflict,
                            // so only guids and usn are updated and the error is cleared instead
                            // of merging.
                            if (!TextUtils.isEmpty(getMatchingNotefromErrorTable(account, note, false, 0, true, guid, true, notebookGuid))) {
                                LOGGER.debug("[case 3,4 linked]matching note found in sync error table guid = " + guid);
                                DraftManager.getInstance().lockEditing(guid);
                                lockAcquired = true;
                                LOGGER.debug("case 3,4 linked]uploadNote::got lock");
                                updateLinkedNoteGuidsAndUsnOnly(account, null, notebookGuid, note);
                                DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), guid, guid);
                                LOGGER.debug("case 3,4 linked]clearing the error table");
                                SyncService.clearSyncError(account, guid, notebookGuid);
                            } else {
                                int noteUsn = localNote.getInt(7);

                                int dirty = localNote.getInt(0);
                                // Equal usn means the local row is already current, and only
                                // resource recognition data is refreshed.
                                if ((noteUsn == note.getUpdateSequenceNum())) {
                                    LOGGER.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                                    updateLinkedNoteResourceRecoData(account, session, note.getGuid(), note, notebookGuid);
                                } else {
                                    // Arguments come from columns 10, 9 and 11 (task_date,
                                    // task_due_date, task_complete_date), captured before the
                                    // merge overwrites them.
                                    Reminder preUpdateReminder = new Reminder(localNote.getLong(10), localNote.getLong(9), localNote.getLong(11));
                                    Reminder postUpdateReminder = new Reminder(note.getAttributes());
                                    boolean reminderDateChanged = !preUpdateReminder.hasSameDates(postUpdateReminder);
                                    boolean reminderPinChanged = !preUpdateReminder.hasSamePin(postUpdateReminder);
                                    if (reminderDateChanged) {
                                        SyncService.setsReminderWithDateChangedAtServer(true);
                                    } else if (reminderPinChanged) {
                                        SyncService.setsReminderChangedAtserver(true);
                                    }

                                    String linkedGuid = note.getGuid();
                                    LOGGER.debug("... updating linked note (" + linkedGuid + ")");
                                    // This finally only logs. The lock is released by the outer
                                    // finally through lockAcquired.
                                    try {
                                        LOGGER.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + linkedGuid);
                                        DraftManager.getInstance().lockEditing(linkedGuid);
                                        LOGGER.debug("uploadNote::got lock");
                                        lockAcquired = true;
                                        LOGGER.debug("uploadNote::got lock");
                                        NoteMergeManager.performMerge(account, linkedGuid, true, note, null, null, session, notebookRestrictions, notebookGuid, null);
                                    } finally {
                                        LOGGER.debug("SyncService::released lock");
                                    }
                                    // Only a reminder that had a date before the merge gets its
                                    // notification updated or cancelled. It is updated when the
                                    // date is unchanged or the new reminder is still open with a
                                    // due date, otherwise cancelled.
                                    if (preUpdateReminder.isSetWithDate()) {
                                        if (!reminderDateChanged || (postUpdateReminder.completionDate == null && postUpdateReminder.dueDate != null)) {
                                            NotificationUtil.updateReminderNotification(account, note.getGuid(), note.getNotebookGuid(), preUpdateReminder.dueDate);
                                        } else {
                                            // reminder was already set; now its completion date is set, which means it was marked
                                            // as done on another device. Delete reminder notification if one exists
                                            NotificationUtil.cancelReminderNotification(account, note.getGuid(), note.getNotebookGuid(), null);
                                        }
                                    }
                                }
                            }
                        } finally {
                            if (lockAcquired) {
                                try {
                                    DraftManager.getInstance().unlockEditing(guid);
                                } catch (Exception e) {
                                    LOGGER.error("Couldn't release draft lock", e);
                                }
                            }
                        }
                    }
                }
            } finally {
                // Closed on every iteration, including when a lock or merge throws, so cursors do
                // not accumulate across the note list.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        // insert the new linked notes
        if (updateNotes.size() > 0) {
            addBusinessNotes(account, updateNotes, linkedNotebooksMap, session, true);
        }
    }

    /**
     * Applies a server linked note to the row stored under oldNoteGuid within linkedNotebookGuid,
     * keeps notebook note counts in step, and broadcasts the change.
     */
    public static void updateLinkedNote(Context context, @NonNull AppAccount account, String oldNoteGuid, Note note,
                                         boolean notesOnly, boolean withLocation, String linkedNotebookGuid,
                                         BaseSession session, NotebookRestrictions notebookRestrictions, int noteStateMask, boolean isDirty)
            throws Exception {
        ContentValues vals = buildLinkedNoteValues(account, note, notesOnly, withLocation);
        vals.put("state_mask", NoteStateMask.applyNoteStateMask(noteStateMask, 0, 3));
        vals.put("dirty", isDirty);
        // Clean metadata is stashed before the row is overwritten so a dirty note keeps a baseline
        // to merge local edits against.
        if (isDirty) {
            // stash all metadata
            NoteMergeManager.stashCleanMetadata(account, oldNoteGuid, true);
        }
        boolean reminderDateChanged = false;
        boolean reminderPinChanged = false;
        boolean reminderOther = false;
        if (note.getDeleted() != 0) {
            boolean[] result = new boolean[3];
            ReminderUtil.getReminderStatus(account, result, oldNoteGuid, false);
            reminderDateChanged = result[0];
            reminderPinChanged = result[1];
            reminderOther = result[2];
        }
        else if (!oldNoteGuid.equals(note.getGuid())){
            // if the note guid has changed, we don't have an active reminder associated with the new
            // note guid yet, so we don't get the cancelled bit in updateNoteAppDataValues.
            // Call get reminder status before we call update.
            boolean[] result = new boolean[3];
            ReminderUtil.getReminderStatus(account, result, oldNoteGuid, false);
            reminderDateChanged = result[0];
            reminderPinChanged = result[1];
            reminderOther = result[2];
        }

        updateLinkedNoteAttributesAppDataValues(account, oldNoteGuid, note, linkedNotebookGuid);
        updateLinkedNoteAttributesClassficationDataValues(account, oldNoteGuid, note, linkedNotebookGuid);

        // The old notebook_guid and is_active are read before the update below, because that
        // update can overwrite both and the note counts need the previous state.
        Cursor cLinked = null;
        boolean isLinkedNotebookMoved = false;
        boolean isLinkedNoteActive = false;
        String oldLinkedNotebookGuid = null;
        try {
            cLinked = account.getQueryHelper().query(EvernoteContract.LinkedNotes.getContentUri(oldNoteGuid), new String[]{
                            "notebook_guid", "is_active"},
                    null, null, null);
            if (cLinked != null && cLinked.moveToFirst()) {
                oldLinkedNotebookGuid = cLinked.getString(0);
                isLinkedNotebookMoved = !note.getNotebookGuid().equals(cLinked.getString(0));
                isLinkedNoteActive = cLinked.getInt(1) == 1;
            }
        } finally {
            if (cLinked != null) {
                cLinked.close();
                cLinked = null;
            }
        }

        // The update is restricted to the given linked notebook. An updateCount of 0 means no row
        // was written there, so the note is not counted as active below.
        int updateCount = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, oldNoteGuid), vals,
                "linked_notebook_guid =?", new String[]{linkedNotebookGuid});
        final boolean isWasActiveAndNotMoved = isLinkedNoteActive && !isLinkedNotebookMoved;
        final boolean isNowActiveAndNotDeleted = updateCount > 0 && note.isActive();
        final boolean isActiveAndMoved = isLinkedNoteActive && isLinkedNotebookMoved;

        account.notebooks().updateNoteCountFromNoteStateChange(
                note.getNotebookGuid(),
                true,
                isWasActiveAndNotMoved,
                isNowActiveAndNotDeleted);

        // A note that was active and changed notebook is counted out of its old notebook here,
        // while the call above counts it into the new one. For a note moving from A to B, B gets
        // was-active false and now-active true, and A gets was-active true and now-active false.
        if (isActiveAndMoved) {
            account.notebooks().updateNoteCountFromNoteStateChange(oldLinkedNotebookGuid, true, true, false);
        }

        if (!oldNoteGuid.equals(note.getGuid())) {
            addGuidUpdate(account, oldNoteGuid, note.getGuid(), note
                    .getUpdateSequenceNum());
            updateShortcutNoteGuid(account, oldNoteGuid, note);
        }
        boolean isFullSync = updateLinkedNoteTagGuids(context, account, oldNoteGuid, note, linkedNotebookGuid);

        updateLinkedNoteResources(account, session, oldNoteGuid, note, linkedNotebookGuid);
        if (reminderDateChanged) {
            SyncService.setsReminderWithDateChangedAtServer(true);
            NotificationUtil.cancelReminderNotification(account, oldNoteGuid, linkedNotebookGuid, null);
        } else if (reminderPinChanged || reminderOther) {
            SyncService.setsReminderChangedAtserver(true);
        }
        updateSharedNotesAndIdentities(account, note);

        ContentClassAppHelper contentAppHelper = ContentClassAppHelper.getInstance(note.getAttributes().getContentClass());
        if (contentAppHelper != null) {
            contentAppHelper.appendNoteUpdated(oldNoteGuid, linkedNotebookGuid, note, note.isActive() ? 2 : 3,
                    LinkedNotebookRestrictionsUtil.isNotebookWritable(notebookRestrictions));
        }
        // isFullSync comes from the tag update and is passed through to the broadcast.
        postUpdateBroadcast(context, oldNoteGuid, isFullSync);
    }

}
