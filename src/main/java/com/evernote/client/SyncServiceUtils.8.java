package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.android.edam.note.merge.NoteMergeManager;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.thrift.TException;
import com.evernote.util.NotificationUtil;
import com.evernote.util.ReminderUtil;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncServiceUtils
{
    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    public static void updateNote(Context context, @NonNull AppAccount account, String oldGuid, Note proxyNote,
            boolean metadataOnly, boolean forceUpdate, boolean updatedFromServer,
            BaseSession session, NoteStoreSyncConnection connection, int noteState,
            boolean dirty) throws Exception
    {
        LOGGER.debug("updateNote()::updating notes::" + proxyNote.getGuid() + "::updatedFromServer=" + updatedFromServer);

        ContentValues values = buildNoteValues(account, proxyNote, metadataOnly, forceUpdate);
        values.put("state_mask", NoteStateMask.applyNoteStateMask(noteState, 0, 3));

        if (dirty)
        {
            // The clean metadata is stashed under oldGuid before the row is overwritten by the
            // update further down, so it still holds the values stored before this call.
            NoteMergeManager.stashCleanMetadata(account, oldGuid, false);
        }

        values.put("dirty", dirty);
        
        long size = buildNoteSizeValues(proxyNote, values);

        values.put("size_delta", 0);
        
        // A stored size of -1 means no size is known, and no delta is applied. Otherwise the
        // difference goes to the new notebook: a stored 1000 and a new 1200 add 200.
        long oldSize = account.notes().getNoteSize(oldGuid);
        if(oldSize != -1) {
            long sizeDelta = size - oldSize;
            account.notebooks().updateSize(proxyNote.getNotebookGuid(), sizeDelta);
        }

        boolean sendsReminderChangetoServer = false;
        boolean setsReminderChangedAtServer = false;
        boolean reminderStatusWithDateChanged = false;
        // Deleted notes and notes whose guid changed read the full reminder status. A live note
        // keeping its guid only checks whether a reminder is set and its title changed.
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
            // This query runs before the note row is updated, so notebook_guid and is_active are
            // the values stored before this call. If no row exists, the note counts as not moved
            // and not active.
            cursor = account.getQueryHelper().query(EvernoteContract.Notes.getContentUri(oldGuid),
                    new String[]{"notebook_guid", "is_active"},
                    null, null, null);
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
        boolean deltaDeletedCount = (updatedCount > 0) && proxyNote.isActive();
        // An active note that changed notebook also has the old notebook's count adjusted
        // separately. The call before it always targets the new notebook.
        boolean updateActiveNotebook = (isActiveNote == 1) && reassociatedToNewNotebook;

        account.notebooks().updateNoteCountFromNoteStateChange(proxyNote.getNotebookGuid(), false, deltaActiveCount, deltaDeletedCount);
        if (updateActiveNotebook)
        {
            account.notebooks().updateNoteCountFromNoteStateChange(notebookGuidOld, false, true, false);
        }

        // A note moved between notebooks takes its whole new size out of the old notebook and adds
        // it to the new one.
        if (reassociatedToNewNotebook)
        {
            account.notebooks().updateSize(notebookGuidOld, -size);
            account.notebooks().updateSize(proxyNote.getNotebookGuid(), size);
        }

        // These look up stored attribute rows by oldGuid and move them to the new guid themselves.
        // They therefore run before the guid mapping is recorded.
        updateNoteAttributesAppDataValues(account, oldGuid, proxyNote);
        updateNoteAttributesClassificationDataValues(account, oldGuid, proxyNote);

        if (!oldGuid.equals(proxyNote.getGuid()))
        {
            addGuidUpdate(account, oldGuid, proxyNote.getGuid(), proxyNote.getUpdateSequenceNum());
            OfflineSearchUtil.updateNoteGuid(account, oldGuid, proxyNote.getGuid());
        }

        boolean tagsUpdated = updateNoteTagGuids(account, oldGuid, proxyNote);

        updateNoteResources(account, session, connection, oldGuid, proxyNote, false);

        // Shortcuts are repointed only when the guid actually changed.
        if (!oldGuid.equals(proxyNote.getGuid()))
        {
            updateShortcutNoteGuid(account, oldGuid, proxyNote);
        }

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

        // Only changes that came from the server notify a content-class helper and send the
        // broadcast. Active and inactive notes are reported with different update types.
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
            // When the attribute data cannot be read, both valueMap and keysSet stay null. No key
            // is then added, updated or removed, and only the guid move below applies.
            LOGGER.error("updateNoteAppDataValues()::error" + e, e);
            keysSet = null;
        }

        // fetch old keys;
        Map<String, String> oldKeysMap = account.notes().getAppData(oldGuid, false);
        // The comparison ignores case, so a guid differing only in case is not treated as a
        // change.
        boolean guidChanged = !newNoteGuid.equalsIgnoreCase(oldGuid);
        // With no stored app data there are no rows to move, so the guid change is ignored.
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
                        account.getWriteHelper().insert(EvernoteContract.NoteAttributesData.CONTENT_URI, value);
                    }
                }
            }

            // Keys inserted above are not in oldKeysMap, so this loop only visits rows that were
            // stored before this call.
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
                    // Updating by oldGuid also moves that row to the new guid.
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
            // The constraint failure is logged with both key sets and rethrown. Writes made before
            // it stay applied.
            LOGGER.warn("Failed to update appdata for note:" + proxyNote.getGuid() +
                    " old keys:" + oldKeysMap + " new keys: " + valueMap, cException);
            throw cException;
        }

    }

    public static void updateNoteAttributesClassificationDataValues(@NonNull AppAccount account,
                                                                    String oldGuid, Note proxyNote)
    {
        String newGuid = proxyNote.getGuid();

        ContentValues classValue = new ContentValues();
        // classValue is reused for every insert. guid stays set, while key, value and map_type are
        // overwritten on each pass.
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

        // A missing or unreadable classification map counts as empty, so every stored
        // classification for the note is removed.
        if (null == newClassificationMap)
        {
            newClassificationMap = new HashMap<>();
        }

        // With no stored classifications there are no rows to move, so the guid change is ignored.
        if (null == actualClassificationData)
        {
            actualClassificationData = new HashMap<>();
            guidChanged = false;
        }

        try
        {
            // Only new keys are inserted and vanished keys deleted. A key present on both sides
            // keeps its stored value even if the note's value differs.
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
     * Renames a note's guid across its dependent rows and stores the new usn, without touching
     * content or metadata. With a null or empty oldGuid, only usn values are written, on the row
     * found by the note's own guid.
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
        account.getWriteHelper().update(Uri.withAppendedPath(EvernoteContract.Notes.CONTENT_URI_ACTIVE,
                oldGuid != null ? oldGuid : proxyNote.getGuid()), value, null, null);

        // Attribute rows, tags, shortcuts and the guid mapping are rewritten only when there is an
        // old guid to map from.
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
        // The snippet always receives the new usn. Its note_guid is moved only when an old guid is
        // given.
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

        // When oldGuid is null, the note's own guid is reported as the updated one.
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
     * Refreshes local resources that match the note's resources by body hash. Resources with no
     * stored match are not added, and stored ones absent from the note are left alone.
     */
    public static void updateNoteResourceRecoData(@NonNull AppAccount account, BaseSession session,
                                                  NoteStoreSyncConnection connection, String oldGuid, Note proxyNote)
            throws Exception
    {
        LOGGER.debug("updateNoteResourceRecoData()");

        List<Resource> eNoteResources = proxyNote.getResources();
        Map<String, com.evernote.database.type.Resource> actualResourceMap = getNoteResourceHashesAndGuids(account, oldGuid, false, false);

        // A note without a resource list changes nothing, although the stored resources have
        // already been looked up.
        if (eNoteResources == null)
        {
            return;
        }

        // go through all the new note's resources
        for (Resource eRes : eNoteResources)
        {
            // Stored resources are keyed by the hex form of their body hash, so the incoming hash
            // is converted the same way before lookup.
            String resourceHashHex = EDAMUtil.bytesToHex(eRes.getData().getBodyHash());
            //if a resource with this hash already exists, update it
            if (actualResourceMap.containsKey(resourceHashHex))
            {
                updateResource(account, session, connection, actualResourceMap.get(resourceHashHex).mGuid, eRes);
            }
        }

    }

}
