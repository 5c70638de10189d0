/*
 * Mutable list item that stands for either a note or a notebook, told apart by type, and is filled
 * from one database cursor row. noteFromCursor and notebookFromCursor each set type first, then
 * read named columns only when the cursor is non-null. With a null cursor they return an item
 * holding just its type and default field values. Each reads the cursor's current row, so the
 * caller must have moved the cursor onto a valid row beforehand. Note rows also yield a Reminder
 * and a thumbnail flag; notebook rows leave those unset.
 */
package com.evernote.ui.cooperation.model;

import android.database.Cursor;
import android.graphics.Bitmap;

import com.evernote.note.Reminder;
import com.evernote.util.TextUtil;

public class CooperationSpaceNoteItemInfo {

    /**
     * Values for type; each factory method sets the matching one before reading any column.
     */
    public static final int TYPE_NOTEBOOK = 0;
    public static final int TYPE_NOTE = 1;

    public int type;

    public String mGuid;
    public String title; 
    public String content; 
    public long updateTime; 
    public long createTime; 
    public String resMineType; 
    public String resGuid; 
    public int resUsn;
    public boolean hasThumbNail = false; 
    public boolean isSelected = false; 

    public int hashCode = 0;
    public int notebookCount = 0;
    public int notebookCurrentPosition = 0;

    public int noteStatus;
    public boolean onlyMemberAllowed; 
    public int memberCount; 
    public int noteCount; 

    public String mSpaceId; 
    public String mSpaceName; 

    public String createUserId; 
    public String createUserName; 
    public String updateUserId; 
    public String lastUpdateUserName; 

    public Bitmap bitmapThumbNail; 
    public boolean isDirty; 

    public Reminder reminder; 
    public long reminderDueTime; 

    /**
     * Every named column must be in the cursor's projection, since getColumnIndex gives -1 for a
     * missing name and the getter is then called with that index.
     */
    public static CooperationSpaceNoteItemInfo noteFromCursor(Cursor cursor) {
        CooperationSpaceNoteItemInfo coSpaceNoteItemInfo = new CooperationSpaceNoteItemInfo();
        coSpaceNoteItemInfo.type = TYPE_NOTE;

        if (cursor != null) {
            coSpaceNoteItemInfo.mGuid = cursor.getString(cursor.getColumnIndex("note_guid"));
            coSpaceNoteItemInfo.mSpaceId = cursor.getString(cursor.getColumnIndex("note_space_guid"));
            coSpaceNoteItemInfo.mSpaceName = cursor.getString(cursor.getColumnIndex("note_space_name"));
            coSpaceNoteItemInfo.title = cursor.getString(cursor.getColumnIndex("note_title"));
            // Only a stored value of 1 leaves onlyMemberAllowed false; 0 or any other value sets
            // it to true.
            coSpaceNoteItemInfo.onlyMemberAllowed = cursor.getInt(cursor.getColumnIndex("has_outer_user")) != 1;
            coSpaceNoteItemInfo.memberCount = cursor.getInt(cursor.getColumnIndex("total_user_count"));
            coSpaceNoteItemInfo.content = cursor.getString(cursor.getColumnIndex("note_snippet"));
            coSpaceNoteItemInfo.updateTime = cursor.getLong(cursor.getColumnIndex("note_update_time"));
            coSpaceNoteItemInfo.createTime = cursor.getLong(cursor.getColumnIndex("note_create_time"));
            coSpaceNoteItemInfo.resMineType = cursor.getString(cursor.getColumnIndex("note_mime_type"));
            coSpaceNoteItemInfo.resGuid = cursor.getString(cursor.getColumnIndex("note_resource_id"));
            coSpaceNoteItemInfo.resUsn = cursor.getInt(cursor.getColumnIndex("note_resource_usn"));
            // isDirty is derived from note_status, true for any nonzero value, while the separate
            // note_status_mask column is copied into noteStatus unchanged.
            coSpaceNoteItemInfo.isDirty = cursor.getInt(cursor.getColumnIndex("note_status")) != 0;
            coSpaceNoteItemInfo.noteStatus = cursor.getInt(cursor.getColumnIndex("note_status_mask"));

            // The due date is read once and used both to build the Reminder and, if that Reminder
            // has a date, as reminderDueTime.
            long mReminderDueDate = cursor.getLong(cursor.getColumnIndex("reminder_due_date"));
            coSpaceNoteItemInfo.reminder = new Reminder(cursor.getLong(cursor.getColumnIndex("reminder_order")), mReminderDueDate, cursor.getLong(cursor.getColumnIndex("reminder_complete_date")));
            // When the Reminder reports no date, reminderDueTime keeps its default of 0.
            if (coSpaceNoteItemInfo.reminder.isSetWithDate()) {
                coSpaceNoteItemInfo.reminderDueTime = mReminderDueDate;
            }
        }


        // This runs after the cursor block, so hasThumbNail follows whatever resMineType ended up
        // holding; a non-empty mime type read from note_mime_type marks a thumbnail as present.
        coSpaceNoteItemInfo.hasThumbNail = !TextUtil.isEmpty(coSpaceNoteItemInfo.resMineType);
        return coSpaceNoteItemInfo;
    }

    /**
     * Reads notebook columns into the same item class; note_space_name is the same column name the
     * note query uses, and snippet, resource, reminder and thumbnail fields keep their defaults.
     */
    public static CooperationSpaceNoteItemInfo notebookFromCursor(Cursor cursor) {
        CooperationSpaceNoteItemInfo coSpaceNoteItemInfo = new CooperationSpaceNoteItemInfo();
        coSpaceNoteItemInfo.type = TYPE_NOTEBOOK;

        if (cursor != null) {
            coSpaceNoteItemInfo.mGuid = cursor.getString(cursor.getColumnIndex("notebook_guid"));
            coSpaceNoteItemInfo.mSpaceId = cursor.getString(cursor.getColumnIndex("notebook_space_id"));
            coSpaceNoteItemInfo.mSpaceName = cursor.getString(cursor.getColumnIndex("note_space_name"));
            coSpaceNoteItemInfo.title = cursor.getString(cursor.getColumnIndex("notebook_name"));
            coSpaceNoteItemInfo.updateTime = cursor.getLong(cursor.getColumnIndex("notebook_update_time"));
            coSpaceNoteItemInfo.createTime = cursor.getLong(cursor.getColumnIndex("notebook_create_time"));
            coSpaceNoteItemInfo.createUserId = cursor.getString(cursor.getColumnIndex("create_user_id"));
            coSpaceNoteItemInfo.updateUserId = cursor.getString(cursor.getColumnIndex("update_user_id"));
            coSpaceNoteItemInfo.memberCount = cursor.getInt(cursor.getColumnIndex("notebook_member_count"));
            // Same rule as for notes: only a stored 1 in notebook_has_outer makes
            // onlyMemberAllowed false.
            coSpaceNoteItemInfo.onlyMemberAllowed = cursor.getInt(cursor.getColumnIndex("notebook_has_outer")) != 1;
        }

        return coSpaceNoteItemInfo;
    }
}
