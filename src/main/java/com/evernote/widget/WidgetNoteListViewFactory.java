/*
 * Feeds a home screen list widget with rows for one note list. refreshCursor queries the notes,
 * keeps the cursor only when it has rows, and records a failure or an empty result in the widget's
 * shared transient info. getCount and getViewAt then read that cursor, building and caching one
 * RemoteViews row per position with title, date, colours and a click intent that opens the note.
 * close, which onDestroy and each refresh also run, nulls the field and closes the old cursor
 * under the cursor's own lock, the same lock that row reads take.
 */
package com.evernote.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.util.Global;
import com.evernote.widget.EvernoteWidgetListService.WidgetTransientInfo;
import com.evernote.widget.ListWidgetUtils.NotesProjection;
import com.obnevio.everconnection.R;

import java.util.Calendar;

/**
 * Shows the notes of one list (recently viewed, recently updated, a notebook, a tag or a saved
 * search), one row per note with its title and date. Rows are read from the cursor of
 * {@link ListWidgetUtils#getNotes}.
 */
public class WidgetNoteListViewFactory extends BaseWidgetViewFactory implements EvernoteWidgetListFactory.Delegate {
    public static final Logger LOGGER = Logger.getLogger(WidgetNoteListViewFactory.class);

    /**
     * Turns a note's updated time into the text of the date column.
     */
    public WidgetDateStringGenerator mDateStringGenerator;

    /**
     * Guid of the notebook, tag or saved search the list shows; null for the recent lists.
     */
    public String mListKey;

    /**
     * Volatile because refreshCursor swaps it while the host reads rows. close() clears it.
     */
    public volatile Cursor mCursor;
    /**
     * Passed to the date generator for every row instead of building a calendar per row.
     */
    public Calendar mCalendar = Calendar.getInstance();
    /**
     * Decides for each position whether the row shows its divider.
     */
    public WidgetListDividerController mDividerController;

    public WidgetNoteListViewFactory(Context context, WidgetDateStringGenerator dateStringGenerator,
                                     WidgetSettingsValues widgetSettings, String listKey) {
        super(context, widgetSettings);
        mDateStringGenerator = dateStringGenerator;
        mListKey = listKey;
        mDividerController = new WidgetListDividerController(this);
    }

    @Override
    public void close() {
        // Nulling the field first makes getCount and getViewAt stop using the cursor before it is
        // closed.
        Cursor cursor = mCursor;
        mCursor = null;
        if (cursor != null) {
            // Waits for any getViewAt holding the same lock to finish reading its row.
            synchronized (cursor) {
                try {
                    cursor.close();
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public int getCount() {
        Cursor cursor = mCursor;
        // No cursor, after close or after an empty or failed refresh, means an empty list.
        return cursor == null ? 0 : cursor.getCount();
    }

    /**
     * A notebook list is titled with the notebook's name; every other list with its type.
     */
    @Override
    public String getHeaderString() {
        SettingsTable.NoteListType type = getNoteListType();
        if (type == SettingsTable.NoteListType.NOTEBOOK && mWidgetSettings != null
                && !TextUtils.isEmpty(mWidgetSettings.mFilterByNotebookName)) {
            return mWidgetSettings.mFilterByNotebookName;
        }
        // A null type gives a null header; otherwise the header is the type's string resource.
        return type == null ? null : mContext.getString(type.mStringId);
    }

    @Nullable
    @Override
    public RemoteViews getHeaderView() {
        // There is no header and there are no group rows, so every position is a plain note row.
        return null;
    }

    @Override
    public boolean isGroupHeader(int position) {
        return false;
    }

    @Override
    public RemoteViews getViewAt(int position) {
        // Rows are cached by position, so repeated requests skip the cursor.
        RemoteViews cached = mRemoteViewsCacheMap.get(position);
        if (cached != null) {
            return cached;
        }
        RemoteViews row = new RemoteViews(mContext.getPackageName(), R.layout.app_widget_list_item_layout);
        // Taken as a local copy because close or refreshCursor may replace the field in the
        // meantime.
        Cursor cursor = mCursor;
        AppAccount account = mWidgetSettings == null ? null : mWidgetSettings.mAccount;
        if (cursor == null || account == null) {
            LOGGER.error("getViewAt(): no cursor or account. Returning a stub view.");
            // The stub row is not cached, so a later call that has a cursor builds the real row.
            return row;
        }
        String guid;
        String title;
        long updated;
        String contentClass;
        synchronized (cursor) {
            // The cursor may have been closed after the local copy was taken, and the isClosed
            // check under the lock catches that; a position past the end also gives the stub.
            if (cursor.isClosed() || !cursor.moveToPosition(position)) {
                LOGGER.error("getViewAt(): no note at " + position);
                return row;
            }
            // Values are copied out inside the lock so the row is built without holding it.
            guid = cursor.getString(NotesProjection.GUID);
            title = cursor.getString(NotesProjection.TITLE);
            updated = cursor.getLong(NotesProjection.UPDATED);
            contentClass = cursor.getString(NotesProjection.CONTENT_CLASS);
        }

        row.setTextViewText(R.id.title, title);
        String date = mDateStringGenerator.getNoteDateString(updated, mCalendar);
        // An empty date hides the date view instead of leaving a blank space.
        if (TextUtils.isEmpty(date)) {
            row.setViewVisibility(R.id.date, View.GONE);
        } else {
            row.setViewVisibility(R.id.date, View.VISIBLE);
            row.setTextViewText(R.id.date, date);
        }

        // A row without a guid gets no click intent.
        if (guid != null) {
            Uri data = NoteLinkHelper.getEvernoteNoteLinkingUri(account, guid, null);
            Intent fillIn = new Intent();
            // The fill-in intent carries the account, the note link, the list type and, when
            // known, the content class, and is merged into the list's click template on tap.
            Global.accountManager().putAccount(fillIn, account);
            fillIn.putExtra(EvernoteWidgetListClickActionReceiver.EXTRA_VIEW_NOTE, data.toString());
            fillIn.putExtra("WIDGET_NOTE_LIST_TYPE", mWidgetSettings.mNoteListType);
            if (!TextUtils.isEmpty(contentClass)) {
                ContentClass.of(contentClass).saveIn(fillIn);
            }
            row.setOnClickFillInIntent(R.id.root_listitem_layout, fillIn);
        }

        Resources res = mContext.getResources();
        // Divider and title colours follow the widget's dark mode setting.
        if (isDarkModeWidget()) {
            row.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_5A5856));
            row.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_ffffff));
        } else {
            row.setInt(R.id.widget_list_divider, "setBackgroundColor", res.getColor(R.color.gray_e0));
            row.setInt(R.id.title, "setTextColor", res.getColor(R.color.yxcommon_day_212121));
        }
        mDividerController.hideOrShowDivider(position, row);

        // Only fully built rows are cached.
        mRemoteViewsCacheMap.put(position, row);
        return row;
    }

    @Override
    public void onDestroy() {
        close();
    }

    /**
     * Queries the notes of the list again. The transient info tells the service whether the list
     * failed to load or is empty.
     */
    @Override
    public WidgetTransientInfo refreshCursor(WidgetSettingsValues widgetSettings) {
        // Runs first, even when the account turns out to be missing below.
        super.cursorRefreshed(widgetSettings);
        AppAccount account = widgetSettings.mAccount;
        if (account == null) {
            // Without an account, the transient info is left untouched and null is returned.
            return null;
        }
        // The info object is shared per widget id with the service, so its flags are changed only
        // under its lock.
        WidgetTransientInfo transientInfo = EvernoteWidgetListService.getWidgetTransientInfo(widgetSettings.mWidgetId);
        synchronized (transientInfo) {
            transientInfo.mNoteListError = false;
            transientInfo.mNoNotesExist = false;
        }
        SettingsTable.NoteListType type = getNoteListType();
        // A notebook list is linked when the chosen notebook is; other lists follow the account's
        // business context.
        boolean linked = type == SettingsTable.NoteListType.NOTEBOOK
                ? widgetSettings.mWidgetFilterByNotebookIsLinked : isBusinessContext();
        // A null type yields no cursor and therefore sets the error flag.
        Cursor cursor = type == null ? null : ListWidgetUtils.getNotes(account, type, mListKey, linked);
        // The old cursor is closed only after the new query has run, so the list keeps its rows
        // while the query is in progress.
        close();
        if (cursor == null) {
            LOGGER.error("refreshCursor(): cursor is null");
            synchronized (transientInfo) {
                transientInfo.mNoteListError = true;
            }
        } else if (cursor.getCount() <= 0) {
            // An empty cursor is closed at once and mCursor stays null, so getCount reports 0 and
            // the service is told that no notes exist.
            cursor.close();
            synchronized (transientInfo) {
                transientInfo.mNoNotesExist = true;
            }
        } else {
            // Only a cursor that has rows is kept.
            mCursor = cursor;
        }
        return transientInfo;
    }

    @Nullable
    public final SettingsTable.NoteListType getNoteListType() {
        // Maps the stored list type value to its enum, or gives null when there are no settings.
        return mWidgetSettings == null ? null
                : SettingsTable.NoteListType.getNoteListType(mWidgetSettings.mNoteListType);
    }
}
