/*
 * Binds a cursor of notebook rows to list item views. For each position it picks a layout for the
 * normal, offline-switch or reminder mode, plus section headers for recent and all notebooks,
 * owner groups, collapsible stacks and a footer. getView chooses fillPersonalNotebookItem or
 * fillBusinessNotebookItem from the fragment type or column 0 of the row; both go through
 * loadNotebookListItemView, whose helpers recycle or inflate a view and tag it with an ItemInfo
 * before the filler populates it. The query result, the collapsed stack names and the multiselect
 * mode are shared with the owning fragment, and the click listeners change that state and rebind
 * through notifyDataSetChanged. Notebook sizes, recent editors and deleted-note counts are
 * computed off the UI thread and posted back, and helpers that peek at neighbouring rows move the
 * cursor back to the bound row before filling.
 */
package com.evernote.ui.notebook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.MergeCursor;
import android.os.Build;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.plurals.Plurr;
import com.evernote.android.plurals.PlurrComponent;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.asynctask.GenericAsyncTask;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.AppAccount;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widget.SwitchCompatFix;
import com.evernote.ui.widget.ViewPresenceLayout;
import com.evernote.util.ActivityUtil;
import com.evernote.util.SystemService;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.evernote.util.function.Consumer;
import com.obnevio.everconnection.R;
import com.obnevio.notebook.constant.NotebookConstant;

import io.reactivex.observers.DisposableObserver;

import java.lang.ref.WeakReference;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Also owns every row's presence layout (getView registers it), so avatar taps and the
 * collapsed-avatars button come back to onViewerSelected and onCollapsedButtonClick.
 */
public class NotebookListAdapter extends BaseAdapter implements ViewPresenceLayout.ViewPresenceLayoutOwner {

    public static final Logger LOGGER = Logger.getLogger("NotebookListAdapter");

    public EvernoteFragmentActivity mActivity;
    public AppAccount mAccount;
    public NotebookListPageFragment mContainerFragment;
    public Context mAppContext;
    public String mBusinessName;
    /**
     * Routes rows in getView and getItem: 1 fills every row as a business notebook, 2 as a
     * personal notebook, and 3 mixes both by column 0 of the row and adds a footer after the last
     * notebook.
     */
    public int mMainFragmentType;
    public NotebookFragment mMainFragment;
    /**
     * 3 groups rows under owner titles from column 4 through getOwnerSortedViewItem; any other
     * value uses stack or plain rows, and stacks are looked for only when the value is 1 or the
     * row has a stack name.
     */
    public int mSortOrder;
    public Plurr mPlurr;
    /**
     * Set only by setSortOrder from the filter state, sort order and fragment type;
     * getViewTypeCount returns it.
     */
    public int mViewTypeCount;
    /**
     * Labels indexed by SubscriptionSettings.getValue(), filled for the three settings in the
     * constructor and read by configureRemindersListItem, so each of those values must fall in
     * 0..2.
     */
    public String[] mSubscriptionTypes;
    public boolean mUserBusiness;
    /**
     * Guards swapping mQueryResult and closing the old cursor in notifyDataSetChanged(QueryResult,
     * int, boolean).
     */
    public final Object mLock = new Object();
    /**
     * Volatile because checkDeletedNoteCount writes these counts on a worker thread; -1 means no
     * count has been taken yet, which makes the first non-zero count trigger a repaint.
     */
    public volatile int mDeletedPersonalNoteCount = -1;
    public volatile int mDeletedBusinessNoteCount = -1;
    public NotebookQueryHelper.QueryResult mQueryResult;
    /**
     * Makes sure a NullPointerException on a MergeCursor in fillPersonalNotebookItem asks the
     * container for only one refresh per query result; notifyDataSetChanged with a new result
     * clears it.
     */
    public boolean mMergeCursorCrashDetected;
    /**
     * Built over a ContextThemeWrapper with SwitchCompatStyle, so the offline-switch rows inflate
     * with that theme.
     */
    public LayoutInflater mInflater;
    public boolean mFilteringOn;
    /**
     * When true, updateOwnerView and fillPersonalNotebookItem hide the owner name;
     * onConfigurationChanged recomputes it.
     */
    public boolean mIsTabletLandscape;
    public boolean mIsWideScreen;
    /**
     * Compared with the container's root width to set mIsWideScreen.
     */
    public int mMinTabletWidth;
    public int mActiveColor;
    public int mInactiveColor;
    public String mReminderEmailOff;
    public String mReminderEmailOn;

    /**
     * Hand-off between onCollapsedButtonClick and buildAllViewersDialog; the dialog builder reads
     * it once and clears it.
     */
    public ViewPresenceLayout mLastClickedCollapsedPresenceLayout;

    /**
     * Values stored in ItemInfo.mViewType so a recycled row can be checked against the layout the
     * current position needs; they are not the values returned by getItemViewType, which only
     * returns 0 or 1.
     */
    public static final int VIEW_TYPE_NOTEBOOK = 1;
    public static final int VIEW_TYPE_REMINDER = 2;
    public static final int VIEW_TYPE_OFFLINE = 3;
    public static final int VIEW_TYPE_NULL = 4;
    public static final int VIEW_TYPE_NOTEBOOK_WITH_HEADER = 7;
    public static final int VIEW_TYPE_REMINDER_WITH_HEADER = 8;
    public static final int VIEW_TYPE_OFFLINE_WITH_HEADER = 9;
    public static final int VIEW_TYPE_STACK_HEADER = 10;
    public static final int VIEW_TYPE_STACK_REMINDER_HEADER = 11;
    public static final int VIEW_TYPE_STACK_OFFLINE_HEADER = 12;
    public static final int VIEW_TYPE_STACK_HEADER_WITH_HEADER = 13;

    public static final String EXPAND_ICON_TEXT = "v";
    public static final String COLLAPSE_ICON_TEXT = "V";

    /**
     * Clamped to at least 1 so the pool below always has a thread.
     */
    public static final int NUMBER_OF_CORES = Math.max(Runtime.getRuntime().availableProcessors(), 1);
    /**
     * Runs the recent-editor lookups started by fillPresenceView; core and maximum size are both
     * NUMBER_OF_CORES.
     */
    public ThreadPoolExecutor mExecutor;
    /**
     * Static, so the executor of every adapter instance draws from this one queue.
     */
    public static final BlockingQueue<Runnable> mDecodeWorkQueue = new LinkedBlockingQueue<Runnable>();
    public static final int KEEP_ALIVE_TIME = 1;
    public static final TimeUnit KEEP_ALIVE_TIME_UNIT = TimeUnit.SECONDS;

    // view width
    public static final int VIEW_WIDTH_NORMAL = 0;
    /**
     * Compared with ItemInfo.mViewWidth when recycling; isWideScreen decides which of the two is
     * expected.
     */
    public static final int VIEW_WIDTH_WIDE = 1;

    public NotebookListAdapter(final EvernoteFragmentActivity activity, final NotebookFragment mainFragment,
            final NotebookListPageFragment containerFragment, final NotebookQueryHelper.QueryResult queryResult,
            final int mainFragmentType, final int sortOrder, final boolean filteringOn) {
        // A new pool is built per adapter over the shared static queue.
        mExecutor = new ThreadPoolExecutor(NUMBER_OF_CORES, NUMBER_OF_CORES, KEEP_ALIVE_TIME, KEEP_ALIVE_TIME_UNIT,
                mDecodeWorkQueue);
        mActivity = activity;
        mPlurr = Components.INSTANCE.find(mActivity, PlurrComponent.class).plurr();
        mAccount = mActivity.getAccount();
        mAppContext = Evernote.getEvernoteApplicationContext();
        mMainFragment = mainFragment;

        mFilteringOn = filteringOn;

        // Decides whether applyFilterHeaders builds business and personal sections or plain rows,
        // and whether the business name is fetched for its header.
        mUserBusiness = mAccount.info().canAccessBusiness();
        if (mUserBusiness) {
            mBusinessName = mAccount.info().getBusinessName();
        }

        mContainerFragment = containerFragment;
        mMainFragmentType = mainFragmentType;
        // mFilteringOn, mUserBusiness and mMainFragmentType are assigned first because
        // setSortOrder reads them to count view types.
        setSortOrder(sortOrder);
        mQueryResult = queryResult;
        mInflater = SystemService.layoutInflater(new ContextThemeWrapper(mActivity, R.style.SwitchCompatStyle));

        // Sized 3 to hold one label per subscription setting indexed by getValue().
        mSubscriptionTypes = new String[3];
        mSubscriptionTypes[SubscriptionSettings.NONE.getValue()] = mActivity.getString(R.string.reminder_none);
        mSubscriptionTypes[SubscriptionSettings.NOTIFICATION.getValue()] = mActivity
                .getString(R.string.reminder_notifications_only);
        mSubscriptionTypes[SubscriptionSettings.EMAIL_AND_NOTIFICATION.getValue()] = mActivity
                .getString(R.string.reminder_notifications_emails);

        Resources r = mAppContext.getResources();
        mMinTabletWidth = (int) (mActivity.getResources().getDimension(R.dimen.min_tablet_width_special_list_item));
        mActiveColor = r.getColor(R.color.active);
        mInactiveColor = r.getColor(R.color.inactive);
        mReminderEmailOff = r.getString(R.string.reminder_emails_off);
        mReminderEmailOn = r.getString(R.string.reminder_emails_on);
        // Uses the application context to read the orientation at construction; later changes
        // arrive through onConfigurationChanged.
        mIsTabletLandscape = TabletUtil.isTablet()
                && ActivityUtil.isLandscape(activity.getApplicationContext());

        // Mark stacks as initially closed
        if (queryResult.mStackMap != null) {
            // Adds every stack name of the result to the fragment's collapsed set, so stacks
            // render closed until mExpandCollapseListener removes a name.
            mMainFragment.mCollapsedStacks.addAll(queryResult.mStackMap.keySet());
        }

        // Only logged here; every width check in this adapter goes through isWideScreen instead.
        mIsWideScreen = mContainerFragment != null && mContainerFragment.mRootLayoutWidth > mMinTabletWidth;

        LOGGER.debug("NotebookListAdapter - mIsWideScreen = " + mIsWideScreen);

        // Takes a first deleted-note count so later changes can be compared against it.
        checkDeletedNoteCount();
    }

    /**
     * Counts deleted notes on a new thread (personal for type 2, business for type 1) and repaints
     * only when the count moves between zero and non-zero or is first seen non-zero. Trace: cached
     * -1, count 5 gives false for both terms, so it repaints; cached 5, count 7 gives true, so no
     * repaint; cached 5, count 0 repaints; cached -1, count 0 gives true, so no repaint. Type 3
     * leaves the flag true and never repaints. Nothing runs while action mode is active.
     */
    public final void checkDeletedNoteCount() {
        if (mMainFragment.isActionModeStarted()) {
            return;
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean needRefresh = true;
                if (mMainFragmentType == 2) {
                    int count = mAccount.notes().getDeletedNoteCount(false);
                    if (count != mDeletedPersonalNoteCount) {
                        needRefresh = (count > 0 && mDeletedPersonalNoteCount > 0)
                                || (count == 0 && mDeletedPersonalNoteCount <= 0);
                        mDeletedPersonalNoteCount = count;
                    }
                } else if (mMainFragmentType == 1) {
                    int count = mAccount.notes().getDeletedNoteCount(true);
                    if (count != mDeletedBusinessNoteCount) {
                        needRefresh = (count > 0 && mDeletedBusinessNoteCount > 0)
                                || (count == 0 && mDeletedBusinessNoteCount <= 0);
                        mDeletedBusinessNoteCount = count;
                    }
                }
                if (!needRefresh) {
                    LOGGER.debug("Trash state changed, repaint notebook list");
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Calls the BaseAdapter method directly because this class's override
                            // calls checkDeletedNoteCount again, which would start another count
                            // and loop.
                            NotebookListAdapter.super.notifyDataSetChanged();
                        }
                    });
                }
            }
        }).start();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Every rebind also starts a background recount of deleted notes.
        checkDeletedNoteCount();
    }

    /**
     * Replaces the query result under mLock and closes the previous cursor first; a failure while
     * closing is logged and the swap goes on. The sort order is applied only for a non-null
     * result, and mFilteringOn is set before it so the view type count uses the new filter state.
     */
    public void notifyDataSetChanged(NotebookQueryHelper.QueryResult queryResult, int sortOrder, boolean filteringOn) {
        synchronized (mLock) {
            if (mQueryResult != null) {
                Cursor cursor = mQueryResult.mCursor;
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Throwable e) {
                        LOGGER.error("notifyDataSetChanged - exception thrown closing cursor: ", e);
                    }
                }
            }
            mFilteringOn = filteringOn;
            mQueryResult = queryResult;
            if (queryResult != null) {
                setSortOrder(sortOrder);
            }
            // A new result may again trigger one MergeCursor refresh.
            mMergeCursorCrashDetected = false;
            notifyDataSetChanged();
        }
    }

    @Override
    public NotebookQueryHelper.ItemInfo getItem(int position) {
        NotebookQueryHelper.ItemInfo item = null;
        Cursor cursor = mQueryResult.mCursor;
        if (cursor != null && !cursor.isClosed()) {
            if (cursor.moveToPosition(position)) {
                boolean recentNotebook = mQueryResult.isRecentNotebook(position);
                if (mFilteringOn || mMainFragmentType == 3) {
                    int type = cursor.getInt(0);
                    if (type == 1 || type == 2) {
                        item = mAccount.notebooks().getPersonalNotebookItem(cursor, new NotebookQueryHelper.ItemInfo(), recentNotebook);
                    } else {
                        item = mAccount.notebooks().getBusinessNotebookItem(cursor, new NotebookQueryHelper.ItemInfo(), recentNotebook);
                    }
                } else if (mMainFragmentType == 2) {
                    item = mAccount.notebooks().getPersonalNotebookItem(cursor, new NotebookQueryHelper.ItemInfo(), recentNotebook);
                } else if (mMainFragmentType == 1) {
                    item = mAccount.notebooks().getBusinessNotebookItem(cursor, new NotebookQueryHelper.ItemInfo(), recentNotebook);
                }
            }
        }
        return item;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getCount() {
        // Uses the result's total count, not the cursor count; no cursor yields an empty list.
        if (mQueryResult != null && mQueryResult.mCursor != null) {
            return mQueryResult.getTotalCount();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        if (mQueryResult.isLastNotebook(position) && mMainFragmentType == 3) {
            return 1;
        }

        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // isWideScreen returns false, so nothing is added to the count.
        return mViewTypeCount + (isWideScreen() ? 1 : 0);
    }

    /**
     * Counts view types for the list. With filtering on, a personal-only user gets 1 and a
     * business user 2. Otherwise sort order 3 gives 2, type 2 with sort order 1 gives 5, type 3
     * gives 2 and anything else 1, and type 1 then adds one. Example: type 1 with sort order 3
     * gives 2 + 1 = 3.
     */
    public final void setSortOrder(int sortOrder) {
        mSortOrder = sortOrder;

        if (mFilteringOn) {
            if (!mUserBusiness) {
                mViewTypeCount = 1;
            } else {
                mViewTypeCount = 2;
            }
            return;
        }

        if (sortOrder == 3) {
            mViewTypeCount = 2;
        } else if (mMainFragmentType == 2 && sortOrder == 1) {
            mViewTypeCount = 5;
        } else if (mMainFragmentType == 3) {
            mViewTypeCount = 2;
        } else {
            mViewTypeCount = 1;
        }

        if (mMainFragmentType == 1) {
            mViewTypeCount++;
        }
    }

    /**
     * Builds rows for the filtered list. A user without business access gets plain rows only.
     * Otherwise a header is placed on the first row and wherever column 0 switches between
     * business (3) and non-business (1 or 2): types 1, 2, 3, 3 put headers at positions 0 and 2.
     * Returns null whenever the cursor cannot be moved.
     */
    public final ViewGroup applyFilterHeaders(final ViewGroup convertView, final Cursor cursor, final int pos, final ViewGroup parent) {
        if (!cursor.moveToPosition(pos)) {
            LOGGER.error("applyFilterHeaders - cursor could not be moved to pos: " + pos);
            return null;
        }

        //
        // most logic in this method apply to a user who has BOTH business and personal (non-business) notebooks
        //
        if (!mUserBusiness) {
            boolean doNullOutRoot = false;

            // null out
            if (convertView != null) {
                NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) convertView.getTag();

                // filtering
                if (item.mViewWidth != (isWideScreen() ? VIEW_WIDTH_WIDE : VIEW_WIDTH_NORMAL)) {
                    doNullOutRoot = true;
                }

                // multi-select mode
                if (doNullOutRootViewGroup(item)) {
                    doNullOutRoot = true;
                }
            }
            // From Android N on, shouldResetItemLayout forces a fresh inflate even when the
            // recycled view matches.
            ViewGroup rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : convertView;

            if (rootViewGroup == null) {
                final NotebookQueryHelper.ItemInfo item = new NotebookQueryHelper.ItemInfo();
                rootViewGroup = inflateProperListItemLayout(false, pos, item, parent);
                rootViewGroup.setTag(item);
            }

            return rootViewGroup;
        }

        // First and last are read before the cursor is moved to the neighbouring rows.
        boolean first = cursor.isFirst();
        boolean last = cursor.isLast();

        boolean header = false;
        String title;

        // personal or business - ie: -> my or business notebooks
        int type = cursor.getInt(0);

        if (first) {
            header = true;
        } else {
            // set previous

            if (!cursor.moveToPosition(pos - 1)) {
                LOGGER.error("cursor could not be moved to prev-pos:" + (pos - 1));
                return null;
            }

            int prevType = cursor.getInt(0);

            // Personal and joined rows (1 and 2) share one section, so only a move to or from
            // business starts a header.
            if (prevType == type || (prevType != 3 && type != 3)) {
                // do nothing
            } else {
                header = true;
            }
        }

        if (!last) {
            // set next

            if (!cursor.moveToPosition(pos + 1)) {
                LOGGER.error("cursor could not be moved to next-pos:" + (pos + 1));
                return null;
            }

            // The value is not used; a failed move to the next row still aborts with null.
            cursor.getInt(0);
        }

        // moveToPosition - again
        if (!cursor.moveToPosition(pos)) {
            LOGGER.error("cursor could not be moved to pos-again:" + pos);
            return null;
        }

        // null out
        boolean doNullOutRoot = false;
        if (convertView != null) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) convertView.getTag();

            // filtering
            if (item.mViewWidth != (isWideScreen() ? VIEW_WIDTH_WIDE : VIEW_WIDTH_NORMAL)) {
                doNullOutRoot = true;
            }

            // A header row can reuse only a view built with the header layout of the current mode;
            // a match is reset for refilling. An unknown mode leaves the decision to the width
            // check.
            if (header) {
                // multi-select mode
                int expectedViewType = -1;
                if (mMainFragment.mMultiselectMode == 0) {
                    expectedViewType = VIEW_TYPE_NOTEBOOK_WITH_HEADER;
                } else if (mMainFragment.mMultiselectMode == 1) {
                    expectedViewType = VIEW_TYPE_OFFLINE_WITH_HEADER;
                } else if (mMainFragment.mMultiselectMode == 2) {
                    expectedViewType = VIEW_TYPE_REMINDER_WITH_HEADER;
                }
                if (expectedViewType != -1) {
                    if (item.mViewType == expectedViewType) {
                        item.reset();
                    } else {
                        doNullOutRoot = true;
                    }
                }
            } else {
                // multi-select mode
                if (doNullOutRootViewGroup(item)) {
                    doNullOutRoot = true;
                }
            }
        }
        ViewGroup rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : convertView;

        if (rootViewGroup == null) {
            NotebookQueryHelper.ItemInfo item = new NotebookQueryHelper.ItemInfo();

            rootViewGroup = inflateProperListItemLayout(header, pos, item, parent);
            rootViewGroup.setTag(item);
        }

        if (header) {
            // Non-business sections are titled with the all-notebooks string and the business
            // section with the business name read in the constructor.
            if (type == 1 || type == 2) {
                title = mAppContext.getString(R.string.all_notebooks);
            } else {
                title = mBusinessName;
            }
            TextView headerView = (TextView) rootViewGroup.findViewById(R.id.header_title);
            if (headerView != null) {
                headerView.setText(title);
                // test override of the label text size
                if (Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() > 0) {
                    headerView.setTextSize(Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() + 10);
                } else if (TabletUtil.isTablet()) {
                    headerView.setTextSize(16);
                }
            }
        }

        return rootViewGroup;
    }

    /**
     * Plain row for non-owner sort orders. With sort order 1, stacks present and a personal or
     * joined row (column 0 is 1 or 2), handleStacks is tried first and its view is returned if it
     * built one; a RuntimeException from it (a failed cursor move) is logged and yields null.
     * Otherwise the recycled view is kept unless its width or view type does not fit.
     */
    public final ViewGroup getNonOwnerSortedViewItem(final ViewGroup convertView, final Cursor cursor, final int pos, final ViewGroup parent) {
        ViewGroup rootViewGroup;

        final NotebookQueryHelper.ItemInfo item;
        int type = cursor.getInt(0);

        boolean isStackConsumer = (type == 1 || type == 2);
        if (mSortOrder == 1 && mQueryResult.mStackCount > 0 && isStackConsumer) {
            try {
                rootViewGroup = handleStacks(convertView, cursor, pos, parent, false);
                if (rootViewGroup != null) {
                    return rootViewGroup;
                }
            } catch (RuntimeException re) {
                LOGGER.error("getNonOwnerSortedViewItem - exception thrown: ", re);
                return null;
            }
        }

        // null out
        boolean doNullOutRoot = false;
        if (convertView != null) {
            NotebookQueryHelper.ItemInfo tmpItem = (NotebookQueryHelper.ItemInfo) convertView.getTag();

            // filtering
            if (tmpItem.mViewWidth != (isWideScreen() ? VIEW_WIDTH_WIDE : VIEW_WIDTH_NORMAL)) {
                doNullOutRoot = true;
            }

            // multi-select mode
            if (doNullOutRootViewGroup(tmpItem)) {
                doNullOutRoot = true;
            }
        }
        rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : convertView;

        if (rootViewGroup == null) {
            item = new NotebookQueryHelper.ItemInfo();

            rootViewGroup = inflateProperListItemLayout(false, pos, item, parent);
            rootViewGroup.setTag(item);
        }

        return rootViewGroup;
    }

    /**
     * Returns true when the recycled view's type is not the plain row type of the current mode,
     * meaning the caller must inflate. On a match it resets the ItemInfo as a side effect so it
     * can be refilled. An unknown mode returns false without resetting.
     */
    public final boolean doNullOutRootViewGroup(NotebookQueryHelper.ItemInfo item) {
        int expectedViewType;

        // multi-select mode
        if (mMainFragment.mMultiselectMode == 0) {
            expectedViewType = VIEW_TYPE_NOTEBOOK;
        } else if (mMainFragment.mMultiselectMode == 1) {
            expectedViewType = VIEW_TYPE_OFFLINE;
        } else if (mMainFragment.mMultiselectMode == 2) {
            expectedViewType = VIEW_TYPE_REMINDER;
        } else {
            return false;
        }

        if (item.mViewType != expectedViewType) {
            return true;
        }
        item.reset();
        return false;
    }

    /**
     * Builds rows for sort order 3, grouped by the owner title in column 4. With recent notebooks
     * present, position 3 always gets a header; otherwise a header goes on the first row and
     * wherever the title differs from the previous row, so titles A, A, B give headers at 0 and 2.
     * For type 1 the last notebook is treated as last, skipping the peek at the next row.
     */
    public final ViewGroup getOwnerSortedViewItem(final ViewGroup convertView, final Cursor cursor, final int pos, final ViewGroup parent) {
        ViewGroup rootViewGroup;

        boolean first = cursor.isFirst();
        boolean last = cursor.isLast();

        if (!last) {
            if (mMainFragmentType == 1
                    && mQueryResult.isLastNotebook(pos)) {
                last = true;
            }
        }

        boolean header = false;

        // personal or business
        final int type = cursor.getInt(0);

        String title;
        if (mQueryResult.mHasRecentNotebooks) {
            if (pos == 3) {
                header = true;
            }
        }

        // Fragment types outside 1 to 3 throw here.
        if (mMainFragmentType == 1 || mMainFragmentType == 2 || mMainFragmentType == 3) {
            title = cursor.getString(4);
        } else {
            throw new RuntimeException("not handled");
        }

        if (!header) {
            if (first) {
                header = true;
            } else {
                // set previous

                if (!cursor.moveToPosition(pos - 1)) {
                    LOGGER.error("cursor could not be moved to prev-pos:" + (pos - 1));
                    return null;
                }

                String _title = cursor.getString(4);

                if (!TextUtils.equals(_title, title)) {
                    header = true;
                }
            }
        }

        if (!last) {
            // set next

            if (!cursor.moveToPosition(pos + 1)) {
                LOGGER.error("cursor could not be moved to next-pos:" + (pos + 1));
                return null;
            }

            // The value is not used; this only checks that the next row can be reached, aborting
            // with null otherwise.
            cursor.getString(4);
        }

        // moveToPosition - again
        if (!cursor.moveToPosition(pos)) {
            LOGGER.error("cursor could not be moved to pos-again:" + pos);
            return null;
        }

        // null out
        final NotebookQueryHelper.ItemInfo item;
        boolean doNullOutRoot = false;
        if (convertView != null) {
            NotebookQueryHelper.ItemInfo tmpItem = (NotebookQueryHelper.ItemInfo) convertView.getTag();
            // The expected type depends on header and mode, and any recycled view that does not
            // match is discarded; unlike the other helpers, a kept view is always reset and
            // re-tagged afterwards.
            if (header) {
                // multi-select mode
                if (mMainFragment.mMultiselectMode == 0) {
                    doNullOutRoot = tmpItem.mViewType != VIEW_TYPE_NOTEBOOK_WITH_HEADER;
                } else if (mMainFragment.mMultiselectMode == 1) {
                    doNullOutRoot = tmpItem.mViewType != VIEW_TYPE_OFFLINE_WITH_HEADER;
                } else if (mMainFragment.mMultiselectMode == 2) {
                    doNullOutRoot = tmpItem.mViewType != VIEW_TYPE_REMINDER_WITH_HEADER;
                }
            } else {
                // multi-select mode
                if (mMainFragment.mMultiselectMode == 0) {
                    doNullOutRoot = tmpItem.mViewType != VIEW_TYPE_NOTEBOOK;
                } else if (mMainFragment.mMultiselectMode == 1) {
                    doNullOutRoot = tmpItem.mViewType != VIEW_TYPE_OFFLINE;
                } else if (mMainFragment.mMultiselectMode == 2) {
                    doNullOutRoot = tmpItem.mViewType != VIEW_TYPE_REMINDER;
                }
            }
        }
        rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : convertView;

        if (rootViewGroup == null) {
            item = new NotebookQueryHelper.ItemInfo();

            rootViewGroup = inflateProperListItemLayout(header, pos, item, parent);
            rootViewGroup.setTag(item);
        } else {
            item = (NotebookQueryHelper.ItemInfo) rootViewGroup.getTag();
            item.reset();
            rootViewGroup.setTag(item);
        }

        if (header) {
            // A missing owner title falls back to a section name chosen by column 0: 3 business, 1
            // my notebooks, 2 joined notebooks.
            if (title == null) {
                switch (type) {
                case 3:
                    title = mActivity.getResources().getString(R.string.business_notebooks);
                    break;
                case 1:
                    title = mActivity.getResources().getString(R.string.my_notebooks);
                    break;
                case 2:
                    title = mActivity.getResources().getString(R.string.joined_notebooks);
                    break;
                }
            }

            TextView headerView = (TextView) rootViewGroup.findViewById(R.id.header_title);
            if (headerView != null) {
                // The header text is upper-cased in the default locale.
                headerView.setText(title.toUpperCase());
                // test override of the label text size
                if (Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() > 0) {
                    headerView.setTextSize(Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() + 10);
                } else if (TabletUtil.isTablet()) {
                    headerView.setTextSize(16);
                }
            }
        }

        return rootViewGroup;
    }

    /**
     * Inflates the layout for a non-stack row and records its type and width on item. The last
     * notebook of a type 3 list gets the footer, whose click opens the stack's notes, and is
     * tagged as a plain notebook. Otherwise the layout follows the mode and header flag; offline
     * and reminder layouts do not set mViewWidth, and an unknown mode returns null.
     */
    public final ViewGroup inflateProperListItemLayout(final boolean header, final int pos,
                                                  final NotebookQueryHelper.ItemInfo item, final ViewGroup parent) {
        ViewGroup rootViewGroup = null;

        if (mMainFragmentType == 3
                && mQueryResult.isLastNotebook(pos)) {
            rootViewGroup = (ViewGroup) mInflater
                    .inflate(R.layout.notebook_list_item_footer_v6, parent, false);

            item.mViewWidth = VIEW_WIDTH_NORMAL;
            rootViewGroup.findViewById(R.id.lyt_footer).setOnClickListener(
                    mViewAllNotesInStacksListener);
            item.mViewType = VIEW_TYPE_NOTEBOOK;
        } else {
            // multi-select mode
            if (mMainFragment.mMultiselectMode == 0) {
                rootViewGroup = (ViewGroup) mInflater
                        .inflate(header ? R.layout.notebook_list_item_header_v6 : R.layout.notebook_list_item_v6,
                                 parent, false);

                item.mViewWidth = VIEW_WIDTH_NORMAL;
                item.mViewType = header ? VIEW_TYPE_NOTEBOOK_WITH_HEADER : VIEW_TYPE_NOTEBOOK;
            } else if (mMainFragment.mMultiselectMode == 1) {
                rootViewGroup = (ViewGroup) mInflater
                        .inflate(header ? R.layout.notebook_list_offline_header_item : R.layout.notebook_list_offline_item,
                                 parent, false);

                item.mViewType = header ? VIEW_TYPE_OFFLINE_WITH_HEADER : VIEW_TYPE_OFFLINE;
            } else if (mMainFragment.mMultiselectMode == 2) {
                rootViewGroup = (ViewGroup) mInflater
                        .inflate(header ? R.layout.notebook_list_reminder_header_item : R.layout.notebook_list_reminder_item,
                                 parent, false);

                item.mViewType = header ? VIEW_TYPE_REMINDER_WITH_HEADER : VIEW_TYPE_REMINDER;
            }
        }

        return rootViewGroup;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup parent) {

        // a recycled view must not keep its old click listener
        if (convertView != null) {
            // Fillers in modes 1 and 2 never set a row click listener, so clearing here keeps one
            // from an earlier normal-mode bind from firing.
            convertView.setOnClickListener(null);
        }

        Cursor cursor = mQueryResult.mCursor;
        if (cursor != null && !cursor.isClosed()) {
            // if internal error happens, v may be null
            if (cursor.moveToPosition(pos)) {
                boolean recentNotebook = mQueryResult.isRecentNotebook(pos);
                // Business-only accounts are routed by column 0 like the filtered and mixed lists:
                // types 1 and 2 are personal or joined, anything else business.
                if (mFilteringOn || mMainFragmentType == 3
                        || (mAccount != null && mAccount.info().isUserBusinessOnlyAccount())) {

                    int type = cursor.getInt(0);
                    if (type == 1 || type == 2) {
                        convertView = fillPersonalNotebookItem(convertView, cursor, pos, parent, recentNotebook);
                    } else {
                        convertView = fillBusinessNotebookItem(convertView, cursor, pos, parent, recentNotebook);
                    }

                } else if (mMainFragmentType == 1) {
                    convertView = fillBusinessNotebookItem(convertView, cursor, pos, parent, recentNotebook);
                } else if (mMainFragmentType == 2) {
                    convertView = fillPersonalNotebookItem(convertView, cursor, pos, parent, recentNotebook);
                } else {
                    throw new RuntimeException("getView - mMainFragmentType not handled!");
                }
            }
        }

        // Reached when the cursor is missing or closed, the move fails, or a filler returns null.
        if (convertView == null) {
            // fall back to an empty view instead of crashing
            LOGGER.error("getView - convertView is null; inflating an empty view to avoid crashing");
            View emptyView = mInflater.inflate(R.layout.null_item, parent, false);
            emptyView.setTag(new NotebookQueryHelper.ItemInfo());
            return emptyView;
        }

        // keeps the touch hotspot of the item in sync on lollipop
        ViewUtil.setLollipopHotspotTouchListener(convertView.findViewById(R.id.lyt_item));

        // presence
        Object tag = convertView.getTag();
        // Placeholder views tagged Boolean.FALSE by fillPersonalNotebookItem skip the presence
        // setup.
        if (tag != null && tag instanceof NotebookQueryHelper.ItemInfo) {
            ViewPresenceLayout presence = (ViewPresenceLayout) convertView.findViewById(R.id.recent_updaters);
            if (presence != null) {
                presence.setOwner(this);
                // Shows up to two avatars before collapsing the rest behind the collapsed button.
                presence.setMaxElementsToShow(2);
                presence.setAvatarTemplates(R.layout.view_presence_avatar_nb, R.layout.view_presence_collapsed_nb);
            }
        }

        return convertView;
    }

    /**
     * Builds a row for a notebook inside a stack and returns null when column 10 holds no stack
     * name. A row is a stack header when it is first, when it is position 3 after the recent
     * section, or when its stack name differs from the previous row: Work, Work, Home gives
     * headers at 0 and 2. Members of a closed stack become empty null_item views. A failed cursor
     * move throws RuntimeException, which getNonOwnerSortedViewItem catches and the other callers
     * pass on.
     */
    public final ViewGroup handleStacks(final ViewGroup convertView, Cursor cursor, int pos,
                                   final ViewGroup parent, final boolean withHeader) {
        boolean isBusiness = mMainFragmentType == 1;
        // Check if we should be a stack header
        String stackName = cursor.getString(10);
        if (TextUtils.isEmpty(stackName)) {
            return null;
        }
        boolean isFirst = cursor.isFirst();
        boolean isStackClosed = mMainFragment.mCollapsedStacks.contains(stackName);

        boolean isStackHeader;
        if (isFirst) {
            isStackHeader = true;
        } else {
            // the first row after the recent notebooks always starts a header
            isStackHeader = mQueryResult.mHasRecentNotebooks && pos == 3;
            if (!isStackHeader) {
                if (cursor.moveToPosition(pos - 1)) {
                    String prevStackName = cursor.getString(10);
                    isStackHeader = !TextUtils.equals(stackName, prevStackName);
                } else {
                    LOGGER.error("handleStacks - cursor post not moved to " + (pos - 1));
                    throw new RuntimeException("handleStacks - cursor issue");
                }
            }
        }

        boolean doNullOutRoot = false;
        NotebookQueryHelper.ItemInfo item = null;
        ViewGroup rootViewGroup = convertView;
        if (rootViewGroup != null) {
            item = (NotebookQueryHelper.ItemInfo) rootViewGroup.getTag();

            // filtering
            if (item.mViewWidth != (isWideScreen() ? VIEW_WIDTH_WIDE : VIEW_WIDTH_NORMAL)) {
                doNullOutRoot = true;
            }

            // withHeader is passed as true only for position 3 from
            // loadListItemForRecentItemsPosition, where one layout carries both the all-notebooks
            // header and the stack header.
            if (isStackHeader && withHeader) {
                // Stack Header with header combined
                if (item.mViewType != VIEW_TYPE_STACK_HEADER_WITH_HEADER) {
                    doNullOutRoot = true;
                } else {
                    item.reset();
                }
            } else if (isStackHeader) {
                // Stack Header
                if (mMainFragment.mMultiselectMode == 0) {
                    if (item.mViewType != VIEW_TYPE_STACK_HEADER) {
                        doNullOutRoot = true;
                    } else {
                        item.reset();
                    }
                } else if (mMainFragment.mMultiselectMode == 1) {
                    if (item.mViewType != VIEW_TYPE_STACK_OFFLINE_HEADER) {
                        doNullOutRoot = true;
                    } else {
                        item.reset();
                    }
                } else if (mMainFragment.mMultiselectMode == 2) {
                    if (item.mViewType != VIEW_TYPE_STACK_REMINDER_HEADER) {
                        doNullOutRoot = true;
                    } else {
                        item.reset();
                    }
                }
            } else {
                // Else a stacked element, and this is not the header

                if (isStackClosed) {
                    // Mark it as a dummy view (null) if the stack is closed
                    if (item.mViewType != VIEW_TYPE_NULL) {
                        doNullOutRoot = true;
                    } else {
                        item.reset();
                    }
                    if (doNullOutRoot || shouldResetItemLayout()) {
                        item = new NotebookQueryHelper.ItemInfo();
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.null_item, parent, false);
                        rootViewGroup.setTag(item);
                    }
                    item.mViewType = VIEW_TYPE_NULL;
                    item.mIsStack = true;
                    item.mStackName = stackName;
                    return rootViewGroup;
                } else if (doNullOutRootViewGroup(item)) {
                    doNullOutRoot = true;
                }
            }
        }
        // When convertView is null none of the checks above ran, so the collapsed case is handled
        // by the null_item branches below.
        rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : rootViewGroup;

        if (rootViewGroup == null) {
            item = new NotebookQueryHelper.ItemInfo();
            if (isStackHeader && withHeader) {
                rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_stack_header_with_header, parent, false);
                item.mViewWidth = VIEW_WIDTH_NORMAL;
                item.mViewType = VIEW_TYPE_STACK_HEADER_WITH_HEADER;
            } else if (isStackHeader) {
                if (mMainFragment.mMultiselectMode == 0) {
                    rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_stack_header, parent, false);
                    item.mViewWidth = VIEW_WIDTH_NORMAL;
                    item.mViewType = VIEW_TYPE_STACK_HEADER;
                } else if (mMainFragment.mMultiselectMode == 1) {
                    rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_stack_header_offline, parent, false);
                    item.mViewType = VIEW_TYPE_STACK_OFFLINE_HEADER;
                } else if (mMainFragment.mMultiselectMode == 2) {
                    rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_stack_header_reminder, parent, false);
                    item.mViewType = VIEW_TYPE_STACK_REMINDER_HEADER;
                }
            } else {
                if (mMainFragment.mMultiselectMode == 0) {
                    if (!isStackClosed) {
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_item_v6, parent, false);
                        item.mViewWidth = VIEW_WIDTH_NORMAL;
                        item.mViewType = VIEW_TYPE_NOTEBOOK;
                    } else {
                        // Means "Is Collapsed"
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.null_item, parent, false);
                        item.mViewType = VIEW_TYPE_NULL;
                    }
                } else if (mMainFragment.mMultiselectMode == 1) {
                    if (!isStackClosed) {
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_offline_item, parent, false);
                        item.mViewType = VIEW_TYPE_OFFLINE;
                    } else {
                        // Means "Is Collapsed"
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.null_item, parent, false);
                        item.mViewType = VIEW_TYPE_NULL;
                    }
                } else if (mMainFragment.mMultiselectMode == 2) {
                    if (!isStackClosed) {
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_reminder_item, parent, false);
                        item.mViewType = VIEW_TYPE_REMINDER;
                    } else {
                        // Means "Is Collapsed"
                        rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.null_item, parent, false);
                        item.mViewType = VIEW_TYPE_NULL;
                    }
                }
            }
            rootViewGroup.setTag(item);
        }

        item.mIsStack = true;
        item.mIsPersonal = !isBusiness;
        item.mStackName = stackName;
        // The stack size comes from the result's stack map under this stack's name.
        item.mStackCount = mQueryResult.mStackMap.get(stackName);
        ViewGroup itemView = (ViewGroup) rootViewGroup.findViewById(R.id.lyt_item);

        // Stack header handling with expand and collapse
        if (isStackHeader) {
            ViewGroup headerGroup = (ViewGroup) rootViewGroup.findViewById(R.id.stack_hdr_lyt);
            ImageView expandCollapse = (ImageView) headerGroup.findViewById(R.id.expand_collapse);
            expandCollapse.setTag(item);
            expandCollapse.setOnClickListener(mExpandCollapseListener);
            if (isStackClosed) {
                itemView.setVisibility(View.GONE);
                expandCollapse.setImageResource(R.mipmap.icon_notebook_item_arrow_down);
            } else {
                itemView.setVisibility(View.VISIBLE);
                expandCollapse.setImageResource(R.mipmap.icon_notebook_item_arrow_up);
            }
            TextView stackNameText = (TextView) headerGroup.findViewById(R.id.stack_title);
            stackNameText.setText(stackName);

            // The header group gets its own ItemInfo marked as a stack header, so long clicks and
            // expand clicks on it carry the stack rather than the first notebook's item.
            item = new NotebookQueryHelper.ItemInfo();
            item.mIsStackHeader = true;
            item.mIsStack = true;
            item.mStackName = stackName;
            headerGroup.setTag(item);
            headerGroup.setOnClickListener(mExpandCollapseListener);
            headerGroup.setOnLongClickListener(mLongClickListener);
        }

        // MUST move cursor back to position
        if (!cursor.moveToPosition(pos)) {
            LOGGER.error("handleStacks - cursor post not moved to " + pos);
            throw new RuntimeException("handleStacks - cursor issue");
        }

        return rootViewGroup;
    }

    /**
     * Returns true when no next row exists or the next row's stack name in column 10 differs. The
     * cursor is put back on pos either way; failed moves are only logged.
     */
    public final boolean isLastItemInStack(Cursor cursor, String origStackName, int pos) {
        if (!cursor.moveToPosition(pos)) {
            LOGGER.warn("isLastItemInStack - first call to moveToPosition returned false");
        }
        boolean lastItemInStack = !cursor.moveToPosition(pos + 1) ||
                !TextUtils.equals(origStackName, cursor.getString(10));
        if (!cursor.moveToPosition(pos)) {
            LOGGER.warn("isLastItemInStack - closing call to moveToPosition returned false");
        }

        return lastItemInStack;
    }

    /**
     * Walks up at most five ancestors of the presence layout and returns the first ItemInfo tag it
     * finds, which is the row's root tag set by the fillers; returns null when the chain ends or
     * no tag is found.
     */
    public final NotebookQueryHelper.ItemInfo findItemInfoForPresence(ViewPresenceLayout presence) {
        final int maxIterations = 5;
        View v = null;
        ViewParent parent = presence.getParent();
        for (int i = 0; i < maxIterations; i++) {
            if (parent != null && parent instanceof View) {
                v = (View) parent;
                if (v.getTag() instanceof NotebookQueryHelper.ItemInfo) {
                    return (NotebookQueryHelper.ItemInfo) v.getTag();
                }
                parent = parent.getParent();
            } else {
                break;
            }
        }

        return null;
    }

    /**
     * Builds a new-thread message composer intent with this notebook as the attachment (guid,
     * name, linked and business flags) and the given viewer, and launches it through the main
     * fragment.
     */
    public void startMessageComposer(NotebookQueryHelper.ItemInfo item, @Nullable Viewer viewer) {
        MessageComposerIntent intent = new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                .setIsNewThread(true)
                .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                .setNotebookGuid(item.mNotebookGuid)
                .setAttachmentTitle(item.mNotebookName)
                .setIsLinked(item.mIsLinked)
                .setIsBusiness(item.mIsBusiness)
                .setForceDisableTabMode(true)
                .setFragmentId(75)
                .setViewer(viewer)
                .build();

        mMainFragment.startActivity(intent);
    }

    @Override
    public void onViewerSelected(ViewPresenceLayout presence, Viewer viewer) {
        // The row's ItemInfo supplies the notebook to attach; without it the tap is only logged.
        NotebookQueryHelper.ItemInfo item = findItemInfoForPresence(presence);
        if (item != null) {
            startMessageComposer(item, viewer);
        } else {
            LOGGER.debug("onViewerSelected: ItemInfo for viewer '" + viewer.mUserInfo + "'  is not found");
        }
    }

    @Override
    public void onCollapsedButtonClick(ViewPresenceLayout presence) {
        // The layout is kept for buildAllViewersDialog, which reads and clears it when the
        // fragment builds dialog 100.
        mLastClickedCollapsedPresenceLayout = presence;
        mMainFragment.betterShowDialog(100);
    }

    /**
     * Consumes the stored presence layout exactly once, returning null when nothing was stored or
     * its row has no ItemInfo. Choosing a viewer in the dialog opens the composer for that
     * notebook and viewer.
     */
    public Dialog buildAllViewersDialog() {
        final ViewPresenceLayout presence = mLastClickedCollapsedPresenceLayout;
        mLastClickedCollapsedPresenceLayout = null;
        if (presence == null) {
            LOGGER.error("buildAllViewersDialog: mLastClickedPresenceLayout is null");
            return null;
        }

        final NotebookQueryHelper.ItemInfo item = findItemInfoForPresence(presence);
        if (item == null) {
            LOGGER.error("buildAllViewersDialog: could not find ItemInfo");
            return null;
        }

        return presence.buildAllViewersDialog(mActivity, R.string.view_presence_notebook, new Consumer<Viewer>() {
            @Override
            public void accept(Viewer selectedViewer) {
                startMessageComposer(item, selectedViewer);
            }
        });
    }

    /**
     * Fills a personal or joined row: builds the view through loadNotebookListItemView, loads the
     * notebook into the tagged ItemInfo, then fills title, note count, presence, offline state and
     * mode-specific controls. A null view from the loader returns the incoming view, which getView
     * replaces with an empty view when null. A NullPointerException is tolerated only while the
     * result's cursor is a MergeCursor.
     */
    public final View fillPersonalNotebookItem(final View convertView, final Cursor cursor, final int pos,
                                          final ViewGroup parent, boolean recentNotebook) {
        try {
            View v = convertView;
            // the empty placeholder view returned after a failed load is not reused
            if (v != null && v.getTag() instanceof Boolean && !((Boolean) v.getTag())) {
                v = null;
            }

            boolean offline = false;
            int type = cursor.getInt(0);

            // in reminder mode, personal notebooks outside the recent section get an empty row
            if (!recentNotebook && multiSelectModeEquals(2) && type == 1) {
                NotebookQueryHelper.ItemInfo item = new NotebookQueryHelper.ItemInfo();
                ViewGroup rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.null_item, parent, false);
                item.mIsPersonal = true;
                item.mViewType = VIEW_TYPE_NULL;
                rootViewGroup.setTag(item);
                return rootViewGroup;
            }

            // convert view
            ViewGroup rootViewGroup = loadNotebookListItemView((ViewGroup) v, cursor, pos, parent, false);
            if (rootViewGroup == null) {
                return v;
            }
            // end convert view

            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) rootViewGroup.getTag();

            // fill
            item = mAccount.notebooks().getPersonalNotebookItem(cursor, item, recentNotebook);

            // A subscription the fragment holds for this notebook overrides the one read from the
            // cursor, so pending changes show before they are stored.
            SubscriptionSettings ss = mMainFragment.getSubscriptionType(item.mNotebookGuid);
            if (ss != null) {
                item.mSubscriptionSettings = ss;
            }

            setPadding(rootViewGroup, item);

            // Members of a collapsed stack keep their indented but empty layout.
            if (item.mIsStack && mMainFragment.mCollapsedStacks.contains(item.mStackName)) {
                return rootViewGroup; // No populating
            }

            Boolean value = mMainFragment.getOffline(item.mNotebookGuid, item.mIsLinked);

            // additional fill settings
            boolean revoked = false;
            // Personal rows take the offline flag from the notebook; joined rows count as offline
            // when they sync ALL and are marked revoked when REVOKED. A pending value from the
            // fragment wins: a joined notebook syncing ALL with a pending false shows the switch
            // off.
            if (type == 1 /* Personal */) {
                offline = item.mOffline;
            } else /* Joined */ {
                if (item.mSyncMode == SyncMode.ALL) {
                    offline = true;
                } else if (item.mSyncMode == SyncMode.REVOKED) {
                    revoked = true;
                }
            }

            if (value != null) {
                offline = value;
            }

            final TextView title = (TextView) rootViewGroup.findViewById(com.radaee.R.id.title);
            final TextView noteCount = (TextView) rootViewGroup.findViewById(R.id.note_count);

            title.setText(item.mNotebookName);
            // set color for selection
            if (item.mNotebookGuid.equals(NotebookConstant.INSTANCE.getLatestSelectNotebookGuid())) {
                title.setTextColor(title.getResources().getColor(R.color.new_evernote_green));
            } else {
                title.setTextColor(title.getResources().getColor(R.color.gray_33));
            }
            String notes;
            TextView ownerText = null;

            // Note counts, presence and offline status are filled for recent rows and in modes 0
            // and 1.
            if (recentNotebook || multiSelectModeEquals(0, 1)) {
                // fill note count for "recent views" section
                if (multiSelectModeEquals(0)) {
                    resetShareAndOptionIcons(rootViewGroup, item);
                }

                // linked notebooks without local note data show "not synced" instead of a count
                if (item.mIsLinked && item.mSyncMode != SyncMode.ALL && item.mSyncMode != SyncMode.META) {
                    notes = mAppContext.getResources().getString(R.string.not_synced);
                } else {
                    notes = Integer.toString(cursor.getInt(3));
                    // update presence
                    boolean shared = (type == 1) && item.mPublished || (type == 2);
                    fillPresenceView(item, rootViewGroup, shared);
                }

                if (noteCount != null) {
                    noteCount.setText(notes);
                }

                // In offline mode the switch replaces the status icons, so they are hidden;
                // otherwise personal rows use the notebook flag and joined rows use sync mode ALL.
                if (mMainFragment.mMultiselectMode != 1) {
                    // fill offline UI state
                    if (!item.mIsLinked /* TYPE_PERSONAL */) {
                        showOfflineStatus(rootViewGroup, item.mOffline, item);
                    } else /* TYPE_JOINED */ {
                        showOfflineStatus(rootViewGroup, item.mSyncMode == SyncMode.ALL, item);
                    }
                } else {
                    showOfflineStatus(rootViewGroup, false);
                }

                ownerText = (TextView) rootViewGroup.findViewById(R.id.owner);
                if (TabletUtil.isTablet()) {
                    ownerText.setTextSize(16);
                }
            }

            // Normal mode and recent rows show the owner name unless it is empty or the tablet is
            // in landscape, and get item and long-click listeners.
            if (multiSelectModeEquals(0)
                    || recentNotebook) {
                // fill owner text
                if (ownerText != null) {
                    if (!TextUtils.isEmpty(item.mOwnerName) && !mIsTabletLandscape) {
                        ownerText.setText(item.mOwnerName);
                        ownerText.setVisibility(View.VISIBLE);
                    } else {
                        ownerText.setVisibility(View.GONE);
                    }
                }

                updateOwnerView(ownerText, item, true, noteCount);
                rootViewGroup.setOnClickListener(mItemClickListener);
                rootViewGroup.setOnLongClickListener(mLongClickListener);
            } else if (mMainFragment.mMultiselectMode == 1) {
                // offline on/off UI
                SwitchCompatFix offlineSwitch = (SwitchCompatFix) rootViewGroup.findViewById(R.id.offline_switch);

                offlineSwitch.setTag(item);
                // The listener is removed before setChecked so restoring the stored state does not
                // call setOffline; revoked notebooks keep the switch disabled without a listener.
                offlineSwitch.setOnCheckedChangeListener(null);

                if (!revoked) {
                    offlineSwitch.setEnabled(true);
                    offlineSwitch.setChecked(offline, false);
                    offlineSwitch.setOnCheckedChangeListener(mOfflineClickedListener);
                } else {
                    offlineSwitch.setEnabled(false);
                }

                updateOwnerView(ownerText, item, false, noteCount);
                updateItemWithNotebookSize(rootViewGroup, item);
            } else if (mMainFragment.mMultiselectMode == 2) {
                // fill offline UI state
                showOfflineStatus(rootViewGroup, false);
                // The e-mail subscription controls are shown only for rows whose column 0 is 3.
                boolean showUnsubscribe = type == 3;
                configureRemindersListItem(rootViewGroup, item, showUnsubscribe);
            }

            // selected state
            fillSelectedState(rootViewGroup, item.mNotebookGuid, recentNotebook);
            return rootViewGroup;
        } catch (NullPointerException npe) {

            Cursor queryResultCursor = mQueryResult.mCursor;
            // Any other NullPointerException is rethrown.
            if (!(queryResultCursor instanceof MergeCursor)) {
                throw npe;
            }

            // The first failure asks the container to refresh; the returned placeholder is tagged
            // Boolean.FALSE so the next bind discards it instead of reusing it.
            if (!mMergeCursorCrashDetected) {
                mMergeCursorCrashDetected = true;
                mContainerFragment.refresh();
            }
            View view = new View(mActivity);
            view.setTag(Boolean.FALSE);
            return view;
        }
    }

    /**
     * Fills a business row in the same order as the personal filler: layout, ItemInfo, pending
     * subscription, padding, then mode-specific content. Offline starts false for revoked
     * notebooks and otherwise follows sync mode ALL, with a pending fragment value taking over.
     * Presence is filled without the share-icon fallback, and in reminder mode the e-mail controls
     * appear only when column 0 is 3.
     */
    public final View fillBusinessNotebookItem(View convertView, Cursor cursor, int pos, ViewGroup parent, boolean recentNotebook) {
        // convert view
        ViewGroup rootViewGroup = loadNotebookListItemView((ViewGroup) convertView, cursor, pos, parent, true);
        if (rootViewGroup == null) {
            return convertView;
        }
        // end convert view

        NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) rootViewGroup.getTag();

        // fill
        item = mAccount.notebooks().getBusinessNotebookItem(cursor, item, recentNotebook);

        SubscriptionSettings ss = mMainFragment.getSubscriptionType(item.mNotebookGuid);
        if (ss != null) {
            item.mSubscriptionSettings = ss;
        }

        setPadding(rootViewGroup, item);

        if (item.mIsStack && mMainFragment.mCollapsedStacks.contains(item.mStackName)) {
            return rootViewGroup; // No populating
        }

        TextView title = (TextView) rootViewGroup.findViewById(com.radaee.R.id.title);
        title.setText(item.mNotebookName);

        // additional fill settings
        boolean offline = false;
        if (item.mSyncMode != SyncMode.REVOKED) {
            offline = item.mSyncMode == SyncMode.ALL;
            Boolean value = mMainFragment.getOffline(item.mNotebookGuid, true);
            if (value != null) {
                offline = value;
            }
        }

        TextView noteCount = (TextView) rootViewGroup.findViewById(R.id.note_count);

        // Owner, note count and presence are filled in modes 0 and 1.
        if (multiSelectModeEquals(0, 1)) {

            TextView owner = (TextView) rootViewGroup.findViewById(R.id.owner);
            if (owner != null) {
                if (TabletUtil.isTablet()) {
                    owner.setTextSize(16);
                }
                updateOwnerView(owner, item, false, noteCount);
            }

            // show notes
            if (noteCount != null) {
                noteCount.setText(Integer.toString(cursor.getInt(3)));
                noteCount.setVisibility(View.VISIBLE);
            }

            // Populate the presence
            fillPresenceView(item, rootViewGroup, false);
        }

        // offline on/off UI
        if (multiSelectModeEquals(0)) {
            resetShareAndOptionIcons(rootViewGroup, item);
            // The status icons follow sync mode ALL, not the pending offline value.
            showOfflineStatus(rootViewGroup, item.mSyncMode == SyncMode.ALL, item);

            rootViewGroup.setOnClickListener(mItemClickListener);
            rootViewGroup.setOnLongClickListener(mLongClickListener);
        } else if (multiSelectModeEquals(1)) {
            // Make sure that the offline icons are hidden
            showOfflineStatus(rootViewGroup, false);

            SwitchCompatFix offlineSwitch = (SwitchCompatFix) rootViewGroup.findViewById(R.id.offline_switch);

            offlineSwitch.setTag(item);
            offlineSwitch.setOnCheckedChangeListener(null);

            // Revoked notebooks get a disabled switch with no listener.
            if (item.mSyncMode != SyncMode.REVOKED) {
                offlineSwitch.setEnabled(true);
                offlineSwitch.setChecked(offline, false);
                offlineSwitch.setOnCheckedChangeListener(mOfflineClickedListener);
            } else {
                offlineSwitch.setEnabled(false);
            }

            updateItemWithNotebookSize(rootViewGroup, item);
        } else if (multiSelectModeEquals(2)) {
            boolean sharedNb = cursor.getInt(0) == 3;
            configureRemindersListItem(rootViewGroup, item, sharedNb);
            // Make sure that the offline icons are hidden
            showOfflineStatus(rootViewGroup, false);
        }

        // selected state
        fillSelectedState(rootViewGroup, item.mNotebookGuid, item.mIsItemInRecents);
        return rootViewGroup;
    }

    /**
     * Shows the notebook size cached in the fragment at once; -1 means unknown, so the view stays
     * INVISIBLE (keeping its space) while the size is loaded. Personal notebooks are always
     * loaded, linked or business ones only when their sync mode is neither NONE nor REVOKED. The
     * view is tagged with the guid and held weakly, so a result for a recycled or collected view
     * is dropped; every loaded size is still cached in the fragment for the next bind.
     */
    public final void updateItemWithNotebookSize(ViewGroup rootViewGroup, NotebookQueryHelper.ItemInfo item) {
        final TextView noteBookSizeView = (TextView) rootViewGroup.findViewById(R.id.nb_size);
        noteBookSizeView.setVisibility(View.INVISIBLE);
        final String guid = item.mNotebookGuid;
        long size = mMainFragment.getNotebookSize(guid);
        if (size != -1) {
            noteBookSizeView.setText(getSizeStr(size));
            noteBookSizeView.setVisibility(View.VISIBLE);
            return;
        }

        final boolean isLinked = item.mIsLinked || item.mIsBusiness;
        boolean shouldLoadSize;
        // linked notebooks only get a size when they are synced and not revoked
        if (isLinked) {
            shouldLoadSize = item.mSyncMode != SyncMode.NONE && item.mSyncMode != SyncMode.REVOKED;
        } else {
            shouldLoadSize = true;
        }
        final WeakReference<TextView> sizeTextView = new WeakReference<>(noteBookSizeView);
        if (shouldLoadSize) {
            noteBookSizeView.setTag(guid);
            // Launched without mExecutor, unlike the presence lookups.
            new GenericAsyncTask<>(new IGenericAsyncTaskCallback<Void>() {
                public long mSize;

                @Override
                public Void doInBackground() throws Exception {
                    long size = mMainFragment.getNotebookSize(guid);
                    if (size != -1) {
                        mSize = size;
                    }
                    mSize = mAccount.notebooks().getNotebookSize(guid, isLinked);
                    return null;
                }

                @Override
                public void result(Exception exception, Void result) {
                    if (exception != null) {
                        LOGGER.error("", exception);
                    } else {
                        if (mSize != -1) {
                            mMainFragment.setNotebookSize(guid, mSize);
                            TextView noteBookSizeView = sizeTextView.get();
                            if (noteBookSizeView == null) {
                                return;
                            }
                            // the view may have been recycled for another notebook
                            if (!guid.equals(noteBookSizeView.getTag())) {
                                return;
                            }
                            noteBookSizeView.setText(getSizeStr(mSize));
                            noteBookSizeView.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void cancelled() {
                }
            }).launch();
        }
    }

    /**
     * Sets the left padding of info_area on every bind, 30 dp converted to pixels for stack
     * members and 0 otherwise, so a recycled stack row does not keep its indent; the other
     * paddings are kept.
     */
    public void setPadding(ViewGroup rootViewGroup, NotebookQueryHelper.ItemInfo item) {
        ViewGroup lytInfoArea = (ViewGroup) rootViewGroup.findViewById(R.id.info_area);
        if (lytInfoArea != null) {
            int paddingRight = lytInfoArea.getPaddingRight();
            int paddingTop = lytInfoArea.getPaddingTop();
            int paddingBottom = lytInfoArea.getPaddingBottom();

            // notebooks inside a stack are indented
            int paddingLeft = item.mIsStack && !item.mIsStackHeader ? Utils.convertToPx(30.0F) : 0;
            lytInfoArea.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
        }
    }

    /**
     * Chooses the layout helper for a row. Filtering goes to applyFilterHeaders. Otherwise a row
     * is a stack row when stacks exist and column 10 is non-null. Positions 0 to 3 go to
     * loadListItemForRecentItemsPosition when recent notebooks exist and the mode is normal, and
     * its view is used if non-null. All other rows go to getOwnerSortedViewItem for sort order 3,
     * else handleStacks or getNonOwnerSortedViewItem. Example: with recents, position 2 is a
     * recent row and position 5 a normal row.
     */
    public final ViewGroup loadNotebookListItemView(ViewGroup convertView, Cursor cursor, int pos, ViewGroup parent, boolean recentNotebook) {
        ViewGroup rootViewGroup;

        if (mFilteringOn) {
            return applyFilterHeaders(convertView, cursor, pos, parent);
        }

        if (!cursor.moveToPosition(pos)) {
            LOGGER.error("cursor could not be moved to pos:" + pos);
            return null;
        }

        boolean isStack = mQueryResult != null && mQueryResult.mStackCount > 0 && cursor.getString(10) != null;

        // check for recent views
        boolean recentNotebooksAvailable = mQueryResult.mHasRecentNotebooks;

        // the offline and reminder modes have no recent notebooks section
        if (multiSelectModeEquals(2, 1) && recentNotebooksAvailable) {
            recentNotebooksAvailable = false;
        }

        // Position 3 under sort order 3 returns null from the recent helper and falls through to
        // the owner path below with the original view.
        if (!recentNotebooksAvailable || (pos > 3)) {
            rootViewGroup = convertView;
        } else {
            rootViewGroup = loadListItemForRecentItemsPosition(convertView, parent, cursor, pos, isStack, recentNotebook);

            if (rootViewGroup != null) {
                return rootViewGroup;
            }
        }

        if (mSortOrder != 3) {
            ViewGroup vg;
            if (isStack) {
                vg = handleStacks(rootViewGroup, cursor, pos, parent, false);
            } else {
                vg = getNonOwnerSortedViewItem(rootViewGroup, cursor, pos, parent);
            }
            return vg;
        } else {
            return getOwnerSortedViewItem(rootViewGroup, cursor, pos, parent);
        }
    }

    // Handles the very specific cases of handling special headers for the Recently viewed
    // and All Notebooks sections.  This method implies that the offset to make a header
    // visible is 3, be careful if you intend to change the values to work with other
    // offset indices
    public final ViewGroup loadListItemForRecentItemsPosition(ViewGroup convertView, ViewGroup parent,
                                                         Cursor cursor, int pos, boolean isStack, boolean recentNotebook) {
        ViewGroup rootViewGroup = null;

        // Recent rows at 0 to 2 reuse a view only if it has the expected type, a header layout at
        // 0 and a plain row at 1 and 2.
        if (pos >= 0 && pos < 3) /* shows header on position 0. */ {
            boolean doNullOutRoot = false;
            NotebookQueryHelper.ItemInfo item = null;
            // null out
            if (convertView != null) {
                item = (NotebookQueryHelper.ItemInfo) convertView.getTag();

                // filtering
                if (item.mViewWidth != (isWideScreen() ? VIEW_WIDTH_WIDE : VIEW_WIDTH_NORMAL)) {
                    doNullOutRoot = true;
                }

                int expectedViewType = pos == 0 ? VIEW_TYPE_NOTEBOOK_WITH_HEADER : VIEW_TYPE_NOTEBOOK;
                if (item.mViewType != expectedViewType) {
                    doNullOutRoot = true;
                } else {
                    item.reset();
                }
            }
            rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : convertView;

            if (rootViewGroup == null) {
                item = new NotebookQueryHelper.ItemInfo();

                if (pos == 0) {
                    rootViewGroup = loadListItemWithHeader(item, parent);
                } else {
                    rootViewGroup = inflateProperListItemLayout(false, pos, item, parent);
                }
                rootViewGroup.setTag(item);
            }

            ViewGroup lytItem = (ViewGroup) rootViewGroup.findViewById(R.id.lyt_item);


            if (pos == 0) {
                TextView headerView = (TextView) rootViewGroup.findViewById(R.id.header_title);
                if (headerView != null) {
                    headerView.setText(R.string.recent_notebooks_all_caps);
                    // test override of the label text size
                    if (Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() > 0) {
                        headerView.setTextSize(Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() + 10);
                    } else if (TabletUtil.isTablet()) {
                        headerView.setTextSize(16);
                    }
                }

                // make room above the header
                setHeaderTopMargin(rootViewGroup, 30);

            }
            return rootViewGroup;
        } else if (pos == 3 && mSortOrder != 3) {
            // change all Notebooks sub-header
            if (isStack) {
                rootViewGroup = handleStacks(convertView, cursor, pos, parent, true);
            } else {
                // null out
                boolean doNullOutRoot = false;
                NotebookQueryHelper.ItemInfo item;
                if (convertView != null) {
                    item = (NotebookQueryHelper.ItemInfo) convertView.getTag();

                    // filtering
                    if (item.mViewWidth != (isWideScreen() ? VIEW_WIDTH_WIDE : VIEW_WIDTH_NORMAL)) {
                        doNullOutRoot = true;
                    }
                    if (item.mViewType != VIEW_TYPE_NOTEBOOK_WITH_HEADER) {
                        doNullOutRoot = true;
                    } else {
                        item.reset();
                    }
                }
                rootViewGroup = doNullOutRoot || shouldResetItemLayout() ? null : convertView;

                // In offline and reminder modes nothing is inflated here and null is returned.
                if (rootViewGroup == null && !multiSelectModeEquals(2, 1)) {
                    item = new NotebookQueryHelper.ItemInfo();
                    rootViewGroup = loadListItemWithHeader(item, parent);
                    rootViewGroup.setTag(item);
                }
            }

            if (rootViewGroup != null) {
                TextView headerView = (TextView) rootViewGroup.findViewById(R.id.header_title);
                if (headerView != null) {
                    String text = mAppContext.getString(R.string.all_notebooks);
                    text = text.toUpperCase(Locale.getDefault());
                    headerView.setText(text);
                    // test override of the label text size
                    if (Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() > 0) {
                        headerView.setTextSize(Pref.Test.OVERRIDE_SECTION_LABEL_SIZE.getValue() + 10);
                    } else if (TabletUtil.isTablet()) {
                        headerView.setTextSize(16);
                    }
                }

                // The all-notebooks header gets a smaller top margin of 13 dp than the recent
                // header.
                setHeaderTopMargin(rootViewGroup, 13);
            }
            return rootViewGroup;
        } else if (mSortOrder != 3) {
            LOGGER.error("loadListItemForRecentItemsPosition - reached end of method; this should NOT happen");
        }

        return null;
    }

    /**
     * Inflates the header row layout and records its type and normal width; the caller sets the
     * tag.
     */
    public final ViewGroup loadListItemWithHeader(NotebookQueryHelper.ItemInfo item, ViewGroup parent) {
        ViewGroup rootViewGroup = (ViewGroup) mInflater.inflate(R.layout.notebook_list_item_header_v6, parent, false);
        item.mViewWidth = VIEW_WIDTH_NORMAL;
        item.mViewType = VIEW_TYPE_NOTEBOOK_WITH_HEADER;
        return rootViewGroup;
    }

    /**
     * Shows the avatars of recent editors only when the test preference fakes presence or the
     * notebook's last note change falls inside the recency window; otherwise the layout is hidden
     * and shared notebooks show the share icon. The lookup runs on mExecutor and the result
     * updates the layout on return. An empty result also hides the layout and shows the share icon
     * for shared notebooks; an error or null result leaves the views unchanged.
     */
    public final void fillPresenceView(final NotebookQueryHelper.ItemInfo itemInfo, final ViewGroup parentView, final boolean sharedNotebook) {
        final ViewPresenceLayout presenceLayout = (ViewPresenceLayout) parentView.findViewById(R.id.recent_updaters);
        if (presenceLayout == null) {
            LOGGER.warn("fillPresenceView - presenceLayout is null; aborting");
            return;
        }

        final boolean isFakePresenceOn = Pref.Test.FAKE_VIEW_PRESENCE.getValue();

        // only notebooks with recent note changes look up their recent editors
        boolean hasRecentNoteChanges =
                itemInfo.mLastNoteChangedDate > System.currentTimeMillis() - NotebookQueryHelper.getNoteUpdateRecencyMillis();
        if (isFakePresenceOn || hasRecentNoteChanges) {

            new GenericAsyncTask<>(new IGenericAsyncTaskCallback<Map<Integer, Viewer>>() {
                @Override
                public Map<Integer, Viewer> doInBackground() throws Exception {
                    final AppAccount account = mAccount;
                    return account.notebooks().getRecentNoteEditors(parentView.getContext(), itemInfo.mNotebookGuid, true);
                }

                @Override
                public void result(Exception e, Map<Integer, Viewer> data) {
                    if (e != null) {
                        LOGGER.error("fillPresenceView - error in getRecentNoteEditors: ", e);
                        return;
                    }

                    if (data == null) {
                        LOGGER.warn("fillPresenceView - data is null; aborting");
                        return;
                    }

                    int numberOfThumbs;
                    // Width holds one element for a single editor and two otherwise, plus the
                    // padding per thumbnail for up to two thumbnails. Example: a 40 px element, 2
                    // px padding and three editors give 80 + 4 = 84 px, with the height equal to
                    // one element; dimensions come back from getDimension in pixels.
                    if (data.size() > 0) {
                        int widthOfOneElemDp = (int) mActivity.getResources().getDimension(R.dimen.notebook_presence_element_parent_size);
                        int width = widthOfOneElemDp;

                        // If there's more than one person, we have a collapse button which is twice the width
                        if (data.size() != 1) width *= 2;

                        int heightOfOneElemDp = widthOfOneElemDp;

                        int thumbnailPaddingPx = (int) mActivity.getResources().getDimension(R.dimen.two_dp);
                        numberOfThumbs = Math.min(2, data.size());
                        width += thumbnailPaddingPx * numberOfThumbs;

                        LinearLayout.LayoutParams my = new LinearLayout.LayoutParams(width, heightOfOneElemDp);
                        presenceLayout.setLayoutParams(my);

                        presenceLayout.setViewers(data);
                        presenceLayout.setVisibility(View.VISIBLE);

                    } else {
                        presenceLayout.setVisibility(View.GONE);

                        if (sharedNotebook) {
                            showSharingIcon(parentView);
                        }
                    }


                }

                @Override
                public void cancelled() {
                }
            }).launch(mExecutor);
        } else {
            if (sharedNotebook) {
                showSharingIcon(parentView);
            }
            presenceLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Drives the selected state used by the row's state drawables.
     */
    public final void setSelectedDrawable(View rootViewGroup, boolean selected) {
        rootViewGroup.setSelected(selected);
    }

    /**
     * Shows the owner name unless it is empty or the tablet is in landscape; a null ownerText does
     * nothing.
     */
    public final void updateOwnerView(@Nullable TextView ownerText, NotebookQueryHelper.ItemInfo item,
                                 boolean showNoteCountOnEmptyOwnerText, @Nullable TextView noteCountText) {
        if (ownerText != null) {
            if (!TextUtils.isEmpty(item.mOwnerName) && !mIsTabletLandscape) {
                ownerText.setText(item.mOwnerName);
                ownerText.setVisibility(View.VISIBLE);

                if (showNoteCountOnEmptyOwnerText && noteCountText != null) {
                    noteCountText.setText(noteCountText.getText());
                }
            } else {
                ownerText.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Item layouts are always re-inflated from Android N on.
     */
    public final boolean shouldResetItemLayout() {
        // As a result, every doNullOutRoot test in this adapter inflates a new view on these
        // versions and never reuses convertView.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
    }

    public final boolean isWideScreen() {
        // Returns false, so every recycled view is expected to carry VIEW_WIDTH_NORMAL and
        // getViewTypeCount adds nothing.
        return false;
    }

    public void onConfigurationChanged(final Configuration newConfig) {
        // Takes effect on the next bind; nothing is rebound here.
        mIsTabletLandscape = TabletUtil.isTablet() && newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    public void setFiltering(boolean filteringOn) {
        // Does not recount view types; setSortOrder runs again on the next notifyDataSetChanged
        // with a query result.
        mFilteringOn = filteringOn;
    }

    /**
     * Replaces the params of lyt_header with new LinearLayout params: match-parent width,
     * wrap-content height and a top margin of margin dp converted to pixels; any other margins
     * become 0.
     */
    public final void setHeaderTopMargin(ViewGroup root, int margin) {
        View v = root.findViewById(R.id.lyt_header);
        if (v == null) {
            LOGGER.warn("setHeaderTopMargin - rootLytHeaderView is null; aborting!");
            return;
        }
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, Utils.convertToPx(margin), 0, 0);
        v.setLayoutParams(params);
    }


    /**
     * Mirrors offline download progress on a row's icon and progress bar, and disposes itself when
     * the progress bar leaves the window so a scrapped row stops receiving updates.
     */
    public static class DownloadProgressSubscriber extends DisposableObserver<Float> implements View.OnAttachStateChangeListener {
        public ImageView mOfflineIcon;
        public ProgressBar mDownloadProgress;

        public DownloadProgressSubscriber(ImageView offlineIcon, ProgressBar downloadProgress) {
            mOfflineIcon = offlineIcon;
            mDownloadProgress = downloadProgress;
            // Registering on the progress bar ties the subscription's lifetime to that view.
            downloadProgress.addOnAttachStateChangeListener(this);
        }

        @Override
        public void onComplete() {
            // Updates arriving after disposal are ignored so a recycled row is not changed.
            if (isDisposed()) return;
            setVisibilityAsDone(true);
        }

        @Override
        public void onError(Throwable e) {
        }

        @Override
        public void onNext(Float progress) {
            if (isDisposed()) return;
            // Progress below 1 shows the bar at the percentage, 0.42 giving 42; 1 or more counts
            // as done.
            if (progress < 1f) {
                setVisibilityAsDone(false);
                if (mDownloadProgress != null) {
                    mDownloadProgress.setProgress((int) (progress * 100f));
                }
            } else {
                setVisibilityAsDone(true);
            }
        }

        @Override
        public void onViewAttachedToWindow(View view) {
            // do nothing
        }

        @Override
        public void onViewDetachedFromWindow(View view) {
            // Disposes once and unregisters so the listener does not stay on a view reused for
            // another row.
            if (!isDisposed()) {
                dispose();
            }
            view.removeOnAttachStateChangeListener(this);
        }

        /**
         * The icon stays visible in both states and switches between downloading and done images;
         * the bar is shown only while not done.
         */
        public final void setVisibilityAsDone(boolean isDone) {
            if (mDownloadProgress != null) {
                mDownloadProgress.setVisibility(isDone ? View.GONE : View.VISIBLE);
            }
            if (mOfflineIcon != null) {
                mOfflineIcon.setVisibility(View.VISIBLE);
                mOfflineIcon.setImageResource(isDone
                        ? R.drawable.ic_notebook_offlined
                        : R.drawable.ic_notebook_offlineing);
            }
        }
    }

    /**
     * Both icons open the context menu through mOptionsClickListener with this row's item as tag;
     * the share icon starts hidden until fillPresenceView decides to show it.
     */
    public final void resetShareAndOptionIcons(ViewGroup rootViewGroup, NotebookQueryHelper.ItemInfo item) {
        ImageView optionIcon = (ImageView) rootViewGroup.findViewById(R.id.option_icon);
        optionIcon.setOnClickListener(mOptionsClickListener);
        optionIcon.setTag(item);
        ImageView shareIcon = (ImageView) rootViewGroup.findViewById(R.id.share_icon);
        shareIcon.setVisibility(View.GONE);
        shareIcon.setOnClickListener(mOptionsClickListener);
        shareIcon.setTag(item);
    }

    public void showSharingIcon(ViewGroup parentView) {
        // showIcon returns false only for a null parent view.
        boolean found = showIcon(parentView, R.id.share_icon, true);
        if (!found) {
            LOGGER.warn("showSharingIcon - parentView is null; aborting!");
        }
    }

    public final void showOfflineStatus(ViewGroup parentView, boolean show) {
        showOfflineStatus(parentView, show, null);
    }

    /**
     * Shows the offline icon when show is set and the item is absent or downloaded. A shown but
     * undownloaded item gets the progress bar and a new progress subscription, replacing any live
     * one on the item. When shown, the size is loaded too, and the size text and divider follow
     * show; the two-argument overload passes a null item.
     */
    public final void showOfflineStatus(ViewGroup parentView, boolean show, @Nullable NotebookQueryHelper.ItemInfo item) {
        if (parentView == null) {
            LOGGER.warn("showOfflineStatus - parentView is null; aborting!");
            return;
        }
        final ProgressBar progressBar = (ProgressBar) parentView.findViewById(R.id.offline_notebook_progress);
        showIcon(parentView, R.id.offline_notebook_icon, show && (item == null || item.mDownloaded));
        if (show && (item != null && !item.mDownloaded)) {
            if (progressBar != null) {
                progressBar.setVisibility(View.VISIBLE);
            }
            if (item.mDownloadProgressDisposable != null && !item.mDownloadProgressDisposable.isDisposed()) {
                item.mDownloadProgressDisposable.dispose();
            }
            item.mDownloadProgressDisposable = mAccount.notebooks().observeOfflineProgress(item.mNotebookGuid, item.mIsLinked || item.mIsBusiness)
                    .subscribeWith(new DownloadProgressSubscriber(
                            (ImageView) parentView.findViewById(R.id.offline_notebook_icon),
                            progressBar)
                    );
        } else {
            if (progressBar != null) {
                progressBar.setVisibility(View.GONE);
            }
        }
        if (show) {
            updateItemWithNotebookSize(parentView, item);
        }
        showIcon(parentView, R.id.nb_size, show);
        showIcon(parentView, R.id.offline_notebook_divider, show);
    }

    /**
     * Hides with GONE, so hidden views take no space; returns true even when no view has that id.
     */
    public final boolean showIcon(ViewGroup parentView, int id, boolean show) {
        if (parentView == null) {
            return false;
        }
        View view = parentView.findViewById(id);
        if (view != null)
            view.setVisibility(show ? View.VISIBLE : View.GONE);
        return true;
    }

    /**
     * Only normal mode touches the selection; the row is highlighted when its guid and recents
     * flag both match the fragment's selected item, and cleared when selection is disabled or they
     * differ. lyt_item is used when present, else the root.
     */
    public final void fillSelectedState(ViewGroup newView, String viewGuid, boolean viewRecent) {
        View view = newView;
        View itemView = newView.findViewById(R.id.lyt_item);
        if (itemView != null) {
            view = itemView;
        }

        // updates the "selected" state of notebook list items
        if (mMainFragment.mMultiselectMode == 0) {
            NotebookQueryHelper.ItemInfo selectedItem = mMainFragment.getItemInNoteList();
            if (mMainFragment.isSelectedStateEnabled()) {
                if (viewGuid != null && selectedItem != null
                        && viewGuid.equals(selectedItem.mNotebookGuid)
                        && selectedItem.mIsItemInRecents == viewRecent) {
                    setSelectedDrawable(view, true);
                } else {
                    setSelectedDrawable(view, false);
                }
            } else {
                setSelectedDrawable(view, false);
            }
        }
    }

    /**
     * Formats bytes with integer division: below 1024 as bytes, below 1 MB as KB, otherwise as MB.
     * Example: 5000 gives 4 KB and 3,500,000 gives 3 MB; a zero KB or MB result is raised to 1.
     */
    public final String getSizeStr(long size) {
        int num;

        if (size == 0) {
            //0 bytes
            return mAppContext.getString(R.string.size_b, 0);
        }

        // less than 1 KB: bytes
        if (size < 1024L) {
            num = (int) size;
            return mAppContext.getString(R.string.size_b, num);
        }

        // less than 1 MB: KB
        if (size < 1048576L) {
            num = (int) size / 1024;
            if (num == 0) {
                num = 1;
            }
            return mAppContext.getString(R.string.size_kb, num);
        }

        // MB
        num = (int) (size / 1048576L);
        if (num == 0) {
            num = 1;
        }
        return mAppContext.getString(R.string.size_mb, num);
    }

    public final boolean multiSelectModeEquals(int option) {
        // Passes the same value twice so only that mode matches.
        return multiSelectModeEquals(option, option);
    }

    public final boolean multiSelectModeEquals(int option1, int option2) {
        return mMainFragment.mMultiselectMode == option1 || mMainFragment.mMultiselectMode == option2;
    }

    /**
     * Debug label; 0 is the normal mode, 1 offline and 2 reminders, matching the modes the fillers
     * branch on.
     */
    public final String multiSelectModeToString() {
        if (mMainFragment == null) {
            return "mMainFragment is NULL";
        }

        switch (mMainFragment.mMultiselectMode) {
        case 0:
            return "NONE";
        case 1:
            return "OFFLINE";
        case 2:
            return "REMINDERS";
        default:
            return "UNKNOWN (" + mMainFragment.mMultiselectMode + ")";
        }
    }

    /**
     * Reads the stack name from column 10 of the shared cursor at whatever row it currently sits
     * on, and asks the main fragment to open a note list filtered by that stack. The stack counts
     * as business when the result holds any business notebooks.
     */
    public View.OnClickListener mViewAllNotesInStacksListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String name = mQueryResult.mCursor.getString(10);
            Intent intent = new Intent();
            intent.putExtra("NAME", name);
            intent.putExtra("KEY", name);
            intent.putExtra("FILTER_BY", 5);
            final boolean isBusinessStack = mQueryResult.mBusinessNBCount > 0;
            intent.putExtra("IS_BUSINESS_STACK", isBusinessStack);
            intent.setClass(mActivity, NavigationManager.NoteList.getActivityClass());
            mMainFragment.handleFragmentAction(intent);
        }
    };

    /**
     * Relies on the ItemInfo tag set by resetShareAndOptionIcons.
     */
    public View.OnClickListener mOptionsClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) v.getTag();
            mContainerFragment.launchContextMenu(item);
        }
    };

    public View.OnLongClickListener mLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) view.getTag();
            mContainerFragment.launchContextMenu(item);
            // Returning true consumes the long press so the item click does not also fire.
            return true;
        }
    };

    /**
     * The row's root tag is the filled ItemInfo, which the container uses to act on the notebook.
     */
    public View.OnClickListener mItemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) v.getTag();
            mContainerFragment.handleClick(item);
        }
    };

    /**
     * Toggles the stack name in the fragment's collapsed set and rebinds; handleStacks then shows
     * or hides the stack's members.
     */
    public View.OnClickListener mExpandCollapseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) v.getTag();
            if (mMainFragment.mCollapsedStacks.contains(item.mStackName)) {
                mMainFragment.mCollapsedStacks.remove(item.mStackName);
            } else {
                mMainFragment.mCollapsedStacks.add(item.mStackName);
            }
            notifyDataSetChanged();
        }
    };

    /**
     * Uses the fragment's pending setting, falling back to the item's. NONE becomes NOTIFICATION,
     * and any other setting removes the subscription, then the list and toolbar refresh.
     */
    public View.OnClickListener mReminderClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) v.getTag();
            SubscriptionSettings ss = mMainFragment.getSubscriptionType(item.mNotebookGuid);
            if (ss == null) {
                ss = item.mSubscriptionSettings;
            }
            if (ss == SubscriptionSettings.NONE) {
                ss = SubscriptionSettings.NOTIFICATION;
                mMainFragment.setSubscription(item.mNotebookGuid, ss);
            } else {
                mMainFragment.removeSubscription(item.mNotebookGuid);
            }
            notifyDataSetChanged();
            mMainFragment.refreshToolbar();
        }
    };

    /**
     * Revoked notebooks are ignored. When e-mail digests are disabled the fragment handles the
     * item and nothing toggles. Otherwise EMAIL_AND_NOTIFICATION becomes NOTIFICATION and anything
     * else becomes EMAIL_AND_NOTIFICATION, on both the item and the fragment.
     */
    public View.OnClickListener mEmailOnOffClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) v.getTag();
            if (item.mSyncMode == SyncMode.REVOKED) {
                return;
            }
            if (mMainFragment.isEmailDigestEnabled() == false) {
                mMainFragment.handleEmailDigest(item);
                return;
            }
            if (item.mSubscriptionSettings == SubscriptionSettings.EMAIL_AND_NOTIFICATION) {
                item.mSubscriptionSettings = SubscriptionSettings.NOTIFICATION;
                mMainFragment.setSubscription(item.mNotebookGuid, SubscriptionSettings.NOTIFICATION);
            } else {
                item.mSubscriptionSettings = SubscriptionSettings.EMAIL_AND_NOTIFICATION;
                mMainFragment.setSubscription(item.mNotebookGuid, SubscriptionSettings.EMAIL_AND_NOTIFICATION);
            }
            notifyDataSetChanged();
            mMainFragment.refreshToolbar();
        }
    };

    public CompoundButton.OnCheckedChangeListener mOfflineClickedListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            NotebookQueryHelper.ItemInfo item = (NotebookQueryHelper.ItemInfo) buttonView.getTag();
            // Linked and business notebooks are both passed as linked; the list is not rebound,
            // since the switch already shows the new state.
            mMainFragment.setOffline(item.mNotebookGuid, item.mIsLinked | item.mIsBusiness, isChecked);
            mMainFragment.refreshToolbar();
        }
    };

    /**
     * Configures a list item for the reminder mode.
     *
     * @param rootViewGroup       The root view group representing the list item
     * @param item                The item info object with stored state about the list item
     * @param lytOptionsIsVisible Whether the e-mail subscription controls are shown
     */
    public final void configureRemindersListItem(ViewGroup rootViewGroup, NotebookQueryHelper.ItemInfo item, boolean lytOptionsIsVisible) {
        // fill reminders view state
        final ImageView reminderView = (ImageView) rootViewGroup.findViewById(R.id.reminder_icon);
        final TextView reminderStatusView = (TextView) rootViewGroup.findViewById(R.id.reminder_status);
        final TextView subscriptionStatusView = (TextView) rootViewGroup.findViewById(R.id.subscription_status);
        final TextView subscriptionIconView = (TextView) rootViewGroup.findViewById(R.id.subscription_icon);

        // The reminder icon toggles the subscription through mReminderClickListener using this
        // item.
        reminderView.setOnClickListener(mReminderClickListener);
        reminderView.setTag(item);

        // The fillers have already replaced this with the fragment's pending setting when one
        // exists.
        SubscriptionSettings ss = item.mSubscriptionSettings;

        int titleStatusColor;
        // No subscription shows the plain icon and inactive color and hides the e-mail controls.
        if (ss == SubscriptionSettings.NONE) {
            reminderView.setImageResource(R.drawable.ic_notebook_reminder);
            titleStatusColor = mInactiveColor;
            subscriptionStatusView.setVisibility(View.GONE);
            subscriptionIconView.setVisibility(View.GONE);

        } else {
            reminderView.setImageResource(R.drawable.ic_notebook_reminder_green);
            titleStatusColor = mActiveColor;
            int subscriptionStatusTextColor;

            // The e-mail controls show on or off text in the active or inactive color and toggle
            // through mEmailOnOffClickListener.
            if (lytOptionsIsVisible /* IS SUBSCRIPTION */) {
                subscriptionStatusView.setVisibility(View.VISIBLE);
                subscriptionIconView.setVisibility(View.VISIBLE);
                if (ss == SubscriptionSettings.EMAIL_AND_NOTIFICATION) {
                    subscriptionStatusView.setText(mReminderEmailOn);
                    subscriptionStatusTextColor = mActiveColor;
                } else {
                    subscriptionStatusView.setText(mReminderEmailOff);
                    subscriptionStatusTextColor = mInactiveColor;
                }

                subscriptionIconView.setTextColor(subscriptionStatusTextColor);
                subscriptionStatusView.setTextColor(subscriptionStatusTextColor);
                subscriptionStatusView.setTag(item);
                subscriptionStatusView.setOnClickListener(mEmailOnOffClickListener);
                subscriptionIconView.setTag(item);
                subscriptionIconView.setOnClickListener(mEmailOnOffClickListener);
            } else {
                subscriptionStatusView.setVisibility(View.GONE);
                subscriptionIconView.setVisibility(View.GONE);
            }
        }

        reminderStatusView.setTextColor(titleStatusColor);
        // The label comes from mSubscriptionTypes indexed by the setting's value.
        reminderStatusView.setText(mSubscriptionTypes[ss.getValue()]);
    }

}
