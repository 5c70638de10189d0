/*
 * Builds the rows of a reminders list widget as RemoteViews, flattening grouped reminder notes
 * into one run of positions where each group takes a header row followed by its item rows.
 * refreshCursor loads a NotesHelper, from one query or from two merged queries when the sort
 * option is 1, then fills in group offsets through initGroupList and records error or empty state
 * in the per-widget transient info. getCount, getViewAt and isGroupHeader then map a flat position
 * to a group and build either a header or an item view, caching each built view by position. close
 * releases the helper, both before a new one is installed and on destroy.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.NotesHelper.GroupItem;
import com.evernote.ui.helper.NotesHelper.Sort;
import com.evernote.util.Global;
import com.evernote.widget.EvernoteWidgetListService.WidgetTransientInfo;
import com.obnevio.everconnection.R;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class WidgetReminderListViewFactory extends BaseWidgetViewFactory implements EvernoteWidgetListFactory.Delegate {
    public static final Logger LOGGER = Logger.getLogger(WidgetReminderListViewFactory.class);
    public static final int VIEW_TYPE_COUNT = 2;
    public WidgetDateStringGenerator mDateStringGenerator;

    /**
     * Read by the view methods and replaced by refreshCursor; volatile makes the new reference
     * visible to other threads.
     */
    public volatile NotesHelper mReminderNotesHelper;
    /**
     * Groups taken from the helper, with rawPosition and index set by initGroupList. close leaves
     * this list in place, so getCount also checks the helper.
     */
    public List<NotesHelper.GroupItem> mGroupList;
    /**
     * One Calendar reused for every date string built in getChildView.
     */
    public Calendar mCalendar = Calendar.getInstance();
    public WidgetListDividerController mDividerController;

    public WidgetReminderListViewFactory(final Context context, final WidgetSettingsValues widgetSettings, final WidgetDateStringGenerator dateStringGenerator) {
        super(context, widgetSettings);
        mDateStringGenerator = dateStringGenerator;
        mDividerController = new WidgetListDividerController(this);
    }

    @Override
    public void close() {
        // Errors from clean are ignored so the field is still cleared and later calls see no
        // helper.
        if (mReminderNotesHelper != null) {
            try {
                mReminderNotesHelper.clean();
            } catch (Exception e) {
            }
            mReminderNotesHelper = null;
        }
    }

    /**
     * Header row for a group, showing its title in a color chosen by the widget theme.
     */
    public final RemoteViews getGroupView(final GroupItem item) {
        final RemoteViews remoteViews = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_reminder_group);
        remoteViews.setTextViewText(R.id.title, item.title);

        final Resources res = mContext.getResources();
        if (isDarkModeWidget()) {
            remoteViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.gray_8a));
        } else {
            remoteViews.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_757575));
        }

        return remoteViews;
    }

    /**
     * Asks the helper which group holds a flat position; the helper must be non-null.
     */
    public final int getGroupPosition(int position) {
        return mReminderNotesHelper.findGroupUsingRawIndex(position, mGroupList);
    }

    /**
     * Subtracts the header rows up to and including this group's header, giving the helper's item
     * index. With groups of 2 and 3 items, position 4 is in group index 1, so 4 - 1 - 1 = 2, the
     * third item overall.
     */
    public final int getChildPosition(int rawPosition, final GroupItem group) {
        return (rawPosition - group.index - 1);
    }

    @Override
    public int getCount() {
        if (mGroupList == null || mReminderNotesHelper == null) {
            return 0;
        }

        // One row per group header plus every item row; groups of 2 and 3 items give 2 + 5 = 7.
        int count = mGroupList.size();
        for (GroupItem group : mGroupList) {
            count += group.itemCount;
        }

        return count;
    }

    @Nullable
    public final GroupItem getGroupItem(int groupPosition) {
        if (mGroupList == null) {
            return null;
        }

        return mGroupList.get(groupPosition);
    }

    @Override
    public String getHeaderString() {
        return mContext.getResources().getString(R.string.reminders);
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        // No separate header view; the widget uses the string from getHeaderString.
        return null;
    }

    /**
     * Position is an item index in the helper, not a flat list position. When helper, settings or
     * guid is missing, the layout is returned unfilled.
     */
    public final RemoteViews getChildView(int position) {
        final RemoteViews childView = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_reminderitem_layout);

        if (mReminderNotesHelper == null) {
            LOGGER.debug("helper is null");
            return childView;
        }

        if (mWidgetSettings == null) {
            LOGGER.debug("widget settings are null");
            return childView;
        }

        final AppAccount account = mWidgetSettings.mAccount;

        final String guid = mReminderNotesHelper.getGuid(position);
        // A notebook guid is sent with the done/undone intent only for a linked helper; otherwise
        // the extra is null.
        final String linkedNotebookGuid = mReminderNotesHelper.isLinked() ? mReminderNotesHelper.getNotebookGuid(position) : null;
        if (guid == null) {
            LOGGER.debug("item not found");
            return childView;
        }

        // setOnClickFillInIntent adds these extras to the click template set on the collection, so
        // a tap on the row opens this note.
        final Uri data = NoteLinkHelper.getEvernoteNoteLinkingUri(account, guid, null);
        final Intent lIntent = new Intent();
        Global.accountManager().putAccount(lIntent, account);
        lIntent.putExtra("EXTRA_VIEW_NOTE", data.toString());
        lIntent.putExtra("WIDGET_NOTE_LIST_TYPE", SettingsTable.NoteListType.REMINDERS.getId());
        childView.setOnClickFillInIntent(R.id.root_listitem_layout, lIntent);

        final String title = mReminderNotesHelper.getTitle(position);
        childView.setViewVisibility(R.id.title, View.VISIBLE);
        childView.setTextViewText(R.id.title, title);

        long reminderDate = mReminderNotesHelper.getTaskDueDate(position);
        long completionDate = mReminderNotesHelper.getTaskCompleteDate(position);
        // A zero due date means no reminder time, so the date view is hidden and gets no click
        // handler.
        if (reminderDate == 0) {
            childView.setViewVisibility(R.id.date, View.GONE);
        } else {
            Date now = new Date();
            Date date = new Date(reminderDate);
            final String dateString = mDateStringGenerator.getReminderDateString(mContext, now, date, mCalendar);

            childView.setViewVisibility(R.id.date, View.VISIBLE);
            childView.setTextViewText(R.id.date, dateString);

            // Tapping the date sends the note guid and its current due date so the date can be
            // changed.
            final Intent dateIntent = new Intent();
            Global.accountManager().putAccount(dateIntent, account);
            dateIntent.putExtra("EXTRA_CHANGE_DATE", guid);
            dateIntent.putExtra("EXTRA_DATE", reminderDate);
            childView.setOnClickFillInIntent(R.id.date, dateIntent);
        }

        childView.setViewVisibility(R.id.checkbox, View.VISIBLE);
        // A zero completion date means not done: empty checkbox. Otherwise the checkbox is on and
        // a strikethrough spans the whole title.
        if (completionDate == 0) {
            childView.setImageViewResource(R.id.checkbox, R.drawable.checkbox_off);
            childView.setTextColor(R.id.title, mContext.getResources().getColor(R.color.yxcommon_day_212121));
        } else {
            childView.setImageViewResource(R.id.checkbox, R.drawable.checkbox_on);
            final SpannableString spannableString = new SpannableString(title);
            spannableString.setSpan(new StrikethroughSpan(), 0, title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            childView.setTextViewText(R.id.title, spannableString);
            childView.setTextColor(R.id.title, mContext.getResources().getColor(R.color.yxcommon_day_cccccc));
        }
        final Intent markedCompleteIntent = new Intent();
        Global.accountManager().putAccount(markedCompleteIntent, account);
        markedCompleteIntent.putExtra("EXTRA_REMINDER_DONE_UNDONE", guid);
        markedCompleteIntent.putExtra("EXTRA_LINKED_NOTEBOOK_GUID", linkedNotebookGuid);
        // Exactly one flag is set, the opposite of the current state, so a tap toggles completion.
        if (completionDate == 0) {
            markedCompleteIntent.putExtra("EXTRA_REMINDER_MARK_COMPLETE", true);
        } else {
            markedCompleteIntent.putExtra("EXTRA_REMINDER_MARK_UNCOMPLETE", true);
        }

        childView.setOnClickFillInIntent(R.id.checkbox, markedCompleteIntent);

        // These divider and title colors follow the widget theme and, coming after the completion
        // branch, are applied last.
        Resources res = mContext.getResources();
        if(isDarkModeWidget()){
            childView.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
            childView.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));
        }else{
            childView.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
            childView.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
        }

        return childView;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        if (mReminderNotesHelper == null) {
            LOGGER.error("No helper found. Returning a stub view.");
            return new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
        }
        // Views are cached by flat position, so a position is built once until the cache is
        // changed.
        if(mRemoteViewsCacheMap.containsKey(position)){
            return mRemoteViewsCacheMap.get(position);
        }

        GroupItem groupItem = getGroupItem(getGroupPosition(position));
        if (groupItem == null) {
            LOGGER.error("No group found for the given adapter position. Returning a stub view.");
            return new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_reminderitem_layout);
        }

        RemoteViews remoteViews = null;
        if (groupItem.rawPosition == position) {
            LOGGER.debug("getViewAt(): pos:" + position + " rawPos:" + groupItem.rawPosition);
            remoteViews = getGroupView(groupItem);
        } else {
            remoteViews = getChildView(getChildPosition(position, groupItem));
            // Divider visibility is decided only for item rows; headers keep their own layout.
            mDividerController.hideOrShowDivider(position, remoteViews);
        }

        mRemoteViewsCacheMap.put(position,remoteViews);
        return remoteViews;
    }

    @Override
    public boolean isGroupHeader(int pos) {
        if (mReminderNotesHelper == null) {
            return false;
        }

        GroupItem groupItem = getGroupItem(getGroupPosition(pos));
        return groupItem != null && groupItem.rawPosition == pos;
    }

    @Override
    public void onDestroy() {
        close();
    }

    /**
     * Each group takes itemCount + 1 slots, one being its header. Groups of 2 and 3 items get
     * rawPositions 0 and 3 and indexes 0 and 1.
     */
    public final void initGroupList() {
        int rawPosition = 0;
        int index = 0;
        for (GroupItem group : mGroupList) {
            group.rawPosition = rawPosition;
            rawPosition += group.itemCount + 1;
            group.index = index;
            index++;
        }
    }

    @Override
    public WidgetTransientInfo refreshCursor(final WidgetSettingsValues widgetSettings) {
        super.cursorRefreshed(widgetSettings);
        final AppAccount account = widgetSettings.mAccount;

        if (account == null) {
            return null;
        }

        WidgetTransientInfo transientInfo = null;
        NotesHelper helper = null;
        try {
            transientInfo = EvernoteWidgetListService.getWidgetTransientInfo(widgetSettings.mWidgetId);

            // The transient info is shared per widget id, so flags are reset under its lock before
            // loading.
            synchronized (transientInfo) {
                transientInfo.mNoteListError = false;
                transientInfo.mNoNotesExist = false;
            }

            LOGGER.error("EvernoteWidgetListFactory:refreshCursor()");
            final NotesFilter filter = new NotesFilter(account);
            // Business and personal contexts build the filter with different settings, and
            // business uses LinkedNotesHelper below.
            if (isBusinessContext()) {
                filter.setFilter(7, null, true);
            } else {
                filter.setFilter(0, null, false);
            }
            Date today = new Date();

            final int sortOption = widgetSettings.mWidgetReminderSortOptions;

            // Any sort option but 1 gives one query sorted by reminder notebook; option 1 merges
            // two queries, one with each reminder where clause.
            if (sortOption != 1) {
                filter.setReminderOrderWhereClause(today, 0, true);

                if (filter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES) {
                    filter.setRemindersOnlySubscribed();
                }

                if (isBusinessContext()) {
                    helper = new LinkedNotesHelper(account, 0, Sort.BY_REMINDER_NOTEBOOK, filter);
                } else {
                    helper = new NotesHelper(account, 0, Sort.BY_REMINDER_NOTEBOOK, filter);
                }
            } else {
                ArrayList<NotesHelper> cursorList = new ArrayList<>();

                // Clones let each query take its own where clause on top of the same base filter.
                NotesFilter nonNotifyingReminderFilter = filter.clone();
                NotesFilter notifyingReminderFilter = filter.clone();
                notifyingReminderFilter.setNotifyingRemindersWhereClause(0L, 0L, today, true);
                nonNotifyingReminderFilter.setNonNotifyingRemindersWhereClause(today, true);

                if (filter.getFilterBy() == NotesFilter.FILTER_BY_ALL_BUSINESS_NOTES) {
                    notifyingReminderFilter.setRemindersOnlySubscribed();
                    nonNotifyingReminderFilter.setRemindersOnlySubscribed();
                }

                if (isBusinessContext()) {
                    cursorList.add(new LinkedNotesHelper(account, 0, Sort.BY_TASK_DUE_DATE_19, notifyingReminderFilter));
                    cursorList.add(new LinkedNotesHelper(account, 0, Sort.BY_TASK_DATE_19, nonNotifyingReminderFilter));
                    // The two helpers are combined into one helper that the rest of the class
                    // reads.
                    helper = new LinkedNotesHelper(account, cursorList, cursorList.size() - 1);
                } else {
                    cursorList.add(new NotesHelper(account, 0, Sort.BY_TASK_DUE_DATE_19, notifyingReminderFilter));
                    cursorList.add(new NotesHelper(account, 0, Sort.BY_TASK_DATE_19, nonNotifyingReminderFilter));
                    helper = new NotesHelper(account, cursorList, cursorList.size() - 1);
                }
            }

            // A helper whose list and groups could not be built is treated as a load failure.
            helper = helper.createListAndGroups() ? helper : null;

            if (helper == null) {
                LOGGER.error("EvernoteWidgetListFactory:cursor is null");
                synchronized (transientInfo) {
                    transientInfo.mNoteListError = true;
                }
                // Closing leaves no helper, so getCount returns 0 and the error flag is what the
                // widget can show.
                close();
            } else if (helper.getCount() <= 0) {
                synchronized (transientInfo) {
                    transientInfo.mNoNotesExist = true;
                }
                close();
            } else {
                // The old helper is released before the swap; the group list must then be read
                // from the new helper and its offsets computed before any view is built.
                close();
                mReminderNotesHelper = helper;
                mGroupList = mReminderNotesHelper.getGroupItemList();
                initGroupList();
            }
        } catch (Exception e) {
            synchronized (transientInfo) {
                transientInfo.mNoteListError = true;
            }
            close();
            LOGGER.error("EvernoteWidgetListFactory:refreshCursor", e);
        } finally {
            // Cleans any loaded helper that was not installed (failed, empty or interrupted load)
            // while keeping the installed one open.
            if (helper != null && helper != mReminderNotesHelper) {
                helper.clean();
            }
        }

        // Carries the error and empty flags set above back to the caller.
        return transientInfo;
    }
}
