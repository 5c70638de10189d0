/*
 * Reads reminder state for notes through the content provider, turns reminder dates into display
 * strings, and stores the device time zone on the server and then in the account. Most queries
 * choose between the active notes source and the linked notes source by a flag, or by whether a
 * notebook guid is given. Rows then go through Reminder.FETCHER or a ReminderInfo converter.
 * getReminders groups its results by due time into a map the caller supplies, and the broadcast
 * helpers announce reminder changes. Date formatting goes through SafeDateFormat, so the shared
 * static formatters can be used from any thread.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.data.Converter;
import com.evernote.android.data.Optional;
import com.evernote.client.AppAccount;
import com.evernote.client.BaseSession;
import com.evernote.client.ReminderService;
import com.evernote.client.SyncConnection;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMNotFoundException;
import com.evernote.edam.error.EDAMSystemException;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.edam.notestore.NoteStore;
import com.evernote.edam.notestore.TimeZoneSpec;
import com.evernote.edam.notestore.UserSetting;
import com.evernote.note.Reminder;
import com.evernote.provider.ENQueryBuilder;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.thrift.TException;
import com.obnevio.everconnection.R;

import ext.android.content.ContextKt;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ReminderUtil 
{
    public static final Logger LOGGER = Logger.getLogger(ReminderUtil.class);
    /**
     * Used by getDateString for dates in another year; the short pattern below is used for the
     * rest of the current year.
     */
    public static final SafeDateFormat REMINDER_DATE_FORMAT = new SafeDateFormat("MMM dd, yyyy");
    public static final SafeDateFormat REMINDER_SHORT_DATE_FORMAT = new SafeDateFormat("MMM dd");
    /**
     * Backs getUniqueRequestId. It starts at 0, so the first id handed out is 1.
     */
    public static final AtomicInteger REQUEST_COUNTER = new AtomicInteger(0);

    /**
     * Each call returns the next counter value, so ids stay distinct within the process until
     * incrementAndGet wraps past Integer.MAX_VALUE to negative values.
     */
    public static synchronized int getUniqueRequestId() {
        return REQUEST_COUNTER.incrementAndGet();
    }

    /**
     * Returns true only when the note's row exists and its reminder is set without a date. A
     * failed query is logged and reported as false, so callers cannot tell a failure from "no
     * reminder".
     */
    public static boolean isDatelessReminderSetForNote(final AppAccount account, final String noteGuid, boolean isPersonalNote)
    {
        try {
            final Reminder reminder = getReminder(account, noteGuid, isPersonalNote);
            return reminder != null && reminder.isSetWithoutDate();
        } catch (Exception e) {
            LOGGER.error("isDatelessReminderSetForNote:", e);
        }
        return false;
    }

    /**
     * Same as isDatelessReminderSetForNote, but tests for a reminder that has a date.
     */
    public static boolean isReminderSetForNote(final AppAccount account, final String noteGuid, boolean isPersonalNote)
    {
        try {
            final Reminder reminder = getReminder(account, noteGuid, isPersonalNote);
            return reminder != null && reminder.isSetWithDate();
        } catch (Exception e) {
            LOGGER.error("isReminderSetForNote:", e);
        }
        return false;
    }

    /**
     * Returns true only when the note has an open reminder (task_date set, task_complete_date
     * null) and its stored title differs from noteTitle. No matching row, equal titles or a failed
     * query all give false.
     */
    public static boolean isReminderSetAndTitleChanged(final AppAccount account, final String noteGuid, boolean isPersonalNote, final String noteTitle)
    {
        try {
            final ENQueryBuilder.QH builder = ENQueryBuilder.qh();
            // false reads the active notes source and true reads the linked notes source. The
            // selection is the same in both branches.
            if (!isPersonalNote) {
                builder.source(EvernoteContract.Notes.CONTENT_URI_ACTIVE)
                        .projection(new String[]{"title"})
                        .selection("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");

            } else {
                builder.source(EvernoteContract.LinkedNotes.CONTENT_URI)
                        .projection(new String[]{"title"})
                        .selection("task_date IS NOT NULL AND task_complete_date IS NULL AND guid=?");
            }
            // Converter.STRING reads the single title column of the matching row; the result is
            // absent when no open reminder matches the guid.
            final Optional<String> noteTitleOrAbsent = builder.selectionArgs(noteGuid).fetch(account).toValue(Converter.STRING);
            if (noteTitleOrAbsent.isPresent()) {
                // TextUtils.equals counts two nulls as equal, so a null title matched against a
                // null stored title gives false.
                return !TextUtils.equals(noteTitle, noteTitleOrAbsent.get());
            }
        } catch (Exception e) {
            LOGGER.error("isReminderSetAndTitleChanged:", e);
        }
        return false;
    }

    public static boolean sameYear(Date now, Date otherDate)
    {
        return TimeUtils.calendarField(now, Calendar.YEAR) == TimeUtils.calendarField(otherDate, Calendar.YEAR);
    }

    /**
     * Gives the day-of-year of now minus that of otherDate. For example, day 100 against day 99
     * gives 1, and day 70 against day 71 gives -1. The result is only comparable within one year,
     * which is why callers check sameYear first.
     */
    public static int compareDayOfYear(Date now, Date otherDate)
    {
        return TimeUtils.calendarField(now, Calendar.DAY_OF_YEAR) - TimeUtils.calendarField(otherDate, Calendar.DAY_OF_YEAR);
    }

    /**
     * Returns "" for null. A date in another year gets the full pattern. In the current year, a
     * day difference of 0, 1 or -1 picks the today, yesterday or tomorrow string, and anything
     * else gets the short pattern.
     */
    public static String getDateString(final Context context, final Date date)
    {
        if (date == null) {
            return "";
        }
        final Date today = new Date();
        if (!sameYear(today, date)) {
            return REMINDER_DATE_FORMAT.format(date);
        }
        // Traced example: today is day 70 and date is day 71, so 70 - 71 = -1 and the tomorrow
        // string is returned.
        switch (compareDayOfYear(today, date)) {
            case 0:
                return context.getString(R.string.today_caps);
            case 1:
                return context.getString(R.string.yesterday_caps);
            case -1:
                return context.getString(R.string.tomorrow_caps);
            default:
                return REMINDER_SHORT_DATE_FORMAT.format(date);
        }
    }

    /**
     * The caller supplies the formats. Only the same day uses todayDateFormat, and it is not
     * upper-cased. Yesterday, tomorrow and every other day in the current year share
     * otherDayDateFormat, upper-cased with the default locale, and other years use
     * otherYearDateFormat, also upper-cased.
     */
    public static String getDateString(final Date date, final DateFormat todayDateFormat, final DateFormat otherDayDateFormat, final DateFormat otherYearDateFormat)
    {
        if (date == null) {
            return "";
        }
        final Date today = new Date();
        if (!sameYear(today, date)) {
            return otherYearDateFormat.format(date).toUpperCase();
        }
        switch (compareDayOfYear(today, date)) {
            case 0:
                return todayDateFormat.format(date);
            case 1:
                return otherDayDateFormat.format(date).toUpperCase();
            case -1:
            default:
                return otherDayDateFormat.format(date).toUpperCase();
        }
    }

    /**
     * Loads the three task date columns for the guid and builds a Reminder from them with
     * Reminder.FETCHER. It returns null when no row matches. Query exceptions reach the caller;
     * the boolean helpers above catch them.
     */
    public static Reminder getReminder(final AppAccount account, final String guid, boolean isPersonalNote)
    {
        final ENQueryBuilder.QH builder = ENQueryBuilder.qh();
        if (!isPersonalNote) {
            builder.source(EvernoteContract.Notes.CONTENT_URI_ACTIVE)
                    .projection(new String[]{"task_date", "task_due_date", "task_complete_date"})
                    .select("guid", guid);
        } else {
            builder.source(EvernoteContract.LinkedNotes.CONTENT_URI)
                    .projection(new String[]{"task_date", "task_due_date", "task_complete_date"})
                    .select("guid", guid);
        }
        return builder.fetch(account).toValue(Reminder.FETCHER).orNull();
    }

    /**
     * Writes isSetWithDate, isSetWithoutDate and hasBeenCompletedToday into results[0], results[1]
     * and results[2], so the array needs at least three slots. A missing note leaves the array
     * untouched, and slots written before an exception keep their values.
     */
    @Deprecated
    public static void getReminderStatus(final AppAccount account, final boolean[] results, final String guid, final boolean isPersonalNote)
    {
        try {
            final Reminder reminder = getReminder(account, guid, isPersonalNote);
            if (reminder == null) {
                LOGGER.error("Note " + guid + " does not exist");
                return;
            }
            results[0] = reminder.isSetWithDate();
            results[1] = reminder.isSetWithoutDate();
            results[2] = reminder.hasBeenCompletedToday();
        } catch (Exception e) {
            LOGGER.error("getReminderStatus:", e);
        }
    }

    /**
     * Passes true, so reminders that are already completed are left out.
     */
    public static ReminderInfo getNoteReminderInfo(final AppAccount account, final String noteGuid, final String noteNotebookGuid)
    {
        return getNoteReminderInfo(account, noteGuid, noteNotebookGuid, true);
    }

    /**
     * Only the nullness of noteNotebookGuid is used; its value is not part of the query. Null
     * reads three columns from active notes. Otherwise four columns come from linked notes, and
     * that fourth column is how the fetcher knows to fill mNotebookGuid. The method returns null
     * when no row matches or the fetcher rejects the row.
     */
    public static ReminderInfo getNoteReminderInfo(final AppAccount account, final String noteGuid, final String noteNotebookGuid,
                                                   boolean bCheckCompleted)
    {
        final ENQueryBuilder.QH builder = ENQueryBuilder.qh();
        // With bCheckCompleted false the completion test is dropped, so completed reminders that
        // have a due date match too.
        final String taskNotCompleteStatement = bCheckCompleted ? "task_complete_date IS NULL AND " : "";
        if (noteNotebookGuid == null) {
            builder.source(EvernoteContract.Notes.CONTENT_URI_ACTIVE)
                    .projection(new String[]{"guid", "title", "task_due_date"})
                    .selection("task_due_date IS NOT NULL AND " + taskNotCompleteStatement + "guid" + "=?");
        } else {
            builder.source(EvernoteContract.LinkedNotes.CONTENT_URI)
                    .projection(new String[]{"guid", "title", "task_due_date", "linked_notebook_guid"})
                    .selection("task_due_date IS NOT NULL AND " + taskNotCompleteStatement + "guid" + "=?");
        }

        return builder.selectionArgs(noteGuid)
                .fetch(account).toValue(ReminderInfo.getFetcher(account)).orNull();
    }

    /**
     * Appends to the caller's map rather than replacing it, so a personal call followed by a
     * linked call merges both into one map. The TreeMap keeps keys in ascending due-time order.
     * minDate and maxDate are inclusive millisecond bounds and must not be null.
     */
    public static void getReminders(final AppAccount account, final boolean personal, final TreeMap<Long, ArrayList<ReminderInfo>> remindersContainer, final Date minDate, final Date maxDate)
    {
        final ENQueryBuilder.QH builder = ENQueryBuilder.qh();
        if (personal) {
            builder.source(EvernoteContract.Notes.CONTENT_URI_ACTIVE)
                    .projection(new String[]{"guid", "title", "task_due_date"})
                    .selection("task_date IS NOT NULL AND task_due_date IS NOT NULL AND task_complete_date IS NULL AND task_due_date>= ? AND task_due_date<= ?")
            .sortOrder("task_due_date ASC");
        } else {
            // The linked query joins notebook rows and keeps only notebooks with
            // subscription_settings > 0. Its four-column projection lets the fetcher set the
            // notebook guid.
            builder.source(EvernoteContract.LinkedNotes.CONTENT_WITH_NOTEBOOKS)
                    .projection(new String[]{
                            "linked_notes.guid", "linked_notes.title", "linked_notes.task_due_date", "linked_notes.linked_notebook_guid"
                    })
                    .selection("remote_notebooks.subscription_settings > 0 AND linked_notes.task_date IS NOT NULL AND linked_notes.task_due_date IS NOT NULL AND linked_notes.task_complete_date IS NULL AND linked_notes.task_due_date>= ? AND linked_notes.task_due_date<= ?")
            .sortOrder("linked_notes.task_due_date ASC");
        }
        // skipNulls drops the rows the fetcher rejects, which are those with an empty guid or a
        // due date of 0 or less.
        final List<ReminderInfo> reminders = builder.selectionArgs(String.valueOf(minDate.getTime()), String.valueOf(maxDate.getTime())).fetch(account).skipNulls()
                .toList(ReminderInfo.getFetcher(account));
        LOGGER.info(String.format("getReminders(): found %d %s reminders", reminders.size(), personal ? "personal" : "linked"));
        for (final ReminderInfo reminder : reminders) {
            // The key is the exact due time in milliseconds, so two reminders share a list only
            // when their due times are equal.
            ArrayList<ReminderInfo> notesForDay = remindersContainer.get(reminder.mTaskDueDate);
            if (notesForDay == null) {
                notesForDay = new ArrayList<ReminderInfo>();
                remindersContainer.put(reminder.mTaskDueDate, notesForDay);
            }
            notesForDay.add(reminder);
        }
    }

    /**
     * Counts notes whose task_date is set, and optionally whose due date is also set. Completed
     * reminders are not excluded. On the linked side only notebooks with subscription_settings > 0
     * are counted.
     */
    public static int getNumberOfReminders(final AppAccount account, final boolean personal, boolean checkDueDateSet)
    {
        final ENQueryBuilder.QH builder = ENQueryBuilder.qh();
        if (personal) {
            String selection =  "task_date IS NOT NULL";
            if (checkDueDateSet) {
                selection = selection + " AND task_due_date IS NOT NULL";
            }
            builder.source(EvernoteContract.Notes.CONTENT_URI_ACTIVE)
                    .projection(new String[]{"guid"})
                    .selection(selection);
        } else {
            String selection =  "remote_notebooks.subscription_settings > 0 AND linked_notes.task_date IS NOT NULL";
            if (checkDueDateSet) {
                selection = selection + " AND linked_notes.task_due_date IS NOT NULL";
            }
            builder.source(EvernoteContract.LinkedNotes.CONTENT_WITH_NOTEBOOKS)
                    .projection(new String[]{ "linked_notes.guid"})
                    .selection(selection);
        }
        final int numReminders = builder.fetch(account).count();
        LOGGER.info("getNumberOfReminders(): "+numReminders);
        return numReminders;
    }

    /**
     * Sends an ordered broadcast that carries the changed note's guid in the "note_guid" extra.
     */
    public static void sendReminderBroadcast(final Context context, final String guid)
    {
        final Intent broadcastIntent = new Intent("com.obnevio.everconnection.action.REMINDER_UPDATED");
        broadcastIntent.putExtra("note_guid", guid);
        ContextKt.sendOrderedEvernoteBroadcast(context, broadcastIntent);
    }

    public static void sendReminderViewOrderChangedBroadcast(final Context context)
    {
        final Intent broadcastIntent = new Intent("com.obnevio.everconnection.action.REMINDER_VIEW_ORDER_CHANGED");
        ContextKt.sendOrderedEvernoteBroadcast(context, broadcastIntent);
    }

    /**
     * Acts only while the account has no stored timezone. It builds a spec from the device's
     * default zone, with the raw offset and DST savings and 0 for both next-transition fields, and
     * asks the server for a matching zone. The server setting is updated before the local one, so
     * any failure leaves the local value null and the next call tries again. The class-level lock
     * makes a concurrent second caller wait and then find the timezone already stored.
     */
    public static synchronized void setTimezone(final AppAccount account,  BaseSession session) throws EDAMUserException, TException, EDAMSystemException, EDAMNotFoundException
    {
        if (account.info().getUserTimezone() == null) {
            SyncConnection syncConnection = null;
            final TimeZone ts = TimeZone.getDefault();
            final TimeZoneSpec spec = new TimeZoneSpec();
            spec.setId(ts.getID());
            spec.setRawUTCOffsetMillis(ts.getRawOffset());
            spec.setDstSavingsAdjustmentMillis(ts.getDSTSavings());
            spec.setNextEnterDaylightSavings(0L);
            spec.setNextLeaveDaylightSavings(0L);
            try {
                syncConnection = session.getSyncConnection();
                final NoteStore.Client client = (NoteStore.Client)syncConnection.getClient();
                final List<com.evernote.edam.notestore.TimeZone> resultList = client.findTimeZones(session.getAuthenticationToken(), spec, 1);
                // A null or empty answer is tracked as an event and then raised as a
                // RuntimeException, so nothing is stored.
                if (resultList == null || resultList.size() == 0) {
                    GATracker.trackEvent("internal_android_exception", "Reminder", "findTimeZones_not_found", 0L);
                    LOGGER.error("ReminderUtil:setTimezone server could not timezone for " + ts);
                    throw new RuntimeException("timezone not found:" + ts);
                }
                // Only the first returned zone is used.
                final String result = resultList.get(0).getId();
                LOGGER.debug("updateUserSetting: got timezone = " + result);
                client.updateUserSetting(session.getAuthenticationToken(), UserSetting.TIMEZONE, result);
                LOGGER.debug("updateUserSetting called: timezone set");
                account.info().setUserTimezone(result);
            }
            finally {
                // The connection is closed on success and on every exception path; it stays null
                // if getSyncConnection itself fails.
                if (syncConnection != null) {
                    syncConnection.close();
                }
            }
        }
    }

    /**
     * The context is not used; an empty Intent is queued for ReminderService.
     */
    public static void startReminderService(@Nullable final Context context)
    {
        ReminderService.enqueue(new Intent());
    }

    /**
     * Holds the result for one note. The converters below fill the public fields directly.
     */
    public static final class ReminderInfo
    {
        public int mAccountId;
        public String mGuid;
        public String mNotebookGuid;
        /**
         * The due time in epoch milliseconds, the same unit getReminders compares against
         * Date.getTime.
         */
        public long mTaskDueDate;
        /**
         * Set to true only by getFetcherForTask.
         */
        public boolean isTaskReminder;

        public int getAccountId() {
            return mAccountId;
        }

        public String getGuid() {
            return mGuid;
        }

        public String getNBGuid() {
            return mNotebookGuid;
        }

        public long getTaskDueDate() {
            return mTaskDueDate;
        }

        /**
         * Expects guid, title and due date in columns 0 to 2. Column 3 is read as the notebook
         * guid only when the cursor has exactly four columns. The title is only logged. Rows with
         * an empty guid or a due date of 0 or less convert to null.
         */
        public static Converter<ReminderInfo> getFetcher(final AppAccount account)
        {
            return new Converter<ReminderInfo>() {
                @Override
                @Nullable
                public ReminderInfo convert(@NonNull final Cursor cursor) {
                    final String guid = cursor.getString(0);
                    final String title = cursor.getString(1);
                    final long dueDate = cursor.getLong(2);
                    final String notebookGuid = (cursor.getColumnCount() != 4) ? null : cursor.getString(3);
                    final String noteType = (notebookGuid == null) ? "personal" : "linked";
                    ReminderUtil.LOGGER.debug("ReminderUtil:getNoteReminderInfo:" + noteType + " title = " + title + " guid = " + guid + " dueDate = " + new Date(dueDate));
                    if (!TextUtils.isEmpty(guid) && dueDate > 0) {
                        final ReminderInfo item = new ReminderInfo();
                        item.mAccountId = account.getUserId();
                        item.mGuid = guid;
                        item.mTaskDueDate = dueDate;
                        item.mNotebookGuid = notebookGuid;
                        return item;
                    }
                    return null;
                }
            };
        }


        /**
         * Like getFetcher, but it never reads a notebook column and marks the item as a task
         * reminder.
         */
        public static Converter<ReminderInfo> getFetcherForTask(final AppAccount account)
        {
            return new Converter<ReminderInfo>() {
                @Override
                @Nullable
                public ReminderInfo convert(@NonNull final Cursor cursor) {
                    final String guid = cursor.getString(0);
                    final String title = cursor.getString(1);
                    final long dueDate = cursor.getLong(2);
                    ReminderUtil.LOGGER.debug("ReminderUtil:getTaskReminderInfo: title = " + title + " guid = " + guid + " dueDate = " + new Date(dueDate));
                    if (!TextUtils.isEmpty(guid) && dueDate > 0) {
                        final ReminderInfo item = new ReminderInfo();
                        item.mAccountId = account.getUserId();
                        item.mGuid = guid;
                        item.mTaskDueDate = dueDate;
                        item.isTaskReminder = true;
                        return item;
                    }
                    return null;
                }
            };
        }
    }

    public enum Action { ADD_REMINDER, EDIT_REMINDER }
}
