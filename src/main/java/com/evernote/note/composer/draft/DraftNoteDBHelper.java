/*
 * Persists a draft note's metadata into the account's local note tables, picking the linked-note
 * tables or the personal-note tables from metaInfo's linked flag. updateNoteInDB drives the work:
 * it asks a row builder for the note's column values and an app-data builder for attribute rows,
 * then either updates the existing row and replaces its attributes, or inserts a new row, raises
 * the notebook's note count and inserts the attributes. The builders only read metaInfo, plus a
 * linked-notebook lookup on the linked side, and every row they return is flagged dirty and
 * cached. After either write, the note is restored if the store does not report it as active.
 */
package com.evernote.note.composer.draft;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.note.NoteAttributesMapType;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncServiceUtils;
import com.evernote.location.Address;
import com.evernote.note.Reminder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.Utils;
import com.evernote.util.TextUtil;
import com.obnevio.cospace.dbhelper.CoSpaceHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DraftNoteDBHelper {

    public static final boolean                  DEBUG         = false;
    public static final Logger LOGGER        = Logger.getLogger("DraftNoteDBHelper");

    /**
     * Gives every method here its query, write and delete helpers and the notebook and note
     * operations; all reads and writes go through this account.
     */
    @NonNull
    public final AppAccount account;
    /**
     * Single source of the values written; its isModified flags decide which columns an update to
     * an existing note touches, while a new note gets a full row.
     */
    @NonNull
    public final MetaInfo   metaInfo;

    public DraftNoteDBHelper(@NonNull AppAccount account, @NonNull MetaInfo metaInfo) {
        this.account = account;
        this.metaInfo = metaInfo;
    }

    /**
     * Chooses between the linked and personal table sets everywhere in this class, including the
     * URI used for the restore at the end of updateNoteInDB.
     */
    public final boolean isLinked() {
        return metaInfo.getLinked();
    }

    /**
     * noteExists selects update versus insert and is passed inverted to the builders as their
     * new-note flag. drawer reaches only the personal-note builder, as its target space guid; the
     * linked branch ignores it. isUpdateContent and markLastEdited are forwarded unchanged and
     * only affect the updated and last_viewed timestamps.
     */
    public void updateNoteInDB(boolean isUpdateContent, boolean noteExists, boolean markLastEdited, @Nullable final String drawer) {
        final List<ContentValues> attributes;
        if (isLinked()) {
            final ContentValues values = buildLinkedNoteValues(!noteExists, isUpdateContent, markLastEdited);
            attributes = buildLinkedNoteAppDataValues();
            if (noteExists) {
                account.getWriteHelper().update(EvernoteContract.LinkedNotes.CONTENT_URI, values, "guid =? ", new String[]{metaInfo.getGuid()});
                // Attributes are replaced, not merged: every attribute row for this guid is
                // deleted before the rebuilt list, if any, is inserted.
                account.getDeleteHelper().delete(EvernoteContract.LinkedNoteAttributesData.CONTENT_URI, "guid =? ", new String[]{metaInfo.getGuid()});
                if (attributes != null && attributes.size() > 0) {
                    Utils.bulkInsert(account, attributes, true, EvernoteContract.LinkedNoteAttributesData.CONTENT_URI);
                }
            } else {
                final Uri uri = account.getWriteHelper().insert(EvernoteContract.LinkedNotes.CONTENT_URI, values);
                // The note count rises by one only when the insert returned a URI. The notebook
                // guid is read back from values, which on this path holds the notebook guid
                // resolved from the linked notebook, not metaInfo's own guid.
                if (uri != null) {
                    final String inNotebookGuid = values.getAsString("notebook_guid");
                    account.notebooks().setNoteCount(inNotebookGuid, isLinked(), true, 1);
                }
                if (attributes != null && attributes.size() > 0) {
                    Utils.bulkInsert(account, attributes, true, EvernoteContract.LinkedNoteAttributesData.CONTENT_URI);
                }
            }
        } else {
            final ContentValues values = buildNoteValues(!noteExists, isUpdateContent, markLastEdited, drawer);
            attributes = buildNoteAppDataValues();
            LOGGER.debug("saving note " + metaInfo.getGuid() + " in " + metaInfo.getNotebookGuid());
            if (noteExists) {
                final Uri uriNote = EvernoteContract.Notes.CONTENT_URI_ACTIVE;
                account.getWriteHelper().update(uriNote, values, "guid" + " =? ", new String[]{metaInfo.getGuid()});
                // Same delete-then-insert replacement of attribute rows as the linked branch,
                // against the personal attribute table.
                account.getDeleteHelper().delete(EvernoteContract.NoteAttributesData.CONTENT_URI, "guid" + " =? ", new String[]{metaInfo.getGuid()});
                if (attributes != null && attributes.size() > 0) {
                    Utils.bulkInsert(account, attributes, true, EvernoteContract.NoteAttributesData.CONTENT_URI);
                }
            } else {
                final Uri uri = account.getWriteHelper().insert(EvernoteContract.Notes.CONTENT_URI_ACTIVE, values);
                // Unlike the linked branch, the count is raised on metaInfo's notebook guid
                // directly.
                if (uri != null) {
                    account.notebooks().setNoteCount(metaInfo.getNotebookGuid(), isLinked(),
                            true, 1);
                }
                if (attributes != null && attributes.size() > 0) {
                    Utils.bulkInsert(account, attributes, true, EvernoteContract.NoteAttributesData.CONTENT_URI);
                }
            }
        }
        // Runs after both branches: if the store reports the note as not active, it is restored
        // through the base note URI for its linked state, bringing the saved note back into the
        // active set.
        final boolean noteActive = account.notes().isNoteActive(metaInfo.getGuid(), isLinked());
        if (!noteActive) {
            final Uri noteUri = EvernoteContract.getBaseNoteUri(true, isLinked());
            account.notes().restore(metaInfo.getGuid(), noteUri, false, true);
        }
    }

    @NonNull
    public final ContentValues buildNoteValues(boolean isNew, boolean isUpdateContent, boolean markLastEdited, @Nullable String targetSpaceGuid) {
        final long now = System.currentTimeMillis();
        final ContentValues values = new ContentValues();
        if (isNew) {
            values.put("guid", metaInfo.getGuid());
            values.put("notebook_guid", metaInfo.getNotebookGuid());
            values.put("created", now);
            values.put("updated", now);
            if (markLastEdited) {
                values.put("last_viewed", now);
            }
            // A new row starts with no share date, not deleted and active.
            values.put("note_share_date", 0);
            values.put("usn", metaInfo.getUsn());
            values.put("title", metaInfo.getTitle());
            values.put("titleQuality", metaInfo.getTitleQuality());
            values.put("subject_date", metaInfo.getSubjectDate());
            values.put("source_app", metaInfo.getSourceApplication());
            values.put("deleted", 0);
            values.put("is_active", true);
            values.put("content_class", metaInfo.getContentClass().value());
            values.put("source", metaInfo.getSource());
            values.put("state_mask", metaInfo.getNoteStateMask());
            values.put("size", metaInfo.getSize());
            values.put("size_delta", metaInfo.getSizeDelta());
        } else {
            // Other metadata changes leave updated untouched: changing only the author writes
            // author but keeps the old updated time.
            if (isUpdateContent || metaInfo.isModifiedTitle()) {
                values.put("updated", now);
            }
            if (metaInfo.isModifiedLocation()) {
                metaInfo.getAddress().fillIn(values, false);
                // When the position is not set, the three coordinate columns are written as null,
                // so an edited location clears stale coordinates.
                if (!metaInfo.getPosition().isSet()) {
                    values.putNull("latitude");
                    values.putNull("longitude");
                    values.putNull("altitude");
                }
            }
            values.put("content_class", metaInfo.getContentClass().value());
            values.put("size", metaInfo.getSize());
            values.put("size_delta", metaInfo.getSizeDelta());
        }
        if (metaInfo.hasModifications()) {
            if (metaInfo.isModifiedNotebookGuid()) {
                values.put("notebook_guid", metaInfo.getNotebookGuid());
            }
            if (metaInfo.isModifiedTitle()) {
                values.put("title", metaInfo.getTitle());
                values.put("titleQuality", metaInfo.getTitleQuality());
            }
            if (metaInfo.isModifiedReminder()) {
                final Reminder reminder = metaInfo.getReminder();
                values.put("task_due_date", reminder.dueDateAsLong());
                values.put("task_complete_date", reminder.completionDateAsLong());
                values.put("task_date", reminder.taskOrderAsLong());
            }
            if (metaInfo.isModifiedNoteStateMask()) {
                values.put("state_mask", metaInfo.getNoteStateMask());
            }
            // Coordinates are written only when both location and position were modified; a cached
            // address for that position, if the account has one, is then filled in on the same
            // values.
            if (metaInfo.isModifiedLocation() && metaInfo.isModifiedPosition()) {
                metaInfo.getPosition().fillIn(values, false);
                final Address address = SyncServiceUtils.getCachedAddress(account, metaInfo.getPosition());
                if (address != null) {
                    address.fillIn(values, false);
                }
            }
            if (metaInfo.isModifiedAuthor()) {
                values.put("author", metaInfo.getAuthor());
            }
            if (metaInfo.isModifiedSourceUrl()) {
                values.put("source_url", metaInfo.getSourceUrl());
            }
            if (metaInfo.isModifiedPlaceName()) {
                values.put("place_name", metaInfo.getPlaceName());
            }
            if (metaInfo.isModifiedUsn()) {
                values.put("usn", metaInfo.getUsn());
            }
            if (metaInfo.isModifiedHighestServiceLevel()) {
                values.put("highest_service_level", metaInfo.getHighestServiceLevel());
            }
        }
        // These four columns are written on every row, new or updated.
        values.put("content_length", metaInfo.getContentLength());
        values.put("content_hash", metaInfo.getContentHash());
        values.put("dirty", true);
        values.put("cached", true);
        // Runs only for a non-empty guid. blockingSingle(false) blocks the calling thread until
        // the owner check emits, and yields false if it completes without a value, so an
        // unanswered check restricts the note. Example: a space owned by someone else gives false
        // and note_restrictions becomes 1; a null or empty guid skips the check and leaves the
        // column unset.
        if (!TextUtil.isEmpty(targetSpaceGuid)) {
            // Note not belong to current account should not be editable;
            final Boolean spaceOwner = new CoSpaceHelper().isSpaceOwner(targetSpaceGuid).blockingSingle(false);
            if (!spaceOwner) {
                values.put("note_restrictions", 1);
            }
        }
        return values;
    }

    @Nullable
    public final List<ContentValues> buildNoteAppDataValues() {
        if (metaInfo.isModifiedAppDataMap()) {
            final Map<String, String> appData = metaInfo.getAppDataMap();
            final List<ContentValues> retList = new ArrayList<ContentValues>();
            for (Map.Entry<String, String> entry : appData.entrySet()) {
                final ContentValues value = new ContentValues();
                value.put("guid",
                        metaInfo.getGuid());
                value.put("key", entry.getKey());
                value.put("value", entry.getValue());
                value.put("map_type", NoteAttributesMapType.APP_DATA.getValue());
                retList.add(value);
            }
            return retList;
        }
        return null;
    }

    @NonNull
    public final ContentValues buildLinkedNoteValues(boolean isNewNote, boolean isUpdateContent, boolean markLastEdited) {
        final ContentValues contentValues = new ContentValues();
        final String expectedLinkedNotebookGuid = metaInfo.getNotebookGuid();
        String actualLinkedNotebookGuid = expectedLinkedNotebookGuid;
        Cursor cursor = null;
        try {
            final Uri uriNoteBook = EvernoteContract.LinkedNotebooks.CONTENT_URI;
            final String[] projectionNoteBook = {"notebook_guid"};
            final String selectionNoteBook = "guid" + "=?";
            final String[] selectionArgsNotebook = {expectedLinkedNotebookGuid};
            cursor = account.getQueryHelper().query(uriNoteBook, projectionNoteBook, selectionNoteBook,
                    selectionArgsNotebook, null);
            // With no matching row, a null cursor or any exception below, the linked notebook guid
            // itself is used for notebook_guid.
            if (cursor != null && cursor.moveToFirst()) {
                actualLinkedNotebookGuid = cursor.getString(0);
            }
        } catch (Exception ex) {
            // fall back to the linked notebook guid itself
        } finally {
            // Closed in finally so the cursor is released even when the query throws.
            if (cursor != null) {
                cursor.close();
            }
        }
        long now = System.currentTimeMillis();
        if (isNewNote) {
            contentValues.put("guid", metaInfo.getGuid());
            contentValues.put("created", now);
            contentValues.put("updated", now);
            if (markLastEdited) {
                contentValues.put("last_viewed", now);
            }
            contentValues.put("notebook_guid", actualLinkedNotebookGuid);
            contentValues.put("usn", 0);
            contentValues.put("title", metaInfo.getTitle());
            contentValues.put("titleQuality", metaInfo.getTitleQuality());
            contentValues.put("subject_date", metaInfo.getSubjectDate());
            contentValues.put("source_app", metaInfo.getSourceApplication());
            contentValues.put("linked_notebook_guid", expectedLinkedNotebookGuid);
            contentValues.put("content_class", metaInfo.getContentClass().value());
            contentValues.put("deleted", 0);
            contentValues.put("is_active", true);
            contentValues.put("source", metaInfo.getSource());
            contentValues.put("state_mask", metaInfo.getNoteStateMask());
        } else {
            if (isUpdateContent || metaInfo.isModifiedTitle()) {
                contentValues.put("updated", now);
            }
            if (metaInfo.isModifiedLocation()) {
                final Address address = metaInfo.getAddress();
                address.fillIn(contentValues, true);
                // Unless the position was also modified, the coordinate columns are set to null;
                // when it was, the modification block below writes them.
                if (!metaInfo.isModifiedPosition()) {
                    contentValues.putNull("latitude");
                    contentValues.putNull("longitude");
                    contentValues.putNull("altitude");
                }
            }
            contentValues.put("content_class", metaInfo.getContentClass().value());
        }
        if (metaInfo.hasModifications()) {
            // A notebook move rewrites both the linked guid and the notebook guid resolved from it
            // above.
            if (metaInfo.isModifiedNotebookGuid()) {
                contentValues.put("linked_notebook_guid",
                        metaInfo.getNotebookGuid());
                contentValues.put("notebook_guid",
                        actualLinkedNotebookGuid);
            }
            if (metaInfo.isModifiedTitle()) {
                contentValues.put("title", metaInfo.getTitle());
                contentValues.put("titleQuality", metaInfo.getTitleQuality());
            }
            if (metaInfo.isModifiedReminder()) {
                final Reminder reminder = metaInfo.getReminder();
                contentValues.put("task_due_date",
                        reminder.dueDateAsLong());
                contentValues.put("task_complete_date",
                        reminder.completionDateAsLong());
                contentValues.put("task_date",
                        reminder.taskOrderAsLong());
            }
            if (metaInfo.isModifiedNoteStateMask()) {
                contentValues.put("state_mask", metaInfo.getNoteStateMask());
            }
            if (metaInfo.isModifiedLocation() && metaInfo.isModifiedPosition()) {
                // save the position in DB
                metaInfo.getPosition().fillIn(contentValues, true);
                // consider also any corresponding address if cached in DB
                final Address cachedAddress = SyncServiceUtils.getCachedAddress(account,
                        metaInfo.getPosition());
                if (cachedAddress != null) {
                    cachedAddress.fillIn(contentValues, true);
                }
            }
            if (metaInfo.isModifiedAuthor()) {
                contentValues.put("author", metaInfo.getAuthor());
            }
            if (metaInfo.isModifiedSourceUrl()) {
                contentValues.put("source_url", metaInfo.getSourceUrl());
            }
            if (metaInfo.isModifiedPlaceName()) {
                contentValues.put("place_name", metaInfo.getPlaceName());
            }
            if (metaInfo.isModifiedHighestServiceLevel()) {
                contentValues.put("highest_service_level", metaInfo.getHighestServiceLevel());
            }
        }
        contentValues.put("content_length", metaInfo.getContentLength());
        contentValues.put("content_hash", metaInfo.getContentHash());
        contentValues.put("dirty", true);
        contentValues.put("cached", true);
        return contentValues;
    }

    @Nullable
    public final List<ContentValues> buildLinkedNoteAppDataValues() {
        final boolean isNewAttrs = metaInfo.isModifiedAppDataMap();
        if (isNewAttrs) {
            final Map<String, String> appDataMap = metaInfo.getAppDataMap();
            final List<ContentValues> attributesValues = new ArrayList<>();
            final String notebookGuid = metaInfo.getNotebookGuid();
            for (Map.Entry<String, String> entry : appDataMap.entrySet()) {
                final ContentValues values = new ContentValues();
                values.put("guid",
                        metaInfo.getGuid());
                values.put("key",
                        entry.getKey());
                values.put("value",
                        entry.getValue());
                values.put("map_type", NoteAttributesMapType.APP_DATA
                        .getValue());
                values.put("linked_notebook_guid", notebookGuid);
                attributesValues.add(values);
            }
            return attributesValues;
        }
        return null;
    }
}
