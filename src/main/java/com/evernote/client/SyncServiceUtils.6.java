package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.edam.type.Resource;
import com.evernote.provider.ProviderUtils;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClassAppHelper;
import com.evernote.thrift.TException;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.util.ThumbnailUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Helpers that apply a synced linked-notebook note to the local store. They move guids, app data,
 * classifications, tags, resources and snippets from the note's old guid to its new one.
 */
public class SyncServiceUtils {

    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    /**
     * Updates the app data values of a linked note.
     *
     * @param account - account
     * @param oldGuid - note guid before changing it.
     * @param note    - the note to process
     **/
    public static void updateLinkedNoteAttributesAppDataValues(@NonNull AppAccount account, String oldGuid, Note note, String linkedNotebookGuid) throws EDAMUserException,
            TException, EDAMSystemException, EDAMNotFoundException {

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
                // A LazyMap carries either the full key/value pairs or only the keys. With keys
                // only, the values are unknown, so nothing is inserted or updated below and stored
                // keys missing from the key set are deleted.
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

        // The comparison ignores case, so a guid that differs only in case is not treated as a
        // guid change.
        boolean candidateForUpdate = !newGuid.equalsIgnoreCase(oldGuid);

        //existing set of values for the local note whose guid is oldGuid
        Map<String, String> oldAppDataMap = account.notes().getAppData(oldGuid, true);

        // With no stored map, every incoming key is inserted and the final guid rewrite is
        // skipped.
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
                        account.getWriteHelper().insert(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values);
                    }
                }
            }

            //delete the removed ones and update the remaining ones
            Iterator<String> oldKeys = oldAppDataMap.keySet().iterator();
            while (oldKeys.hasNext()) {
                String oldKey = oldKeys.next();
                // A stored key is dropped when it is missing from the full map or from the key
                // set. When neither is known, no key is dropped.
                if ((appData != null && !appData.containsKey(oldKey)) || (keysOnly != null && !keysOnly.contains(oldKey))) {
                    account.getDeleteHelper().delete(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI,
                            "key=? AND guid =? AND linked_notebook_guid =? AND map_type=?",
                            new String[]{oldKey, newGuid, linkedNotebookGuid, NoteAttributesMapType.APP_DATA.getValue()});
                    // The key is removed through the iterator so the map can shrink during the
                    // loop. The logged old map then shows the keys that remain.
                    oldKeys.remove();
                } else {
                    if (appData != null) {
                        values.put("guid", newGuid);
                        values.put("value", appData.get(oldKey));
                        account.getWriteHelper().update(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, values,
                                "guid =? AND map_type =? AND key =?", new String[]{oldGuid, NoteAttributesMapType.APP_DATA.getValue(), oldKey});
                    }
                }
            }

            // This step runs last. It moves every app-data row still stored under the old guid to
            // the new guid.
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
        String newGuid = note.getGuid();

        ContentValues values = new ContentValues();
        values.put("guid", newGuid);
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

        // A missing classification map counts as empty, so every stored classification key for the
        // note is deleted.
        classificationMap = classificationMap == null ? new HashMap<String, String>() : classificationMap;
        // With no stored classifications, every incoming key is inserted and the guid rewrite is
        // skipped.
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

            // This runs after the inserts and deletes and moves the remaining classification rows
            // from the old guid to the new guid.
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
        String newGuid = note.getGuid();

        LOGGER.debug("updateLinkedNoteGuidsAndUsnOnly()::updating notes::" + newGuid + " passed guid =" + oldGuid);

        ContentValues values = new ContentValues();

        //update guid value
        if (!TextUtils.isEmpty(oldGuid)) {
            values.put("guid", newGuid);
        }
        values.put("usn", note.getUpdateSequenceNum());

        // With a null oldGuid, the note row and the snippet row are located by the note's current
        // guid.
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
            // blockingGet blocks the calling thread until the notebook restrictions are available.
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
        List<Resource> resources = note.getResources();

        //hashes and associated guids of remote resources
        Map<String, com.evernote.database.type.Resource> existingRemoteResources = getNoteResourceHashesAndGuids(account, oldGuid, true, false);

        if (resources == null) {
            return;
        }

        for (Resource remoteResource : resources) {
            // The lookup key is the hex string of the resource body hash.
            String hash = EDAMUtil.bytesToHex(remoteResource.getData().getBodyHash());
            //existing one, just update it
            if (existingRemoteResources.containsKey(hash)) {
                updateLinkedResource(account, session, existingRemoteResources.get(hash).mGuid, linkedNotebookGuid, remoteResource);
            }
        }
    }

    /**
     * Reconciles the note's stored linked resources with the resources in the synced note, then
     * updates or creates its snippet row. Local rows are matched to remote ones by body hash, not
     * by guid, so a resource whose guid changed is updated in place and not added again.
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

        for (Resource remoteResource : resources) {
            mimeTypes.put(remoteResource.getMime(), true);
            String hash = EDAMUtil.bytesToHex(remoteResource.getData().getBodyHash());
            //existing one, just update it
            if (existingRemoteResources.containsKey(hash)) {

                //this call updates the resource values for existing resource with the same data hash
                com.evernote.database.type.Resource local = existingRemoteResources.get(hash);
                String originalGuid = local.mGuid;
                updateLinkedResource(account, session, originalGuid, linkedNotebookGuid, remoteResource);
                // A hash match with a different guid is a guid swap. It is recorded with the
                // remote USN so that the old guid can be resolved to the new one.
                if (!originalGuid.equals(remoteResource.getGuid())) {
                    addGuidUpdate(account, originalGuid, remoteResource.getGuid(), remoteResource.getUpdateSequenceNum());
                    LOGGER.debug("updateLinkedNoteResources()::resource guidswap: " + originalGuid + " -> " + remoteResource.getGuid());
                    guidChanged = true;
                }
                // Each matched hash is removed here, so after the loop the map holds only local
                // resources that the synced note no longer contains.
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

            // Only leftover rows with a nonzero USN are deleted, along with their app data. Rows
            // with USN 0 are kept even though the synced note no longer lists them.
            if (local.mUSN != 0) {
                account.getDeleteHelper().delete(Uri.withAppendedPath(EvernoteContract.LinkedResources.CONTENT_URI, local.mGuid), null, null);
                account.getDeleteHelper().delete(EvernoteContract.LinkedResourceAppData.CONTENT_URI, "guid=?", new String[]{local.mGuid});
                // A removal counts as a change in resources, so the thumbnail and snippet fields
                // are rebuilt below just as they are for an added resource.
                newResources = true;
            }
        }

        ThumbnailUtils.ResourceDesc desc = ThumbnailUtils.getThumbnailMimeType(note.getAttributes().getContentClass(), resources.iterator());
        String thumbnailMimeType = null;
        if (desc != null) {
            thumbnailMimeType = desc.mimeType;
        }

        ContentValues values = null;
        if (newResources) {
            values = new ContentValues();

            // mimeTypes is used as a set of the distinct MIME types. For example, two image/png
            // resources and one application/pdf give a size of 2, which is stored as true.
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

            // The resource set changed, so the stored thumbnail for the old guid is removed and
            // the row's usn is reset to 0.
            ProviderUtils.deleteThumbnail(oldGuid, true, account);
        } else {
            int thumbnailUSN = ThumbnailUtils.getThumbnailUSN(account, oldGuid);
            // -1 is handled by writing a complete row with usn 0. The update-or-insert step below
            // then creates that row.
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

            if (guidChanged && desc != null) {
                values.put("res_guid", desc.mGuid);
                values.put("bit_mask", desc.mBitMask);
            }

        }

        // The row is matched by the old guid, and new values may change note_guid. If no row
        // matches, the same values are inserted.
        if (values != null) {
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
        String newGuid = note.getGuid();

        ContentValues values = new ContentValues();
        values.put("note_guid", newGuid);
        values.put("linked_notebook_guid", linkedNotebookGuid);

        List<String> remoteTagGuids = note.getTagGuids();
        boolean updated = false;

        // The final rewrite of note_guid is done only when the guid actually changed, ignoring
        // case.
        boolean candidateForUpdate = !newGuid.equalsIgnoreCase(oldGuid);

        //existing set of values for the local note whose guid is oldGuid
        List<String> oldTagGuids = account.notes().getNoteTagGuids(oldGuid, true);

        remoteTagGuids = remoteTagGuids == null ? Collections.<String>emptyList() : remoteTagGuids;
        // With no stored tags, every remote tag is inserted and the rewrite is skipped.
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
                    // A tag removed remotely but dirty locally is not simply unlinked. If the
                    // remote note has a tag with the same name, ignoring case, the local link is
                    // dropped. Otherwise the link is kept and the note is marked dirty.
                    boolean isDirty = isTagDirty(account, oldTagGuid, true);
                    if (isDirty) { //the tag is dirty locally, do not delete
                        // The name map and the business check are built at most once, and only
                        // when a dirty removed tag is found.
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
                            // continue skips the updated flag, so this path alone does not make
                            // the method return true.
                            continue;
                        } else if (!SyncService.errorExists(account, oldTagGuid, linkedNotebookGuid)) {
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
            // The rewrite runs after the inserts and deletes. Rows inserted above already use the
            // new guid.
            if (candidateForUpdate) {
                values.put("note_guid", newGuid);
                account.getWriteHelper().update(EvernoteContract.LinkedNoteTags.CONTENT_URI, values, "note_guid=?", new String[]{oldGuid});
            }

            //mark the note dirty
            if (replacedGuid) {
                values.clear();
                values.put("dirty", 1);
                account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, values, "guid=?", new String[]{newGuid});
            }
            // Returns true when any tag was inserted, unlinked, or preserved.
            return updated;
        } catch (SQLiteConstraintException e) {
            String msg = new StringBuilder().append("Failed to update tags for note:").append(note.getGuid()).append(" old tags:").append(oldTagGuids).append(" new tags: ").append
                    (remoteTagGuids).toString();
            LOGGER.warn(msg, e);
            throw e;
        }

    }
}
