package com.evernote.client;

import android.content.ContentValues;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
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
import android.content.Intent;
import com.evernote.Evernote;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.ResourceAttributes;
import com.evernote.location.Address;
import com.evernote.ui.helper.NotesHelper;
import ext.android.content.ContextKt;
import java.util.Calendar;
import android.database.Cursor;
import android.net.Uri;
import com.evernote.android.data.Optional;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.android.room.types.note.RecognitionType;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LazyMap;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.util.ResourceAppDataUtil;
import java.util.Set;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.edam.type.SharedNote;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.util.Global;
import com.evernote.util.data.SQLUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.note.Reminder;
import com.evernote.util.FileUtils;
import com.evernote.util.SystemUtils;
import java.io.File;
import android.database.sqlite.SQLiteConstraintException;
import com.evernote.ui.helper.PermissionsHelper;
import java.util.Collections;
import android.database.SQLException;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.location.Position;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.provider.DBUpdater;
import com.evernote.provider.NotebookUtil;

public class SyncServiceUtils {
    public static final Logger LOGGER = Logger.getLogger((Class<?>) SyncServiceUtils.class);

    public static final boolean DEBUG = false;
    /**
     * Equals 10 × 1024 × 1024. getRecognitionTypeFromResource writes the same value as a literal
     * instead of using this constant, so a change here does not affect that method.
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
     * The order of these names must match the UPDATE_LINKED_NOTES_* indexes. updateLinkedNotes and
     * updateBusinessNotes read the cursor by literal position: 0 for dirty, 7 for usn, 8 for
     * linked_notebook_guid and 9 to 11 for the three reminder columns. Adding a column anywhere
     * but the end shifts every one of those reads.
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
     * Same layout as the linked projection, except that position 8 holds notebook_guid.
     * updateNotes reads positions 0, 7, 9, 10 and 11 by number, so reordering these names silently
     * changes which value is taken as the usn or as a reminder date.
     */
    public static final String[] UPDATE_NOTES_PROJECTION = {
            "dirty", "content_hash", "content_length",
            "latitude", "longitude", "cached", "updated",
            "usn", "notebook_guid", "task_due_date",
            "task_date", "task_complete_date", "content_class"
    };

    /**
     * Positions of city, state and country in RESOLVED_LOCATION_PROJECTION. getCachedAddress
     * passes that projection to both of its location queries before converting the row with
     * Address.CONVERTER.
     */
    public static final int RESOLVED_LOCATION_CITY = 0;
    public static final int RESOLVED_LOCATION_STATE = 1;
    public static final int RESOLVED_LOCATION_COUNTRY = 2;
    public static final String[] RESOLVED_LOCATION_PROJECTION = {
            "city", "state", "country"
    };

    /**
     * Accepts 1 to 4096 characters, none of which may be a control character or a line or
     * paragraph separator. repairMeta clears any source URL that fails the pattern, so an empty
     * string, a URL containing a newline (a control character) or a URL of 4097 characters is
     * dropped.
     */
    public static final Pattern SOURCE_URL_REGEX = Pattern.compile(
            "^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Stores notes of business notebooks that have no local row yet. Each note's notebook guid is
     * mapped to a remote guid through remoteNotebooks; when the map has no entry,
     * RemoteNotebookFactory derives one. getLinkedNoteAndAssociatedValues then fills the shared
     * row lists. The lists go to Utils.bulkInsert with false inside the loop and with true once
     * more after it, in the same table order both times. Content-class helpers hear about active
     * notes only after every insert has run.
     */
    public static void addBusinessNotes(AppAccount account, Collection<Note> notes,
            Map<String, RemoteNotebook> remoteNotebooks, LinkedNotebookSession syncConnection,
            boolean isForeground) throws Exception {

        // A null collection ends the call with nothing written. An empty collection skips the loop
        // but still makes the final bulkInsert calls, all with empty lists.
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
        // Per notebook guid, the number of active, non-deleted notes that have been counted but
        // not yet applied through setNoteCount.
        HashMap<String, Integer> noteCountDiff = new HashMap<String, Integer>();
        for (Note note : notes) {
            String remoteNotebookGuid = null;

            RemoteNotebook remoteNotebook = remoteNotebooks.get(note.getNotebookGuid());
            // The map is keyed by the note's own notebook guid. A missing entry does not skip the
            // note: it is stored under the guid the factory derives from that notebook guid.
            if (remoteNotebook == null) {
                LOGGER.debug("addBusinessNotes()::no RemoteNotebook entry for " +
                        note.getNotebookGuid() + " " + "Inserting with pre-determined remote notebook guid.");
                remoteNotebookGuid = RemoteNotebookFactory.INSTANCE
                        .generateRemoteGuidForBusinessNotebook(note.getNotebookGuid());
            } else {
                remoteNotebookGuid = remoteNotebook.getGuid();
            }
            // Appends this note's rows to the lists declared above. isForeground is passed on as
            // the flag that makes buildLinkedNoteValues look up a cached address for the note's
            // location.
            getLinkedNoteAndAssociatedValues(account, note, remoteNotebookGuid, syncConnection,
                    noteRows, noteAttrDataRows, noteAttrResourceRows, tagRows,
                    resRows, resourceAppDataRows, sharedNoteRows, isForeground);

            // Tag and resource rows are passed before the note rows, and attribute, app-data and
            // shared-note rows after them, matching the order of the final pass below the loop.
            Utils.bulkInsert(account, tagRows, false,
                    EvernoteContract.LinkedNoteTags.CONTENT_URI);
            Utils.bulkInsert(account, resRows, false,
                    EvernoteContract.LinkedResources.CONTENT_URI);

            // The returned count gates the note-count update below. When it is zero, the pending
            // counts in noteCountDiff are kept and carried into a later iteration or into the
            // final pass.
            int count = Utils.bulkInsert(account, noteRows, false,
                    EvernoteContract.LinkedNotes.CONTENT_URI);
            // Only active notes with no deletion time are counted. Example: two such notes in
            // notebook A reaching this point before any noteRows insert reports rows leave A
            // mapped to 2, which is then applied with a single setNoteCount call.
            if (note.isActive() && note.getDeleted() == 0) {
                Integer xist = noteCountDiff.get(note.getNotebookGuid());
                int newCount = xist == null ? 1 : xist + 1;
                noteCountDiff.put(note.getNotebookGuid(), newCount);
            }

            // Applied counts are cleared, so the check after the loop cannot add them a second
            // time.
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
            // Picks the resource that supplies the note's thumbnail, using the content class and
            // the resources. A null result means there is no thumbnail, which leads to a null
            // res_guid and bit_mask 0 below.
            ThumbnailUtils.ResourceDesc thumbMime = ThumbnailUtils.getThumbnailMimeType(
                    note.getAttributes().getContentClass(), itResources, note.getGuid());
            String thumbMimeType = thumbMime == null ? null : thumbMime.mimeType;
            ContentValues cv = new ContentValues();
            cv.put("note_guid", note.getGuid());
            // With a thumbnail mime type the snippet row gets usn 0; without one it gets the
            // note's usn. Example: a note at usn 57 with an image resource stores 0, and the same
            // note without resources stores 57.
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
        // Final pass with true over every row list, so rows still held in the lists after the
        // per-note calls are written. Tags and resources again go in before the note rows.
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
        // A second pass over the notes, run after all rows are written, notifies content-class
        // helpers. A note counts as writable only when a RemoteNotebook entry exists and its
        // permissions allow writing; notes stored under a factory-derived guid are reported
        // read-only.
        for (Note n : notes) {
            RemoteNotebook remoteNotebook = remoteNotebooks.get(n.getNotebookGuid());
            String remoteNotebookGuid = null;
            boolean isWritable = false;

            if (remoteNotebook == null) {
                remoteNotebookGuid = RemoteNotebookFactory.INSTANCE
                        .generateRemoteGuidForBusinessNotebook(n.getNotebookGuid());
            } else {
                remoteNotebookGuid = remoteNotebook.getGuid();
                isWritable = LinkedNotebookRestrictionsUtil.isNotebookWritable(
                        LinkedNotebookRestrictionsUtil.getNotebookRestrictions(remoteNotebook.getPermissions()));
            }

            // Inactive notes get no added-note notification. When getInstance returns null for the
            // note's content class, the note is skipped.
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
     * Stores new notes that all belong to one linked notebook, given by linkedNotebookGuid. The
     * flow follows addBusinessNotes with two differences. A note raises its notebook's count only
     * when no local copy exists yet. Snippets are collected and written after the loop through
     * insertOrUpdateExisting with note_guid as the key column, instead of being bulk inserted.
     * Writability for the content-class notification comes from notebookRestrictions and is the
     * same for every note.
     */
    public static void addLinkedNotes(AppAccount account, @Nullable Collection<Note> notes,
            String linkedNotebookGuid, BaseSession syncConnection,
            NotebookRestrictions notebookRestrictions, boolean isForeground) throws Exception {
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

            // The existence check runs before this note's row reaches bulkInsert, so a note
            // already stored locally does not raise the count. Deleted or inactive notes are never
            // counted.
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
            // Snippet rows are only collected here. They are written once after all note rows,
            // each matched by note_guid.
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

        // insertOrUpdateExisting gets note_guid as the matching column, so the row for a note that
        // already has a snippet is the one written to.
        for (ContentValues values : snippetRows) {
            account.getWriteHelper()
                    .insertOrUpdateExisting(values,
                            EvernoteContract.Snippets.CONTENT_URI, "note_guid");
        }

        for (Note note : notes) {
            if (note.isActive()) {
                ContentClassAppHelper contentClassAppHelper =
                        ContentClassAppHelper.getInstance(
                                note.getAttributes().getContentClass());
                if (contentClassAppHelper != null) {
                    // Every note shares the one restriction set passed in, so either all notes are
                    // reported writable or none is.
                    contentClassAppHelper.appendNoteAdded(linkedNotebookGuid, note,
                            LinkedNotebookRestrictionsUtil.isNotebookWritable(notebookRestrictions));
                }
            }
        }
    }

    /**
     * Stores one resource of a linked-notebook note. It goes through getLinkedResources with
     * isDirty false, so the row is stored clean, not cached and without cached recognition. The
     * resource's app-data rows are inserted before the resource row.
     */
    public static void addLinkedResource(@NonNull AppAccount account, BaseSession syncConnection,
            Resource res, String linkedNotebookGuid) throws EDAMUserException, TException,
            EDAMSystemException, EDAMNotFoundException {
        ArrayList<Resource> resources = new ArrayList<Resource>(1);
        resources.add(res);
        ArrayList<ContentValues> resRows = new ArrayList<ContentValues>(1);
        ArrayList<ContentValues> rad = new ArrayList<ContentValues>();
        // Passing syncConnection lets getLinkedResourceAppDataValues fetch app-data values from
        // the server when any key supports them, so the declared EDAM and Thrift exceptions can
        // come from here.
        getLinkedResources(syncConnection, resources, false, linkedNotebookGuid, resRows, rad);
        Utils.bulkInsert(account, rad, true, EvernoteContract.LinkedResourceAppData.CONTENT_URI);
        Utils.bulkInsert(account, resRows, true, EvernoteContract.LinkedResources.CONTENT_URI);
    }

    /**
     * Wraps one note in a single-element list and runs it through addNotes with isNoteCached true.
     * The note gets the same rows, notebook count, size update, snippet and content-class
     * notification as a note in a batch insert.
     */
    public static void addNote(@NonNull AppAccount account, Note note, boolean linkedNote,
            boolean immediate, EvernoteSession session, NoteStoreSyncConnection connection)
            throws Exception {
        LOGGER.debug("addNote()::" + note.getGuid());
        ArrayList<Note> notes = new ArrayList<Note>(1);
        notes.add(note);
        addNotes(account, notes, session, connection, true);
    }

    /**
     * Records an old-to-new guid mapping, together with the usn of the new object, in the
     * GuidUpdates table. Callers use it for both note guids and resource guids. oldGuid must not
     * be null because it is compared with equals. When the remembered last-selected notebook guid
     * equals oldGuid, it is replaced, so that selection follows the new guid.
     */
    public static void addGuidUpdate(
            @NonNull AppAccount account,
            String oldGuid,
            String newGuid,
            int usn) {
        ContentValues row = new ContentValues();
        row.put("old_guid", oldGuid);
        row.put("new_guid", newGuid);
        row.put("usn", usn);
        LOGGER.debug("tttttttt addGuidUpdate(): " + oldGuid + " -> " + newGuid);

        account.getWriteHelper().insert(EvernoteContract.GuidUpdates.CONTENT_URI, row);
        NotebookConstant notebookConstant = NotebookConstant.INSTANCE;
        if (oldGuid.equals(notebookConstant.getLatestSelectNotebookGuid())) {
            notebookConstant.setLatestSelectNotebookGuid(newGuid);
        }
    }
	/**
	 * Stores personal notes that have no local row yet. For each note, getNoteAndAssociatedValues
	 * fills the shared row lists and returns the note's size. The lists go to Utils.bulkInsert
	 * with false per note and with true after the loop, while the note count and the snippet row
	 * are written per note. Notebook sizes are applied once per notebook after the final pass, and
	 * content-class helpers are notified last. isNoteCached becomes the cached column of every
	 * note row.
	 */
	public static void addNotes(@NonNull final AppAccount account, Collection<Note> fullNotes, 
			BaseSession session, NoteStoreSyncConnection connection, boolean isNoteCached) throws Exception {

		// A null collection returns before any write. An empty one still reaches the final
		// bulkInsert calls and the size loop, both with nothing to do.
		if (fullNotes == null) {
			return;
		}
		
		LOGGER.debug("addNotes()::bulk inserting notes::" + fullNotes.size());
		
		final ArrayList<ContentValues> tagValues = new ArrayList<>();
		final ArrayList<ContentValues> resValues = new ArrayList<>();
		final ArrayList<ContentValues> noteValues = new ArrayList<>();
		final ArrayList<ContentValues> noteAttrValues = new ArrayList<>();
	    final ArrayList<ContentValues> noteAttrBlobValues = new ArrayList<>();
        final ArrayList<ContentValues> resAppDataValues = new ArrayList<>();
        final ArrayList<ContentValues> sharedNoteValues = new ArrayList<>();
		
		// Running total of note sizes per notebook guid, so that updateSize runs once per notebook
		// instead of once per note.
		final Map<String, Long> notebookSizeMap = new HashMap<String, Long>();
		for (final Note fullNote : fullNotes) {
			final ArrayList<ContentValues> snippetValues = new ArrayList<>();
			// varlen is the note's content length plus the data sizes of its resources, as
			// computed by buildNoteSizeValues. The same call also builds the note, attribute, tag,
			// resource, app-data and shared-note rows.
			final Long varlen = getNoteAndAssociatedValues(account, fullNote, session, connection,
					noteValues, noteAttrValues, noteAttrBlobValues,
					tagValues, resValues, resAppDataValues, sharedNoteValues,
                    isNoteCached);
			
			// Example: two notes of 1200 and 800 bytes in notebook X leave X mapped to 2000, which
			// is later passed to updateSize as one value.
			Long notebookTotalSize = notebookSizeMap.get(fullNote.getNotebookGuid());
			if (notebookTotalSize == null) { 
				notebookSizeMap.put(fullNote.getNotebookGuid(), Long.valueOf(varlen));
			} else {
				notebookSizeMap.put(fullNote.getNotebookGuid(), Long.valueOf(notebookTotalSize.longValue() + varlen.longValue()));
			}

			// Both attribute lists go to NoteAttributesData. The first holds the app-data rows;
			// the second holds the classification rows that getNoteAndAssociatedValues collects
			// through its classification parameter.
			Utils.bulkInsert(account, noteAttrValues, false, EvernoteContract.NoteAttributesData.CONTENT_URI);
			Utils.bulkInsert(account, noteAttrBlobValues, false, EvernoteContract.NoteAttributesData.CONTENT_URI);
			Utils.bulkInsert(account, tagValues, false, EvernoteContract.NoteTags.CONTENT_URI);
			Utils.bulkInsert(account, resValues, false, EvernoteContract.Resources.CONTENT_URI);
			Utils.bulkInsert(account, resAppDataValues, false, EvernoteContract.ResourceAppData.CONTENT_URI);
			Utils.bulkInsert(account, noteValues, false, EvernoteContract.Notes.CONTENT_URI_ACTIVE);
            Utils.bulkInsert(account, sharedNoteValues, false, EvernoteContract.SharedNotes.CONTENT_URI);

			// Unlike the linked paths, the count is raised by exactly one for each active,
			// non-deleted note, right away and with the first argument false, without waiting for
			// an insert result.
			if (fullNote.isActive() && fullNote.getDeleted() == 0) {
				account.notebooks().setNoteCount(fullNote.getNotebookGuid(), false, true, 1);
			}

			// Derive the snippet information from the full note's resources.
			Integer snippetBitMask = null;
			String snippetMimeType = null;
			List<Resource> resourceList = fullNote.getResources();
			Iterator<Resource> mimeToGuids = (resourceList == null) ? null : resourceList.iterator();
			// A null resourceDesc means no resource supplies a thumbnail. The row then gets a null
			// res_guid and bit_mask 0, and the usn check below falls back to the note's usn.
			ThumbnailUtils.ResourceDesc resourceDesc = ThumbnailUtils.getThumbnailMimeType(
					fullNote.getAttributes().getContentClass(), mimeToGuids, 
					fullNote.getGuid());
			if (resourceDesc != null) {
				snippetMimeType = resourceDesc.mimeType;
			}

			final ContentValues noteSnippetValues = new ContentValues();
			noteSnippetValues.put("note_guid", fullNote.getGuid());
			// A usn of 0 marks the snippet for being rebuilt later
			noteSnippetValues.put("usn", TextUtils.isEmpty(snippetMimeType) ? fullNote.getUpdateSequenceNum() : 0);
			noteSnippetValues.putNull("snippet");
			noteSnippetValues.put("res_count", (resourceList == null) ? 0 : resourceList.size());
			noteSnippetValues.put("has_multiple_mime_types", ThumbnailUtils.hasMultipleMimes(mimeToGuids));
			noteSnippetValues.put("mime_type", snippetMimeType);

			if (resourceDesc != null) {
				noteSnippetValues.put("res_guid", resourceDesc.mGuid);
				noteSnippetValues.put("bit_mask", resourceDesc.mBitMask);
			} else {
				noteSnippetValues.putNull("res_guid");
				snippetBitMask = 0;
				noteSnippetValues.put("bit_mask", snippetBitMask);
			}
			
			snippetValues.add(noteSnippetValues);

			// The list holds exactly this note's snippet row, written through
			// insertOrUpdateExisting with note_guid as the key column.
			for (final ContentValues snippetVal : snippetValues) {
				account.getWriteHelper().insertOrUpdateExisting(snippetVal, EvernoteContract.Snippets.CONTENT_URI, "note_guid");
			}
		}
		
		// Bulk insert the remaining values

		Utils.bulkInsert(account, noteAttrValues, true, EvernoteContract.NoteAttributesData.CONTENT_URI);
		Utils.bulkInsert(account, noteAttrBlobValues, true, EvernoteContract.NoteAttributesData.CONTENT_URI);
		Utils.bulkInsert(account, tagValues, true, EvernoteContract.NoteTags.CONTENT_URI);
		Utils.bulkInsert(account, resValues, true, EvernoteContract.Resources.CONTENT_URI);
		Utils.bulkInsert(account, resAppDataValues, true, EvernoteContract.ResourceAppData.CONTENT_URI);
		// In both passes, note rows go in after their tags, resources and app data, and before the
		// shared notes.
		Utils.bulkInsert(account, noteValues, true, EvernoteContract.Notes.CONTENT_URI_ACTIVE);
        Utils.bulkInsert(account, sharedNoteValues, true, EvernoteContract.SharedNotes.CONTENT_URI);

		// Sizes are applied only after the final pass. Each entry carries the summed size of the
		// notes added to that notebook in this call.
		for (Map.Entry<String, Long> entry: notebookSizeMap.entrySet()) {
			account.notebooks().updateSize(entry.getKey(), entry.getValue());
		}

		// update thirdparty app when adding note
		for (Note fullNote : fullNotes) {
			if (fullNote.isActive()) {
				final ContentClassAppHelper contentClassAppHelper = ContentClassAppHelper.
						getInstance(fullNote.getAttributes().getContentClass());
				if (contentClassAppHelper != null) {
					// Personal notes pass no linked notebook guid and are always reported as
					// writable.
					contentClassAppHelper.appendNoteAdded(null, fullNote, true);
				}
			}
		}
	}
	/**
	 * Stores one personal resource. getResourceValues builds a clean, uncached resource row plus
	 * its app-data rows, fetching app-data values over connection when any key supports them. The
	 * app-data rows are inserted before the resource row.
	 */
	public static void addResource(@NonNull AppAccount account, BaseSession session,
			NoteStoreSyncConnection connection,
			Resource fullResource, boolean isNoteCached) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
		ArrayList<Resource> fullResourceList = new ArrayList<>(1);
		fullResourceList.add(fullResource);
		
		final ArrayList<ContentValues> resValues = new ArrayList<>(1);
		final ArrayList<ContentValues> resAppDataValues = new ArrayList<>();

		getResourceValues(session, connection, fullResourceList, false, resValues, resAppDataValues);
		
		Utils.bulkInsert(account, resAppDataValues, true, EvernoteContract.ResourceAppData.CONTENT_URI);
		Utils.bulkInsert(account, resValues, true, EvernoteContract.Resources.CONTENT_URI);
	}

	/**
	 * Builds the linked_notes row for a note from its fields and attributes. A location of exactly
	 * 0,0 is stored as no location, and the reminder time is cut down to the minute. When
	 * bCheckForCachedAddress is set, the address columns are reset and then filled from another
	 * note's resolved address near the same point. Optional attributes such as altitude and title
	 * quality are written only when set, so an update leaves earlier values in place. The caller
	 * adds linked_notebook_guid and dirty.
	 */
	public static ContentValues buildLinkedNoteValues(final @NonNull AppAccount account,
                                                      final Note fullEvernoteNote,
			                                          final boolean bIsNoteCached,
                                                      final boolean bCheckForCachedAddress)
			throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
		
		final ContentValues noteValues = new ContentValues();
		//Default values
		noteValues.put("guid", fullEvernoteNote.getGuid());
		noteValues.put("usn", fullEvernoteNote.getUpdateSequenceNum());
		noteValues.put("title", fullEvernoteNote.getTitle());
		noteValues.put("notebook_guid", fullEvernoteNote.getNotebookGuid());
		noteValues.put("content_length", fullEvernoteNote.getContentLength());
		noteValues.put("content_hash", fullEvernoteNote.getContentHash());
		noteValues.put("created", fullEvernoteNote.getCreated());
		noteValues.put("deleted", fullEvernoteNote.getDeleted());
		noteValues.put("updated", fullEvernoteNote.getUpdated());
		noteValues.put("is_active", fullEvernoteNote.isActive());
		noteValues.put("cached", bIsNoteCached);
		// NoteRestrictionsUtil converts the restrictions. Unlike buildNoteValues, there is no
		// fallback lookup when the result is 0.
		noteValues.put("note_restrictions", NoteRestrictionsUtil.getNoteRestrictionsDBValue(fullEvernoteNote.getRestrictions()));

		// Nullable values
		final NoteAttributes attrs = fullEvernoteNote.getAttributes();
		noteValues.put("author", attrs.getAuthor());
		noteValues.put("creator_id", attrs.getCreatorId());
		noteValues.put("last_editor_id", attrs.getLastEditorId());
		// Latitude and longitude stay null unless the attribute is set, so an unset coordinate is
		// written as NULL rather than left out of the values.
		Double latitude = null; 
		if (attrs.isSetLatitude()) {
			latitude = attrs.getLatitude();
		}
		
		Double longitude = null;
		if (attrs.isSetLongitude()) {
			longitude = attrs.getLongitude(); 
		}
		
		// A location of exactly 0,0 is treated as unset
		if (latitude != null && longitude != null) {
			if( latitude.doubleValue() == 0.0 && longitude.doubleValue() == 0.0 ) {
				latitude = null;
				longitude = null;
			}
		}

		// Altitude is put only when set, so an update with no altitude keeps the stored one.
		if (attrs.isSetAltitude()) { 
			noteValues.put("altitude", attrs.getAltitude());
		}
		noteValues.put("latitude", latitude);
		noteValues.put("longitude", longitude);

			if (attrs.isSetNoteTitleQuality()) {
				noteValues.put("titleQuality", attrs.getNoteTitleQuality());
			}

			// City, state and country are first put as null. If no cached address is found, the
			// update therefore clears the old address instead of keeping it.
			if (bCheckForCachedAddress) {
				noteValues.putNull("city");
				noteValues.putNull("state");
				noteValues.putNull("country");
				
				if (latitude != null && longitude != null) {
					// Reached only with both coordinates present and not 0,0. getCachedAddress
					// searches other notes within 0.0011 degrees, and fillIn copies a match into
					// these values.
					Address cachedAddress = getCachedAddress(account, latitude.doubleValue(), longitude.doubleValue());
					if (cachedAddress != null) {
						cachedAddress.fillIn(noteValues, true);
					}
				}
			}

			noteValues.put("source", attrs.getSource());

			noteValues.put("source_app", attrs.getSourceApplication());
			noteValues.put("source_url", attrs.getSourceURL());
			noteValues.put("subject_date", attrs.getSubjectDate());
			noteValues.put("conflict_guid", attrs.getConflictSourceNoteGuid());
			if (attrs.isSetContentClass()) {
				noteValues.put("content_class", attrs.getContentClass());
			} else {
				noteValues.put("content_class", (String) null);
			}
			if (attrs.isSetPlaceName()) {
				noteValues.put("place_name", attrs.getPlaceName());
			} else {
				noteValues.put("place_name", (String) null);
			}
			// Seconds and milliseconds are zeroed. Example: a reminder at 10:15:42.789 is stored
			// as 10:15:00.000 of the same day.
			if (attrs.isSetReminderTime()) {
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(attrs.getReminderTime());
				cal.set(Calendar.SECOND, 0);
				cal.set(Calendar.MILLISECOND, 0);
				noteValues.put("task_due_date", cal.getTimeInMillis());
			} else {
				noteValues.put("task_due_date", (String) null);
			}
			if (attrs.isSetReminderDoneTime()) {
				noteValues.put("task_complete_date", attrs.getReminderDoneTime());
			} else {
				noteValues.put("task_complete_date", (String) null);
			}
			if (attrs.isSetReminderOrder()) {
				noteValues.put("task_date", attrs.getReminderOrder());
			} else {
				noteValues.put("task_date", (String) null);
			}
			// Overwrites the subject_date put earlier from getSubjectDate, so the column ends up
			// null when the attribute is unset.
			if (attrs.isSetSubjectDate()) {
				noteValues.put("subject_date", attrs.getSubjectDate());
			} else {
				noteValues.put("subject_date", (String) null);
			}
			if (attrs.isSetFormerServiceLevel()) {
                noteValues.put("highest_service_level", attrs.getFormerServiceLevel());
			} else {
				noteValues.put("highest_service_level", (String) null);
			}
			// A set share date is written only for an active note. For an inactive note neither
			// share column is put, so an update leaves both as they were. When the date is unset,
			// both the date and the key are cleared.
			if (attrs.isSetShareDate()) {
				if(fullEvernoteNote.isActive())
					noteValues.put("note_share_date", attrs.getShareDate());
			} else {
				noteValues.put("note_share_date", (String) null);
				noteValues.put("note_share_key", (String) null);
			}
		return noteValues;
	}

	/**
	 * Maps a resource's fields to a linked_resources row. getData() and getAttributes() are used
	 * without null checks, so both must be present. has_recognition comes from
	 * getRecognitionTypeFromResource, and altitude, latitude, longitude and timestamp are put only
	 * when set. Callers add dirty, cached, reco_cached and linked_notebook_guid.
	 */
	public static ContentValues buildLinkedResourceValues(final @NonNull Resource res) {
		final ContentValues resValues = new ContentValues();
		resValues.put("guid", res.getGuid());
		resValues.put("note_guid", res.getNoteGuid());
		resValues.put("mime", res.getMime());
		resValues.put("width", res.getWidth());
		resValues.put("height", res.getHeight());
		resValues.put("usn", res.getUpdateSequenceNum());
		resValues.put("length", res.getData().getSize());
		resValues.put("has_recognition", getRecognitionTypeFromResource(res).getValue());
		resValues.put("hash", res.getData().getBodyHash());
	
		final ResourceAttributes attrs = res.getAttributes();
	
		// Optional attribute fields are only stored when set
		if (attrs.isSetAltitude()) { 
			resValues.put("altitude", attrs.getAltitude());
		}
		resValues.put("camera_make", attrs.getCameraMake());
		resValues.put("camera_model", attrs.getCameraModel());
		resValues.put("filename", attrs.getFileName());
		if (attrs.isSetLatitude()) { 
			resValues.put("latitude", attrs.getLatitude());
		}
		if (attrs.isSetLongitude()) { 
			resValues.put("longitude", attrs.getLongitude());
		}
		resValues.put("source_url", attrs.getSourceURL());
		if (attrs.isSetTimestamp()) {
			resValues.put("timestamp", attrs.getTimestamp());
		}
		resValues.put("attachment", attrs.isAttachment());
		return resValues;
	}

	/**
	 * Stores and returns the note's total size: its content length plus the data size of every
	 * resource whose data is present. Example: 2000 bytes of content with resources of 30000 and
	 * 500 bytes gives 32500. Null resources and resources without data add nothing.
	 */
	public static long buildNoteSizeValues(final Note fullEvernoteNote, final ContentValues noteValues) {
		long noteBodyLength = fullEvernoteNote.getContentLength();
		long resSizes = 0;
		if (fullEvernoteNote.isSetResources() && fullEvernoteNote.getResources() != null) {
			for(Resource r: fullEvernoteNote.getResources()) {
				if (r != null && r.getData() != null) {
					resSizes += r.getData().getSize(); 
				}
			}
		}

		long totalLength = noteBodyLength + resSizes;
		noteValues.put("size", Long.valueOf(totalLength));
		return totalLength;
	}


	/**
	 * Builds the notes row for a personal note. If the restrictions convert to 0, the note is
	 * stored with restrictions 1 when its local note type is a cooperation-space share note.
	 * Address columns are reset and refilled only when bMakeAddressNull is true. Altitude is
	 * always put here, while last_editor_id is put only when set. Callers add dirty, size and
	 * size_delta.
	 */
	public static ContentValues buildNoteValues(final @NonNull AppAccount account, final Note fullEvernoteNote, final boolean bIsNoteCached, final boolean bMakeAddressNull) 
	throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
		
		final ContentValues noteValues = new ContentValues(32);
		//Default values
		noteValues.put("guid", fullEvernoteNote.getGuid());
		noteValues.put("usn", fullEvernoteNote.getUpdateSequenceNum());
		noteValues.put("title", fullEvernoteNote.getTitle());
		noteValues.put("notebook_guid", fullEvernoteNote.getNotebookGuid());
		noteValues.put("content_length", fullEvernoteNote.getContentLength());
		noteValues.put("content_hash", fullEvernoteNote.getContentHash());
		noteValues.put("created", fullEvernoteNote.getCreated());
		noteValues.put("deleted", fullEvernoteNote.getDeleted());
		noteValues.put("updated", fullEvernoteNote.getUpdated());
		noteValues.put("is_active", fullEvernoteNote.isActive());
		noteValues.put("cached", bIsNoteCached);
		int restrictions = NoteRestrictionsUtil.getNoteRestrictionsDBValue(fullEvernoteNote.getRestrictions());
		// Fallback for restrictions that convert to 0: the local note type is looked up by guid.
		// Any exception there is printed and leaves restrictions at 0, so a failed lookup never
		// stops the row from being built.
		if (0 == restrictions) {
			try {
				if (account.notes().getNoteType(fullEvernoteNote.getGuid()) == NotesHelper.NoteType.COOPERATION_SPACE_SHARE_NOTE) {
					restrictions = 1;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		noteValues.put("note_restrictions", restrictions);

		// Nullable values
		final NoteAttributes attrs = fullEvernoteNote.getAttributes();
		Double latitude = null; 
		if (attrs.isSetLatitude()) {
			latitude = Double.valueOf(attrs.getLatitude());
		}
		
		Double longitude = null;
		if (attrs.isSetLongitude()) {
			longitude = Double.valueOf(attrs.getLongitude()); 
		}
		
		// A location of exactly 0,0 is treated as unset
		if (latitude != null && longitude != null) {
			if( latitude.doubleValue() == 0.0 && longitude.doubleValue() == 0.0 ) {
				latitude = null;
				longitude = null;
			}
		}

		if(attrs.isSetNoteTitleQuality()) {
		    noteValues.put("titleQuality", attrs.getNoteTitleQuality());
        }
		noteValues.put("latitude", latitude);
		noteValues.put("longitude", longitude);

		// The address columns are reset only when the flag is set. Otherwise they are left out of
		// the values, and an update keeps the stored address.
		if (bMakeAddressNull) {
			noteValues.putNull("city");
			noteValues.putNull("state"); 
			noteValues.putNull("country");
		}
		
		// A cached address is searched for only when the flag is set and both coordinates survived
		// the 0,0 check. fillIn receives false here, whereas the linked builder passes true.
		if (bMakeAddressNull && latitude != null && longitude != null) {
			Address cachedAddress = getCachedAddress(account, latitude.doubleValue(), longitude.doubleValue());
			if(cachedAddress != null)
				cachedAddress.fillIn(noteValues, false);
		}

		// Altitude is put unconditionally here; the linked builder puts it only when the attribute
		// is set.
		noteValues.put("altitude", attrs.getAltitude());
		noteValues.put("author", attrs.getAuthor());
		noteValues.put("source", attrs.getSource());
		noteValues.put("source_app", attrs.getSourceApplication());
		noteValues.put("source_url", attrs.getSourceURL());
		noteValues.put("conflict_guid", attrs.getConflictSourceNoteGuid());

		if (attrs.isSetSubjectDate()) {
			noteValues.put("subject_date", attrs.getSubjectDate());
		} else {
			noteValues.put("subject_date", (String) null);
		}
		
		if (attrs.isSetShareDate()) {
			if(fullEvernoteNote.isActive())
				noteValues.put("note_share_date", attrs.getShareDate());
		} else {
			noteValues.put("note_share_date", (String) null);
			noteValues.put("note_share_key", (String) null);
		}
		
		if (attrs.isSetContentClass()) {
			noteValues.put("content_class", attrs.getContentClass());
		} else {
			noteValues.put("content_class", (String) null);
		}
		// last_editor_id is put only when set, so an update without it keeps the stored editor.
		if (attrs.isSetLastEditorId()) {
			noteValues.put("last_editor_id", attrs.getLastEditorId());
		}
		if (attrs.isSetPlaceName()) {
			noteValues.put("place_name", attrs.getPlaceName());
		} else {
			noteValues.put("place_name", (String) null);
		}
		if (attrs.isSetReminderTime()) {
			Calendar cal = Calendar.getInstance();
			cal.setTimeInMillis(attrs.getReminderTime());
			cal.set(Calendar.SECOND, 0);
			cal.set(Calendar.MILLISECOND, 0);
			noteValues.put("task_due_date", cal.getTimeInMillis());
		} else {
			noteValues.put("task_due_date", (String) null);
		}
		if (attrs.isSetReminderDoneTime()) {
			noteValues.put("task_complete_date", attrs.getReminderDoneTime());
		} else {
			noteValues.put("task_complete_date", (String) null);
		}
		if (attrs.isSetReminderOrder()) {
			noteValues.put("task_date", attrs.getReminderOrder());
		} else {
			noteValues.put("task_date", (String) null);
		}
		if (attrs.isSetFormerServiceLevel()) {
            noteValues.put("highest_service_level", attrs.getFormerServiceLevel());
		} else {
			noteValues.put("highest_service_level", (String) null);
		}
		return noteValues;
	}

	/**
	 * Maps a resource to a resources row with the same columns and rules as
	 * buildLinkedResourceValues. getData() and getAttributes() must not be null. Callers add
	 * dirty, cached and reco_cached.
	 */
	public static ContentValues buildResourceValues(final @NonNull Resource res) {
		final ContentValues resValues = new ContentValues(25);
		resValues.put("guid", res.getGuid());
		resValues.put("note_guid", res.getNoteGuid());
		resValues.put("mime", res.getMime());
		resValues.put("width", res.getWidth());
		resValues.put("height", res.getHeight());
		resValues.put("usn", res.getUpdateSequenceNum());
		resValues.put("length", res.getData().getSize());
		resValues.put("has_recognition", getRecognitionTypeFromResource(res).getValue());
		resValues.put("hash", res.getData().getBodyHash());

		final ResourceAttributes attrs = res.getAttributes();

		// Optional attribute fields are only stored when set
		if (attrs.isSetAltitude()) { 
			resValues.put("altitude", attrs.getAltitude());
		}
		resValues.put("camera_make", attrs.getCameraMake());
		resValues.put("camera_model", attrs.getCameraModel());
		resValues.put("filename", attrs.getFileName());
		if (attrs.isSetLatitude()) { 
			resValues.put("latitude", attrs.getLatitude());
		}
		if (attrs.isSetLongitude()) { 
			resValues.put("longitude", attrs.getLongitude());
		}
		resValues.put("source_url", attrs.getSourceURL());
		if (attrs.isSetTimestamp()) {
			resValues.put("timestamp", attrs.getTimestamp());
		}
		resValues.put("attachment", attrs.isAttachment());
		return resValues;
	}

	/**
	 * Blanks the note's snippet text through insertOrUpdateExisting with note_guid as the key
	 * column, then broadcasts the note guid so listeners can react. Only note_guid and snippet are
	 * in the values, so no other snippet column is written here.
	 */
	public static void clearSnippet(final @NonNull AppAccount account, String note_guid) throws Exception {
		ContentValues noteSnippetValues = new ContentValues();
		noteSnippetValues.put("note_guid", note_guid);
		noteSnippetValues.putNull("snippet");
		account.getWriteHelper().insertOrUpdateExisting(noteSnippetValues, EvernoteContract.Snippets.CONTENT_URI, "note_guid");
		
	    // Tell anyone who cares that the snippet has been updated
	    Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED");
	    intent.putExtra("guid", note_guid);
	    ContextKt.sendEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
	}

	/**
	 * Tells whether the note's stored content matches a given hash and length. It returns false
	 * for a null note or checksum, then for a content length differing from totalSize, then for
	 * hashes of different lengths; otherwise it compares the bytes from last to first. Example:
	 * equal hashes with content length 100 against totalSize 101 give false.
	 */
	public static boolean contentsEqual(Note note, byte[] checksum, long totalSize) {
		if((note == null) || (checksum == null))
			return false;

		// first test the lengths
		byte[] noteChecksum = note.getContentHash();

		if(note.getContentLength() != totalSize)
			return false;
		if(noteChecksum.length != checksum.length)
			return false;

		for(int ii = noteChecksum.length - 1; ii >= 0; ii--) {
			if(noteChecksum[ii] != checksum[ii])
				return false;
		}

		return true;
	}

    /**
     * Looks for a city, state or country already resolved near a point by searching the locations
     * stored on other notes: personal notes first, and linked notes only when that finds nothing.
     * Stored coordinates are rounded to three decimals and must lie within 0.0011 of the given
     * value on both axes. Example: latitude 47.61234 accepts rounded latitudes from 47.61124 to
     * 47.61344, so a stored 47.6117, which rounds to 47.612, matches. Returns null when neither
     * query finds a row.
     */
    public static Address getCachedAddress(@NonNull AppAccount account, double latitude, double longitude) {
        String latitudeStr = Double.toString(latitude);
        String longitudeStr = Double.toString(longitude);
        // A row with none of city, state or country resolved is excluded, so a match carries at
        // least one address part.
        String selection = "(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)";
        // The point and the 0.0011 margin are bound as strings and combined by SQL arithmetic;
        // each pair of values gives one bound of a BETWEEN.
        String[] selectionArgs = {latitudeStr, "0.0011", latitudeStr, "0.0011", longitudeStr, "0.0011", longitudeStr, "0.0011"};
        Optional<Address> o = ENQueryBuilder.qh(EvernoteContract.Notes.LOCATIONS_URI)
                .projection(RESOLVED_LOCATION_PROJECTION)
                .selection(selection)
                .selectionArgs(selectionArgs)
                .fetch(account)
                .toValue(Address.CONVERTER);
        if (!o.isPresent()) {
            o = ENQueryBuilder.qh(EvernoteContract.LinkedNotes.LOCATIONS_URI)
                    .projection(RESOLVED_LOCATION_PROJECTION)
                    .selection(selection)
                    .selectionArgs(selectionArgs)
                    .fetch(account)
                    .toValue(Address.CONVERTER);
        }
        if (o.isPresent() && Evernote.isPublicBuild()) {
        }
        return o.orNull();
    }

    /**
     * Builds everything stored for one linked note and appends it to the caller's lists. That
     * covers the note row (cached false, linked_notebook_guid set, dirty false), app-data,
     * classification and tag rows, resource rows with their app data, and shared-note rows. It
     * also raises SyncService reminder flags when the note carries an unfinished reminder.
     * performIndexing is passed to buildLinkedNoteValues as the cached-address flag.
     */
    public static void getLinkedNoteAndAssociatedValues(@NonNull AppAccount account, Note note, String linkedNotebookGuid,
            BaseSession session, ArrayList<ContentValues> noteCVs, ArrayList<ContentValues> noteAttributesCVs,
            ArrayList<ContentValues> notesAttributesClassificationCVs, ArrayList<ContentValues> noteTagsCVs,
            ArrayList<ContentValues> resourceCVs, ArrayList<ContentValues> resourceAttributesCVs, ArrayList<ContentValues> sharedNotesCVs,
            boolean performIndexing) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        ContentValues cv = buildLinkedNoteValues(account, note, false, performIndexing);
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        cv.put("dirty", false);
        noteCVs.add(cv);
        NoteAttributes attributes = note.getAttributes();
        // An unfinished reminder with both order and time sets the date-changed flag. One with an
        // order but no time sets only the reminder-changed flag. A reminder with a done time sets
        // neither.
        if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime()) {
            SyncService.setsReminderWithDateChangedAtServer(true);
        } else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime()) {
            SyncService.setsReminderChangedAtserver(true);
        }

        getLinkedNoteAttributesAppDataValues(note, linkedNotebookGuid, noteAttributesCVs);
        getLinkedNoteAttributesClassificationDataValues(note, linkedNotebookGuid, notesAttributesClassificationCVs);
        getLinkedNoteTagGuids(note, linkedNotebookGuid, noteTagsCVs);
        // Resources are stored as not dirty. The session allows app-data values to be fetched from
        // the server.
        getLinkedResources(session, note.getResources(), false, linkedNotebookGuid, resourceCVs, resourceAttributesCVs);
        getSharedNoteValues(note, sharedNotesCVs);
    }

    /**
     * Appends one APP_DATA row for each entry of a linked note's application data. Only a fully
     * populated map produces rows: a null map, a keys-only map or an exception while reading the
     * attributes adds nothing, and the exception is logged. Example: a full map {a=1, b=2} gives
     * two rows, keyed a and b, both tagged with linkedNotebookGuid.
     */
    public static void getLinkedNoteAttributesAppDataValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> cvs)
            throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        LazyMap attributesApplicationDataMap;
        try {
            NoteAttributes attributes = note.getAttributes();
            attributesApplicationDataMap = attributes.getApplicationData();
            if (attributesApplicationDataMap == null || !attributesApplicationDataMap.isSetFullMap()) {
                return;
            }
        } catch (Exception e) {
            LOGGER.error("getNoteAppDataValues()::error" + e, e);
            return;
        }
        Map<String, String> appData = attributesApplicationDataMap.getFullMap();
        if (appData.size() != 0) {
            for (Map.Entry<String, String> entry : appData.entrySet()) {
                ContentValues cv = new ContentValues();
                cv.put("guid", note.getGuid());
                cv.put("key", entry.getKey());
                cv.put("value", entry.getValue());
                cv.put("linked_notebook_guid", linkedNotebookGuid);
                cv.put("map_type", NoteAttributesMapType.APP_DATA.getValue());
                cvs.add(cv);
            }
        }
    }

    /**
     * Appends one CLASSIFICATION_DATA row for each classification of a linked note, carrying the
     * note guid, key, value and linkedNotebookGuid. A null or empty classification map, or an
     * exception while reading the attributes, adds nothing.
     */
    public static void getLinkedNoteAttributesClassificationDataValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> cvs) {
        Map<String, String> classificationDataMap;
        try {
            NoteAttributes attributes = note.getAttributes();
            classificationDataMap = attributes.getClassifications();
            if (classificationDataMap == null || classificationDataMap.size() == 0) {
                return;
            }
        } catch (Exception e) {
            LOGGER.error("getLinkedNoteAttributesClassificationDataValues()::error" + e, e);
            return;
        }
        for (String field : classificationDataMap.keySet()) {
            String value = classificationDataMap.get(field);
            ContentValues cv = new ContentValues();
            cv.put("guid", note.getGuid());
            cv.put("key", field);
            cv.put("value", value);
            cv.put("linked_notebook_guid", linkedNotebookGuid);
            cv.put("map_type", NoteAttributesMapType.CLASSIFICATION_DATA.getValue());
            cvs.add(cv);
        }
    }

    /**
     * Appends one linked_note_tags row for each tag guid of the note; a null or empty list adds
     * nothing. A guid listed twice produces two rows.
     */
    public static void getLinkedNoteTagGuids(Note note, String linkedNotebookGuid, ArrayList<ContentValues> cvs) {
        List<String> guids = note.getTagGuids();
        if (guids != null && guids.size() != 0) {
            for (String guid : guids) {
                ContentValues cv = new ContentValues(3);
                cv.put("note_guid", note.getGuid());
                cv.put("tag_guid", guid);
                cv.put("linked_notebook_guid", linkedNotebookGuid);
                cvs.add(cv);
            }
        }
    }

    /**
     * Appends a linked_resources row and its app-data rows for each resource. Each row gets the
     * given dirty flag, cached and reco_cached false, and linkedNotebookGuid; a null or empty
     * collection adds nothing. Collecting app data may call the server, so a declared exception
     * can stop the loop with the earlier rows already appended.
     */
    public static void getLinkedResources(BaseSession session, Collection<Resource> resources, boolean isDirty, String linkedNotebookGuid, ArrayList<ContentValues> resourceCVs, ArrayList<ContentValues> resourceAttributesCVs) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        if (resources != null && resources.size() != 0) {
            for (Resource res : resources) {
                ContentValues cv = buildLinkedResourceValues(res);
                cv.put("dirty", isDirty);
                cv.put("cached", false);
                cv.put("reco_cached", false);
                cv.put("linked_notebook_guid", linkedNotebookGuid);
                resourceCVs.add(cv);
                getLinkedResourceAppDataValues(res, resourceAttributesCVs, linkedNotebookGuid, session);
            }
        }
    }

    /**
     * Appends one linked resource app-data row per key. Keys come from the keys-only set, replaced
     * by the full map's keys when a full map is present. A null map adds nothing, and an exception
     * while reading is logged, keeping whatever keys were already read. Values are stored only
     * when at least one key supports them, and then for every key: fetched from the server through
     * the session, or taken from the full map when there is no session.
     */
    public static void getLinkedResourceAppDataValues(Resource resource, ArrayList<ContentValues> cvs, String linkedNotebookGuid, BaseSession session) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        try {
            Set<String> appDataEntries = null;
            Map<String, String> appDataFullMap = null;

            try {
                LazyMap appDataMap = resource.getAttributes().getApplicationData();
                if (appDataMap == null) {
                    return;
                }

                appDataEntries = appDataMap.getKeysOnly();
                if (appDataMap.isSetFullMap()) {
                    appDataFullMap = appDataMap.getFullMap();
                    appDataEntries = appDataFullMap.keySet();
                }
            } catch (Exception e) {
                LOGGER.error("getLinkedResourceAppDataValues()::error" + e, e);
            }

            if (appDataEntries != null && appDataEntries.size() != 0) {
                // Example: keys {a, b} where only a supports values set the flag, so b also gets a
                // value, fetched or copied.
                boolean resourceAttributeBasedSearchSupported = false;

                for (String entryKey : appDataEntries) {
                    resourceAttributeBasedSearchSupported |= ResourceAppDataUtil.hasResAppDataValueSupport(entryKey);
                }

                for (String entryKey : appDataEntries) {
                    ContentValues cv = new ContentValues(2);
                    cv.put("guid", resource.getGuid());
                    cv.put("key", entryKey);
                    cv.put("linked_notebook_guid", linkedNotebookGuid);
                    if (resourceAttributeBasedSearchSupported) {
                        if (session != null) {
                            NoteStore.Client noteStore = null;
                            SyncConnection connection = null;

                            // Each server call opens its own sync connection, and the finally
                            // closes it even when the call throws, so no connection is kept past
                            // one key.
                            try {
                                connection = session.getSyncConnection();
                                noteStore = (NoteStore.Client) connection.getClient();
                                String value = noteStore.getResourceApplicationDataEntry(session.getAuthenticationToken(), resource.getGuid(), entryKey);
                                cv.put("value", value);
                            } finally {
                                if (connection != null) {
                                    connection.close();
                                }

                            }
                        } else if (appDataFullMap != null) {
                            cv.put("value", appDataFullMap.get(entryKey));
                        }
                    }

                    cvs.add(cv);
                }
            }
        } catch (Throwable thrown) {
            // Any throwable, checked or not, leaves unchanged through rethrow$, so callers see the
            // original EDAM or Thrift exception.
            throw rethrow$(thrown);
        }

    }

    /**
     * Reads linked_update_count for the linked notebook with the given guid. Returns -1 when no
     * such row exists, and closes the cursor on every path.
     */
    public static int getLinkedUpdateCount(@NonNull AppAccount account, String linkedNotebookGuid) throws Exception {
        String selection = "guid=?";
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI, new String[]{"linked_update_count"}, selection, new String[]{linkedNotebookGuid}, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getInt(0);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Maps lowercased tag names to guids for the given personal tag guids. An empty list returns
     * an empty map without querying. A query error is logged and returns whatever was collected
     * before it. Names that differ only in case collapse into one key, with the later row's guid
     * kept. Example: tags "Work" (t1) and "work" (t2) leave only "work", mapped to whichever row
     * came last.
     */
    public static Map<String, String> getLowercaseTagNameMap(@NonNull AppAccount account, List<String> guidsToCheck) {
        Map<String, String> guidNameCache = new HashMap<>();
        Cursor cursor1 = null;
        if (!guidsToCheck.isEmpty()) {
            try {
                // The guid column plus SQLUtil.paramStringForList for the list size forms the
                // selection; the guids themselves are bound as the arguments.
                cursor1 = account.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[]{"guid", "name"},
                        "guid" + SQLUtil.paramStringForList(guidsToCheck.size()),
                        guidsToCheck.toArray(new String[0]), (String) null);
                if (cursor1 != null && cursor1.moveToFirst()) {
                    do {
                        String guid = cursor1.getString(0);
                        String name = cursor1.getString(1);
                        guidNameCache.put(name.toLowerCase(), guid);
                    } while (cursor1.moveToNext());
                    return guidNameCache;
                }
            } catch (Exception e) {
                LOGGER.error("error trying to get note tags", e);
            } finally {
                if (cursor1 != null) {
                    cursor1.close();
                }

            }
        }
        return guidNameCache;
    }

    /**
     * Looks in the sync error table for a failed-upload record of the note and returns its guid,
     * or null. A row must match the note's updated time, content hash and title hash. The flags
     * can add an exact usn, an exact guid, and either a specific linked notebook or, when
     * notebookGuid is null, any linked notebook. Without matchNotebookGuid there is no notebook
     * filter. Example: matchUsn with usn 0 and matchGuid false gives "usn=0 AND time=? AND ...".
     */
    public static String getMatchingNotefromErrorTable(@NonNull AppAccount account, Note note, boolean matchUsn, int usn, boolean matchGuid, String guid, boolean matchNotebookGuid, String notebookGuid) {
        Cursor cursor = null;
        try {
            long noteUpdated = note.getUpdated();
            byte[] noteContentHash = note.getContentHash();
            byte[] noteTitleHash = EDAMUtil.hash(note.getTitle());
            StringBuilder criteria = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            if (matchUsn) {
                // The usn is concatenated into the SQL as an integer literal, while every other
                // value is bound as an argument.
                criteria.append("usn=").append(usn).append(" AND ");
            }

            if (matchGuid) {
                criteria.append("guid=? AND ");
                selectionArgs.add(String.valueOf(guid));
            }

            if (matchNotebookGuid) {
                if (notebookGuid != null) {
                    criteria.append("linked_notebook_guid=? AND ");
                    selectionArgs.add(notebookGuid);
                } else {
                    criteria.append("linked_notebook_guid NOT NULL AND ");
                }
            }

            // These three arguments always come last, matching the three placeholders that end the
            // selection after the optional criteria.
            selectionArgs.add(String.valueOf(noteUpdated));
            selectionArgs.add(EDAMUtil.bytesToHex(noteContentHash));
            selectionArgs.add(EDAMUtil.bytesToHex(noteTitleHash));
            // Stored hashes are hex-encoded and lowercased in SQL, so they can be compared with
            // the hex strings built above.
            cursor = account.getQueryHelper().query(EvernoteContract.SyncErrors.CONTENT_URI, new String[]{"guid"},

                    criteria + "time=?  AND lower(hex(content_hash)) =? AND lower(hex(title_hash)) =?",
                    selectionArgs.toArray(new String[0]), (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                String matchingGuid = cursor.getString(0);
                return matchingGuid;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return null;
    }

    /**
     * Builds everything stored for one personal note and appends it to the caller's lists, like
     * getLinkedNoteAndAssociatedValues but without a notebook guid on the rows. The note row also
     * gets size, size_delta 0 and dirty false, and the computed size is returned for notebook size
     * totals. performIndexing becomes the address flag of buildNoteValues, and the same reminder
     * flags are raised on SyncService.
     */
    public static long getNoteAndAssociatedValues(@NonNull AppAccount account, Note note, BaseSession session, NoteStoreSyncConnection connection, ArrayList<ContentValues> noteCVs, ArrayList<ContentValues> noteAttributesCVs, ArrayList<ContentValues> notesAttributesClassificationCVs, ArrayList<ContentValues> noteTagCVs, ArrayList<ContentValues> resourceCVs, ArrayList<ContentValues> resourceAttributesCVs, ArrayList<ContentValues> sharedNotesCVs, boolean performIndexing) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
        ContentValues cv = buildNoteValues(account, note, false, performIndexing);
        long size = buildNoteSizeValues(note, cv);
        cv.put("size_delta", 0);
        cv.put("dirty", false);
        noteCVs.add(cv);
        NoteAttributes attributes = note.getAttributes();
        if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime()) {
            SyncService.setsReminderWithDateChangedAtServer(true);
        } else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime()) {
            SyncService.setsReminderChangedAtserver(true);
        }

        getNoteAttributesAppDataValues(note, noteAttributesCVs);
        getNoteAttributesClassificationDataValues(note, notesAttributesClassificationCVs);
        getNoteTagGuidValues(note, noteTagCVs);
        getResourceValues(session, connection, note.getResources(), false, resourceCVs, resourceAttributesCVs);
        getSharedNoteValues(note, sharedNotesCVs);
        return size;
    }

    /**
     * Appends one APP_DATA row for each entry of a personal note's full application-data map. A
     * null or keys-only map, or an exception while reading the attributes, adds nothing.
     */
    public static void getNoteAttributesAppDataValues(Note note, ArrayList<ContentValues> cvs) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        LazyMap attributesApplicationDataMap;
        try {
            NoteAttributes attributes = note.getAttributes();
            attributesApplicationDataMap = attributes.getApplicationData();
            if (attributesApplicationDataMap == null || !attributesApplicationDataMap.isSetFullMap()) {
                return;
            }
        } catch (Exception e) {
            LOGGER.error("getNoteAppDataValues()::error" + e, e);
            return;
        }
        Map<String, String> appData = attributesApplicationDataMap.getFullMap();
        if (appData.size() != 0) {
            for (Map.Entry<String, String> entry : appData.entrySet()) {
                ContentValues cv = new ContentValues(4);
                cv.put("guid", note.getGuid());
                cv.put("key", entry.getKey());
                cv.put("value", entry.getValue());
                cv.put("map_type", NoteAttributesMapType.APP_DATA.getValue());
                cvs.add(cv);
            }
        }

    }

    /**
     * Appends one CLASSIFICATION_DATA row for each classification of a personal note. A null or
     * empty map, or a read error, adds nothing.
     */
    public static void getNoteAttributesClassificationDataValues(Note note, ArrayList<ContentValues> cvs) {
        Map<String, String> classificationDataMap;
        try {
            NoteAttributes attributes = note.getAttributes();
            classificationDataMap = attributes.getClassifications();
            if (classificationDataMap == null || classificationDataMap.size() == 0) {
                return;
            }
        } catch (Exception e) {
            LOGGER.error("getNoteAppDataValues()::error" + e, e);
            return;
        }
        for (String field : classificationDataMap.keySet()) {
            String value = classificationDataMap.get(field);
            ContentValues cv = new ContentValues();
            cv.put("guid", note.getGuid());
            cv.put("key", field);
            cv.put("value", value);
            cv.put("map_type", NoteAttributesMapType.CLASSIFICATION_DATA.getValue());
            cvs.add(cv);
        }

    }

    // Maps the hex hash of each resource of the note to its database entry, optionally only the non-dirty ones.
    public static Map<String, com.evernote.database.type.Resource> getNoteResourceHashesAndGuids(@NonNull AppAccount account, String noteGuid, boolean isLinked, boolean onlyClean) {
        Cursor cursor = null;
        String[] selectionArgs;
        String selection;
        // With onlyClean, the selection binds dirty = 0. Otherwise there is no selection, and
        // every resource row under the note's resources path is returned.
        if (onlyClean) {
            selectionArgs = new String[]{String.valueOf(0)};
            selection = "dirty = ?";
        } else {
            selection = null;
            selectionArgs = null;
        }
        Map<String, com.evernote.database.type.Resource> resourcesByHash = new HashMap<>();
        try {
            if (isLinked) {
                cursor = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, noteGuid + "/resources"), null, selection, selectionArgs, null);
            } else {
                cursor = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, noteGuid + "/resources"), null, selection, selectionArgs, null);
            }
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    // Two resources with the same data hash collapse into one entry, the later row
                    // replacing the earlier one, so callers matching by hash see only one of them.
                    resourcesByHash.put(EDAMUtil.bytesToHex(cursor.getBlob(cursor.getColumnIndex("hash"))),
                            new com.evernote.database.type.Resource(cursor, isLinked));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resourcesByHash;
    }

    /**
     * Appends one note_tags row for each tag guid; a null or empty list adds nothing.
     */
    public static void getNoteTagGuidValues(Note note, ArrayList<ContentValues> cvs) {
        List<String> guids = note.getTagGuids();
        if (guids != null && guids.size() != 0) {
            for (String guid : guids) {
                ContentValues cv = new ContentValues(2);
                cv.put("note_guid", note.getGuid());
                cv.put("tag_guid", guid);
                cvs.add(cv);
            }
        }
    }

    /**
     * Classifies a resource for the has_recognition column. Recognition data wins, then alternate
     * data, then the mime type. Alternate data below 10485760 bytes gives ALTERNATE_DATA, and
     * exactly 10485760 bytes or more gives ALTERNATE_DATA_LARGE. With neither set, a mime type
     * that OfflineSearchUtil reports as searchable gives DOCUMENT_SEARCH_STRING, and anything else
     * gives NONE.
     */
    public static RecognitionType getRecognitionTypeFromResource(@NonNull Resource resource) {
        if (resource.isSetRecognition()) {
            return RecognitionType.IMAGE;
        } else if (resource.isSetAlternateData()) {
            return resource.getAlternateData().getSize() < 10485760 ? RecognitionType.ALTERNATE_DATA : RecognitionType.ALTERNATE_DATA_LARGE;
        } else {
            return OfflineSearchUtil.isSearchableDoc(resource.getMime()) ? RecognitionType.DOCUMENT_SEARCH_STRING : RecognitionType.NONE;
        }
    }

    /**
     * Lists the stored app-data keys of a resource from the linked or the personal app-data table.
     * It returns null, not an empty list, when there are none. The update methods treat null as
     * nothing stored and then skip moving rows to a new guid.
     */
    public static List<String> getResourceAppDataKeys(@NonNull AppAccount account, String guid, boolean isLinked)
    {
        Cursor cursor;
        ArrayList<String> resAppDataKeys;

        if (isLinked) {
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedResourceAppData.CONTENT_URI, new String[] {"key" }, "guid=?", new String[] { guid }, null);
        }
        else {
            cursor = account.getQueryHelper().query(EvernoteContract.ResourceAppData.CONTENT_URI, new String[] {"key" }, "guid=?", new String[] { guid }, null);
        }
        resAppDataKeys = null;
        try {
            if (cursor != null && cursor.moveToFirst()) {
                resAppDataKeys = new ArrayList<String>();
                do {
                    resAppDataKeys.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return resAppDataKeys;
    }

    /**
     * Appends one resource_app_data row per key of a personal resource. Keys come from the
     * keys-only set or, when present, the full map. Values are added only if some key supports
     * them: from the server when both session and connection are given, otherwise from the full
     * map when it is known. The connection belongs to the caller and is not closed here. A server
     * failure propagates after the earlier rows were appended.
     */
    public static void getResourceAppDataValues(Resource resource, ArrayList<ContentValues> valuesList, BaseSession session, NoteStoreSyncConnection connection) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException
    {
        Map<String, String> fullMap = null;
        Set<String> resAppDataKeys = null;
        try {
            LazyMap lazyMap = resource.getAttributes().getApplicationData();
            if (lazyMap == null) {
                return;
            }
            resAppDataKeys = lazyMap.getKeysOnly();
            if (lazyMap.isSetFullMap()) {
                fullMap = lazyMap.getFullMap();
                resAppDataKeys = fullMap.keySet();
            }
        }
        catch (Exception e) {
            // A read error is logged. Keys already taken from getKeysOnly are still used below.
            LOGGER.error("getResourceAppDataValues()::error" + e, e);
        }
        if (resAppDataKeys == null || resAppDataKeys.size() == 0) {
            return;
        }
        boolean needRes = false;
        for (String key : resAppDataKeys) {
            needRes |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }
        for (String key : resAppDataKeys) {
            ContentValues values = new ContentValues(2);
            values.put("guid", resource.getGuid());
            values.put("key", key);
            if (needRes) {
                if (session != null && connection != null) {
                    // Each key costs one server call on the caller's connection, made under the
                    // resource's own guid.
                    values.put("value", connection.getClient().getResourceApplicationDataEntry(session.getAuthenticationToken(), resource.getGuid(), key));

                } else if (fullMap != null) {
                    values.put("value", fullMap.get(key));
                }
            }
            valuesList.add(values);
        }
    }

    /**
     * converts Evernote Resource objects to ContentValues so they can be
     * inserted into the database
     */
    public static void getResourceValues(BaseSession session, NoteStoreSyncConnection connection, Collection<Resource> resources, boolean dirty,
            ArrayList<ContentValues> resValuesList, ArrayList<ContentValues> attrValuesList)  throws EDAMUserException, EDAMSystemException, TException, EDAMNotFoundException {
        // Nothing is appended for a null or empty collection. Otherwise every resource row gets
        // the given dirty value and is marked not cached, and its app-data rows follow in
        // attrValuesList.
        if (resources == null || resources.size() == 0) {
            return;
        }
        for (Resource r : resources) {
            ContentValues values = buildResourceValues(r);
            values.put("dirty", dirty);
            values.put("cached", Boolean.FALSE);
            values.put("reco_cached", Boolean.FALSE);
            resValuesList.add(values);
            getResourceAppDataValues(r, attrValuesList, session, connection);
        }
    }

    /**
     * Appends one shared_notes row for each SharedNote: note guid, sharer user id, recipient
     * identity id and privilege value. A null list adds nothing. Each entry's recipient identity
     * and privilege are dereferenced, so both must be set.
     */
    public static void getSharedNoteValues(Note note, ArrayList<ContentValues> sharedNoteValueList) {
        List<SharedNote> sharedNotes = note.getSharedNotes();
        if (sharedNotes == null) {
            return;
        }

        for (SharedNote sn : sharedNotes) {
            ContentValues values = new ContentValues();
            values.put("note_guid", note.getGuid());
            values.put("user_id", sn.getSharerUserID());
            values.put("recipient_identity", sn.getRecipientIdentity().getId());
            values.put("privilege", sn.getPrivilege().getValue());
            sharedNoteValueList.add(values);
        }
    }

    public static boolean isTagDirty(@NonNull AppAccount account, String guid, boolean linked) {
          return account.tags().isTagDirty(guid, linked);
    }

    /**
     * Fills the snippets table for every cached note, personal notes first and linked notes
     * second. For each note, a generated snippet updates the existing row matched by note_guid;
     * when no row is updated, a new one is inserted with the note's usn. Notes whose snippet
     * generation returns null are skipped. An exception in one pass is logged and stops only that
     * pass, and the elapsed time is logged at the end.
     */
    public static void moveSnippetToDB(@NonNull AppAccount account) {
        LOGGER.debug("moveSnippetToDB()");
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
            // Only rows with cached = 1 are read; the cursor supplies guid at position 0 and usn
            // at position 1.
            cursor = account.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, new String[] {"guid", "usn" }, "cached =? ", new String[] { "1" },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                LOGGER.debug("personal note count=" + cursor.getCount());
                do {
                    String snippet = account.notes().generateSnippet(cursor.getString(0), false);
                    if (snippet != null) {
                        ContentValues values = new ContentValues();
                        values.put("snippet", snippet);
                        if (account.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values,
                                "note_guid=?", new String[] { cursor.getString(0) }) == 0) {
                            // usn is added only for the insert, so an existing row keeps its usn
                            // when just the snippet text changes.
                            values.put("usn", cursor.getInt(1));
                            account.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LOGGER.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        // The cursor variable is reused here; the first pass's finally block already closed it.
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotes.CONTENT_URI, new String[] {"guid", "usn" }, "cached =? ", new String[] { "1" },
                    null);
            if (cursor != null && cursor.moveToFirst()) {
                LOGGER.debug("linked note count=" + cursor.getCount());
                do {
                    String snippet = account.notes().generateSnippet(cursor.getString(0), true);
                    if (snippet != null) {
                        ContentValues values = new ContentValues();
                        values.put("snippet", snippet);
                        if (account.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values,
                                "note_guid=?", new String[] { cursor.getString(0) }) == 0) {
                            values.put("usn", cursor.getInt(1));
                            account.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
                        }
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LOGGER.error(e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        LOGGER.debug("moveSnippetToDB()::took" + (System.currentTimeMillis() - startTime) + "ms");
    }

    // Checks whether the note has any resource marked dirty
    public static boolean noteHasDirtyResources(@NonNull AppAccount account, String guid, boolean isLinked) {
        Cursor cursor = null;
        boolean hasDirtyResource = false;
        // Binds dirty = 1, so the count covers only resources flagged dirty. A null cursor gives
        // false.
        String[] selectionArgs = { String.valueOf(1) };
        try {
            if (isLinked) {
                Uri uri = Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, guid + "/resources");
                cursor = account.getQueryHelper().query(uri, null,
                        "dirty = ?", selectionArgs, null);
            } else {
                Uri uri = Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, guid + "/resources");
                cursor = account.getQueryHelper().query(uri, null,
                        "dirty = ?", selectionArgs, null);
            }
            if (cursor != null) {
                hasDirtyResource = cursor.getCount() > 0;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return hasDirtyResource;
    }


    /**
     * Reacts to a stored resource changing. The owning note is looked up as a personal note and
     * its cached HTML cleared, then an ordered broadcast carries the resource guid, note guid, usn
     * and account.
     */
    public static void notifyResourceUpdated(@NonNull AppAccount account, Resource resource) {
        String guid = resource.getGuid();
        String noteGuid = ResourcesHelper.getNoteGuid(account, guid, false);
        ProviderUtils.clearHtml(account, noteGuid, false);

        Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED");
        intent.putExtra("guid", guid);
        intent.putExtra("note_guid", noteGuid);
        intent.putExtra("usn", resource.getUpdateSequenceNum());
        Global.accountManager().putAccount(intent, account);
        ContextKt.sendOrderedEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
    }


    /**
     * Sends an ordered internal note-updated broadcast. The tags-changed extra is added only when
     * true, so receivers find it absent rather than false otherwise.
     */
    public static void postUpdateBroadcast(Context context, String noteguid, boolean tagsChanged) {
        Intent intent = new Intent("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL");
        intent.putExtra("guid", noteguid);
        if (tagsChanged) {
            intent.putExtra("EXTRA_TAGS_CHANGED", true);
        }
        ContextKt.sendOrderedEvernoteBroadcast(context, intent);
    }

    /**
     * Recomputes each notebook's size column as the sum of its notes' sizes. The whole pass runs
     * while holding the DraftManager singleton's lock and is skipped when any draft is locked or
     * the app is visible. Sums are read straight from the notes table of the writable database,
     * while the writes go through the content provider. Example: notes of 100 and 250 bytes give a
     * notebook size of 350.
     */
    public static void recalculateNotebookSizes(@NonNull AppAccount account) throws Exception {
        SQLiteDatabase db = account.getDatabaseHelper().getWritableDatabase();
        DraftManager draftManager = DraftManager.getInstance();
        synchronized (draftManager) {
            if (draftManager.hasLocks() || Global.visibility().isApplicationVisible()) {
                return;
            }
            ContentValues values = new ContentValues();
            Cursor cursor = null;
            try {
                cursor = ENQueryBuilder.qh(EvernoteContract.Notebooks.CONTENT_URI).projection("guid")
                        .query(account);
                if (cursor != null && cursor.moveToFirst()) {
                    do {
                        String guid = cursor.getString(0);
                        long usage = QueryBuilder.db("notes").projection("SUM(size)")
                                .select("notebook_guid", guid).fetch(db).toValue(Converter.LONG)
                                .orElse(-1L);
                        // When the query produces no value, the -1 fallback leaves the notebook's
                        // stored size unchanged.
                        if (usage != -1) {
                            values.clear();
                            values.put("size", usage);
                            account.getWriteHelper().update(EvernoteContract.Notebooks.CONTENT_URI, values,
                                    "guid=?", new String[] { guid });
                        }
                    } while (cursor.moveToNext());
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        }
    }


    /**
     * Unlinks a linked notebook whose local record is marked REVOKED for the given notebook guid,
     * then deletes those local records. The first matching row supplies the linked notebook guid.
     * Notebooks of the user's own business are unlinked through the business session, others
     * through the personal one. Local rows are removed after a successful unlink, after any
     * EDAMUserException, or after an EDAMNotFoundException naming LinkedNotebook.guid. Any other
     * failure propagates and leaves the rows in place.
     */
    public static void removeRevokedLinkedNB(@NonNull AppAccount account,
            EvernoteSession session, String notebookguid) throws Exception {
        if (TextUtils.isEmpty(notebookguid)) {
            return;
        }
        boolean needRemove = false;
        Cursor cursor = null;

        try {
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI, new String[] {"guid" },
                    "notebook_guid=? AND sync_mode=?",
                    new String[] { notebookguid, Integer.toString(SyncMode.REVOKED.getValue()) }, null);
            // Only the first revoked row is unlinked on the server, but the delete below removes
            // every revoked row for this notebook guid.
            if (cursor != null && cursor.moveToFirst()) {
                // we have a revoked nb. Need to get linkedNotebookGuid
                String linkedNotebookGuid = cursor.getString(0);
                try {
                    LinkedNotebookLinkInfo linkedNotebookAuthData = account.notebooks()
                            .getLocalLinkedNotebookLinkInfo(linkedNotebookGuid);
                    // The business path needs local link info whose business id belongs to the
                    // user. When the link info is missing, the notebook is unlinked by its linked
                    // notebook guid instead.
                    if (linkedNotebookAuthData != null && account.info().isUserBusinessId(linkedNotebookAuthData.linkedNotebook.getBusinessId())) {
                        session.getBusinessSession(Evernote.getEvernoteApplicationContext()).unlinkLinkedNotebook(linkedNotebookAuthData.linkedNotebook);
                    } else {
                        session.unlinkLinkedNotebook(linkedNotebookGuid);
                    }
                    needRemove = true;
                } catch (EDAMNotFoundException e) {
                    LOGGER.error("revokeLinkedNotebook()::error", e);
                    if ("LinkedNotebook.guid".equals(e.getIdentifier())) {
                        needRemove = true;
                    }
                } catch (EDAMUserException e) {
                    LOGGER.error("revokeLinkedNotebook()::error", e);
                    needRemove = true;
                }
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        if (needRemove) {
            account.getDeleteHelper()
                    .delete(EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            "notebook_guid=? AND sync_mode=?",
                            new String[] { notebookguid, Integer.toString(SyncMode.REVOKED.getValue()) });
        }
    }

    /**
     * Removes from resources every entry that one of the notes already carries with the same usn,
     * leaving only resources that still need separate handling. The map is changed in place.
     * Example: a map {r1 usn 5, r2 usn 7} and a note holding r1 at usn 5 and r2 at usn 6 leave
     * only r2. With a non-empty map, notes must not be null.
     */
    public static void removedAlreadyManagedResources(Collection<Note> notes, Map<String, Resource> resources)
    {
        LOGGER.debug("removedAlreadyManagedResources()");
        if (resources != null && !resources.isEmpty()) {
            for (Note n : notes) {
                Collection<Resource> resListForNote = n.getResources();
                if (resListForNote != null) {
                    for (Resource r : resListForNote) {
                        Resource resFromNote = resources.get(r.getGuid());
                        if (resFromNote != null) {
                            if (resFromNote.getUpdateSequenceNum() == r.getUpdateSequenceNum()) {
                                // The map is modified while the notes' resource lists are being
                                // iterated, not while the map itself is.
                                resources.remove(r.getGuid());
                            }
                        }
                    }
                }
            }
        }
    }

    public static Note repairMeta(Note note) {
        if (note == null) {
            return note;
        }
        NoteAttributes attrs = note.getAttributes();
        if (attrs != null && attrs.getApplicationData() != null) {
            LazyMap appData = attrs.getApplicationData();
            if (appData.isSetFullMap()) {
                Map<String, String> fullMap = appData.getFullMap();
                // Only a full, non-empty map is touched, since a keys-only map has no values to
                // clean.
                if (fullMap != null && !fullMap.isEmpty()) {
                    // strip control characters
                    String samsungClassField = ContentClass.SAMSUNG_SNOTE.toString();
                    String samsungControlCharRegex = "\\p{Cc}";
                    String samsungClassValue = fullMap.get(samsungClassField);
                    if (!TextUtils.isEmpty(samsungClassValue)) {
                        fullMap.put(samsungClassField, samsungClassValue.replaceAll(samsungControlCharRegex, ""));
                    }

                }
            }
        }
        if (attrs != null) {
            // strip invalid source url
            String sourceUrl = attrs.getSourceURL();
            // A null URL is left alone; a non-null URL that does not match is cleared.
            if (sourceUrl != null && !SOURCE_URL_REGEX.matcher(sourceUrl).matches()) {
                attrs.setSourceURL(null);
            }
        }
        return note;

    }

    /**
     * Shorthand for the four-argument overload. The third argument is passed on as its isLinked
     * parameter, and isBusiness is always true.
     */
    public static String repairNotebookName(@NonNull AppAccount account, String name, boolean checkLength){
        return repairNotebookName(account,name,checkLength, true);
    }

    /**
     * Replaces an old note with a new one
     * @param account The account performing the action
     * @param updateGuid The guid to match
     * @param newNote The new note object
     * @param deleteLinkedNotes Whether the note location is cleared when the new values have none
     */
    public static void replaceLinkedNote(Context context, @NonNull AppAccount account, String updateGuid, Note newNote, boolean resourceUpdate, boolean deleteLinkedNotes, String linkedNotebookGuid, BaseSession session, NotebookRestrictions nbRestrictions, String nbOwnerID)
            throws Exception {
        // Rewrites a stored linked note in place from a server note. That covers the main row, app
        // data, classification, tags, resources, shortcuts, offline-search marks, reminder flags,
        // shared notes and the content-class notification. resourceUpdate sets the cached column
        // and limits re-indexing to metadata. deleteLinkedNotes turns on the cached-address
        // lookup.
        LOGGER.debug("replaceLinkedNote()::updating notes::" + newNote.getGuid());
        ContentValues values = buildLinkedNoteValues(account, newNote, resourceUpdate, deleteLinkedNotes);
        values.put("dirty", Boolean.FALSE);
        if (deleteLinkedNotes) {
            // clear the note location
            if(!values.containsKey("city")){
                values.put("city", (String) null);
                values.put("state", (String) null);
                values.put("country", (String) null);
            }
        }
        long deleted = newNote.getDeleted();
        // Index 0 signals a reminder date change; indexes 1 and 2 signal a reminder change without
        // one. All three stay false when the note is neither deleted nor moving to another guid.
        // The status is read under updateGuid before the row is rewritten below.
        boolean[] reminderStatus = new boolean[] { false, false, false };
        if (deleted != 0) {
            // read the reminder status if the note is deleted
            ReminderUtil.getReminderStatus(account, reminderStatus, updateGuid, true);
        } else if (!updateGuid.equals(newNote.getGuid())) {
            // read the reminder status if the note is being updated to another guid
            ReminderUtil.getReminderStatus(account, reminderStatus, updateGuid, true);
        }
        // The URI names the old guid while the values carry the new one, so this single write also
        // renames the row.
        account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, updateGuid), values, null, null);
        // update app data table if any
        updateLinkedNoteAttributesAppDataValues(account, updateGuid, newNote, linkedNotebookGuid);
        updateLinkedNoteAttributesClassficationDataValues(account, updateGuid, newNote, linkedNotebookGuid);
        // A guid change is recorded in GuidUpdates and applied to the offline-search tables before
        // tags and resources are moved.
        if (!updateGuid.equals(newNote.getGuid())) {
            // the note guid changed - keep track of it
            addGuidUpdate(account, updateGuid, newNote.getGuid(), newNote.getUpdateSequenceNum());
            OfflineSearchUtil.updateNoteGuid(account, updateGuid, newNote.getGuid());
        }
        // Fill tag lists for this note
        updateLinkedNoteTagGuids(context, account, updateGuid, newNote, linkedNotebookGuid);
        // managed resources
        updateLinkedNoteResources(account, session, updateGuid, newNote, linkedNotebookGuid);
        if (!updateGuid.equals(newNote.getGuid())) {
            updateShortcutNoteGuid(account, updateGuid, newNote);
        }
        // A resource-only update re-indexes only metadata; otherwise both ENML and metadata are
        // marked dirty. Both marks use the old guid.
        if (resourceUpdate) {
            OfflineSearchUtil.markDirty(account, updateGuid, "meta", null);
        } else {
            OfflineSearchUtil.markDirty(account, updateGuid, "enml", null);
            OfflineSearchUtil.markDirty(account, updateGuid, "meta", null);
        }

        if (reminderStatus[0]) {
            // cancel the reminder notification
            SyncService.setsReminderWithDateChangedAtServer(true);
            NotificationUtil.cancelReminderNotification(account, updateGuid, linkedNotebookGuid, null);
        } else if (reminderStatus[1] || reminderStatus[2]) {
            SyncService.setsReminderChangedAtserver(true);
        }
        updateSharedNotesAndIdentities(account, newNote);
        // Active notes are reported with update type 2 and other notes with 3, keyed by the old
        // guid and without a notebook guid.
        ContentClassAppHelper contentClassAppHelper = ContentClassAppHelper.getInstance(newNote.getAttributes().getContentClass());
        if (contentClassAppHelper != null) {
            boolean isActive = newNote.isActive();
            contentClassAppHelper.appendNoteUpdated(updateGuid, null, newNote,
                    isActive ? 2 : 3, true);
        }
    }

    /**
     * Rewrites a stored personal note from a server note. notesOnly sets the cached column and
     * limits re-indexing to metadata. withLocation turns on the cached-address lookup and makes
     * sure the address columns are cleared when no address is found. Resources are replaced with
     * deleteExistingRes true, so every local resource the note no longer carries is deleted,
     * including ones with usn 0. Notebook counts, sizes and the snippet text are not changed here.
     */
    public static void replaceNote(Context context, @NonNull AppAccount account, String oldNoteGuid, Note note,
                                   boolean notesOnly, boolean withLocation, BaseSession session, NoteStoreSyncConnection noteStore) throws Exception {
        LOGGER.debug("replaceNote()::updating notes::" + note.getGuid());
        ContentValues vals = buildNoteValues(account, note, notesOnly, withLocation);
        vals.put("dirty", false);
        if (withLocation && !vals.containsKey("city")) {
            vals.put("city", (String) null);
            vals.put("state", (String) null);
            vals.put("country", (String) null);
        }
        boolean reminderDateChanged = false;
        boolean reminderPinChanged = false;
        boolean reminderOther = false;
        // Reminder status is read only for a deleted note or a guid change, and before the row is
        // rewritten. In every other case the three flags stay false.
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
        // As in replaceLinkedNote, the URI names the old guid and the values carry the new guid
        // and dirty false.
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
        if (notesOnly) {
            OfflineSearchUtil.markDirty(account, oldNoteGuid, "meta", null);
        } else {
            OfflineSearchUtil.markDirty(account, oldNoteGuid, "enml", null);
            OfflineSearchUtil.markDirty(account, oldNoteGuid, "meta", null);
        }

        if (reminderDateChanged) {
            SyncService.setsReminderWithDateChangedAtServer(true);
            NotificationUtil.cancelReminderNotification(account, oldNoteGuid, null, null);
        } else if (reminderPinChanged || reminderOther) {
            SyncService.setsReminderChangedAtserver(true);
        }
        updateSharedNotesAndIdentities(account, note);

        ContentClassAppHelper contentAppHelper = ContentClassAppHelper.getInstance(note.getAttributes().getContentClass());
        if (contentAppHelper != null) {
            contentAppHelper.appendNoteUpdated(oldNoteGuid, null, note, note.isActive() ? 2 : 3, true);
        }
    }

    /**
     * Replaces a personal note's resources with deleteExistingRes true. Every stored resource
     * whose data hash the note no longer carries is deleted, and the snippet row is refreshed as
     * updateNoteResources does.
     */
    public static void replaceNoteResources(@NonNull AppAccount account, BaseSession session, NoteStoreSyncConnection noteStore, String oldNoteGuid, Note note) throws Exception {
        LOGGER.debug("replaceNoteResources()");
        updateNoteResources(account, session, noteStore, oldNoteGuid, note, true /* as dirty */);
    }

    /**
     * Applies business-notebook notes from the server. Like updateNotes and updateLinkedNotes it
     * is static synchronized, so the three share the class lock and never run at the same time.
     * Each note is looked up by guid across every linked notebook. A note stored only under
     * another remote guid is repointed when it has a single row. A note with no local row is
     * matched against the sync error table or queued as new. A stored note is reconciled with a
     * failed upload, refreshed or merged. Queued notes go to addBusinessNotes at the end.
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
            // Without a RemoteNotebook entry, the note is handled under a factory-derived guid
            // with read-only restrictions.
            if (linkedRemoteNotebook == null) {
                notebookGuid = RemoteNotebookFactory.INSTANCE.generateRemoteGuidForBusinessNotebook(note.getNotebookGuid());
                notebookRestrictions = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
            } else {
                notebookGuid = linkedRemoteNotebook.getGuid();
                notebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(linkedRemoteNotebook.getPermissions());
            }


            try {
                // The alllinkednotes query filters only by guid, so a note stored under several
                // linked notebooks yields several rows.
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
                    // Scans the rows until one belongs to the resolved remote guid. The cursor
                    // stays where the scan stopped, on the matching row or on the last row, and
                    // the later reads of usn, dirty and reminder columns use that position.
                    // Example: rows [N1, N2] with N2 matching leave the cursor on row 1.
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
                // count is the number of local rows for this guid. When it is exactly one, it also
                // serves as the noteType argument, which updateLinkedNotebookGuidOnly requires to
                // be 1. With more rows, an exception is reported and processing continues with the
                // cursor on the last row.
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
                        SystemUtils.reportException(exception);
                    }
                }   // end if (updateLinkedNotebookIsNeeded)
                if (!noteExists) {
                    // With no local row, a failed upload in this remote notebook with usn 0 and
                    // matching time and hashes is treated as the same note, now under the server's
                    // guid.
                    String oldNoteGuid = getMatchingNotefromErrorTable(account, note, true, 0, false, null, true, notebookGuid);
                    if (!TextUtils.isEmpty(oldNoteGuid)) {
                        boolean lockAcquired = false;

                        String guid = note.getGuid();
                        LOGGER.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + oldNoteGuid + " new guid = " + guid);

                        try {
                            // The draft lock is taken on the old guid before any row moves.
                            // lockAcquired makes sure the finally releases the lock only if
                            // locking succeeded.
                            DraftManager.getInstance().lockEditing(oldNoteGuid);
                            lockAcquired = true;
                            LOGGER.debug("[case 1,2 linked]uploadNote::got lock");

                            // update guid
                            updateLinkedNoteGuidsAndUsnOnly(account, oldNoteGuid, notebookGuid, note);

                            if (!DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), oldNoteGuid, note.getGuid())) {
                                // we failed to update the draft, so just copy over the resource to match over.
                                String newResFolder = account.getFileHelper().getNoteFolder(note.getGuid(), true, true);
                                String oldResFolder = account.getFileHelper().getNoteFolder(oldNoteGuid, true, false);
                                if (new File(oldResFolder).exists()) {
                                    FileUtils.copyAllFiles(new File(oldResFolder), new File(newResFolder));
                                }
                            }
                            LOGGER.debug("[case 1,2 linked]clearing the error table");
                            // The error entry is cleared under the old guid with no notebook
                            // filter.
                            SyncService.clearSyncError(account, oldNoteGuid, null);
                        } finally {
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
                        updateNotes.add(note);
                    }
                } else {
                    // either the note in db has the latest usn, or we just downloaded it.  In both cases, get it ready
                    // for recolib.
                    if (noteExists) {
                        boolean lockAcquired = false;
                        String guid = note.getGuid();
                        try {
                            // A stored note that matches a failed upload by guid, time and hashes
                            // only gets its usn updated, and its draft is told the new usn; no
                            // merge happens.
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
                                // An equal usn means the stored copy is current, so only the
                                // resources that match by data hash are refreshed.
                                if ((noteUsn == note.getUpdateSequenceNum())) {
                                    LOGGER.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                                    updateLinkedNoteResourceRecoData(account, session, note.getGuid(), note, notebookGuid);
                                } else {
                                    // Reminder receives columns 10, 9 and 11 in that order; the
                                    // remote reminder is built from the note's attributes. A date
                                    // change takes precedence over a pin change when raising
                                    // SyncService flags.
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
                                    try {
                                        LOGGER.debug("updateNotes::abt to get lock+++++++++++++++++++++++++++++++++++++++++++" + linkedGuid);
                                        DraftManager.getInstance().lockEditing(linkedGuid);
                                        LOGGER.debug("uploadNote::got lock");
                                        lockAcquired = true;
                                        LOGGER.debug("uploadNote::got lock");
                                        // The merge runs under the note guid's draft lock. The
                                        // inner finally only logs; the lock is released in the
                                        // outer finally.
                                        NoteMergeManager.performMerge(account, linkedGuid, true, note, null, null, session, notebookRestrictions, notebookGuid, null);
                                    } finally {
                                        LOGGER.debug("SyncService::released lock");
                                    }
                                    if (preUpdateReminder.isSetWithDate()) {
                                        // When the stored reminder had a date, the notification is
                                        // kept and updated with the old due date if the dates did
                                        // not change or if the new reminder still has a due date
                                        // and no completion. Otherwise it is cancelled.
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
                // Each note's cursor is closed before the next iteration, also when a step above
                // throws.
                if (cursor != null) {
                    cursor.close();
                }
            }

        }

        // insert the new linked notes
        if (updateNotes.size() > 0) {
            // New notes are stored in one batch after the loop, with the address lookup turned on.
            addBusinessNotes(account, updateNotes, linkedNotebooksMap, session, true);
        }
    }

    /**
     * Writes a server note over a stored linked note, touching only rows of linkedNotebookGuid.
     * state_mask and dirty come from the caller, and a dirty write first stashes the stored clean
     * metadata through NoteMergeManager. Notebook counts are adjusted using the notebook and
     * active flag read before the write. Guid, tags, resources, reminders, shared notes,
     * content-class helpers and a broadcast follow.
     */
    public static void updateLinkedNote(Context context, @NonNull AppAccount account, String oldNoteGuid, Note note,
                                         boolean notesOnly, boolean withLocation, String linkedNotebookGuid,
                                         BaseSession session, NotebookRestrictions notebookRestrictions, int noteStateMask, boolean isDirty)
            throws Exception {
        ContentValues vals = buildLinkedNoteValues(account, note, notesOnly, withLocation);
        vals.put("state_mask", NoteStateMask.applyNoteStateMask(noteStateMask, 0, 3));
        vals.put("dirty", isDirty);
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

        Cursor cLinked = null;
        boolean isLinkedNotebookMoved = false;
        boolean isLinkedNoteActive = false;
        String oldLinkedNotebookGuid = null;
        try {
            // The old notebook guid and active flag are read before the update below overwrites
            // them.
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

        // If the write updates no row, for example because the stored row belongs to another
        // linked notebook, isNowActiveAndNotDeleted is false.
        int updateCount = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, oldNoteGuid), vals,
                "linked_notebook_guid =?", new String[]{linkedNotebookGuid});
        // Example: an active note moving from N1 to N2 and staying active updates N2's count with
        // (false, true) and N1's with (true, false).
        final boolean isWasActiveAndNotMoved = isLinkedNoteActive && !isLinkedNotebookMoved;
        final boolean isNowActiveAndNotDeleted = updateCount > 0 && note.isActive();
        final boolean isActiveAndMoved = isLinkedNoteActive && isLinkedNotebookMoved;

        account.notebooks().updateNoteCountFromNoteStateChange(
                note.getNotebookGuid(),
                true,
                isWasActiveAndNotMoved,
                isNowActiveAndNotDeleted);

        if (isActiveAndMoved) {
            account.notebooks().updateNoteCountFromNoteStateChange(oldLinkedNotebookGuid, true, true, false);
        }

        if (!oldNoteGuid.equals(note.getGuid())) {
            addGuidUpdate(account, oldNoteGuid, note.getGuid(), note
                    .getUpdateSequenceNum());
            updateShortcutNoteGuid(account, oldNoteGuid, note);
        }
        // The result of the tag update also serves as the broadcast's tags-changed extra.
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
        postUpdateBroadcast(context, oldNoteGuid, isFullSync);
    }

    /**
     * Updates the app data values of a linked note.
     *
     * @param account - account
     * @param oldGuid - note guid before changing it.
     * @param note    - the note to process
     **/
    public static void updateLinkedNoteAttributesAppDataValues(@NonNull AppAccount account, String oldGuid, Note note, String linkedNotebookGuid) throws EDAMUserException,
            TException, EDAMSystemException, EDAMNotFoundException {

        // Compares the stored app data of the linked note under oldGuid with the incoming note. A
        // full map inserts missing keys, deletes stored keys it lacks and updates the values of
        // the rest. A keys-only set can only delete stored keys outside it. A null map changes
        // nothing except the guid move. Example: stored {a=1, b=2} and incoming full {b=3, c=4}
        // insert c, delete a and set b to 3.
        String newGuid = note.getGuid();

        ContentValues values = new ContentValues();
        values.put("guid", newGuid);

        Map<String, String> appData = null;
        Set<String> keysOnly = null;
        try {
            NoteAttributes attributes = note.getAttributes();
            LazyMap _map;
            // get app data
            _map = attributes.getApplicationData();
            if (_map != null) {
                if (_map.isSetFullMap()) {
                    appData = _map.getFullMap();
                    keysOnly = null;
                } else {
                    keysOnly = _map.getKeysOnly();
                }
            }
        } catch (Exception e) {
            LOGGER.error("updateNoteAppDataValues()::error", e);
        }

        // Rows are moved from oldGuid to newGuid at the end only when the guids differ ignoring
        // case and stored data exists.
        boolean candidateForUpdate = !newGuid.equalsIgnoreCase(oldGuid);

        //existing set of values for the local note whose guid is oldGuid
        Map<String, String> oldAppDataMap = account.notes().getAppData(oldGuid, true);

        if (oldAppDataMap == null) {
            oldAppDataMap = new HashMap<>();
            candidateForUpdate = false;  //no point in updating
        }

        try {
            if (appData != null) {
                //insert the ones that do not exist
                // linkedNoteGuid, key, value
                for (Map.Entry<String, String> entry : appData.entrySet()) {
                    if (!oldAppDataMap.containsKey(entry.getKey())) {
                        values.put("guid", newGuid);
                        values.put("linked_notebook_guid", linkedNotebookGuid);
                        values.put("key", entry.getKey());
                        values.put("value", entry.getValue());
                        values.put("map_type", NoteAttributesMapType.APP_DATA.getValue());
                        // New keys are inserted under the new guid right away, before the older
                        // rows are renamed at the end.
                        account.getWriteHelper().insert(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values);
                    }
                }
            }

            //delete the removed ones and update the remaining ones
            Iterator<String> oldKeys = oldAppDataMap.keySet().iterator();
            while (oldKeys.hasNext()) {
                String oldKey = oldKeys.next();
                if ((appData != null && !appData.containsKey(oldKey)) || (keysOnly != null && !keysOnly.contains(oldKey))) {
                    account.getDeleteHelper().delete(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            new String[]{oldKey, newGuid, linkedNotebookGuid, NoteAttributesMapType.APP_DATA.getValue()});
                    oldKeys.remove();
                } else {
                    if (appData != null) {
                        values.clear();
                        values.put("guid", newGuid);
                        values.put("value", appData.get(oldKey));
                        account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values,
                                "guid =? AND map_type =? AND key =?", new String[]{oldGuid, NoteAttributesMapType.APP_DATA.getValue(), oldKey});
                    }
                }
            }

            if (candidateForUpdate) {
                values.clear();
                values.put("guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values, "guid=? AND map_type=?",
                        new String[]{oldGuid, NoteAttributesMapType.APP_DATA.getValue()});
            }
        } catch (SQLiteConstraintException e) {
            String msg = new StringBuilder().append("Failed to update AppDataMap for note:").append(note.getGuid()).append(" old AppDataMap:").append(oldAppDataMap).append(" new " +
                    "AppDataMap: ").append(appData).toString();
            LOGGER.warn(msg, e);
            throw e;
        }
    }

    /**
     * @param oldGuid guid of the note being updated
     * @param note    new data to be populated
     */
    public static void updateLinkedNoteAttributesClassficationDataValues(@NonNull AppAccount account, String oldGuid, Note note, String linkedNotebookGuid) {
        // Compares the stored classification data of the linked note with the incoming map. New
        // keys are inserted, stored keys the note lacks are deleted, and existing values are not
        // rewritten. A null incoming map counts as empty, so every stored classification row is
        // deleted. Example: stored {x, y} and incoming {y, z} insert z and delete x, leaving y as
        // stored.
        String newGuid = note.getGuid();

        ContentValues values = new ContentValues();
        values.put("guid", newGuid);
        // values keeps guid and linked_notebook_guid for every insert; key, value and map_type are
        // overwritten for each new entry.
        values.put("linked_notebook_guid", linkedNotebookGuid);

        Map<String, String> classificationMap = null;

        try {
            NoteAttributes attributes = note.getAttributes();
            classificationMap = attributes.getClassifications();
        } catch (Exception e) {
            LOGGER.error("updateLinkedNoteAttributesClassficationDataValues()::error", e);
        }

        boolean candidateForUpdate = !newGuid.equalsIgnoreCase(oldGuid);
        //existing set of values for the local note whose guid is oldGuid
        Map<String, String> oldClassificationMap = account.notes().getClassificationData(oldGuid, true);

        classificationMap = classificationMap == null ? new HashMap<String, String>() : classificationMap;
        if (oldClassificationMap == null) {
            oldClassificationMap = new HashMap<>();
            candidateForUpdate = false;  //no point in updating
        }

        try {
            for (String key : classificationMap.keySet()) {
                if (!oldClassificationMap.containsKey(key)) {
                    //new classification entry
                    String value = classificationMap.get(key);
                    values.put("key", key);
                    values.put("value", value);
                    values.put("map_type", NoteAttributesMapType.CLASSIFICATION_DATA.getValue());
                    account.getWriteHelper().insert(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values);
                }
            }

            //delete the ones that were removed
            for (String oldKey : oldClassificationMap.keySet()) {
                if (!classificationMap.containsKey(oldKey)) {
                    account.getDeleteHelper().delete(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            new String[]{oldKey, newGuid, linkedNotebookGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()});
                }
            }

            if (candidateForUpdate) {
                values.clear();
                values.put("guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values, "guid=? AND map_type=?",
                        new String[]{oldGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()});
            }
        } catch (SQLiteConstraintException e) {
            String msg = new StringBuilder().append("Failed to update AppDataKeys for note:").append(note.getGuid()).append(" old AppDataKeys:").append(oldClassificationMap).append
                    (" new AppDataKeys: ").append(classificationMap).toString();
            LOGGER.warn(msg, e);
            throw e;
        }
    }

    /**
     * This method does not download any contents for the note, it only updates the guid and usn in the local store
     * if appropriate.
     */
    public static void updateLinkedNoteGuidsAndUsnOnly(@NonNull AppAccount account, String oldGuid, String linkedNotebookGuid, Note note) {
        // Moves a linked note to the server's guid and usn without touching its content. With a
        // non-empty oldGuid, the note row, app-data and classification rows, tag links, resources,
        // snippet and shortcuts follow the new guid, and a guid update is recorded. With a null or
        // empty oldGuid, only the usn of the note row and of the snippet is set. The note row
        // update is limited to linkedNotebookGuid; the other tables are matched by guid alone.
        String newGuid = note.getGuid();

        LOGGER.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::" + newGuid + " passed guid =" + oldGuid);

        ContentValues values = new ContentValues();

        //update guid value
        if (!TextUtils.isEmpty(oldGuid)) {
            values.put("guid", newGuid);
        }
        values.put("usn", note.getUpdateSequenceNum());

        // With a null oldGuid, the row is addressed by the note's own guid and the values hold
        // only the usn.
        account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, oldGuid == null ? note.getGuid() : oldGuid),
                values, "linked_notebook_guid =?", new String[]{linkedNotebookGuid});

        if (!TextUtils.isEmpty(oldGuid)) {
            // updates app data values
            values.clear();
            values.put("guid", newGuid);
            account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values, "guid=? AND map_type=?",
                    new String[]{oldGuid, NoteAttributesMapType.APP_DATA.getValue()});

            //update classification values
            values.clear();
            values.put("guid", newGuid);
            account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values, "guid=? AND map_type=?",
                    new String[]{oldGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()});

            //guid swap
            addGuidUpdate(account, oldGuid, note.getGuid(), note.getUpdateSequenceNum());

            //update note guid in notetags
            values.clear();
            values.put("note_guid", newGuid);
            account.getWriteHelper().update(EvernoteContract.LinkedNoteTags.CONTENT_URI, values, "note_guid=?", new String[]{oldGuid});

            //shortcuts
            updateShortcutNoteGuid(account, oldGuid, note);
        }

        //resources if the note guid changed
        if (!TextUtils.isEmpty(oldGuid)) {
            values.clear();
            values.put("note_guid", note.getGuid());
            account.getWriteHelper().update(EvernoteContract.LinkedResources.CONTENT_URI, values, "note_guid=?", new String[]{oldGuid});
        }

        //update snippet and usn
        values.clear();
        if (!TextUtils.isEmpty(oldGuid)) {
            values.put("note_guid", note.getGuid());
        }
        values.put("usn", note.getUpdateSequenceNum());
        account.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values, "note_guid=?",
                new String[]{oldGuid == null ? note.getGuid() : oldGuid});

        //hook to support content class
        ContentClassAppHelper contentClass = ContentClassAppHelper.getInstance(note.getAttributes().getContentClass());
        if (contentClass != null) {
            // blockingGet waits on the calling thread for the notebook's restrictions, which are
            // used only to report writability to the content-class helper.
            NotebookRestrictions restrictions = PermissionsHelper.getNotebookRestrictions(account, linkedNotebookGuid).blockingGet();
            // 3 for a deleted note, 2 otherwise
            int context = !note.isActive() ? 3 : 2;
            contentClass.appendNoteUpdated(oldGuid == null ? note.getGuid() : oldGuid, linkedNotebookGuid, note, context,
                    LinkedNotebookRestrictionsUtil.isNotebookWritable(restrictions));
        }
    }

    /**
     * Updates the linked resources of the note that match existing local resources by data hash.
     */
    public static void updateLinkedNoteResourceRecoData(@NonNull AppAccount account, BaseSession session, String oldGuid, Note note, String linkedNotebookGuid)
            throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        // Refreshes the stored linked resources whose data the note carries unchanged, matched by
        // hex body hash. Resources without a match are neither added nor deleted. Each match is
        // updated under its stored guid, which may differ from the guid in the note.
        List<Resource> resources = note.getResources();

        //hashes and associated guids of remote resources
        Map<String, com.evernote.database.type.Resource> existingRemoteResources = getNoteResourceHashesAndGuids(account, oldGuid, true, false);

        if (resources == null) {
            return;
        }

        for (Resource remoteResource : resources) {
            String hash = EDAMUtil.bytesToHex(remoteResource.getData().getBodyHash());
            //existing one, just update it
            if (existingRemoteResources.containsKey(hash)) {
                updateLinkedResource(account, session, existingRemoteResources.get(hash).mGuid, linkedNotebookGuid, remoteResource);
            }
        }
    }

    /**
     * Reconciles a stored linked note's resources with the server note by data hash. Matches are
     * updated and guid changes recorded, unmatched incoming resources are added, and stored
     * resources left over with a non-zero usn are deleted together with their app data. The
     * snippet row is then rebuilt, moved or given a new usn, depending on what changed and on its
     * current usn.
     */
    public static void updateLinkedNoteResources(@NonNull AppAccount account, BaseSession session, String oldGuid, Note note, String linkedNotebookGuid) throws EDAMUserException,
            TException, EDAMSystemException, EDAMNotFoundException {

        List<Resource> resources = note.getResources();

        boolean newResources = false;
        boolean guidChanged = false;

        //hashes and associated guids of remote resources
        Map<String, com.evernote.database.type.Resource> existingRemoteResources = getNoteResourceHashesAndGuids(account, oldGuid, true, false);

        if (resources == null) {
            resources = new ArrayList<>();
        }

        HashMap<String, Boolean> mimeTypes = new HashMap<>();

        // Distinct mime types are counted for has_multiple_mime_types. Example: image/png,
        // image/png and application/pdf give two keys, so the flag is true.
        for (Resource remoteResource : resources) {
            mimeTypes.put(remoteResource.getMime(), true);
            String hash = EDAMUtil.bytesToHex(remoteResource.getData().getBodyHash());
            //existing one, just update it
            if (existingRemoteResources.containsKey(hash)) {

                //this call updates the resource values for existing resource with the same data hash
                com.evernote.database.type.Resource local = existingRemoteResources.get(hash);
                String originalGuid = local.mGuid;
                updateLinkedResource(account, session, originalGuid, linkedNotebookGuid, remoteResource);
                if (!originalGuid.equals(remoteResource.getGuid())) {
                    addGuidUpdate(account, originalGuid, remoteResource.getGuid(), remoteResource.getUpdateSequenceNum());
                    LOGGER.debug("updateLinkedNoteResources()::resource guidswap: " + originalGuid + " -> " + remoteResource.getGuid());
                    guidChanged = true;
                }
                // Matched entries are removed, so whatever remains after the loop is a stored
                // resource the note no longer has.
                existingRemoteResources.remove(hash);
            } else {
                // new resource
                addLinkedResource(account, session, remoteResource, linkedNotebookGuid);
                newResources = true;
            }
        }

        //synced resources remaining in this list are no longer in the note and get deleted
        Iterator<com.evernote.database.type.Resource> iter = existingRemoteResources.values().iterator();
        while (iter.hasNext()) {
            com.evernote.database.type.Resource local = iter.next();

            // Leftover resources with usn 0 are kept; only those with a non-zero usn are deleted.
            if (local.mUSN != 0) {
                account.getDeleteHelper().delete(Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, local.mGuid), null, null);
                account.getDeleteHelper().delete(EvernoteContract.LinkedResourceAppData.CONTENT_URI, "guid=?", new String[]{local.mGuid});
                newResources = true;
            }
        }

        ThumbnailUtils.ResourceDesc desc = ThumbnailUtils.getThumbnailMimeType(note.getAttributes().getContentClass(), resources.iterator());
        String thumbnailMimeType = null;
        if (desc != null) {
            thumbnailMimeType = desc.mimeType;
        }

        ContentValues values = null;
        // Any added or deleted resource rewrites the whole snippet row with usn 0 and drops the
        // stored thumbnail under the old guid.
        if (newResources) {
            values = new ContentValues();

            values.put("has_multiple_mime_types", mimeTypes.size() > 1);
            values.put("res_count", resources.size());
            values.put("mime_type", thumbnailMimeType);
            values.put("usn", 0);
            values.put("note_guid", note.getGuid());

            if (desc != null) {
                values.put("res_guid", desc.mGuid);
                values.put("bit_mask", desc.mBitMask);
            } else {
                values.putNull("res_guid");
                values.put("bit_mask", 0);
            }

            ProviderUtils.deleteThumbnail(oldGuid, true, account);
        } else {
            // Without added or deleted resources, the snippet's current usn decides the case. -1
            // (no snippet row) writes a fresh row with usn 0. 0, or a guid change, moves the row
            // to the new guid. A positive usn that differs from the note's only refreshes the usn.
            int thumbnailUSN = ThumbnailUtils.getThumbnailUSN(account, oldGuid);
            if (thumbnailUSN == -1) {
                //add a temporary entry for now.
                values = new ContentValues();
                values.put("usn", 0);

                values.put("has_multiple_mime_types", mimeTypes.size() > 1);
                values.put("res_count", resources.size());
                values.put("mime_type", thumbnailMimeType);
                values.put("note_guid", note.getGuid());

                if (desc != null) {
                    values.put("res_guid", desc.mGuid);
                    values.put("bit_mask", desc.mBitMask);
                } else {
                    values.putNull("res_guid");
                    values.put("bit_mask", 0);
                }
            } else if (thumbnailUSN == 0 || !oldGuid.equals(note.getGuid())) {
                // other row info needs to be updated, since it was already there
                values = new ContentValues();
                values.put("note_guid", note.getGuid());
                // When the row moves, a note without a thumbnail, or with a video thumbnail, takes
                // the note's usn, and video thumbnail data is moved to the new guid. Any other
                // thumbnail is deleted and the usn is left as stored.
                if (TextUtils.isEmpty(thumbnailMimeType)) {
                    //thumbnail does not exist
                    values.put("usn", note.getUpdateSequenceNum());
                } else if (thumbnailMimeType.startsWith("video/")) {
                    //move thumbnail
                    values.put("usn", note.getUpdateSequenceNum());
                    ProviderUtils.moveThumbnailData(oldGuid, note.getGuid(), true, account);
                } else {
                    ProviderUtils.deleteThumbnail(oldGuid, true, account);
                }
            } else if (thumbnailUSN > 0 && thumbnailUSN != note.getUpdateSequenceNum()) {
                //only the usn differs
                values = new ContentValues();
                values.put("usn", note.getUpdateSequenceNum());
            }

            // A resource guid swap points res_guid and bit_mask at the current thumbnail resource
            // even when nothing else changed.
            if (guidChanged && desc != null) {
                if (values == null) {
                    values = new ContentValues();
                }
                values.put("res_guid", desc.mGuid);
                values.put("bit_mask", desc.mBitMask);
            }

        }

        if (values != null) {
            // The snippet row is addressed by the old guid; when no row is updated, the values are
            // inserted as a new row.
            if (account.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, values,
                    "note_guid=?",
                    new String[]{oldGuid}) == 0) {

                account.getWriteHelper().insert(EvernoteContract.Snippets.CONTENT_URI, values);
            }
        }
    }

    /**
     * updates the tag guids of the linked note.
     *
     * @param oldGuid     guid of the note before new sync changes are applied
     * @param note        updated note
     * @return true if the note has been updated
     */
    public static boolean updateLinkedNoteTagGuids(Context context, @NonNull AppAccount account, String oldGuid, Note note, String linkedNotebookGuid) {
        // Compares the linked note's stored tag links under oldGuid with the note's tag guids, and
        // returns true when a link was inserted or removed. New links are inserted under newGuid.
        // A clean stored tag that the note lacks is unlinked. A locally dirty one is unlinked, and
        // deleted if unused, when an incoming tag has the same name ignoring case. Otherwise the
        // dirty tag is kept, and the note is marked dirty unless a sync error exists for the tag.
        String newGuid = note.getGuid();

        ContentValues values = new ContentValues();
        values.put("note_guid", newGuid);
        values.put("linked_notebook_guid", linkedNotebookGuid);

        List<String> remoteTagGuids = note.getTagGuids();
        boolean updated = false;

        boolean candidateForUpdate = !newGuid.equalsIgnoreCase(oldGuid);

        //existing set of values for the local note whose guid is oldGuid
        List<String> oldTagGuids = account.notes().getNoteTagGuids(oldGuid, true);

        // A null remote list counts as empty, so every clean stored link is removed.
        remoteTagGuids = remoteTagGuids == null ? Collections.<String>emptyList() : remoteTagGuids;
        if (oldTagGuids == null) {
            oldTagGuids = Collections.emptyList();
            candidateForUpdate = false;  //no point in updating
        }

        try {
            //insert the ones that do not exist
            for (String remoteGuid : remoteTagGuids) {
                if (!oldTagGuids.contains(remoteGuid)) {
                    //new tag
                    values.put("tag_guid", remoteGuid);
                    account.getWriteHelper().insert(EvernoteContract.LinkedNoteTags.CONTENT_URI, values);
                    updated = true;
                }
            }

            Map<String, String> tagNamesLowerCaseMap = null;
            boolean isNotebookBusiness = false;
            boolean replacedGuid = false;
            //update the old ones to see if any tag was removed
            for (String oldTagGuid : oldTagGuids) {
                if (!remoteTagGuids.contains(oldTagGuid)) {
                    boolean isDirty = isTagDirty(account, oldTagGuid, true);
                    if (isDirty) { //the tag is dirty locally, do not delete
                        // Whether the notebook is a business notebook, and the lowercase name map
                        // of the incoming tags, are worked out once, for the first dirty tag that
                        // needs them.
                        if (tagNamesLowerCaseMap == null) {
                            isNotebookBusiness = account.notebooks().getNotebookInfo(linkedNotebookGuid).mBusinessId == account.info().getBusinessId();
                            tagNamesLowerCaseMap = getLowercaseTagNameMap(account, remoteTagGuids, linkedNotebookGuid, isNotebookBusiness);
                        }
                        //by case insensitive tag name
                        if (tagNamesLowerCaseMap.size() > 0 && tagNamesLowerCaseMap.containsKey(account.tags().getTagName(oldTagGuid, true).toLowerCase())) {
                            //delete local version of the tag
                            account.getDeleteHelper().delete(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                                    "tag_guid=? AND note_guid =?",
                                    new String[]{oldTagGuid, oldGuid});

                            //delete the tag if not in use anywhere
                            account.tags().deleteLinkedTagIfNotInUse(oldTagGuid, linkedNotebookGuid, isNotebookBusiness);
                            // continue skips the updated = true below, so a link dropped because
                            // of a name match does not by itself make the method return true.
                            continue;
                        } else if (!SyncService.errorExists(account, oldTagGuid, linkedNotebookGuid)) {
                            // The link of the stored dirty tag stays, and replacedGuid later marks
                            // the note dirty. When a sync error is recorded for the tag, the link
                            // stays and the note is not marked.
                            replacedGuid = true;
                            LOGGER.debug("preserving old tag guid =" + oldTagGuid);
                        }
                    } else {
                        //not dirty remove
                        account.getDeleteHelper().delete(EvernoteContract.LinkedNoteTags.CONTENT_URI,
                                "tag_guid=? AND note_guid =?",
                                new String[]{oldTagGuid, oldGuid});
                    }
                    updated = true;
                }
            }

            values.clear();
            // The remaining links are renamed only when the guids differ ignoring case and the
            // note had stored links.
            if (candidateForUpdate) {
                values.put("note_guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.LinkedNoteTags.CONTENT_URI, values, "note_guid=?", new String[]{oldGuid});
            }

            //mark the note dirty
            if (replacedGuid) {
                values.clear();
                values.put("dirty", 1);
                // The dirty flag is set by the new guid, after the links were moved.
                account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, values, "guid=?", new String[]{newGuid});
            }
            return updated;
        } catch (SQLiteConstraintException e) {
            String msg = new StringBuilder().append("Failed to update tags for note:").append(note.getGuid()).append(" old tags:").append(oldTagGuids).append(" new tags: ").append
                    (remoteTagGuids).toString();
            LOGGER.warn(msg, e);
            throw e;
        }

    }

    /**
     * Points a linked note and its attributes, tags, resources and resource app data
     * to a new linked notebook guid. Does nothing unless noteType is 1.
     */
    public static void updateLinkedNotebookGuidOnly(@NonNull AppAccount account, int noteType, String noteGuid,
            String newNotebookGuid) {
        // Only noteType 1 does anything. The note row, its attribute rows, tag links, resources
        // and the app data of those resources are all pointed at newNotebookGuid. Resource app
        // data is found through a subquery on linked_resources by note guid.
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
        // Writes a server resource over the stored linked resource found under oldGuid, restricted
        // to linkedNotebookGuid, marks it clean and refreshes its app data. If reading the stored
        // row throws, nothing is written. If the write throws an SQLException and a row already
        // exists under the resource's new guid, the values are written to that row instead and its
        // app data is left as it is. Without such a row, the exception is rethrown.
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
        ContentValues resValues = buildLinkedResourceValues(resource);
        // updating the resource always marks it clean
        resValues.put("dirty", Boolean.FALSE);

        try {
            // The app data is compared under oldGuid; updateLinkedResourceAppDataValues moves it
            // to the new guid itself.
            account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, oldGuid), resValues, "linked_notebook_guid =?", new String[] { linkedNotebookGuid });

            updateLinkedResourceAppDataValues(account, oldGuid, resource, linkedNotebookGuid, session);
        } catch (SQLException e) {
            String newGuid = resource.getGuid();

            LOGGER.error("Unable to update linked resource (" + oldGuid + ") with new guid (" + newGuid + ")", e);

            cursor = account.getQueryHelper().query(EvernoteContract.LinkedResources.CONTENT_URI, new String[] { "guid" }, "guid=?", new String[] { newGuid }, null);

            try {
                if (cursor != null && cursor.getCount() > 0) {
                    LOGGER.error("Linked resource with guid (" + newGuid + ") already exists, update it instead");

                    account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, newGuid), resValues, null, null);
                } else {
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
        // Compares the stored app-data keys of a linked resource with the keys the server lists;
        // only the keys-only set is read, never a full map. When the guid changed and rows exist,
        // they are renamed first, so the inserts, deletes and updates below all use the new guid.
        // If any stored or incoming key supports values, every inserted or kept key gets its value
        // from the server, with one sync connection per call.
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

        guidChanged = !newGuid.equalsIgnoreCase(oldGuid);
        existingKeys = getResourceAppDataKeys(account, oldGuid, true);
        Set<String> requestedKeys = appDataKeys;
        if (requestedKeys == null) {
            requestedKeys = Collections.emptySet();
        }
        if (existingKeys == null) {
            existingKeys = Collections.emptyList();
            // With no stored keys, the rename is skipped and every incoming key becomes an insert.
            guidChanged = false;
        }

        boolean hasResAppDataValueSupport = false;
        for (String key : existingKeys) {
            hasResAppDataValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }
        for (String key : requestedKeys) {
            hasResAppDataValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }

        try {
            if (guidChanged) {
                values.clear();
                values.put("guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.LinkedResourceAppData.CONTENT_URI, values,
                        "guid=?",
                        new String[]{oldGuid});
            }

            // Example: stored {a, b} and incoming {b, c} insert c and delete a; with value
            // support, b's value is fetched again.
            for (String newKey : requestedKeys) {
                if (!existingKeys.contains(newKey)) {
                    values.clear();
                    values.put("guid", newGuid);
                    values.put("linked_notebook_guid", linkedNotebookGuid);
                    values.put("key", newKey);
                    if (hasResAppDataValueSupport) {
                        SyncConnection connection = null;
                        try {
                            connection = session.getSyncConnection();
                            NoteStore.Client client =
                                    (NoteStore.Client) connection.getClient();
                            // Values are fetched under the new guid, which is also the guid the
                            // row is inserted under.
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
            throw ex;
        }
    }

    /**
     * Applies the notes of one linked notebook from the server. Each note is looked up by guid
     * within the notebook, at most one row. A note with no local row is matched against the sync
     * error table by usn 0 and hashes: a match is renamed to the server guid, anything else is
     * queued. A stored note that matches a failed upload only gets its usn. Otherwise an equal usn
     * refreshes resources and a different one leads to a merge. Queued notes go to addLinkedNotes.
     */
    public static synchronized void updateLinkedNotes(Context mContext,
            AppAccount account, Collection<Note> notes, String linkedNotebookGuid,
            BaseSession session, NotebookRestrictions notebookRestrictions, String cookie)
            throws Exception {

        LOGGER.debug("updateLinkedNotes()::" + notes.size() + " notes");
        ArrayList<Note> addedLinkedNotes = new ArrayList<Note>();
        Uri localLinkedNote = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI,
                "alllinkednotes").buildUpon()
                .appendQueryParameter("limit", "1").build();
        Cursor linkedCursor = null;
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
                    if (!TextUtils.isEmpty(matchingGuid)) {
                        final String noteGuid = note.getGuid();
                        LOGGER.debug("[case 1,2 linked]matching note found in sync error table oldGuid = " + matchingGuid + " new guid = " + noteGuid);
                        DraftManager.getInstance().lockEditing(matchingGuid);
                        lockedGuid = matchingGuid;
                        LOGGER.debug("[case 1,2 linked]uploadNote::got lock");

                        updateLinkedNoteGuidsAndUsnOnly(account, matchingGuid, linkedNotebookGuid, note);
                        // When the draft cannot be moved, the files of the old note folder are
                        // copied into the new one, provided the old folder exists.
                        if (!(DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), matchingGuid, noteGuid))) {
                            String resourceDir = account.getFileHelper().getNoteFolder(noteGuid, true, true);
                            String noteFolder = account.getFileHelper().getNoteFolder(matchingGuid, true, false);
                            if (new File(noteFolder).exists()) {
                                FileUtils.copyAllFiles(new File(noteFolder), new File(resourceDir));
                            }
                        }
                        LOGGER.debug("[case 1,2 linked]clearing the error table");
                        SyncService.clearSyncError(account, matchingGuid, null);
                        continue;
                    }
                    LOGGER.debug("+++ adding new linked note (" + note.getGuid() + ")");
                    addedLinkedNotes.add(note);
                    continue;
                }

                // [case 3,4] the note is stored locally; check whether it failed to upload
                String noteGuid = note.getGuid();
                boolean guidInErrorTable = !TextUtils.isEmpty(getMatchingNotefromErrorTable(account, note, false, 0, true, noteGuid, true, linkedNotebookGuid));
                if (guidInErrorTable) {
                    LOGGER.debug("[case 3,4 linked]matching note found in sync error table guid = " + noteGuid);
                    DraftManager.getInstance().lockEditing(noteGuid);
                    lockedGuid = noteGuid;
                    LOGGER.debug("case 3,4 linked]uploadNote::got lock");
                    // A null oldGuid updates only the usn of the note row and of the snippet,
                    // under the current guid.
                    updateLinkedNoteGuidsAndUsnOnly(account, null, linkedNotebookGuid, note);
                    DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), noteGuid, noteGuid);
                    LOGGER.debug("case 3,4 linked]clearing the error table");
                    SyncService.clearSyncError(account, noteGuid, linkedNotebookGuid);
                    continue;
                }

                int localUsn = linkedCursor.getInt(7);
                int dirtyFlag = linkedCursor.getInt(0);
                if (localUsn == note.getUpdateSequenceNum()) {
                    LOGGER.debug("we already have the latest copy of this note:" + note.getGuid() + "++++++++++++++++++");
                    updateLinkedNoteResourceRecoData(account, session, note.getGuid(), note, linkedNotebookGuid);
                    continue;
                }

                // the usn has changed, merge the incoming note with the local one
                long dueDateInDB = linkedCursor.getLong(9);
                long completionDateInDB = linkedCursor.getLong(11);
                long dateDelInDB = linkedCursor.getLong(10);
                // Reminder takes columns 10, 9 and 11 in that order, read from the stored row
                // before the merge overwrites it.
                Reminder reminderFetched = new Reminder(dateDelInDB, dueDateInDB, completionDateInDB);
                Reminder newIncomingReminder = new Reminder(note.getAttributes());
                // A date change takes precedence over a pin change, so only one SyncService flag
                // is raised.
                boolean dateChangedAtServer = reminderFetched.hasSameDates(newIncomingReminder) == false ? true : false;
                boolean pinChangedAtServer = reminderFetched.hasSamePin(newIncomingReminder) == false ? true : false;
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
                    // Cancels when the dates changed and the new reminder is completed or has no
                    // due date; otherwise the notification is refreshed with the stored due date.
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

        if (addedLinkedNotes.size() > 0) {
            addLinkedNotes(account, addedLinkedNotes, linkedNotebookGuid, session, notebookRestrictions, true);
        }
    }

    /**
     * Writes a server or local note over the stored personal note under oldGuid and keeps
     * everything derived from it in step. That covers notebook sizes and counts, app data,
     * classification, tags, resources, shortcuts, the snippet, offline-search marks, reminder
     * flags and shared notes. Content-class helpers are notified and an update broadcast is sent
     * only when updatedFromServer is true. metadataOnly sets the cached column and limits
     * re-indexing; forceUpdate turns on the cached-address lookup.
     */
    public static void updateNote(Context context, @NonNull AppAccount account, String oldGuid, Note proxyNote,
            boolean metadataOnly, boolean forceUpdate, boolean updatedFromServer,
            BaseSession session, NoteStoreSyncConnection connection, int noteState,
            boolean dirty) throws Exception
    {
        LOGGER.debug("updateNote()::updating notes::" + proxyNote.getGuid() + "::updatedFromServer=" + updatedFromServer);

        ContentValues values = buildNoteValues(account, proxyNote, metadataOnly, forceUpdate);
        values.put("state_mask", NoteStateMask.applyNoteStateMask(noteState, 0, 3));

        // A dirty write first stashes the stored clean metadata through NoteMergeManager, before
        // the row is overwritten.
        if (dirty)
        {
            NoteMergeManager.stashCleanMetadata(account, oldGuid, false);
        }

        values.put("dirty", dirty);
        
        long size = buildNoteSizeValues(proxyNote, values);

        values.put("size_delta", 0);
        
        // getNoteSize returns -1 when no size is known, and the delta is then skipped. Example: an
        // old size of 5000 and a new one of 5600 add 600 to the incoming note's notebook.
        long oldSize = account.notes().getNoteSize(oldGuid);
        if(oldSize != -1) {
            long sizeDelta = size - oldSize;
            account.notebooks().updateSize(proxyNote.getNotebookGuid(), sizeDelta);
        }

        boolean sendsReminderChangetoServer = false;
        boolean setsReminderChangedAtServer = false;
        boolean reminderStatusWithDateChanged = false;
        if (proxyNote.getDeleted() != 0L)
        {
            boolean[] reminderStatusArray = new boolean[3];
            ReminderUtil.getReminderStatus(account, reminderStatusArray, oldGuid,false);
            reminderStatusWithDateChanged = reminderStatusArray[0];
            sendsReminderChangetoServer = reminderStatusArray[1];
            setsReminderChangedAtServer = reminderStatusArray[2];
        }
        else
        {
           // With an unchanged guid only the title check runs, so sendsReminderChangetoServer is
           // the only flag that can become true.
           if (oldGuid.equals(proxyNote.getGuid()))
           {
               sendsReminderChangetoServer = ReminderUtil.isReminderSetAndTitleChanged(account, oldGuid, false, proxyNote.getTitle());
           }
           else
           {
               boolean[] reminderStatusArray = new boolean[3];
               ReminderUtil.getReminderStatus(account, reminderStatusArray, oldGuid, false);
               reminderStatusWithDateChanged = reminderStatusArray[0];
               sendsReminderChangetoServer = reminderStatusArray[1];
               setsReminderChangedAtServer = reminderStatusArray[2];
            }
        }
        boolean reassociatedToNewNotebook = false;
        int isActiveNote = 0;
        String notebookGuidOld = null;

        Cursor cursor = null;
        try
        {
            cursor = account.getQueryHelper().query(EvernoteContract.Notes.getContentUri(oldGuid),
                    new String[]{"notebook_guid", "is_active"},
                    null, null, null);
            // The old notebook and active state are read before the write, so counts and sizes can
            // follow a move.
            if ((cursor != null) && cursor.moveToFirst())
            {
                notebookGuidOld = cursor.getString(0);
                reassociatedToNewNotebook = !proxyNote.getNotebookGuid().equals(cursor.getString(0));
                isActiveNote = cursor.getInt(1);
            }
        }
        finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        int updatedCount = account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE, oldGuid),
                values, null, null);

        /*
         * Update note and deleted notes count in notebook.
         */
        boolean deltaActiveCount = isActiveNote == 1 && !reassociatedToNewNotebook;
        // Example: an active note moved from N1 to N2 and still active updates N2's count with
        // (false, true) and N1's with (true, false).
        boolean deltaDeletedCount = (updatedCount > 0) && proxyNote.isActive();
        boolean updateActiveNotebook = (isActiveNote == 1) && reassociatedToNewNotebook;

        account.notebooks().updateNoteCountFromNoteStateChange(proxyNote.getNotebookGuid(), false, deltaActiveCount, deltaDeletedCount);
        if (updateActiveNotebook)
        {
            account.notebooks().updateNoteCountFromNoteStateChange(notebookGuidOld, false, true, false);
        }

        // A move subtracts the full new size from the old notebook and adds it to the new one, in
        // addition to the delta applied above.
        if (reassociatedToNewNotebook)
        {
            account.notebooks().updateSize(notebookGuidOld, -size);
            account.notebooks().updateSize(proxyNote.getNotebookGuid(), size);
        }

        updateNoteAttributesAppDataValues(account, oldGuid, proxyNote);
        updateNoteAttributesClassificationDataValues(account, oldGuid, proxyNote);

        if (!oldGuid.equals(proxyNote.getGuid()))
        {
            addGuidUpdate(account, oldGuid, proxyNote.getGuid(), proxyNote.getUpdateSequenceNum());
            OfflineSearchUtil.updateNoteGuid(account, oldGuid, proxyNote.getGuid());
        }

        boolean tagsUpdated = updateNoteTagGuids(account, oldGuid, proxyNote);

        // With deleteExistingRes false, unmatched stored resources whose usn is 0 are kept.
        updateNoteResources(account, session, connection, oldGuid, proxyNote, false);

        if (!oldGuid.equals(proxyNote.getGuid()))
        {
            updateShortcutNoteGuid(account, oldGuid, proxyNote);
        }

        // The snippet text is blanked under the new guid, after updateNoteResources has moved the
        // snippet row.
        clearSnippet(account, proxyNote.getGuid());

        // Mark the note dirty for offline search indexing
        if (metadataOnly)
        {
            // ENML not updated, leave that alone
            OfflineSearchUtil.markDirty(account, oldGuid, "meta", null);
        }
        else
        {
            OfflineSearchUtil.markDirty(account, oldGuid, "enml", null);
            OfflineSearchUtil.markDirty(account, oldGuid, "meta", null);
        }

        // Flag reminder changes coming from the server
        if (reminderStatusWithDateChanged)
        {
            SyncService.setsReminderWithDateChangedAtServer(true);
            NotificationUtil.cancelReminderNotification(account, oldGuid, null, null);
        }
        else if (sendsReminderChangetoServer || setsReminderChangedAtServer)
        {
            SyncService.setsReminderChangedAtserver(true);
        }

        updateSharedNotesAndIdentities(account, proxyNote);

        if (updatedFromServer)
        {
            ContentClassAppHelper contentClassHelper =
                    ContentClassAppHelper.getInstance(proxyNote.getAttributes().getContentClass());
            if (contentClassHelper != null)
            {
                int noteUpdateType = proxyNote.isActive() ? 2 : 3;
                contentClassHelper.appendNoteUpdated(oldGuid, null, proxyNote, noteUpdateType, true);
            }
            postUpdateBroadcast(context, oldGuid, tagsUpdated);
        }
    }

    /**
     * Compares a personal note's stored app data under oldGuid with the incoming note. A full map
     * inserts missing keys, updates the values of kept keys and deletes stored keys it lacks. A
     * keys-only set can only delete, so keys new to the note are not inserted. A null map or a
     * read error leaves every row as it is but still allows the guid move. Rows move to the new
     * guid last, when the guids differ ignoring case and stored data exists.
     */
    public static void updateNoteAttributesAppDataValues(@NonNull AppAccount account, String oldGuid, Note proxyNote)
            throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException
    {
        LOGGER.debug("updateNoteAppDataValues()");

        String newNoteGuid = proxyNote.getGuid();

        ContentValues value = new ContentValues();

        Set<String> keysSet = null;
        Map<String, String> valueMap = null;

        //first retrieve new keys and full or part mapping;
        try
        {
            LazyMap map = proxyNote.getAttributes().getApplicationData();
            if (null != map)
            {
                //if the full map came from the server use it, otherwise take only the key set;
                if (map.isSetFullMap())
                {
                    valueMap = map.getFullMap();
                }
                else
                {
                    keysSet = map.getKeysOnly();
                }
            }
        }
        catch (Exception e)
        {
            LOGGER.error("updateNoteAppDataValues()::error" + e, e);
            // After a read error there is no key set, so no stored key is deleted.
            keysSet = null;
        }

        // fetch old keys;
        Map<String, String> oldKeysMap = account.notes().getAppData(oldGuid, false);
        boolean guidChanged = !newNoteGuid.equalsIgnoreCase(oldGuid);
        if (null == oldKeysMap)
        {
            oldKeysMap = new HashMap<>();
            guidChanged = false;
        }

        try
        {
            if (null != valueMap)
            {

                for (Map.Entry<String, String> entry : valueMap.entrySet())
                {
                    String key = entry.getKey();
                    if (!oldKeysMap.containsKey(key))
                    {
                        value.clear();

                        value.put("guid", newNoteGuid);
                        value.put("key", key);
                        value.put("value", entry.getValue());
                        value.put("map_type", NoteAttributesMapType.APP_DATA.getValue());
                        // New keys are inserted under the new guid, while older rows keep oldGuid
                        // until the move at the end.
                        account.getWriteHelper().insert(EvernoteContract.NoteAttributesData.CONTENT_URI, value);
                    }
                }
            }

            for (String key : oldKeysMap.keySet())
            {
                // a stored key missing from the new full map or from the new key set is removed,
                // otherwise its value is updated when the full map is known

                if (((null != valueMap) && (!valueMap.containsKey(key)))
                        || ((null != keysSet) && (!keysSet.contains(key))))
                {
                    //if this key doesn't exist on the note anymore, remove it
                    account.getDeleteHelper().delete(EvernoteContract.NoteAttributesData.CONTENT_URI,
                            "key=? AND guid =? AND map_type=?",
                            new String[]{
                                    key,
                                    newNoteGuid,
                                    NoteAttributesMapType.APP_DATA.getValue()
                            });
                }
                else
                {
                    if (null != valueMap)
                    {
                        String val = valueMap.get(key);
                        value.clear();
                        value.put("guid", newNoteGuid);
                        value.put("value", val);

                        account.getWriteHelper().update(EvernoteContract.NoteAttributesData.CONTENT_URI, value,
                                "guid =? AND map_type =? AND key =?", new String[]{
                                        oldGuid,
                                        NoteAttributesMapType.APP_DATA.getValue(),
                                        key});
                    }
                }
            }

            if (guidChanged)
            {
                value.clear();
                value.put("guid", newNoteGuid);
                account.getWriteHelper().update(EvernoteContract.NoteAttributesData.CONTENT_URI, value,
                        "guid=? AND map_type=?",
                        new String[]{oldGuid,
                                NoteAttributesMapType.APP_DATA.getValue()});
            }
        }
        catch (SQLiteConstraintException cException)
        {
            LOGGER.warn("Failed to update appdata for note:" + proxyNote.getGuid() +
                    " old keys:" + oldKeysMap + " new keys: " + valueMap, cException);
            throw cException;
        }

    }

    /**
     * Compares the stored classification data of a personal note with the incoming map. New keys
     * are inserted, stored keys missing from the map are deleted, and existing values are kept as
     * stored. A null incoming map, or one that could not be read, counts as empty and removes
     * every stored classification row. Rows move to the new guid last, when the guids differ and
     * stored data existed.
     */
    public static void updateNoteAttributesClassificationDataValues(@NonNull AppAccount account,
                                                                    String oldGuid, Note proxyNote)
    {
        String newGuid = proxyNote.getGuid();

        ContentValues classValue = new ContentValues();
        classValue.put("guid", newGuid);

        Map<String, String> newClassificationMap = null;
        try
        {
            newClassificationMap = proxyNote.getAttributes().getClassifications();
        }
        catch (Exception e)
        {
            LOGGER.error("updateNoteAttributesClassificationDataValues()::error" + e, e);
        }

        Map<String, String> actualClassificationData = account.notes().getClassificationData(oldGuid, false);
        boolean guidChanged = !newGuid.equalsIgnoreCase(oldGuid);

        if (null == newClassificationMap)
        {
            newClassificationMap = new HashMap<>();
        }

        if (null == actualClassificationData)
        {
            actualClassificationData = new HashMap<>();
            guidChanged = false;
        }

        try
        {
            for (String classDataKey : newClassificationMap.keySet())
            {
                if (!actualClassificationData.containsKey(classDataKey))
                {
                    String classDataValue = newClassificationMap.get(classDataKey);

                    // add this as a new classification entry
                    classValue.put("key", classDataKey);
                    classValue.put("value", classDataValue);
                    classValue.put("map_type", NoteAttributesMapType.CLASSIFICATION_DATA.getValue());
                    account.getWriteHelper().insert(EvernoteContract.NoteAttributesData.CONTENT_URI, classValue);
                }
            }

            for (String oldClassificationKey : actualClassificationData.keySet())
            {
                if (!newClassificationMap.containsKey(oldClassificationKey))
                {
                    account.getDeleteHelper().delete(EvernoteContract.NoteAttributesData.CONTENT_URI,
                            "key=? AND guid =? AND map_type=?",
                            new String[]{
                                    oldClassificationKey,
                                    newGuid,
                                    NoteAttributesMapType.CLASSIFICATION_DATA.getValue()
                            });
                }
            }

            if (guidChanged)
            {
                classValue.clear();
                classValue.put("guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.NoteAttributesData.CONTENT_URI, classValue,
                        "guid=? AND map_type=?",
                        new String[]{oldGuid,
                                NoteAttributesMapType.CLASSIFICATION_DATA.getValue()});
            }
        }
        catch (SQLiteConstraintException sLiteCException)
        {
            LOGGER.warn("Failed to update tags for note:" + proxyNote.getGuid() +
                    " old tags:" + actualClassificationData + " new tags: " + newClassificationMap, sLiteCException);
            throw sLiteCException;
        }

    }

    /**
     * Personal counterpart of updateLinkedNoteGuidsAndUsnOnly. In addition it moves offline-search
     * entries to the new guid, marks both the ENML and the metadata index dirty, and notifies
     * content-class helpers, addressing the old guid when one is given. A null oldGuid only
     * updates the usn of the note row and of the snippet.
     */
    public static void updateNoteGuidsAndUsnOnly(@NonNull AppAccount account, String oldGuid, Note proxyNote)
            throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException
    {
        String newGuid = proxyNote.getGuid();
        LOGGER.debug("updateNoteGuidsAndUsnOnly()::updating notes::" + newGuid + " passed guid =" + oldGuid);

        ContentValues value = new ContentValues();
        if ((oldGuid != null) && (!TextUtils.isEmpty(oldGuid)))
        {
            value.put("guid", newGuid);
        }
        value.put("usn", proxyNote.getUpdateSequenceNum());
        // The row is addressed by oldGuid when one is given, otherwise by the note's own guid.
        account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                oldGuid != null ? oldGuid : proxyNote.getGuid()), value, null, null);

        if ((oldGuid != null) && (!TextUtils.isEmpty(oldGuid)))
        {

            value.clear();
            value.put("guid", newGuid);
            account.getWriteHelper().update(EvernoteContract.NoteAttributesData.CONTENT_URI, value,
                    "guid=? AND map_type=?", new String[]{oldGuid,
                    NoteAttributesMapType.APP_DATA.getValue()});


            value.clear();
            value.put("guid", newGuid);
            account.getWriteHelper().update(EvernoteContract.NoteAttributesData.CONTENT_URI, value,
                    "guid=? AND map_type=?", new String[]{oldGuid, NoteAttributesMapType.CLASSIFICATION_DATA.getValue()});


            addGuidUpdate(account, oldGuid, proxyNote.getGuid(), proxyNote.getUpdateSequenceNum());
            OfflineSearchUtil.updateNoteGuid(account, oldGuid, proxyNote.getGuid());

            value.clear();
            value.put("note_guid", newGuid);
            account.getWriteHelper().update(EvernoteContract.NoteTags.CONTENT_URI, value,
                    "note_guid=?", new String[]{
                            oldGuid});

            updateShortcutNoteGuid(account, oldGuid, proxyNote);
        }

        // point the note's resources at the new guid
        if ((oldGuid != null) && (!TextUtils.isEmpty(oldGuid)))
        {
            value.clear();
            value.put("note_guid", proxyNote.getGuid());

            account.getWriteHelper().update(EvernoteContract.Resources.CONTENT_URI, value,
                    "note_guid=?", new String[]{
                            oldGuid});
        }
        value.clear();
        if ((oldGuid != null) && (!TextUtils.isEmpty(oldGuid)))
        {
            value.put("note_guid", proxyNote.getGuid());
        }
        value.put("usn", proxyNote.getUpdateSequenceNum());
        account.getWriteHelper().update(EvernoteContract.Snippets.CONTENT_URI, value, "note_guid=?",
                new String[]{oldGuid != null ? oldGuid : proxyNote.getGuid()});

        // Mark the ENML and META index as dirty
        OfflineSearchUtil.markDirty(account, oldGuid != null ? oldGuid : proxyNote.getGuid(), "enml", null);
        OfflineSearchUtil.markDirty(account, oldGuid != null ? oldGuid : proxyNote.getGuid(), "meta", null);

        ContentClassAppHelper contentClassHelper =
                ContentClassAppHelper.getInstance(proxyNote.getAttributes().getContentClass());
        if (contentClassHelper != null)
        {
            int noteUpdateType = proxyNote.isActive() ? 2 : 3;
            String updatedGuid = (oldGuid == null ? proxyNote.getGuid() : oldGuid);
            contentClassHelper.appendNoteUpdated(updatedGuid, null, proxyNote, noteUpdateType, true);
        }
    }

    /**
     * Refreshes the stored personal resources whose data hash matches one the note carries, each
     * under its stored guid; nothing is added or deleted. Returns before any update when the note
     * has no resource list.
     */
    public static void updateNoteResourceRecoData(@NonNull AppAccount account, BaseSession session,
                                                  NoteStoreSyncConnection connection, String oldGuid, Note proxyNote)
            throws Exception
    {
        LOGGER.debug("updateNoteResourceRecoData()");

        List<Resource> eNoteResources = proxyNote.getResources();
        Map<String, com.evernote.database.type.Resource> actualResourceMap = getNoteResourceHashesAndGuids(account, oldGuid, false, false);

        if (eNoteResources == null)
        {
            return;
        }

        // go through all the new note's resources
        for (Resource eRes : eNoteResources)
        {
            String resourceHashHex = EDAMUtil.bytesToHex(eRes.getData().getBodyHash());
            //if a resource with this hash already exists, update it
            if (actualResourceMap.containsKey(resourceHashHex))
            {
                updateResource(account, session, connection, actualResourceMap.get(resourceHashHex).mGuid, eRes);
            }
        }

    }

    /**
     * Reconciles a stored personal note's resources with the note by data hash. Matches are
     * updated in place, with a guid update recorded when the guid differs. Unmatched incoming
     * resources are added. Leftover stored resources are deleted, together with their app data and
     * offline-search entries, when deleteExistingRes is true or their usn is non-zero. The snippet
     * row is then rebuilt, moved or given a new usn, and inserted when no row matched.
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
            // Example: a leftover resource with usn 0 is kept when deleteExistingRes is false and
            // deleted when it is true; a leftover with usn 12 is deleted either way.
            if (deleteExistingRes || resourceToDelete.mUSN != 0) {
                LOGGER.debug("updateNoteResources()::deleteExistingRes: " + resourceToDelete.mGuid);
                account.getDeleteHelper().delete(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI, resourceToDelete.mGuid), null, null);
                account.getDeleteHelper().delete(EvernoteContract.ResourceAppData.CONTENT_URI, "guid=?", new String[]{resourceToDelete.mGuid});
                //clear the search table
                OfflineSearchUtil.deleteNoteRes(account, resourceToDelete.mGuid);
                resourceChanged = true;
            }
        }
        ThumbnailUtils.ResourceDesc resDesc = ThumbnailUtils.getThumbnailMimeType(note.getAttributes().getContentClass(), newResources.iterator());
        String mimeType = resDesc == null ? null : resDesc.mimeType;
        if (resourceChanged) {
            values = new ContentValues();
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
            ProviderUtils.deleteThumbnail(noteGuid, false, account);
        } else {
            // A snippet usn of -1 means there is no row, so a fresh row with usn 0 is prepared. A
            // non-zero usn with an unchanged guid only refreshes a positive usn that differs from
            // the note's. A usn of 0, or a guid change, moves the row and chooses the usn by
            // thumbnail kind.
            int thumbnailUsn = ThumbnailUtils.getThumbnailUSN(account, noteGuid);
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
                if (values == null) {
                    values = new ContentValues();
                }
                values.put("res_guid", resDesc.mGuid);
                values.put("bit_mask", resDesc.mBitMask);
            }
        }
        if (values != null) {
            int rowsUpdated = -1;
            // A constraint failure on the update is logged and leaves rowsUpdated at -1, so no
            // insert is attempted.
            try {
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
        // Compares the personal note's stored tag links with its tag guids and returns true when a
        // link was inserted or removed. Clean stored tags the note lacks are unlinked. A dirty one
        // is unlinked, and deleted if unused, when an incoming tag has the same name ignoring
        // case; otherwise it is kept, and the note is marked dirty unless a sync error exists for
        // the tag. The links then move to the new guid.
        final String newGuid = newNote.getGuid();
        final ContentValues values = new ContentValues();
        values.put("note_guid", newGuid);
        List<String> tagGuids = newNote.getTagGuids();
        List<String> oldTagGuids = account.notes().getNoteTagGuids(oldGuid, false);
        boolean tagChanged = false;
        boolean guidSwap = !newGuid.equalsIgnoreCase(oldGuid);
        if (tagGuids == null) tagGuids = Collections.emptyList();
        if (oldTagGuids == null) {
            oldTagGuids = Collections.emptyList();
            guidSwap = false;
        }
        try {
            //add tags
            for (String tag : tagGuids) {
                if (!oldTagGuids.contains(tag)) {
                    values.put("tag_guid", tag);
                    // Every new link is inserted with the new guid, while existing links keep
                    // oldGuid until the move further down.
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
                            // continue skips the tagChanged = true below for this tag.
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
                account.getWriteHelper().update(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values, "guid=?", new String[]{newGuid});
            }
            return tagChanged;
        } catch (SQLiteConstraintException e) {
            LOGGER.warn("Failed to update tags for note:" + newNote.getGuid() + " old tags:" + oldTagGuids + " new tags: " + tagGuids, e);
            throw e;
        }
    }

    /**
     * Applies personal notes from the server, under the same class lock as the linked variants.
     * Each note is looked up by guid, at most one row. A note with no local row that matches a
     * failed upload with usn 0 is renamed to the server guid; other such notes are queued. A
     * stored note that matches a failed upload by guid only gets the new usn. The rest are merged
     * when the usn differs, or have their resources refreshed when it is equal. Queued notes go to
     * addNotes at the end.
     */
    public static synchronized void updateNotes(@NonNull AppAccount account, Collection<Note> notes, BaseSession session, NoteStoreSyncConnection noteStoreConnection) throws Exception {
        if (notes == null) return;
        LOGGER.debug("updateNotes()::updating notes::" + notes.size());

        List<Note> notesToAdd = new ArrayList<>();

        Context context = Evernote.getEvernoteApplicationContext();

        // The limit=1 query parameter keeps at most one row per guid.
        Uri uri = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "allnotes").buildUpon().appendQueryParameter("limit", "1").build();

        for (Note note : notes) {
            Cursor cursor = null;
            // guid whose draft lock has to be released
            String lockedGuid = null;
            try {
                // Check if the note exists
                cursor = account.getQueryHelper().query(
                        uri, UPDATE_NOTES_PROJECTION, "guid=?", new String[]{note.getGuid()}, null);
                if (cursor == null || !cursor.moveToFirst()) {
                    //still could be case 1, 2 if a matching note exists in sync error table
                    String oldGuid = getMatchingNotefromErrorTable(account, note, true,
                            0, false, null, false, null);
                    if (!TextUtils.isEmpty(oldGuid)) {
                        String newGuid = note.getGuid();
                        LOGGER.debug("[case 1,2]matching note found in sync error table " +
                                "oldGuid = " + oldGuid + " new guid = " + newGuid);
                        DraftManager.getInstance().lockEditing(oldGuid);
                        lockedGuid = oldGuid;
                        LOGGER.debug("[case 1,2]uploadNote::got lock");
                        updateNoteGuidsAndUsnOnly(account, oldGuid, note);
                        boolean hasContentMoved =
                                DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), oldGuid, newGuid);
                        if (!hasContentMoved) {
                            // From here on, newGuid is reused to hold the new note folder's path.
                            newGuid = account.getFileHelper().getNoteFolder(newGuid, false, true);
                            String oldGuidFolder = account.getFileHelper().getNoteFolder(oldGuid, false, false);
                            File f = new File(oldGuidFolder);
                            if (f.exists()) {
                                FileUtils.copyAllFiles(f, new File(newGuid));
                            }
                        }
                        // cleanup error table
                        LOGGER.debug("[case 1,2]clearing the error table");
                        // The error entry is cleared under the old guid.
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

                        updateNoteGuidsAndUsnOnly(account, null, note);
                        DraftManager.getInstance().updateNote(note.getUpdateSequenceNum(), newGuid, newGuid);
                        // cleanup error table
                        LOGGER.debug("case 3,4]clearing the error table");
                        SyncService.clearSyncError(account, newGuid, null);
                    } else {
                        // Compare the reminder dates locally with the server

                        int usn = cursor.getInt(7); // USN
                        int dirty = cursor.getInt(0); // DIRTY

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
                                    // The reminder broadcast is sent from the finally, so it goes
                                    // out even when the merge throws.
                                    ReminderUtil.sendReminderBroadcast(context, noteGuid);
                                }
                                LOGGER.debug("SyncService::released lock");
                            }

                            if (reminderLocal.isSetWithDate()) {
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
            // New notes are stored in one batch with isNoteCached true.
            addNotes(account, notesToAdd, session, noteStoreConnection, true);
        }
    }

    /**
     * Writes a server resource over the stored personal resource under useGuid, marking it clean,
     * then refreshes its app data and broadcasts the change. Nothing is written when the stored
     * usn equals the incoming one and the row is clean, or when reading the row throws. If the
     * write fails with an SQLException and a row with the resource's own guid exists, that row is
     * updated and broadcast instead, without updating app data.
     */
    public static void updateResource(@NonNull AppAccount account, BaseSession session, NoteStoreSyncConnection connection, String useGuid, Resource resource) throws Exception {
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI, useGuid), new String[]{"usn", "dirty"}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && resource.getUpdateSequenceNum() == cursor.getInt(0) && cursor.getInt(1) == 0) {
                LOGGER.debug("updateResource()::we already have the latest usn & non dirty entry for this res");
                return;
            }
        } catch (Exception ex) {
            // the local entry could not be read, skip the update
            return;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        ContentValues values = buildResourceValues(resource);
        values.put("dirty", Boolean.FALSE);
        try {
            account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI, useGuid), values, null, null);
            updateResourceAppDataValues(account, session, connection, useGuid, resource);
            notifyResourceUpdated(account, resource);
        } catch (SQLException ex) {
            String realGuid = resource.getGuid();
            LOGGER.error("Unable to update resource (" + useGuid + ") with new guid (" + realGuid + ")", ex);
            Cursor existing = account.getQueryHelper().query(EvernoteContract.Resources.CONTENT_URI, new String[]{"guid"}, "guid=?", new String[]{realGuid}, null);
            try {
                if (existing == null || existing.getCount() <= 0) {
                    throw ex;
                }
                LOGGER.error("Resource with guid (" + realGuid + ") already exists, update it instead");
                account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI, realGuid), values, null, null);
                notifyResourceUpdated(account, resource);
            } finally {
                if (existing != null) {
                    existing.close();
                }
            }
        }
    }

    /**
     * Compares the stored app-data keys of a personal resource under useGuid with the server's
     * keys-only set. Inserts and deletes use useGuid. When any key supports values, the values are
     * fetched from the server under the resource's real guid. The rows move to the real guid last,
     * and the move is skipped when no keys were stored.
     */
    public static void updateResourceAppDataValues(@NonNull AppAccount account, BaseSession session, NoteStoreSyncConnection connection, String useGuid, Resource resource) throws EDAMUserException, EDAMSystemException, EDAMNotFoundException, TException {
        String realGuid = resource.getGuid();
        ContentValues values = new ContentValues();

        Set<String> remoteNoteAppDataKeys = null;
        try {
            LazyMap m = resource.getAttributes().getApplicationData();
            remoteNoteAppDataKeys = m == null ? null : m.getKeysOnly();
        } catch (Exception ex) {
            LOGGER.error("updateNoteAppDataValues()::error" + ex.getMessage(), ex);
        }
        boolean updateGuid = !realGuid.equalsIgnoreCase(useGuid);
        List<String> useNoteAppDataKeys = getResourceAppDataKeys(account, useGuid, false);

        if (remoteNoteAppDataKeys == null) {
            remoteNoteAppDataKeys = Collections.emptySet();
        }
        if (useNoteAppDataKeys == null) {
            useNoteAppDataKeys = Collections.emptyList();
            updateGuid = false;
        }

        boolean hasValueSupport = false;
        for (String key : useNoteAppDataKeys) {
            hasValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }
        for (String rk : remoteNoteAppDataKeys) {
            hasValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(rk);
        }
        try {
            for (String key : remoteNoteAppDataKeys) {
                if (!useNoteAppDataKeys.contains(key)) {
                    values.clear();
                    values.put("guid", useGuid);
                    values.put("key", key);
                    if (hasValueSupport) {
                        // The value is fetched under realGuid but stored under useGuid until the
                        // rename at the end.
                        String value = connection.getClient().getResourceApplicationDataEntry(session.getAuthenticationToken(), realGuid, key);
                        values.put("value", value);
                    }
                    account.getWriteHelper().insert(EvernoteContract.ResourceAppData.CONTENT_URI, values);
                }
            }
            for (String key : useNoteAppDataKeys) {
                if (!remoteNoteAppDataKeys.contains(key)) {
                    account.getDeleteHelper().delete(EvernoteContract.ResourceAppData.CONTENT_URI, "key=? AND guid =?", new String[] { key, useGuid });
                } else {
                    // Only update the values if any of the keys supports app data values
                    if (hasValueSupport) {
                        values.clear();
                        String value = connection.getClient().getResourceApplicationDataEntry(session.getAuthenticationToken(), realGuid, key);
                        values.put("value", value);
                        account.getWriteHelper().update(EvernoteContract.ResourceAppData.CONTENT_URI, values, "key=? AND guid =?", new String[] { key, useGuid });
                    }
                }
            }
            if (updateGuid) {
                values.clear();
                values.put("guid", realGuid);
                account.getWriteHelper().update(EvernoteContract.ResourceAppData.CONTENT_URI, values, "guid=?", new String[]{useGuid});
            }
        } catch (SQLiteConstraintException ex) {
            LOGGER.warn("Failed to update res app data for:" + resource.getGuid() + " old appdata keys:" + useNoteAppDataKeys + " new appdata keys: " + remoteNoteAppDataKeys, ex);
            throw ex;
        }
    }

    /**
     * Replaces a note's shared-note rows, but only when the note's shared-notes field is set. All
     * rows for the note guid are deleted first, then each built row is written with replace, so a
     * set but empty list leaves none.
     */
    public static void updateSharedNotesAndIdentities(@NonNull AppAccount account, Note note) throws Exception {
        if (!note.isSetSharedNotes()) {
            return;
        }
        ArrayList<ContentValues> values = new ArrayList<>();
        getSharedNoteValues(note, values);

        // always update all shared notes and identities, this will cause delete all previous values
        DBUpdater.beginWith(account)
                .table("shared_notes")
                .where("note_guid=?", note.getGuid())
                .delete();

        // insert the shared notes and identities
        for (ContentValues value : values) {
            // Each row comes from getSharedNoteValues, one per SharedNote, keyed by the note's
            // current guid.
            account.getWriteHelper().replace(value, EvernoteContract.SharedNotes.CONTENT_URI);
        }

    }

    /**
     * Points NOTE shortcuts at the note's guid instead of oldGuid. When any row changed, the
     * user-preferences timestamp is updated, the shortcut cache rebuilt and a shortcuts-updated
     * broadcast sent; otherwise nothing else happens.
     */
    public static void updateShortcutNoteGuid(@NonNull AppAccount account, String oldGuid, Note note) {
        ContentValues values = new ContentValues();
        values.put("identifier", note.getGuid());
        int num = account.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values, "shortcut_type = ? AND identifier = ?", new String[]{ShortcutType.NOTE.getValue(), oldGuid});
        if (num > 0) {
            account.info().setUserPreferencesLastUpdatedTime(System.currentTimeMillis());
            LOGGER.debug("shortcuts modified due to note guid changed, notifying ui...");
            // rebuild  shortcut cache in case order needs to be updated
            account.shortcuts().initShortcutsCache(true);
            Context context = Evernote.getEvernoteApplicationContext();
            Intent action = new Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
            ContextKt.sendEvernoteBroadcast(context, action);
        }
    }

    /**
     * Checks a notebook name and, on the first rule it breaks, asks the notebook store for a
     * corrected name. The rules, in order: not empty, at most 100 characters, the pattern below,
     * and, for non-linked notebooks only, not already in use. A valid name is returned unchanged.
     */
    public static String repairNotebookName(@NonNull AppAccount account, String name, boolean isLinked, boolean isBusiness) {
        BreadcrumbLogger.logEvent("repairNotebookName");

        NotebookUtil.NewNotebookResult.Error error = null;

        if (TextUtils.isEmpty(name)) {
            error = NotebookUtil.NewNotebookResult.Error.NAME_EMPTY;
        } else if (name.length() > 100) {
            error = NotebookUtil.NewNotebookResult.Error.NAME_LONG;
        } else {
            // The first and last characters may not be control characters or any kind of
            // separator, including a space. The up to 98 characters between them may not be
            // control characters or line or paragraph separators. Example: " Work" fails, while
            // "My Notes" and the single character "A" pass.
            Pattern p = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");
            if (!p.matcher(name).matches()) {
                error = NotebookUtil.NewNotebookResult.Error.NAME_INVALID;
            } else {
                if (!isLinked && account.notebooks().doesNotebookNameExist(name, true, isLinked, isBusiness)) {
                    error = NotebookUtil.NewNotebookResult.Error.NAME_EXISTS;
                }
            }
        }

        if (error != null) {
            BreadcrumbLogger.logEvent("repairNotebookName error found = " + error);
            // morphToValidNotebookName receives the error kind and isLinked and returns the
            // replacement name.
            name = account.notebooks().morphToValidNotebookName(name, error, isLinked);
        }

        return name;
    }

    /**
     * Returns null for an unset position; otherwise searches by the position's latitude and
     * longitude.
     */
    public static Address getCachedAddress(@NonNull AppAccount account, Position p) {
        if (p.isSet()) {
            return getCachedAddress(account, p.latitude(), p.longitude());
        }
        return null;
    }

    /**
     * Returns a map of (lowercase) tag name to tag guid for the given list of tag guids.
     */
    public static Map<String, String> getLowercaseTagNameMap(@NonNull AppAccount account, List<String> tagCrossReferences, String linkedNotebookGuid, boolean isBusiness) {
        // Business notebooks are looked up in the business tag table without a notebook filter,
        // using qualified column names. Other linked notebooks are looked up in the linked tag
        // table, restricted to linkedNotebookGuid, which is bound after the IN arguments.
        // Lowercased names are the keys, and later rows win among case-insensitive duplicates. A
        // query error is logged and returns what was collected.
        Cursor c = null;
        Map<String, String> lowerTagNames = new HashMap<String, String>();
        // An empty list returns an empty map without querying.
        if (!tagCrossReferences.isEmpty()) {
            try {
                String inArgs = SQLUtil.paramStringForList(tagCrossReferences.size());
                if (isBusiness) {
                    c = account.getQueryHelper().query(EvernoteContract.BusinessTags.CONTENT_URI,
                            new String[]{"linked_tags_table.guid", "linked_tags_table.name"},
                            "linked_tags_table.guid" + inArgs,
                            tagCrossReferences.toArray(new String[0]), null);
                } else {
                    List<String> args = new ArrayList<String>(tagCrossReferences);
                    args.add(linkedNotebookGuid);
                    c = account.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI,
                            new String[]{"guid", "name"},
                            "guid" + inArgs + " AND linked_notebook_guid = ?",
                            args.toArray(new String[0]), null);
                }
                if (c != null && c.moveToFirst()) {
                    do {
                        String tagGuid = c.getString(0);
                        String tagName = c.getString(1);
                        lowerTagNames.put(tagName.toLowerCase(), tagGuid);
                    } while (c.moveToNext());
                }
            } catch (Exception ex) {
                LOGGER.error("error trying to get note tags", ex);
            } finally {
                if (c != null) {
                    c.close();
                }
            }
        }
        return lowerTagNames;
    }

    /**
     * Throws the given throwable without declaring it as a checked exception.
     */
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable is thrown unchanged and no
        // RuntimeException is ever returned. Callers write throw rethrow$(...) so the compiler
        // treats the path as ending there.
        throw (T) thrown;
    }
}
