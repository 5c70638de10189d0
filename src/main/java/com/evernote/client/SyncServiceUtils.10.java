package com.evernote.client;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteConstraintException;
import android.net.Uri;
import android.text.TextUtils;
import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.type.LazyMap;
import com.evernote.edam.type.Note;
import com.evernote.edam.type.Resource;
import com.evernote.location.Address;
import com.evernote.location.Position;
import com.evernote.log.BreadcrumbLogger;
import com.evernote.provider.DBUpdater;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.evernote.util.ResourceAppDataUtil;

import ext.android.content.ContextKt;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;

public class SyncServiceUtils {

    public static final Logger LOGGER = Logger.getLogger(SyncServiceUtils.class);

    public static void updateResource(@NonNull AppAccount account, BaseSession session, NoteStoreSyncConnection connection, String useGuid, Resource resource) throws Exception {
        Cursor cursor = null;
        try {
            cursor = account.getQueryHelper().query(Uri.withAppendedPath(EvernoteContract.Resources.CONTENT_URI, useGuid), new String[]{"usn", "dirty"}, null, null, null);
            // Skips the write only when the local row has the same usn and no local edits; a dirty
            // row is always overwritten.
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
        // Values written from the server are marked clean.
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
        // A case-only difference between the two guids does not count as a rename.
        boolean updateGuid = !realGuid.equalsIgnoreCase(useGuid);
        List<String> useNoteAppDataKeys = getResourceAppDataKeys(account, useGuid, false);

        if (remoteNoteAppDataKeys == null) {
            remoteNoteAppDataKeys = Collections.emptySet();
        }
        if (useNoteAppDataKeys == null) {
            useNoteAppDataKeys = Collections.emptyList();
            // With no local app data there are no rows to move to the real guid.
            updateGuid = false;
        }

        boolean hasValueSupport = false;
        // One key with value support turns on value fetching for every key, local or remote, so
        // the flag must be computed over both sets before any row is written.
        for (String key : useNoteAppDataKeys) {
            hasValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(key);
        }
        for (String rk : remoteNoteAppDataKeys) {
            hasValueSupport |= ResourceAppDataUtil.hasResAppDataValueSupport(rk);
        }
        try {
            // Keys only on the server are inserted, keys only local are deleted, and shared keys
            // get fresh values. Every row is still addressed by useGuid here.
            for (String key : remoteNoteAppDataKeys) {
                if (!useNoteAppDataKeys.contains(key)) {
                    values.clear();
                    values.put("guid", useGuid);
                    values.put("key", key);
                    if (hasValueSupport) {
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
            // The guid rename runs last so that the inserts, deletes and updates above still match
            // their rows by useGuid.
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

    public static void updateSharedNotesAndIdentities(@NonNull AppAccount account, Note note) throws Exception {
        // An unset list leaves stored shared notes untouched, while a set but empty list deletes
        // them all.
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
            account.getWriteHelper().replace(value, EvernoteContract.SharedNotes.CONTENT_URI);
        }

    }

    public static void updateShortcutNoteGuid(@NonNull AppAccount account, String oldGuid, Note note) {
        ContentValues values = new ContentValues();
        values.put("identifier", note.getGuid());
        // Only note shortcuts that point to the old guid are repointed.
        int num = account.getWriteHelper().update(EvernoteContract.Shortcuts.CONTENT_URI, values, "shortcut_type = ? AND identifier = ?", new String[]{ShortcutType.NOTE.getValue(), oldGuid});
        // The timestamp, cache rebuild and broadcast happen only when at least one shortcut
        // changed.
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

    public static String repairNotebookName(@NonNull AppAccount account, String name, boolean isLinked, boolean isBusiness) {
        BreadcrumbLogger.logEvent("repairNotebookName");

        NotebookUtil.NewNotebookResult.Error error = null;

        // Checks run in order and only the first failure is kept, so an over-long name is reported
        // as NAME_LONG and is never matched against the pattern.
        if (TextUtils.isEmpty(name)) {
            error = NotebookUtil.NewNotebookResult.Error.NAME_EMPTY;
        } else if (name.length() > 100) {
            error = NotebookUtil.NewNotebookResult.Error.NAME_LONG;
        } else {
            // Accepts 1 to 100 characters whose first and last are neither control nor separator
            // characters; inner characters may be spaces but not control, line or paragraph
            // separators. A one-character name matches because the middle group is optional, and "
            // Work" fails on its leading space.
            Pattern p = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,98}[^\\p{Cc}\\p{Z}])?$");
            if (!p.matcher(name).matches()) {
                error = NotebookUtil.NewNotebookResult.Error.NAME_INVALID;
            } else {
                // Name clashes are checked only for non-linked notebooks.
                if (!isLinked && account.notebooks().doesNotebookNameExist(name, true, isLinked, isBusiness)) {
                    error = NotebookUtil.NewNotebookResult.Error.NAME_EXISTS;
                }
            }
        }

        if (error != null) {
            BreadcrumbLogger.logEvent("repairNotebookName error found = " + error);
            // Runs only when a check failed; a valid name is returned unchanged.
            name = account.notebooks().morphToValidNotebookName(name, error, isLinked);
        }

        return name;
    }

    public static Address getCachedAddress(@NonNull AppAccount account, Position p) {
        // An unset position gives null without a lookup.
        if (p.isSet()) {
            return getCachedAddress(account, p.latitude(), p.longitude());
        }
        return null;
    }

    /**
     * Returns a map of (lowercase) tag name to tag guid for the given list of tag guids.
     */
    public static Map<String, String> getLowercaseTagNameMap(@NonNull AppAccount account, List<String> tagCrossReferences, String linkedNotebookGuid, boolean isBusiness) {
        Cursor c = null;
        StringBuilder crossRefString = null;
        // Guids are joined with commas, so ["a", "b"] becomes "a,b"; an empty list leaves tagIds
        // null and returns an empty map without querying.
        for (String s : tagCrossReferences) {
            if (crossRefString == null) {
                crossRefString = new StringBuilder().append(s);
            } else {
                crossRefString.append(",");
                crossRefString.append(s);
            }
        }
        String tagIds = crossRefString == null ? null : crossRefString.toString();
        Map<String, String> lowerTagNames = new HashMap<String, String>();
        if (tagIds != null) {
            try {
                // The business query does not filter on linkedNotebookGuid.
                if (isBusiness) {
                    c = account.getQueryHelper().query(EvernoteContract.BusinessTags.CONTENT_URI,
                            new String[]{"linked_tags_table.guid", "linked_tags_table.name"},
                            "linked_tags_table.guid IN(?)",
                            new String[]{tagIds}, null);
                } else {
                    c = account.getQueryHelper().query(EvernoteContract.LinkedTags.CONTENT_URI,
                            new String[]{"guid", "name"},
                            "guid IN(?) AND linked_notebook_guid = ?",
                            new String[]{tagIds, linkedNotebookGuid}, null);
                }
                if (c != null && c.moveToFirst()) {
                    do {
                        String tagGuid = c.getString(0);
                        String tagName = c.getString(1);
                        // Names that differ only in case collapse to one key, and the later row's
                        // guid wins.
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


}
