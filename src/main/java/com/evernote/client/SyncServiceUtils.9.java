package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.note.Reminder;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.FileUtils;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ThumbnailUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SyncServiceUtils {

    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    // Projection used by updateNotes
    public static final String[] UPDATE_NOTES_PROJECTION = {
            "dirty",
            "content_hash",
            "content_length",
            "latitude",
            "longitude",
            "cached",
            "updated",
            "usn",
            "notebook_guid",
            "task_due_date",
            "task_date",
            "task_complete_date",
            "content_class"
    };

    /**
     * Reconciles a note's stored resources and its snippet row with the incoming note. noteGuid is
     * the local guid, which may differ from note.getGuid().
     */
    public static void updateNoteResources(@NonNull AppAccount account, BaseSession session,
                                           NoteStoreSyncConnection noteStoreConnection, String noteGuid, Note note,
                                           boolean deleteExistingRes) throws Exception {
        LOGGER.debug("updateNoteResources()::deleteExistingRes=" + deleteExistingRes);
        List<Resource> newResources = note.getResources();
        ContentValues values = null;
        Map<String, com.evernote.database.type.Resource> existingResources =
                getNoteResourceHashesAndGuids(account, noteGuid, false, false);
        if (newResources == null) {
            newResources = new ArrayList<>();
        }
        Map<String, Boolean> mimeTypeSet = new HashMap<>();

        boolean resourceChanged = false;
        boolean guidSwap = false;

        for (Resource newResource : newResources) {
            mimeTypeSet.put(newResource.getMime(), true);
            String bodyHash = EDAMUtil.bytesToHex(newResource.getData().getBodyHash());
            // Resources are matched by body hash, not guid. A matched hash is removed from the
            // map, so a second new resource with the same hash is added as a new resource. The
            // leftovers after the loop are local resources absent from the incoming note.
            if (existingResources.containsKey(bodyHash)) {
                String existingResourceGuid = existingResources.get(bodyHash).mGuid;
                updateResource(account, session, noteStoreConnection, existingResourceGuid, newResource);
                if (!existingResourceGuid.equals(newResource.getGuid())) {
                    addGuidUpdate(account, existingResourceGuid, newResource.getGuid(), newResource.getUpdateSequenceNum());
                    LOGGER.debug("updateNoteResources()::resource guidswap: " + existingResourceGuid + " -> " + newResource.getGuid());
                    guidSwap = true;
                }
                existingResources.remove(bodyHash);
            } else {
                addResource(account, session, noteStoreConnection, newResource, false);
                resourceChanged = true;
            }
        }
        // The remaining resources are deleted, unless they were never synced and deletion was not requested
        for (com.evernote.database.type.Resource resourceToDelete : existingResources.values()) {
            // Local resources with USN 0 are kept unless deleteExistingRes is set. Any resource
            // with a non-zero USN that the incoming note no longer lists is deleted, along with
            // its app data and search entries.
            if (deleteExistingRes || resourceToDelete.mUSN != 0) {
                LOGGER.debug("updateNoteResources()::deleteExistingRes: " + resourceToDelete.mGuid);
                account.getDeleteHelper().delete(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI, resourceToDelete.mGuid), null, null);
                account.getDeleteHelper().delete(EvernoteContract.ResourceAppData.CONTENT_URI, "guid=?", new String[]{resourceToDelete.mGuid});
                //clear the search table
                OfflineSearchUtil.deleteNoteRes(account, resourceToDelete.mGuid);
                resourceChanged = true;
            }
        }
        // Requires non-null note attributes.
        ThumbnailUtils.ResourceDesc resDesc = ThumbnailUtils.getThumbnailMimeType(note.getAttributes().getContentClass(), newResources.iterator());
        String mimeType = resDesc == null ? null : resDesc.mimeType;
        if (resourceChanged) {
            values = new ContentValues();
            // Counts distinct MIME types. For example, two image/png resources and one
            // application/pdf resource give 2 keys, so this is true.
            values.put("has_multiple_mime_types", mimeTypeSet.size() > 1);
            values.put("res_count", newResources.size());
            values.put("mime_type", mimeType);
            values.put("usn", 0); //usn for the snippet table
            values.put("note_guid", note.getGuid());
            if (resDesc != null) {
                values.put("res_guid", resDesc.mGuid);
                values.put("bit_mask", resDesc.mBitMask);
            } else {
                values.putNull("res_guid");
                values.put("bit_mask", 0);
            }
            // The thumbnail is dropped because the resource set changed.
            ProviderUtils.deleteThumbnail(noteGuid, false, account);
        } else {
            int thumbnailUsn = ThumbnailUtils.getThumbnailUSN(account, noteGuid);
            // -1 gets the full set of snippet values, so the update-or-insert below can create the
            // row.
            if (thumbnailUsn == -1) {
                values = new ContentValues();
                values.put("usn", 0); //usn for the snippet table
                values.put("has_multiple_mime_types", mimeTypeSet.size() > 1);
                values.put("res_count", newResources.size());
                values.put("mime_type", mimeType);
                values.put("note_guid", note.getGuid());
                if (resDesc != null) {
                    values.put("res_guid", resDesc.mGuid);
                    values.put("bit_mask", resDesc.mBitMask);
                } else {
                    values.putNull("res_guid");
                    values.put("bit_mask", 0);
                }
            } else if (thumbnailUsn != 0 && noteGuid.equals(note.getGuid())) {
                //update the thumbnail's USN if the note guid did not change
                if (thumbnailUsn > 0 && thumbnailUsn != note.getUpdateSequenceNum()) {
                    values = new ContentValues();
                    values.put("usn", note.getUpdateSequenceNum());
                }
            } else {
                values = new ContentValues();
                values.put("note_guid", note.getGuid());
                values.put("mime_type", mimeType);
                if (TextUtils.isEmpty(mimeType)) {
                    values.put("usn", note.getUpdateSequenceNum());
                } else if (mimeType.startsWith("video/")) {
                    values.put("usn", note.getUpdateSequenceNum());
                    ProviderUtils.moveThumbnailData(noteGuid, note.getGuid(), false, account);
                } else {
                    ProviderUtils.deleteThumbnail(noteGuid, false, account);
                }
            }
            if (guidSwap && resDesc != null) {
                values.put("res_guid", resDesc.mGuid);
                values.put("bit_mask", resDesc.mBitMask);
            }
        }
        if (values != null) {
            // Starting at -1 means a constraint failure on the update never falls through to the
            // insert. Only an update that matched zero rows creates a new snippet row.
            int rowsUpdated = -1;
            try {
                // The row is looked up by the old noteGuid, while values may carry the new
                // note_guid, so this also retargets the snippet to a changed guid.
                rowsUpdated = account.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values, "note_guid=?", new String[]{noteGuid});
            } catch (SQLiteConstraintException e) {
                LOGGER.error("updateNoteResources(): Error updating the old snippet entry, likely that the new entry is already in the database", e);
            }
            if (rowsUpdated == 0) {
                account.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
            }
        }
    }

    /**
     * Updates the tag links of a note, moving them to the new guid when the guid changed.
     */
    public static boolean updateNoteTagGuids(@NonNull AppAccount account, String oldGuid, Note newNote) {
        final String newGuid = newNote.getGuid();
        final ContentValues values = new ContentValues();
        values.put("note_guid", newGuid);
        List<String> tagGuids = newNote.getTagGuids();
        List<String> oldTagGuids = account.notes().getNoteTagGuids(oldGuid, false);
        boolean tagChanged = false;
        // Guids are compared ignoring case.
        boolean guidSwap = !newGuid.equalsIgnoreCase(oldGuid);
        // A null incoming tag list is treated as having no tags, so every old link is considered
        // removed.
        if (tagGuids == null) tagGuids = Collections.emptyList();
        // With no old tag list there are no rows to move, so the guid swap is skipped.
        if (oldTagGuids == null) {
            oldTagGuids = Collections.emptyList();
            guidSwap = false;
        }
        try {
            //add tags
            for (String tag : tagGuids) {
                if (!oldTagGuids.contains(tag)) {
                    values.put("tag_guid", tag);
                    account.getWriteHelper().insert(EvernoteContract.NoteTags.CONTENT_URI, values);
                    tagChanged = true;
                }
            }
            //remove tags
            boolean foundTagConflict = false;
            Map<String, String> tagsLowerCase = null;
            for (String tag : oldTagGuids) {
                if (tagGuids.contains(tag)) {
                    continue;
                }
                // When a dirty tag was dropped and one of the new tags has the same lowercase
                // name, the old tag is treated as a duplicate: its link is removed and the tag is
                // deleted if unused. Otherwise the link is kept, and the note is re-marked dirty
                // unless the tag already has a sync error.
                if (isTagDirty(account, tag, false)) {
                    //check for tag guid conflicts
                    if (tagsLowerCase == null) {
                        tagsLowerCase = getLowercaseTagNameMap(account, tagGuids);
                    }
                    if (tagsLowerCase.size() > 0) {
                        String tagName = account.tags().getTagName(tag, false).toLowerCase();
                        if (tagsLowerCase.containsKey(tagName)) {
                            account.getDeleteHelper()
                                    .delete(EvernoteContract.NoteTags.CONTENT_URI,
                                            "tag_guid=? AND note_guid =?",
                                            new String[]{tag, oldGuid});
                            account.tags().deleteTagIfNotInUse(tag);
                            continue;
                        }
                    }
                    if (!SyncService.errorExists(account, tag, null)) {
                        LOGGER.debug("preserving old tag guid =" + tag);
                        foundTagConflict = true;
                    }
                } else {
                    account.getDeleteHelper()
                            .delete(EvernoteContract.NoteTags.CONTENT_URI,
                                    "tag_guid=? AND note_guid =?",
                                    new String[]{tag, oldGuid});
                }
                tagChanged = true;
            }
            //move the tags to the new note guid
            if (guidSwap) {
                values.clear();
                values.put("note_guid", newGuid);
                account.getWriteHelper().update(
                        EvernoteContract.NoteTags.CONTENT_URI,
                        values,
                        "note_guid=?",
                        new String[]{oldGuid});
            }
            if (foundTagConflict) {
                // Mark the note dirty again
                values.clear();
                values.put("dirty", 1);
                // This runs after the links were moved, so the note is addressed by its new guid.
                account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values, "guid=?", new String[]{newGuid});
            }
            return tagChanged;
        } catch (SQLiteConstraintException e) {
            LOGGER.warn("Failed to update tags for note:" + newNote.getGuid() + " old tags:" + oldTagGuids + " new tags: " + tagGuids, e);
            throw e;
        }
    }

    /**
     * Applies incoming notes. Existing ones are merged or re-keyed and unknown ones are added.
     * Being static synchronized, concurrent calls run one at a time on the class lock. A null
     * collection is a no-op.
     */
    public static synchronized void updateNotes(@NonNull AppAccount account, Collection<Note> notes, BaseSession session, NoteStoreSyncConnection noteStoreConnection) throws Exception {
        if (notes == null) return;
        LOGGER.debug("updateNotes()::updating notes::" + notes.size());

        List<Note> notesToAdd = new ArrayList<>();

        Context context = Evernote.getEvernoteApplicationContext();

        // limit=1 is enough because the query only tests whether a note with this guid exists.
        Uri uri = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes").buildUpon().appendQueryParameter("limit", "1").build();

        for (Note note : notes) {
            Cursor cursor = null;
            // guid whose draft lock has to be released
            String lockedGuid = null;
            try {
                // Check if the note exists
                cursor = account.getQueryHelper().query(
                        uri, UPDATE_NOTES_PROJECTION, "guid=?", new String[]{note.getGuid()}, null);
                // No local note has this guid, but the error table may still hold a local note
                // under an older guid.
                if (cursor == null || !cursor.moveToFirst()) {
                    //still could be case 1, 2 if a matching note exists in sync error table
                    String oldGuid = getMatchingNotefromErrorTable(account, note, true,
                            0, false, null, false, null);
                    if (!TextUtils.isEmpty(oldGuid)) {
                        String newGuid = note.getGuid();
                        LOGGER.debug("[case 1,2]matching note found in sync error table " +
                                "oldGuid = " + oldGuid + " new guid = " + newGuid);
                        DraftManager.getInstance().lockEditing(oldGuid);
                        // The lock guid is recorded right after locking, so the outer finally
                        // releases exactly the lock taken, and only if one was taken.
                        lockedGuid = oldGuid;
                        LOGGER.debug("[case 1,2]uploadNote::got lock");
                        updateNoteGuidsAndUsnOnly(account, oldGuid, note);
                        boolean hasContentMoved =
                                DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), oldGuid, newGuid);
                        // When the draft content was not moved, files in the old guid's folder are
                        // copied into the new guid's folder so attachments follow the rename.
                        if (!hasContentMoved) {
                            // From here newGuid holds the new note's folder path, not a guid.
                            newGuid = account.getFileHelper().getNoteFolder(newGuid, false, true);
                            String oldGuidFolder = account.getFileHelper().getNoteFolder(oldGuid, false, false);
                            File f = new File(oldGuidFolder);
                            if (f.exists()) {
                                FileUtils.copyAllFiles(f, new File(newGuid));
                            }
                        }
                        // cleanup error table
                        LOGGER.debug("[case 1,2]clearing the error table");
                        // The error entry is cleared only after guids, drafts and files were
                        // moved.
                        SyncService.clearSyncError(account, oldGuid, null);
                    } else {
                        // add it as a new note
                        notesToAdd.add(note);
                    }
                } else {
                    final String oldGuid = getMatchingNotefromErrorTable(account, note, false,
                            0,
                            true,
                            note.getGuid(),
                            false,
                            null);
                    if (!TextUtils.isEmpty(oldGuid)) {
                        String newGuid = note.getGuid();
                        LOGGER.debug("[case 3,4]matching note found in sync error table guid = " + newGuid);
                        DraftManager.getInstance().lockEditing(newGuid);
                        lockedGuid = newGuid;
                        LOGGER.debug("case 3,4]uploadNote::got lock");

                        // The guid is unchanged in this case, so no old guid is passed.
                        updateNoteGuidsAndUsnOnly(account, null, note);
                        DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), newGuid, newGuid);
                        // cleanup error table
                        LOGGER.debug("case 3,4]clearing the error table");
                        SyncService.clearSyncError(account, newGuid, null);
                    } else {
                        // Compare the reminder dates locally with the server

                        int usn = cursor.getInt(7); // USN
                        // The cursor indices follow UPDATE_NOTES_PROJECTION: 0 is "dirty", 7
                        // "usn", 9 "task_due_date", 10 "task_date", 11 "task_complete_date".
                        // Reordering or inserting projection columns silently shifts every one of
                        // them.
                        int dirty = cursor.getInt(0); // DIRTY

                        // An equal USN means the local copy is already current, so only resource
                        // reco data is refreshed.
                        if (usn != note.getUpdateSequenceNum()) {
                            String noteGuid = note.getGuid();

                            Reminder reminderLocal = new Reminder(cursor.getLong(10), cursor.getLong(9), cursor.getLong(11));
                            Reminder reminderRemote = new Reminder(note.getAttributes());

                            boolean isDateChanged = !reminderLocal.hasSameDates(reminderRemote);
                            boolean isPinChanged = !reminderLocal.hasSamePin(reminderRemote);

                            if (isDateChanged) {
                                SyncService.setsReminderWithDateChangedAtServer(true);
                            } else if (isPinChanged) {
                                SyncService.setsReminderChangedAtserver(true);
                            }

                            LOGGER.debug("... updating note (" + note.getGuid() + ")");

                            try {
                                DraftManager.getInstance().lockEditing(noteGuid);
                                lockedGuid = noteGuid;
                                LOGGER.debug("uploadNote::got lock");
                                NoteMergeManager.performMerge(account, noteGuid, false, note, session, noteStoreConnection, null, null, null, null);
                            } finally {
                                // Broadcast the reminder change
                                if (isDateChanged || isPinChanged) {
                                    ReminderUtil.sendReminderBroadcast(context, noteGuid);
                                }
                                LOGGER.debug("SyncService::released lock");
                            }

                            if (reminderLocal.isSetWithDate()) {
                                // A dated local reminder is cancelled when the server changed its
                                // dates and either completed it or removed its due date. Otherwise
                                // its notification is rescheduled.
                                if (isDateChanged && (reminderRemote.completionDate != null || reminderRemote.dueDate == null)) {
                                    NotificationUtil.cancelReminderNotification(account, noteGuid, null, null);
                                } else {
                                    NotificationUtil.updateReminderNotification(account, noteGuid, null, reminderLocal.dueDate);
                                }
                            }
                        } else {
                            LOGGER.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                            updateNoteResourceRecoData(account, session, noteStoreConnection, note.getGuid(), note);
                        }
                    }
                }
            } finally {
                if (lockedGuid != null) {
                    try {
                        DraftManager.getInstance().unlockEditing(lockedGuid);
                    } catch (Exception e) {
                        LOGGER.error("Couldn't release draft lock", e);
                    }
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
        // Insert the new notes
        if (notesToAdd.size() > 0) {
            addNotes(account, notesToAdd, session, noteStoreConnection, true);
        }
    }
}
