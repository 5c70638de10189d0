/*
 * Models a note reminder as three nullable dates: the task order marks that a reminder is set, the
 * due date is optional, and a completion date marks it done. Instances come from long timestamps,
 * NoteAttributes, a cursor row or a parcel. Non-positive timestamps map to null, and null dates
 * map back to null Longs. The mutators keep the dates consistent; for example, setDate uses one
 * date for both the order and the due date.
 */
package com.evernote.note;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.data.Converter;
import com.evernote.edam.type.NoteAttributes;
import com.evernote.util.Objects;
import com.evernote.util.ParcelableUtil;

import java.util.Calendar;
import java.util.Date;

public class Reminder implements Parcelable {


    public static final Parcelable.Creator<Reminder> CREATOR = new Parcelable.Creator<Reminder>() {
        public Reminder createFromParcel(Parcel source) {
            // Reads task order, due date and completion date in the same order that writeToParcel
            // writes them. Changing one order without the other would swap fields.
            return new Reminder(
                    ParcelableUtil.readDate(source),
                    ParcelableUtil.readDate(source),
                    ParcelableUtil.readDate(source));
        }

        public Reminder[] newArray(int size) {
            return new Reminder[size];
        }
    };


    public static final Converter<Reminder> FETCHER = new Converter<Reminder>() {
        @Nullable
        @Override
        public Reminder convert(@NonNull Cursor cursor) {
            // Expects task order, due date and completion date as epoch milliseconds in columns 0,
            // 1 and 2.
            return new Reminder(cursor.getLong(0), cursor.getLong(1), cursor.getLong(2));
        }
    };

    public static Date toDate(long timestamp) {
        // Zero or a negative value means no date: toDate(0) is null, while toDate(1) is one
        // millisecond after the epoch.
        return timestamp <= 0
                ? null
                : new Date(timestamp);
    }

    public static Long toLong(Date date) {
        return date == null
                ? null
                : date.getTime();
    }


    public Date taskOrder; // Set whenever the reminder is set, with or without a date.
    public Date dueDate; //Null for reminders without dates.
    public Date completionDate; // Null for active reminders, non-null for done reminders.


    public Reminder() {
    }

    public Reminder(Date taskOrder) {
        this(taskOrder, null, null);
    }

    public Reminder(NoteAttributes attributes) {
        // Unset attributes become 0, which toDate turns into null.
        this(
                attributes.isSetReminderOrder() ? attributes.getReminderOrder() : 0,
                attributes.isSetReminderTime() ? attributes.getReminderTime() : 0,
                attributes.isSetReminderDoneTime() ? attributes.getReminderDoneTime() : 0);
    }

    public Reminder(long taskOrder, long dueDate, long completionDate) {
        this(
                toDate(taskOrder),
                toDate(dueDate),
                toDate(completionDate));
    }

    public Reminder(Date taskOrder, Date dueDate, Date completionDate) {
        this.taskOrder = taskOrder;
        this.dueDate = dueDate;
        this.completionDate = completionDate;
    }


    public void complete() {
        completionDate = new Date();
    }

    public Long completionDateAsLong() {
        return toLong(completionDate);
    }

    public Long dueDateAsLong() {
        return toLong(dueDate);
    }

    public boolean hasBeenCompletedToday() {
        // A completion date without a task order never counts. Otherwise the completion date is
        // compared with the start of the current day in the default time zone.
        if (taskOrder == null || completionDate == null) {
            return false;
        } else {
            Calendar todayStart = Calendar.getInstance();
            todayStart.setTimeInMillis(System.currentTimeMillis());
            todayStart.set(Calendar.HOUR_OF_DAY, 0);
            todayStart.set(Calendar.MINUTE, 0);
            todayStart.set(Calendar.SECOND, 0);
            Date todayStartDate = todayStart.getTime();

            return completionDate.after(todayStartDate);
        }
    }

    /**
     * Compares only the due and completion dates. hasSamePin instead compares the task order and
     * completion date and ignores the due date.
     */
    public boolean hasSameDates(Reminder other) {
        return Objects.equals(dueDate, other.dueDate)
                && Objects.equals(completionDate, other.completionDate);
    }

    public boolean hasSamePin(Reminder other) {
        return Objects.equals(taskOrder, other.taskOrder)
                && Objects.equals(completionDate, other.completionDate);
    }

    public boolean isSet() {
        return taskOrder != null && completionDate == null;
    }

    public boolean isSetWithDate() {
        return isSet() && dueDate != null;
    }

    public boolean isSetWithoutDate() {
        return isSet() && dueDate == null;
    }

    /**
     * With keepPosition true the task order survives, so a reminder that had an order still
     * reports isSet and isSetWithoutDate as true afterwards.
     */
    public void remove(boolean keepPosition) {
        if (!keepPosition) {
            taskOrder = null;
        }
        dueDate = completionDate = null;
    }

    /**
     * Leaves an active reminder without a date, ordered at the given date.
     */
    public void reset(Date reminderDate) {
        if (reminderDate == null) {
            throw new IllegalArgumentException("Use remove(false) to remove a reminder");
        }
        taskOrder = reminderDate;
        dueDate = completionDate = null;
    }

    public void setDate(Date reminderDate) {
        if (reminderDate == null) {
            throw new IllegalArgumentException("Use remove(false) to remove a reminder");
        }
        // Gives the task order and the due date the same date, which makes an active reminder with
        // a date.
        dueDate = taskOrder = reminderDate;
        completionDate = null;
    }

    public Long taskOrderAsLong() {
        return toLong(taskOrder);
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        ParcelableUtil.writeDate(dest, taskOrder);
        ParcelableUtil.writeDate(dest, dueDate);
        ParcelableUtil.writeDate(dest, completionDate);
    }
}
