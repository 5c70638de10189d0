package com.evernote.client;

import android.content.ContentValues;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.ENPurchaseServiceClient$$ExternalSyntheticOutline0;
import com.evernote.database.type.RemoteNotebook;
import com.evernote.database.type.RemoteNotebookFactory;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.Resource;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ThumbnailUtils;
import com.obnevio.notebook.constant.NotebookConstant;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

public class SyncServiceUtils {
    public static final Logger LOGGER = Logger.getLogger((Class<?>) SyncServiceUtils.class);

    public static final boolean DEBUG = false;
    /**
     * 10485760 is 10 × 1024 × 1024.
     */
    public static final int MAX_ALT_DATA_SIZE = 10485760;

    // array indexes into the update SQL projection
    public static final int UPDATE_NOTES_DIRTY = 0;
    public static final int UPDATE_NOTES_HASH = 1;
    public static final int UPDATE_NOTES_LENGTH = 2;
    public static final int UPDATE_NOTES_LATITUDE = 3;
    public static final int UPDATE_NOTES_LONGITUDE = 4;
    public static final int UPDATE_NOTES_CACHED = 5;
    public static final int UPDATE_NOTES_UPDATED = 6;
    public static final int UPDATE_NOTES_USN = 7;
    public static final int UPDATE_NOTES_NOTEBOOK_GUID = 8;
    public static final int UPDATE_NOTES_TASK_DUE_DATE = 9;
    public static final int UPDATE_NOTES_TASK_DATE = 10;
    public static final int UPDATE_NOTES_TASK_COMPLETE_DATE = 11;
    public static final int UPDATE_NOTES_CONTENT_CLASS = 12;

    // array indexes into the update SQL projection
    public static final int UPDATE_LINKED_NOTES_DIRTY = 0;
    public static final int UPDATE_LINKED_NOTES_HASH = 1;
    public static final int UPDATE_LINKED_NOTES_LENGTH = 2;
    public static final int UPDATE_LINKED_NOTES_LATITUDE = 3;
    public static final int UPDATE_LINKED_NOTES_LONGITUDE = 4;
    public static final int UPDATE_LINKED_NOTES_CACHED = 5;
    public static final int UPDATE_LINKED_NOTES_UPDATED = 6;
    public static final int UPDATE_LINKED_NOTES_USN = 7;
    public static final int UPDATE_LINKED_NOTES_LINKED_NB_GUID = 8;
    public static final int UPDATE_LINKED_NOTES_TASK_DUE_DATE = 9;
    public static final int UPDATE_LINKED_NOTES_TASK_DATE = 10;
    public static final int UPDATE_LINKED_NOTES_TASK_COMPLETE_DATE = 11;
    public static final int UPDATE_LINKED_NOTES_CONTENT_CLASS = 12;

    /**
     * Order must match the UPDATE_LINKED_NOTES_* indexes. Slot 8 here is linked_notebook_guid,
     * while the plain projection has notebook_guid there.
     */
    public static final String[] UPDATE_LINKED_NOTES_PROJECTION = {
            "dirty", "content_hash",
            "content_length", "latitude",
            "longitude", "cached", "updated",
            "usn", "linked_notebook_guid", "task_due_date",
            "task_date", "task_complete_date",
            "content_class"
    };

    /**
     * Order must match the UPDATE_NOTES_* indexes. Slot 8 here is notebook_guid, while the linked
     * projection has linked_notebook_guid there.
     */
    public static final String[] UPDATE_NOTES_PROJECTION = {
            "dirty", "content_hash", "content_length",
            "latitude", "longitude", "cached", "updated",
            "usn", "notebook_guid", "task_due_date",
            "task_date", "task_complete_date", "content_class"
    };

    public static final int RESOLVED_LOCATION_CITY = 0;
    public static final int RESOLVED_LOCATION_STATE = 1;
    public static final int RESOLVED_LOCATION_COUNTRY = 2;
    /**
     * Order must match the RESOLVED_LOCATION_* indexes 0 to 2.
     */
    public static final String[] RESOLVED_LOCATION_PROJECTION = {
            "city", "state", "country"
    };

    /**
     * Matches 1 to 4096 characters with no control character and no Unicode line or paragraph
     * separator. An empty string or one containing a newline does not match.
     */
    public static final Pattern SOURCE_URL_REGEX = Pattern.compile(
            "^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Stores business notes and their tags, resources, attribute data, app data, shared-note and
     * snippet rows. Each note's remote notebook guid is looked up in remoteNotebooks, which must
     * be non-null.
     */
    public static void addBusinessNotes(AppAccount account, Collection<Note> notes,
            Map<String, RemoteNotebook> remoteNotebooks, LinkedNotebookSession syncConnection,
            boolean isForeground) throws Exception {

        // A null collection is a no-op. An empty one still runs the final inserts with empty
        // lists.
        if (notes == null) {
            return;
        }

        LOGGER.debug("addBusinessNotes()::" + notes.size() + " notes");
        ArrayList<ContentValues> tagRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> resRows = new ArrayList<ContentValues>();

        ArrayList<ContentValues> noteRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> noteAttrDataRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> noteAttrResourceRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> resourceAppDataRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> snippetRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> sharedNoteRows = new ArrayList<ContentValues>();
        HashMap<String, Integer> noteCountDiff = new HashMap<String, Integer>();
        for (Note note : notes) {
            String remoteNotebookGuid = null;

            // Without a RemoteNotebook entry, the remote guid is generated from the business
            // notebook guid, so the note is still stored under a notebook guid.
            RemoteNotebook remoteNotebook = remoteNotebooks.get(note.getNotebookGuid());
            if (remoteNotebook == null) {
                LOGGER.debug("addBusinessNotes()::no RemoteNotebook entry for " +
                        note.getNotebookGuid() + " " + "Inserting with pre-determined remote notebook guid.");
                remoteNotebookGuid = RemoteNotebookFactory.INSTANCE
                        .generateRemoteGuidForBusinessNotebook(note.getNotebookGuid());
            } else {
                remoteNotebookGuid = remoteNotebook.getGuid();
            }
            getLinkedNoteAndAssociatedValues(account, note, remoteNotebookGuid, syncConnection,
                    noteRows, noteAttrDataRows, noteAttrResourceRows, tagRows,
                    resRows, resourceAppDataRows, sharedNoteRows, isForeground);

            // The row lists are shared across iterations and passed with false here. After the
            // loop the same lists are passed again with true, so whatever rows remain in them are
            // written there. Tags and resources go in before the note rows.
            Utils.bulkInsert(account, tagRows, false,
                    EvernoteContract.LinkedNoteTags.CONTENT_URI);
            Utils.bulkInsert(account, resRows, false,
                    EvernoteContract.LinkedResources.CONTENT_URI);

            int count = Utils.bulkInsert(account, noteRows, false,
                    EvernoteContract.LinkedNotes.CONTENT_URI);
            // Only live notes (active and not deleted) add to the per-notebook count. This note's
            // increment is recorded after its own insert, so it is applied by a later iteration or
            // by the final flush after the loop. For example, three live notes in one notebook
            // give a pending increment of 3.
            if (note.isActive() && note.getDeleted() == 0) {
                Integer xist = noteCountDiff.get(note.getNotebookGuid());
                int newCount = xist == null ? 1 : xist + 1;
                noteCountDiff.put(note.getNotebookGuid(), newCount);
            }

            // Counts are applied only when the insert reports written rows, then cleared so the
            // same increment is never applied twice. If count is 0, the pending counts carry over
            // to a later iteration or to the flush after the loop.
            if (count > 0 && !noteCountDiff.isEmpty()) {
                for (Map.Entry<String, Integer> entry : noteCountDiff.entrySet()) {
                    account.notebooks().setNoteCount(entry.getKey(), true, true, entry.getValue());
                }
                noteCountDiff.clear();
            }

            Utils.bulkInsert(account, noteAttrDataRows, false,
                    EvernoteContract.LinkedNoteAttributesData.CONTENT_URI);
            Utils.bulkInsert(account, resourceAppDataRows, false,
                    EvernoteContract.LinkedResourceAppData.CONTENT_URI);
            Utils.bulkInsert(account, sharedNoteRows, false,
                    EvernoteContract.SharedNotes.CONTENT_URI);

            List<Resource> resources = note.getResources();
            Iterator<Resource> itResources = resources == null ? null : resources.iterator();
            ThumbnailUtils.ResourceDesc thumbMime = ThumbnailUtils.getThumbnailMimeType(
                    note.getAttributes().getContentClass(), itResources, note.getGuid());
            String thumbMimeType = thumbMime == null ? null : thumbMime.mimeType;
            ContentValues cv = new ContentValues();
            cv.put("note_guid", note.getGuid());
            // The snippet keeps the note's USN only when no thumbnail MIME type was found; with a
            // thumbnail type the USN is stored as 0.
            cv.put("usn", TextUtils.isEmpty(thumbMimeType) ? note.getUpdateSequenceNum() : 0);
            cv.putNull("snippet");
            cv.put("res_count", resources == null ? 0 : resources.size());
            cv.put("has_multiple_mime_types", ThumbnailUtils.hasMultipleMimes(itResources));
            cv.put("mime_type", thumbMimeType);
            if (thumbMime != null) {
                cv.put("res_guid", thumbMime.mGuid);
                cv.put("bit_mask", thumbMime.mBitMask);
            } else {
                cv.putNull("res_guid");
                cv.put("bit_mask", 0);
            }
            snippetRows.add(cv);
            Utils.bulkInsert(account, snippetRows, false,
                    EvernoteContract.Snippets.CONTENT_URI);
        }
        Utils.bulkInsert(account, tagRows, true,
                EvernoteContract.LinkedNoteTags.CONTENT_URI);
        Utils.bulkInsert(account, resRows, true, EvernoteContract.LinkedResources.CONTENT_URI);

        int count = Utils.bulkInsert(account, noteRows, true,
                EvernoteContract.LinkedNotes.CONTENT_URI);
        if (count > 0 && !noteCountDiff.isEmpty()) {
            for (Map.Entry<String, Integer> entry : noteCountDiff.entrySet()) {
                account.notebooks().setNoteCount(entry.getKey(),
                        true, true, entry.getValue());
            }
            noteCountDiff.clear();
        }

        Utils.bulkInsert(account, noteAttrDataRows, true,
                EvernoteContract.LinkedNoteAttributesData.CONTENT_URI);
        Utils.bulkInsert(account, resourceAppDataRows, true,
                EvernoteContract.LinkedResourceAppData.CONTENT_URI);

        Utils.bulkInsert(account, snippetRows, true, EvernoteContract.Snippets.CONTENT_URI);
        Utils.bulkInsert(account, sharedNoteRows, true, EvernoteContract.SharedNotes.CONTENT_URI);
        // Content-class helpers are notified only after every row list has been flushed. The
        // remote guid is resolved the same way as in the first loop.
        for (Note n : notes) {
            RemoteNotebook remoteNotebook = remoteNotebooks.get(n.getNotebookGuid());
            String remoteNotebookGuid = null;
            boolean isWritable = false;

            // A notebook without a RemoteNotebook entry is treated as not writable.
            if (remoteNotebook == null) {
                remoteNotebookGuid = RemoteNotebookFactory.INSTANCE
                        .generateRemoteGuidForBusinessNotebook(n.getNotebookGuid());
            } else {
                remoteNotebookGuid = remoteNotebook.getGuid();
                // Writability is derived from the remote notebook's permissions.
                isWritable = LinkedNotebookRestrictionsUtil.isNotebookWritable(
                        LinkedNotebookRestrictionsUtil.getNotebookRestrictions(remoteNotebook.getPermissions()));
            }

            if (n.isActive()) {
                ContentClassAppHelper contentClassAppHelper =
                        ContentClassAppHelper.getInstance(
                                n.getAttributes().getContentClass());
                if (contentClassAppHelper != null) {
                    contentClassAppHelper.appendNoteAdded(
                            remoteNotebookGuid, n, isWritable);
                }
            }
        }
    }

    /**
     * Stores notes of one linked notebook together with their tags, resources, attribute data, app
     * data, shared-note and snippet rows, then notifies content-class helpers.
     */
    public static void addLinkedNotes(AppAccount account, @Nullable Collection<Note> notes,
            String linkedNotebookGuid, BaseSession syncConnection,
            NotebookRestrictions notebookRestrictions, boolean isForeground) throws Exception {
        // A null collection is a no-op. An empty one still runs the final inserts with empty
        // lists.
        if (notes == null) {
            return;
        }

        LOGGER.debug("addLinkedNotes()::" + notes.size() + " notes");
        ArrayList<ContentValues> tagRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> resRows = new ArrayList<ContentValues>();

        ArrayList<ContentValues> noteRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> noteAttrDataRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> noteAttrResourceRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> resourceAppDataRows = new ArrayList<ContentValues>();
        ArrayList<ContentValues> sharedNoteRows = new ArrayList<ContentValues>();
        HashMap<String, Integer> noteCountDiff = new HashMap<String, Integer>();
        ArrayList<ContentValues> snippetRows = new ArrayList<ContentValues>();
        for (Note note : notes) {
            getLinkedNoteAndAssociatedValues(account, note, linkedNotebookGuid,
                    syncConnection, noteRows, noteAttrDataRows, noteAttrResourceRows,
                    tagRows, resRows, resourceAppDataRows, sharedNoteRows, isForeground);

            Utils.bulkInsert(account, tagRows, false, EvernoteContract.LinkedNoteTags.CONTENT_URI);
            Utils.bulkInsert(account, resRows, false, EvernoteContract.LinkedResources.CONTENT_URI);

            // The existence check runs before this note's own row is bulk-inserted below, so only
            // notes not yet stored raise their notebook's count. Moving it after the insert could
            // find the note's own row and skip the increment.
            if (note.isActive() && note.getDeleted() == 0
                    && !account.notebooks().doesNoteExist(note.getGuid(), note.getNotebookGuid(), true)) {
                Integer xist = noteCountDiff.get(note.getNotebookGuid());
                int newCount = xist == null ? 1 : xist + 1;
                noteCountDiff.put(note.getNotebookGuid(), newCount);
            }

            int count = Utils.bulkInsert(account, noteRows, false, EvernoteContract.LinkedNotes.CONTENT_URI);
            if (count > 0 && !noteCountDiff.isEmpty()) {
                for (Map.Entry<String, Integer> entry : noteCountDiff.entrySet()) {
                    account.notebooks().setNoteCount(entry.getKey(), true, true, entry.getValue());
                }
                noteCountDiff.clear();
            }
            Utils.bulkInsert(account, noteAttrDataRows, false, EvernoteContract.LinkedNoteAttributesData.CONTENT_URI);
            Utils.bulkInsert(account, resourceAppDataRows, false, EvernoteContract.LinkedResourceAppData.CONTENT_URI);
            Utils.bulkInsert(account, sharedNoteRows, false, EvernoteContract.SharedNotes.CONTENT_URI);

            List<Resource> resources = note.getResources();
            Iterator<Resource> itResources = resources == null ? null : resources.iterator();
            ThumbnailUtils.ResourceDesc thumbMime = ThumbnailUtils.getThumbnailMimeType(
                    note.getAttributes().getContentClass(), itResources, note.getGuid());
            String thumbMimeType = thumbMime == null ? null : thumbMime.mimeType;
            ContentValues cv = new ContentValues();
            cv.put("note_guid", note.getGuid());
            cv.put("usn", TextUtils.isEmpty(thumbMimeType) ? note.getUpdateSequenceNum() : 0);
            cv.putNull("snippet");
            cv.put("res_count", resources == null ? 0 : resources.size());
            cv.put("has_multiple_mime_types", ThumbnailUtils.hasMultipleMimes(itResources));
            cv.put("mime_type", thumbMimeType);
            if (thumbMime != null) {
                cv.put("res_guid", thumbMime.mGuid);
                cv.put("bit_mask", thumbMime.mBitMask);
            } else {
                cv.putNull("res_guid");
                cv.put("bit_mask", 0);
            }
            snippetRows.add(cv);
        }
        Utils.bulkInsert(account, tagRows, true, EvernoteContract.LinkedNoteTags.CONTENT_URI);
        Utils.bulkInsert(account, resRows, true, EvernoteContract.LinkedResources.CONTENT_URI);

        int count = Utils.bulkInsert(account, noteRows, true, EvernoteContract.LinkedNotes.CONTENT_URI);
        if (count > 0 && !noteCountDiff.isEmpty()) {
            for (Map.Entry<String, Integer> entry : noteCountDiff.entrySet()) {
                account.notebooks().setNoteCount(entry.getKey(), true, true, entry.getValue());
            }
            noteCountDiff.clear();
        }

        Utils.bulkInsert(account, noteAttrDataRows, true, EvernoteContract.LinkedNoteAttributesData.CONTENT_URI);
        Utils.bulkInsert(account, resourceAppDataRows, true, EvernoteContract.LinkedResourceAppData.CONTENT_URI);
        Utils.bulkInsert(account, sharedNoteRows, true, EvernoteContract.SharedNotes.CONTENT_URI);

        // Snippets are written one at a time keyed on note_guid, so a note synced again updates
        // its existing snippet row instead of adding a second one.
        for (ContentValues values : snippetRows) {
            account.getWriteHelper()
                    .insertOrUpdateExisting(values,
                            EvernoteContract.Snippets.CONTENT_URI, "note_guid");
        }

        // Only active notes reach the helpers. Writability comes from notebookRestrictions and is
        // the same for every note in this call.
        for (Note note : notes) {
            if (note.isActive()) {
                ContentClassAppHelper contentClassAppHelper =
                        ContentClassAppHelper.getInstance(
                                note.getAttributes().getContentClass());
                if (contentClassAppHelper != null) {
                    contentClassAppHelper.appendNoteAdded(linkedNotebookGuid, note,
                            LinkedNotebookRestrictionsUtil.isNotebookWritable(notebookRestrictions));
                }
            }
        }
    }

    public static void addLinkedResource(@NonNull AppAccount account, BaseSession syncConnection,
            Resource res, String linkedNotebookGuid) throws EDAMUserException, TException,
            EDAMSystemException, EDAMNotFoundException {
        // One-element lists let the single resource go through the batch helper. Its app data rows
        // are inserted before the resource row.
        ArrayList<Resource> resources = new ArrayList<Resource>(1);
        resources.add(res);
        ArrayList<ContentValues> resRows = new ArrayList<ContentValues>(1);
        ArrayList<ContentValues> rad = new ArrayList<ContentValues>();
        getLinkedResources(syncConnection, resources, false, linkedNotebookGuid, resRows, rad);
        Utils.bulkInsert(account, rad, true, EvernoteContract.LinkedResourceAppData.CONTENT_URI);
        Utils.bulkInsert(account, resRows, true, EvernoteContract.LinkedResources.CONTENT_URI);
    }

    public static void addNote(@NonNull AppAccount account, Note note, boolean linkedNote,
            boolean immediate, EvernoteSession session, NoteStoreSyncConnection connection)
            throws Exception {
        LOGGER.debug("addNote()::" + note.getGuid());
        // The single note is wrapped in a one-element list and handed to addNotes.
        ArrayList<Note> notes = new ArrayList<Note>(1);
        notes.add(note);
        addNotes(account, notes, session, connection, true);
    }

    public static void addGuidUpdate(
            @NonNull AppAccount account,
            String oldGuid,
            String newGuid,
            int usn) {
        ContentValues row = new ContentValues();
        row.put("old_guid", oldGuid);
        row.put("new_guid", newGuid);
        row.put("usn", usn);
        ENPurchaseServiceClient$$ExternalSyntheticOutline0.m("tttttttt addGuidUpdate(): ", oldGuid, " -> ", newGuid, LOGGER);

        // The mapping row is written first. Then, if the remembered last-selected notebook had the
        // old guid, it is moved to the new guid so the selection follows the notebook. oldGuid
        // must not be null, since equals is called on it.
        account.getWriteHelper().insert(EvernoteContract.GuidUpdates.CONTENT_URI, row);
        NotebookConstant notebookConstant = NotebookConstant.INSTANCE;
        if (oldGuid.equals(notebookConstant.getLatestSelectNotebookGuid())) {
            notebookConstant.setLatestSelectNotebookGuid(newGuid);
        }
    }
}
