package com.evernote.client;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Optional;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.android.room.types.note.RecognitionType;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.edam.type.Resource;
import com.evernote.location.Address;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.util.ResourceAppDataUtil;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class SyncServiceUtils {
    public static final String[] RESOLVED_LOCATION_PROJECTION = {"city", "state", "country"};
    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    public static Address getCachedAddress(@NonNull AppAccount account, double latitude, double longitude) {
        String latitudeStr = Double.toString(latitude);
        String longitudeStr = Double.toString(longitude);
        // A cached address is reused only when at least one of city, state or country is already
        // resolved and the stored point, rounded to three decimals, lies within 0.0011 of the
        // requested one on both axes. For latitude 40.7128 that accepts stored values from 40.7117
        // to 40.7139.
        String selection = "(city IS NOT NULL OR state IS NOT NULL OR country IS NOT NULL) AND ROUND(latitude,3) between (? - ?) and (? + ?) AND ROUND(longitude,3) between (? - ?) and (? + ?)";
        // The order of these arguments must follow the eight placeholders in the selection: value,
        // tolerance, value, tolerance, first for latitude and then for longitude.
        String[] selectionArgs = {latitudeStr, "0.0011", latitudeStr, "0.0011", longitudeStr, "0.0011", longitudeStr, "0.0011"};
        Optional<Address> o = ENQueryBuilder.qh(EvernoteContract.Notes.LOCATIONS_URI)
                .projection(RESOLVED_LOCATION_PROJECTION)
                .selection(selection)
                .selectionArgs(selectionArgs)
                .fetch(account)
                .toValue(Address.CONVERTER);
        // Linked notes are searched only when the account's own notes gave no match, so an
        // own-note address always wins.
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

    public static void getLinkedNoteAndAssociatedValues(@NonNull AppAccount account, Note note, String linkedNotebookGuid,
            BaseSession session, ArrayList<ContentValues> noteCVs, ArrayList<ContentValues> noteAttributesCVs,
            ArrayList<ContentValues> notesAttributesClassificationCVs, ArrayList<ContentValues> noteTagsCVs,
            ArrayList<ContentValues> resourceCVs, ArrayList<ContentValues> resourceAttributesCVs, ArrayList<ContentValues> sharedNotesCVs,
            boolean performIndexing) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        ContentValues cv = buildLinkedNoteValues(account, note, false, performIndexing);
        cv.put("linked_notebook_guid", linkedNotebookGuid);
        // Values come from the server, so the row starts clean.
        cv.put("dirty", false);
        noteCVs.add(cv);
        NoteAttributes attributes = note.getAttributes();
        // A reminder that is not done and has a time raises the date-changed flag. One that is not
        // done and has no time raises only the changed flag. Done reminders raise neither.
        if (attributes.isSetReminderOrder() && attributes.isSetReminderTime() && !attributes.isSetReminderDoneTime()) {
            SyncService.setsReminderWithDateChangedAtServer(true);
        } else if (attributes.isSetReminderOrder() && !attributes.isSetReminderDoneTime()) {
            SyncService.setsReminderChangedAtserver(true);
        }

        getLinkedNoteAttributesAppDataValues(note, linkedNotebookGuid, noteAttributesCVs);
        getLinkedNoteAttributesClassificationDataValues(note, linkedNotebookGuid, notesAttributesClassificationCVs);
        getLinkedNoteTagGuids(note, linkedNotebookGuid, noteTagsCVs);
        // Resources of a linked note are always stored as not dirty, carrying the linked notebook
        // guid.
        getLinkedResources(session, note.getResources(), false, linkedNotebookGuid, resourceCVs, resourceAttributesCVs);
        getSharedNoteValues(note, sharedNotesCVs);
    }

    public static void getLinkedNoteAttributesAppDataValues(Note note, String linkedNotebookGuid, ArrayList<ContentValues> cvs)
            throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        LazyMap attributesApplicationDataMap;
        try {
            NoteAttributes attributes = note.getAttributes();
            attributesApplicationDataMap = attributes.getApplicationData();
            // Only a fully loaded map is copied. A keys-only map produces no rows here, unlike
            // resource app data, which keeps keys without values.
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

    public static void getLinkedResources(BaseSession session, Collection<Resource> resources, boolean isDirty, String linkedNotebookGuid, ArrayList<ContentValues> resourceCVs, ArrayList<ContentValues> resourceAttributesCVs) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException {
        if (resources != null && resources.size() != 0) {
            for (Resource res : resources) {
                ContentValues cv = buildLinkedResourceValues(res);
                // Every incoming resource starts with cached and reco_cached false. Only dirty
                // comes from the caller.
                cv.put("dirty", isDirty);
                cv.put("cached", false);
                cv.put("reco_cached", false);
                cv.put("linked_notebook_guid", linkedNotebookGuid);
                resourceCVs.add(cv);
                getLinkedResourceAppDataValues(res, resourceAttributesCVs, linkedNotebookGuid, session);
            }
        }
    }

    public static void getLinkedResourceAppDataValues(Resource resource, ArrayList<ContentValues> cvs, String linkedNotebookGuid, BaseSession session) throws TException, EDAMUserException, EDAMSystemException, EDAMNotFoundException {
        try {
            Set<String> appDataEntries = null;
            Map<String, String> appDataFullMap = null;

            try {
                LazyMap appDataMap = resource.getAttributes().getApplicationData();
                if (appDataMap == null) {
                    return;
                }

                // Start with the keys-only set and replace it with the full map's keys when the
                // full map is present, so rows are written even when only keys are known.
                appDataEntries = appDataMap.getKeysOnly();
                if (appDataMap.isSetFullMap()) {
                    appDataFullMap = appDataMap.getFullMap();
                    appDataEntries = appDataFullMap.keySet();
                }
            } catch (Exception e) {
                // Errors while reading the map are logged and not rethrown; entries read before
                // the failure are still written.
                LOGGER.error("getLinkedResourceAppDataValues()::error" + e, e);
            }

            if (appDataEntries != null && appDataEntries.size() != 0) {
                boolean resourceAttributeBasedSearchSupported = false;

                // If any one key supports value-based search, values are filled in for every key
                // of the resource, not just the supported ones.
                for (String entryKey : appDataEntries) {
                    resourceAttributeBasedSearchSupported |= ResourceAppDataUtil.hasResAppDataValueSupport(entryKey);
                }

                for (String entryKey : appDataEntries) {
                    ContentValues cv = new ContentValues(2);
                    cv.put("guid", resource.getGuid());
                    cv.put("key", entryKey);
                    cv.put("linked_notebook_guid", linkedNotebookGuid);
                    if (resourceAttributeBasedSearchSupported) {
                        // With a session, each key costs one server call on its own connection,
                        // closed in the finally block even if the call throws. Without a session
                        // the value comes from the full map if there is one; otherwise the row
                        // carries only the key.
                        if (session != null) {
                            NoteStore.Client noteStore = null;
                            SyncConnection connection = null;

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
            throw rethrow$(thrown);
        }

    }

    /**
     * Returns -1 when no linked notebook row has this guid.
     */
    public static int getLinkedUpdateCount(@NonNull AppAccount account, String linkedNotebookGuid) throws Exception {
        String selection = "guid=?";
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(EvernoteContract.LinkedNotebooks.CONTENT_URI, new String[]{"linked_update_count"}, selection, new String[]{linkedNotebookGuid}, (String) null);
            if (cursor != null && cursor.moveToFirst()) {
                int count = cursor.getInt(0);
                return count;
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return -1;
    }

    /**
     * Keys are lowercased tag names and values are guids. Names that differ only in case share a
     * key, so the last row read wins. Empty input or a query error gives an empty or partly filled
     * map, never null.
     */
    public static Map<String, String> getLowercaseTagNameMap(@NonNull AppAccount account, List<String> guidsToCheck) {
        Map<String, String> guidNameCache = new HashMap<>();
        StringBuilder guidList = null;

        for (String guid : guidsToCheck) {
            if (guidList == null) {
                guidList = new StringBuilder(guid);
            } else {
                guidList.append(",").append(guid);
            }
        }

        String guidList1 = guidList == null ? null : guidList.toString();
        Cursor cursor1 = null;
        if (guidList1 != null) {
            try {
                cursor1 = account.getQueryHelper().query(EvernoteContract.Tags.CONTENT_URI, new String[]{"guid", "name"}, "guid IN(?)", new String[]{guidList1}, (String) null);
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
     * Returns the guid of the first sync-error row whose time, content hash and title hash equal
     * the note's, narrowed by the optional usn, guid and notebook filters, or null if none match.
     */
    public static String getMatchingNotefromErrorTable(@NonNull AppAccount account, Note note, boolean matchUsn, int usn, boolean matchGuid, String guid, boolean matchNotebookGuid, String notebookGuid) {
        Cursor cursor = null;
        try {
            long noteUpdated = note.getUpdated();
            byte[] noteContentHash = note.getContentHash();
            byte[] noteTitleHash = EDAMUtil.hash(note.getTitle());
            StringBuilder criteria = new StringBuilder();
            List<String> selectionArgs = new ArrayList<>();
            // Each optional criterion ends in " AND " so the fixed time and hash clause always
            // completes the expression.
            if (matchUsn) {
                criteria.append("usn=").append(usn).append(" AND ");
            }

            if (matchGuid) {
                criteria.append("guid=? AND ");
                // Arguments are added in the same order as their placeholders. The three fixed
                // arguments must stay last to match the trailing clause.
                selectionArgs.add(String.valueOf(guid));
            }

            if (matchNotebookGuid) {
                if (notebookGuid != null) {
                    criteria.append("linked_notebook_guid=? AND ");
                    selectionArgs.add(notebookGuid);
                } else {
                    // With notebook matching on but no guid given, any row from a linked notebook
                    // qualifies.
                    criteria.append("linked_notebook_guid NOT NULL AND ");
                }
            }

            selectionArgs.add(String.valueOf(noteUpdated));
            selectionArgs.add(EDAMUtil.bytesToHex(noteContentHash));
            selectionArgs.add(EDAMUtil.bytesToHex(noteTitleHash));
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

    public static long getNoteAndAssociatedValues(@NonNull AppAccount account, Note note, BaseSession session, NoteStoreSyncConnection connection, ArrayList<ContentValues> noteCVs, ArrayList<ContentValues> noteAttributesCVs, ArrayList<ContentValues> notesAttributesClassificationCVs, ArrayList<ContentValues> noteTagCVs, ArrayList<ContentValues> resourceCVs, ArrayList<ContentValues> resourceAttributesCVs, ArrayList<ContentValues> sharedNotesCVs, boolean performIndexing) throws EDAMUserException, EDAMNotFoundException, EDAMSystemException, TException {
        ContentValues cv = buildNoteValues(account, note, false, performIndexing);
        // The returned size is passed back to the caller unchanged after the other values are
        // collected.
        long size = buildNoteSizeValues(note, cv);
        cv.put("size_delta", 0);
        // Rows written from server data are not dirty, and their pending size change is zero.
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
        // Resources of the account's own notes are likewise stored as not dirty.
        getResourceValues(session, connection, note.getResources(), false, resourceCVs, resourceAttributesCVs);
        getSharedNoteValues(note, sharedNotesCVs);
        return size;
    }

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
        // When onlyClean is true, resources with unsaved local changes are left out.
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
                    // Two rows with the same hash share one key, so the later row replaces the
                    // earlier.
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

    public static RecognitionType getRecognitionTypeFromResource(@NonNull Resource resource) {
        // Recognition data takes precedence over alternate data, and both take precedence over the
        // MIME-based check.
        if (resource.isSetRecognition()) {
            return RecognitionType.IMAGE;
        } else if (resource.isSetAlternateData()) {
            // 10485760 is 10 × 1024 × 1024 bytes. Alternate data of exactly that size or more
            // counts as large.
            return resource.getAlternateData().getSize() < 10485760 ? RecognitionType.ALTERNATE_DATA : RecognitionType.ALTERNATE_DATA_LARGE;
        } else {
            // A resource with neither recognition nor alternate data is classed by its MIME type
            // alone.
            return OfflineSearchUtil.isSearchableDoc(resource.getMime()) ? RecognitionType.DOCUMENT_SEARCH_STRING : RecognitionType.NONE;
        }
    }
}
