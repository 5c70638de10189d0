package com.evernote.widget;

import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.provider.Cursors;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.util.SearchUtil;

/**
 * This class provides utility methods to handle many common tasks such as getting a cursor of notes for a specific widget
 * based on the widget list type, and other related methods that are required.
 */
public class ListWidgetUtils {

    public static final String TAG = "ListWidgetUtils";
    public static final Logger LOGGER = Logger.getLogger(ListWidgetUtils.class);

    /**
     * This class contains information about a few of the columns that we have from cursors associated with widgets
     */
    public static class NotesProjection {

        public static final String[] PROJECTION = new String[] {
                "guid",
                "title",
                "task_due_date",
                "task_complete_date",
                "task_date",
                "updated",
                "created",
                "content_class",
        };

        public static final String[] LINKED_PROJECTION = new String[] {
                "guid",
                "title",
                "task_due_date",
                "task_complete_date",
                "task_date",
                "updated",
                "created",
                "content_class",
        };

        /**
         * Same columns, qualified with the table name, e.g. "linked_notes.guid". Used for business
         * queries, except the recently viewed one, which takes the unqualified LINKED_PROJECTION.
         */
        public static final String[] LINKED_PROJECTION_WITH_TABLE_NAME = new String[LINKED_PROJECTION.length];
        static {
            System.arraycopy(LINKED_PROJECTION, 0, LINKED_PROJECTION_WITH_TABLE_NAME, 0, LINKED_PROJECTION.length);
            for (int i = 0; i < LINKED_PROJECTION_WITH_TABLE_NAME.length; i++) {
                LINKED_PROJECTION_WITH_TABLE_NAME[i] = "linked_notes." + LINKED_PROJECTION_WITH_TABLE_NAME[i];
            }
        }

        public static final int GUID = 0;
        public static final int TITLE = 1;
        public static final int TASK_DUE_DATE = 2;
        public static final int TASK_COMPLETED_DATE = 3;
        /**
         * This index holds the "task_date" column.
         */
        public static final int REMINDER_ORDER = 4;
        public static final int UPDATED = 5;
        public static final int CREATED = 6;
        public static final int CONTENT_CLASS = 7;
    }

    /**
     * This method takes a list note type (in the {@code listType} argument), and returns a {@link Cursor} for use
     * with populating a list of notes.  This method will always return a cursor that contains all available data for a note so that
     * the contents of the cursor may be used in different ways as necessary.  It also returns linked notes if the {@code isBusiness} flag is set.
     *
     * This method may return {@code null} - the caller should handle this when processing the Cursor
     *
     * @param appAccount
     * @param listType          This is the type of list to return
     * @param listlistItemGuid     If the list in {@code listType} is anything besides LAST_VIEWED, this param must be a
     *                          non-null value specifying the GUID of item (notebook, tag etc) in question
     * @param isBusiness        {@code true} if this is supposed to be a business notebook
     * @return A {@link Cursor} for use with a list.
     */
    public static @Nullable Cursor getNotes(AppAccount appAccount, SettingsTable.NoteListType listType, @Nullable String listlistItemGuid, boolean isBusiness) {

        // Returns null when the account is null or logged out, or when the query fails. The caller
        // owns and must close any returned cursor.
        Cursor cursor = null;

        if (appAccount == null || !appAccount.isLoggedIn()) {
            return cursor;
        }

        try {
            final String savedSearchQuery;
            {
                String query = null;
                if (listType == SettingsTable.NoteListType.SAVED_SEARCH) {
                    Cursor savedSearchCursor = null;
                    // For saved searches, the stored query text is looked up first. It is column 1
                    // of {"name", "query"}, and the lookup cursor is always closed.
                    final String[] whereArgs = {listlistItemGuid};
                    final String[] columns = {"name", "query"};
                    // The business selection matches business searches only. The personal one
                    // matches personal linked-notebook searches and included non-business account
                    // searches.
                    final String selection = isBusiness ?
                            "guid=? AND is_business=1" :
                            "guid=? AND (is_personal_linked_notebooks=1  OR (is_include_account=1 AND is_business=0 AND is_personal_linked_notebooks=0))";
                    try {
                        savedSearchCursor = appAccount.getQueryHelper().query(EvernoteContract.SavedSearches.CONTENT_URI, columns, selection, whereArgs, null);
                        if (savedSearchCursor != null && savedSearchCursor.moveToFirst()) {
                            query = savedSearchCursor.getString(1);
                        }
                    } finally {
                        if (savedSearchCursor != null) {
                            savedSearchCursor.close();
                            savedSearchCursor = null;
                        }
                    }
                }
                savedSearchQuery = query;
            }

            final Uri uri;
            final String[] projection;
            final String sortOrder;
            if (listType == SettingsTable.NoteListType.NOTEBOOK) {
                Uri root = isBusiness ? EvernoteContract.LinkedNotebooks.CONTENT_URI : EvernoteContract.Notebooks.CONTENT_URI;
                // appendPath encodes the guid as a single segment. "notes" is appended as is.
                uri = root.buildUpon()
                        .appendPath(listlistItemGuid)
                        .appendEncodedPath("notes")
                        .build();
                projection = isBusiness ? NotesProjection.LINKED_PROJECTION_WITH_TABLE_NAME : NotesProjection.PROJECTION;
                sortOrder = "updated DESC ";
            } else if (listType == SettingsTable.NoteListType.TAG) {
                Uri root = isBusiness ? EvernoteContract.LinkedTags.CONTENT_URI : EvernoteContract.Tags.CONTENT_URI;
                uri = root.buildUpon()
                        .appendPath(listlistItemGuid)
                        .appendEncodedPath("notes")
                        .build();
                projection = isBusiness ? NotesProjection.LINKED_PROJECTION_WITH_TABLE_NAME : NotesProjection.PROJECTION;
                sortOrder = "updated DESC ";
            } else if (listType == SettingsTable.NoteListType.SAVED_SEARCH) {
                final Uri root = isBusiness ? EvernoteContract.LinkedSearches.CONTENT_BUSINESS_URI : EvernoteContract.Searches.CONTENT_URI;
                if (savedSearchQuery != null) {
                    uri = root.buildUpon()
                            .appendPath(SearchUtil.tokenizedString(savedSearchQuery))
                            .build();
                } else {
                    // A saved search that cannot be found gives an empty cursor rather than null,
                    // so callers show an empty list.
                    return Cursors.EMPTY;
                }
                projection = isBusiness ? NotesProjection.LINKED_PROJECTION_WITH_TABLE_NAME : NotesProjection.PROJECTION;
                sortOrder = "updated DESC ";
            } else {
                if (listType == SettingsTable.NoteListType.LAST_VIEWED) {
                    uri = isBusiness ?
                            EvernoteContract.RecentlyViewedBusinessNotes.CONTENT_URI :
                            EvernoteContract.RecentlyViewedPersonalNotes.CONTENT_URI;
                     projection = isBusiness ? NotesProjection.LINKED_PROJECTION : NotesProjection.PROJECTION;
                    // Recently viewed keeps the provider's own order. Every other list is sorted
                    // newest update first.
                    sortOrder = null;
                } else {
                    if (listType == SettingsTable.NoteListType.REMINDERS) {
                        uri = isBusiness ?
                                EvernoteContract.ReminderNotes.CONTENT_URI_BUSINESS :
                                EvernoteContract.ReminderNotes.CONTENT_URI;
                        projection = isBusiness ? NotesProjection.LINKED_PROJECTION_WITH_TABLE_NAME : NotesProjection.PROJECTION;
                    } else {
                        // Any list type not handled above falls back to all active notes.
                        uri = isBusiness ?
                                EvernoteContract.LinkedNotes.CONTENT_URI_ALL_ACTIVE_BUSINESS_NOTES :
                                EvernoteContract.Notes.CONTENT_URI_ACTIVE;
                        projection = isBusiness ? NotesProjection.LINKED_PROJECTION_WITH_TABLE_NAME : NotesProjection.PROJECTION;
                    }
                    sortOrder = "updated DESC ";
                }
            }

            cursor = appAccount.getQueryHelper().query(uri, projection, null, null, sortOrder);
        } catch (Exception e) {
            Log.e(TAG, "error in getCursor", e);
            if (cursor != null) {
                cursor.close();
            }
            cursor = null;
        }

        return cursor;
    }

    /**
     * Checks whether reminder is set for the note
     * @param appAccount
     * @param noteGuid
     * @return {@code true} if a reminder is set
     */
    public static boolean isReminderSetForNote(AppAccount appAccount, String noteGuid) {
        boolean isReminderSet = false;
        Cursor cursor = null;
        try {
            cursor = appAccount.getQueryHelper().query(EvernoteContract.Notes.CONTENT_URI_ACTIVE, new String[]{"guid"},
                    "task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?",
                    new String[]{noteGuid}, null);

            if ((cursor != null && cursor.moveToFirst()) && (!cursor.isAfterLast())) {
                isReminderSet = true;
            }
        } catch (Exception e) {
            Log.e(TAG, "isReminderSetForNote:" , e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return isReminderSet;
    }

    /**
     * 0 means unset for each timestamp. Example: (1000, 500, 0) gives true, (1000, 500, 2000)
     * gives false.
     */
    public static boolean isReminderSet(long taskDueDate, long taskStartDate, long taskCompletedDate) {
        return (taskDueDate != 0L && taskStartDate != 0L) && (taskCompletedDate == 0L);
    }

    /**
     * True only with a due date, no start date and no completion. Example: (1000, 0, 0) gives
     * true, (1000, 500, 0) gives false.
     */
    public static boolean isReminderSetWithoutDate(long taskDueDate, long taskStartDate, long taskCompletedDate) {
        return (taskDueDate != 0L) && (taskStartDate == 0L) && (taskCompletedDate == 0L);
    }
}
