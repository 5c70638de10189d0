package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.QueryBuilder;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.Resource;
import com.evernote.edam.type.SharedNote;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.util.Global;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ResourceAppDataUtil;

import ext.android.content.ContextKt;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SyncServiceUtils
{

    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);
    /**
     * Accepts only a whole string of 1 to 4096 characters with no control, line-separator or
     * paragraph-separator characters. An empty URL, a 4097-character URL, or a URL containing a
     * newline all fail, and repairMeta then clears the source URL.
     */
    public static final Pattern SOURCE_URL_REGEX = Pattern.compile("^[^\\p{Cc}\\p{Zl}\\p{Zp}]{1,4096}$");

    /**
     * Returns null, not an empty list, when the cursor is null or has no rows.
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
     * Appends one row per application-data key of the resource. Keys come from the full map when
     * it is set, otherwise from the keys-only set. Any exception while reading the map is logged
     * and swallowed, so that resource adds no rows.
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
            LOGGER.error("getResourceAppDataValues()::error" + e, e);
        }
        if (resAppDataKeys == null || resAppDataKeys.size() == 0) {
            return;
        }
        // This is decided over all keys before any row is built. If even one key supports values,
        // every key of this resource gets a value.
        boolean needRes = false;
        for (String key : resAppDataKeys) {
            needRes |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }
        for (String key : resAppDataKeys) {
            ContentValues values = new ContentValues(2);
            values.put("guid", resource.getGuid());
            values.put("key", key);
            if (needRes) {
                // With both a session and a connection, each key costs one remote call. Without
                // them, values come from the full map. With neither, a key-only row is added.
                if (session != null && connection != null) {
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
        // Null or empty input adds nothing. Each resource row starts uncached with the given dirty
        // flag, and its app-data rows go into attrValuesList.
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
     * A note without shared notes adds nothing. Each shared note must have a recipient identity
     * and a privilege.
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
     * Upserts snippets for cached notes. It updates by note guid first and inserts only when no
     * row matched, so usn is written only on insert. Personal and linked notes run in separate try
     * blocks, so a failure in one still lets the other run. Errors are logged, not thrown.
     */
    public static void moveSnippetToDB(@NonNull AppAccount account) {
        LOGGER.debug("moveSnippetToDB()");
        long startTime = System.currentTimeMillis();
        Cursor cursor = null;
        try {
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


    public static void notifyResourceUpdated(@NonNull AppAccount account, Resource resource) {
        String guid = resource.getGuid();
        // The lookup is done as a personal, not linked, resource.
        String noteGuid = ResourcesHelper.getNoteGuid(account, guid, false);
        ProviderUtils.clearHtml(account, noteGuid, false);

        Intent intent = new Intent("com.obnevio.everconnection.action.ACTION_RESOURCE_UPDATED");
        intent.putExtra("guid", guid);
        intent.putExtra("note_guid", noteGuid);
        intent.putExtra("usn", resource.getUpdateSequenceNum());
        Global.accountManager().putAccount(intent, account);
        ContextKt.sendOrderedEvernoteBroadcast(Evernote.getEvernoteApplicationContext(), intent);
    }


    public static void postUpdateBroadcast(Context context, String noteguid, boolean tagsChanged) {
        Intent intent = new Intent("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL");
        intent.putExtra("guid", noteguid);
        if (tagsChanged) {
            intent.putExtra("EXTRA_TAGS_CHANGED", true);
        }
        ContextKt.sendOrderedEvernoteBroadcast(context, intent);
    }

    /**
     * Runs under the DraftManager lock. It returns without changing anything while drafts hold
     * locks or the app is visible, so sizes can stay stale until a later call.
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
                        if (usage != -1) {
                            // The same ContentValues is reused for every notebook, so it is
                            // cleared before each update.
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
     * Only the first revoked row found is unlinked, but the delete below removes every revoked row
     * for this notebook guid. Exceptions other than the two caught here propagate, and nothing is
     * deleted.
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
            if (cursor != null && cursor.moveToFirst()) {
                // we have a revoked nb. Need to get linkedNotebookGuid
                String linkedNotebookGuid = cursor.getString(0);
                try {
                    LinkedNotebookLinkInfo linkedNotebookAuthData = account.notebooks()
                            .getLocalLinkedNotebookLinkInfo(linkedNotebookGuid);
                    if (linkedNotebookAuthData != null && account.info().isUserBusinessId(linkedNotebookAuthData.linkedNotebook.getBusinessId())) {
                        session.getBusinessSession(Evernote.getEvernoteApplicationContext()).unlinkLinkedNotebook(linkedNotebookAuthData.linkedNotebook);
                    } else {
                        session.unlinkLinkedNotebook(linkedNotebookGuid);
                    }
                    needRemove = true;
                } catch (EDAMNotFoundException e) {
                    LOGGER.error("revokeLinkedNotebook()::error", e);
                    // A not-found error only counts as already unlinked when it names the linked
                    // notebook's guid. Any other not-found error keeps the local row.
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
     * Mutates the map in place. An entry is dropped only when some note already carries that
     * resource with the same update sequence number. For example, R1 at usn 5 in both is removed,
     * while R1 at usn 6 in the map is kept. notes must be non-null whenever the map is non-empty.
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
                                resources.remove(r.getGuid());
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Cleans the note in place and returns the same object, and null passes through. Only a fully
     * loaded application-data map is cleaned; a keys-only map is left as is.
     */
    public static Note repairMeta(Note note) {
        if (note == null) {
            return note;
        }
        NoteAttributes attrs = note.getAttributes();
        if (attrs != null && attrs.getApplicationData() != null) {
            LazyMap appData = attrs.getApplicationData();
            if (appData.isSetFullMap()) {
                Map<String, String> fullMap = appData.getFullMap();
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
            if (sourceUrl != null && !SOURCE_URL_REGEX.matcher(sourceUrl).matches()) {
                attrs.setSourceURL(null);
            }
        }
        return note;

    }

    public static String repairNotebookName(@NonNull AppAccount account, String name, boolean checkLength){
        // Delegates with true as the fourth argument.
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
        LOGGER.debug("replaceLinkedNote()::updating notes::" + newNote.getGuid());
        ContentValues values = buildLinkedNoteValues(account, newNote, resourceUpdate, deleteLinkedNotes);
        // The stored row is made to match newNote, so it is not left marked dirty.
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
        boolean[] reminderStatus = new boolean[] { false, false, false };
        // Reminder status must be read before the row under updateGuid is overwritten below.
        if (deleted != 0) {
            // read the reminder status if the note is deleted
            ReminderUtil.getReminderStatus(account, reminderStatus, updateGuid, true);
        } else if (!updateGuid.equals(newNote.getGuid())) {
            // read the reminder status if the note is being updated to another guid
            ReminderUtil.getReminderStatus(account, reminderStatus, updateGuid, true);
        }
        account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.LinkedNotes.CONTENT_URI, updateGuid), values, null, null);
        // update app data table if any
        updateLinkedNoteAttributesAppDataValues(account, updateGuid, newNote, linkedNotebookGuid);
        updateLinkedNoteAttributesClassficationDataValues(account, updateGuid, newNote, linkedNotebookGuid);
        // When the guid changes, the mapping and the offline search index are moved to the new
        // guid. The tag and resource updates that follow still receive updateGuid.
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
        // A resource-only update re-indexes metadata only. A full update re-indexes both the note
        // content and the metadata.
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
        // Assumes newNote has non-null attributes.
        ContentClassAppHelper contentClassAppHelper = ContentClassAppHelper.getInstance(newNote.getAttributes().getContentClass());
        if (contentClassAppHelper != null) {
            boolean isActive = newNote.isActive();
            contentClassAppHelper.appendNoteUpdated(updateGuid, null, newNote,
                    isActive ? 2 : 3, true);
        }
    }
}
