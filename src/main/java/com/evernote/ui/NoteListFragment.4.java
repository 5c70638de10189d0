package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.support.design.widget.HackedSnackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.asynctask.ReminderAsyncTask;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.NotebookManager;
import com.evernote.util.ReminderUtil;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.google.android.material.snackbar.BaseTransientBottomBar;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import java.util.Date;
import java.util.HashMap;

/**
 * This fragment is for showing the list of notes, to be navigated through.
 */
public class NoteListFragment extends EvernoteFragment
        implements EntityHelper.HelperRefreshListener,
        ShortcutUtils.ShortcutModifiedListener,
        MessageManager.CardHolder,
        Tutorial.TutorialHandler,
        NoteListEventInterface,
        PullToRefreshSupport,
        ViewOptionsHelper.ViewOptionsProvider,
        ProgressAsyncTask.Callback,
        ActionBarInterface,
        FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    public static final int MAX_SELECTION_NOTE = 20;

    public int mCurrentViewOptions;
    public String mNoteStoreUrl;
    public ListView mListView;
    public View mNotebookCoverView;
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public int mSelectedPosition = 0;
    public NotesFilter mCurrentFilter;
    public ISkittles mSkittles;
    public boolean mIsLinked = false;
    public boolean mPullToRefreshPositionSet;
    @Nullable
    public NotesHelper mEntityHelper;
    public boolean mHideReminders = true;
    public int mLastLongPressPosition = -1;
    public ListConverter mAdapter = null;
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();

    public void autoOpenSkittle() {
        super.autoOpenSkittle(new SkittleGetter() {
            @Override
            public ISkittles getSkittles() {
                return mSkittles;
            }
        });
    }

    public void autoOpenThirdColumn() {
        // On phones, or before the helper exists, nothing is opened and the drawer state is left
        // alone.
        if (mEntityHelper == null || !TabletUtil.isTablet()) {
            return;
        }
        if (!(mActivity instanceof TabletMainActivity)) {
            return;
        }
        TabletMainActivity activity = (TabletMainActivity) mActivity;

        if (activity.canShowThirdPaneForTablet()) {
            String currentGuid = null;
            // A null guid for row 0 means the list is empty, and the note pane is hidden instead.
            currentGuid = mEntityHelper.getGuid(0);
            Intent intent = NavigationManager.getDefaultNoteIntent(mContext);
            if (!TextUtils.isEmpty(mNoteStoreUrl)) {
                intent.putExtra("NOTE_STOREURL", mNoteStoreUrl);
            }
            if (currentGuid != null && getListView() != null) {
                mSelectedPosition = -1;
                setSelectedStateEnabled(true);
                // During action mode the first note is marked as selected, but it is not opened.
                if (!isActionModeStarted()) {
                    //set the first position to be selected
                    setSelectedPosition(0, currentGuid);
                    handleNoteClick(0, mListView);
                }
            } else {
                hideNoteViewTabletPaneIfOpen();
            }
        } else if (activity.getTopContainerNum() == 1 && activity.isMainFragmentNoteFragment() && mEntityHelper.getGuid(0) == null) {
            hideNoteViewTabletPaneIfOpen();
        }

        // This runs after either branch whenever the host is a TabletMainActivity.
        activity.restoreDrawerState();
    }

    public final void blockReminderItemsSelection(boolean blockSelection) {
        if (mAdapter != null) {
            mAdapter.setBlockReminderItemsSelection(blockSelection);
        }
    }

    //add callbacks to snackbar to slide the floating actionbar up/down
    public final void addSnackbarCallbacks(HackedSnackbar snackbar) {
        // Without a snackbar or floating buttons, no callbacks are added.
        if (snackbar == null || mSkittles == null)
            return;

        snackbar.addCallback(new BaseTransientBottomBar.BaseCallback<HackedSnackbar>() {
            @Override
            public void onDismissed(HackedSnackbar snackbar, int event) {
                // The buttons slide back down once the snackbar is dismissed, whatever the dismiss
                // event was.
                mSkittles.slideDown();
                super.onDismissed(snackbar, event);
            }

            @Override
            public void onShown(HackedSnackbar snackbar) {
                mSkittles.slideUp();
                super.onShown(snackbar);
            }
        });
    }

    public boolean areRemindersHidden() {
        return mHideReminders;
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter filter) {
        filter.addAction("com.obnevio.everconnection.action.THUMBNAIL_DONE");
        filter.addAction("com.obnevio.everconnection.action.SAVE_NOTE_DONE");
        filter.addAction("com.obnevio.everconnection.action.CHUNK_DONE");
        filter.addAction("com.obnevio.everconnection.action.CONTENT_DONE");
        filter.addAction("com.obnevio.everconnection.action.ACTION_SNIPPET_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.LOGOUT_DONE.V2");
        filter.addAction("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_UPLOADED");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED");
        filter.addAction("com.obnevio.everconnection.action.SHORTCUTS_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.SUBSCRIPTIONS_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED");
        filter.addAction("com.obnevio.everconnection.action.ACTION_EMPTY_TRASH");
        filter.addAction("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        filter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        filter.addAction("com.obnevio.everconnection.action.ACTION_TAG_RENAME_DONE");
        filter.addAction("com.obnevio.everconnection.action.TAG_DELETED");
        // The pull-to-refresh actions are added after the list's own actions.
        addPullToRefreshSyncIntentFilter(filter);
    }

    public void adjustPullToRefreshOffset() {
        if (mCurrentFilter == null || mPullToRefreshPositionSet) {
            return;
        }
        if (isFilterByNotebooks()) {
            // the notebook cover has to be laid out before the offset can be computed
            int coverHeight = mNotebookCoverView.getHeight();
            // Returning here leaves mPullToRefreshPositionSet false, so the offset is computed
            // again on a later call once the cover has a height.
            if (coverHeight == 0) {
                return;
            }
            // The spinner starts halfway down the notebook cover. For example, a 400 px cover
            // gives a start offset of 200.
            mPullToRefreshContainer.setProgressViewOffset(true, coverHeight / 2, getPullToRefreshEndPosition());
        } else {
            mPullToRefreshContainer.setProgressViewEndTarget(true, getPullToRefreshEndPosition());
        }
        // Set only after an offset was applied, so later calls do nothing until the flag is
        // cleared.
        mPullToRefreshPositionSet = true;
    }

    public void adjustViewOptionsToCurrentSortOrder(@NonNull NotesHelper.Sort currentSortOrder) {

        if (currentSortOrder ==NotesHelper.Sort.BY_NOTE_SIZE) {
            SharedPreferences prefs = Preferences.getPreferences(mActivity);
            // When the preference has never been written, 6 is used as the starting view options.
            int currentViewOptions = prefs.getInt("NoteListFragmentVIEW_OPTIONS", 6);
            if (!NoteListViewOptions.isShowSize(currentViewOptions, mIsLinked)) {
                LOGGER.debug("changeSortCriteria - sorting by note size so adding note size to view options");
                // View options change only when size display is off. They are written back so the
                // choice persists.
                mCurrentViewOptions = NoteListViewOptions.toggleSizeOn(currentViewOptions);
                prefs.edit().putInt("NoteListFragmentVIEW_OPTIONS", mCurrentViewOptions).apply();
            } else {
                LOGGER.debug("changeSortCriteria - sorting by note size and note size is already on for view options");
            }
        }
    }

    /**
     * The first visible position and its top edge let a receiver restore the scroll. Both stay 0
     * when there is no list or no visible child.
     */
    public Intent addScrollStateExtras(Intent i) {
        int scrollPos = 0;
        int scrollOffsetTop = 0;
        if (mListView != null) {
            scrollPos = mListView.getFirstVisiblePosition();
            View vi = mListView.getChildAt(0);
            if (vi != null) {
                scrollOffsetTop = vi.getTop();
            }
        }
        i.putExtra("SCROLL_POSITION", scrollPos);
        i.putExtra("SCROLL_OFFSET_TOP", scrollOffsetTop);
        return i;
    }

    public final void addMultiSelectPosition(int position, @Nullable View viewPressed) {
        if (viewPressed == null) {
            LOGGER.warn("addMultiSelectPosition - " + "view is null");
        }

        if (mNoteMultiSelectMap.containsKey(position)) {
            LOGGER.debug("multiselect map contains key = " + position);
            // Remove it, unless it is the item that was long pressed

            if (position != mLastLongPressPosition) {
                mNoteMultiSelectMap.remove(position);
            } else {
                mLastLongPressPosition = -1;
            }
        } else {
            int mAllowedSelectionNumber = MAX_SELECTION_NOTE;
            // Check if we've selected way too many things.
            if (mNoteMultiSelectMap.size() >= mAllowedSelectionNumber) {
                ToastUtils.showToast(
                        getString(R.string.cannot_select_more_notes_multiselect, mAllowedSelectionNumber));
                return;
            }
            // remember that a row has been clicked
            LOGGER.debug("adding to multiselect map key = " + position);
            // The map keeps each selected row's guid as it was when the row was picked, keyed by
            // list position.
            mNoteMultiSelectMap.put(position, mEntityHelper.getGuid(position));
        }

        refreshNoteMultiSelectState();
    }

    public void addReminder(String mNoteGuid, String mTitle, boolean mSoftAddedReminder, Date newTime,
                            boolean showToast) {
        try {
            // A null newTime throws here and ends in the catch below, which hides the progress bar
            // and shows the failure toast.
            final long newTimeL = newTime.getTime();
            LOGGER.debug("reminder:adding:" + newTimeL);

            setProgressBarVisibility(true);

            new ReminderAsyncTask(Evernote.getEvernoteApplicationContext(), getAccount(),
                    mNoteGuid, mTitle, new IAsyncTaskResult() {

                @Override
                public void cancelled() {
                    // Once the fragment is detached, the outcome is dropped without a toast or a
                    // progress change.
                    if (!isAttachedToActivity())
                        return;
                    setProgressBarVisibility(false);
                    ToastUtils.showToast(R.string.operation_failed, 1);
                }

                @Override
                public void result(Exception e, Object result) {
                    // As in cancelled(), nothing is shown once the fragment is detached.
                    if (!isAttachedToActivity())
                        return;
                    setProgressBarVisibility(false);
                    Context context = Evernote.getEvernoteApplicationContext();
                    if (e != null) {
                        // error!
                        ToastUtils.showToast(R.string.operation_failed, 1);
                        LOGGER.error("reminder: could not be added", e);
                    } else {
                        LOGGER.debug("reminder:" + newTimeL);
                        if (showToast) {
                            ToastUtils.showToast(R.string.reminder_added, 1);
                        }
                        ReminderUtil.startReminderService(context);
                    }
                }

            }).addReminder(newTimeL, true, true, mSoftAddedReminder);

        } catch (Exception e) {
            setProgressBarVisibility(false);
            ToastUtils.showToast(R.string.operation_failed, 1);
            // error!
            LOGGER.error("reminder could not be added:", e);
        }
    }

    //Returns true if all multi-selected notes exist on server
    public final boolean allMultiSelectedNotesExistOnServer() {
        // With no helper or an empty list the answer is false. An empty selection over a non-empty
        // list gives true.
        if (mEntityHelper == null || mEntityHelper.isEmpty())
            return false;

        if (mNoteMultiSelectMap != null) {
            for (Integer index : mNoteMultiSelectMap.keySet()) {
                if (!mEntityHelper.isExistsOnServer(index))
                    return false;
            }
        }
        return true;
    }

    public final void asyncCheckUpdatedGuids() {
        // Returns unless the intent's FILTER_BY extra equals 2. A missing extra reads as -1 and
        // also returns.
        if (mIntent == null || mIntent.getIntExtra("FILTER_BY", -1) != 2)
            return;

        LOGGER.info("tttttttt asyncCheckUpdatedGuids()");

        final String guidToRepair = mIntent.getStringExtra("KEY");

        // The lock and the lookup run off the UI thread. onGuidUpdated is therefore called from
        // this background thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.info("tttttttt asyncCheckUpdatedGuids(): locking guid " + guidToRepair);
                    // The guid stays locked for editing while its updated guid is looked up. The
                    // finally block unlocks it even if the lookup throws.
                    NotebookManager.getInstance().lockEditing(guidToRepair);
                    LOGGER.info("tttttttt asyncCheckUpdatedGuids(): LOCKED guid " + guidToRepair);
                    String updatedGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), guidToRepair);

                    // Only a different, non-null guid triggers the update.
                    if (updatedGuid != null && !updatedGuid.equals(guidToRepair)) {
                        LOGGER.info("tttttttt asyncCheckUpdatedGuids(): call onGuidUpdated");
                        onGuidUpdated(guidToRepair, updatedGuid);
                    }
                } finally {
                    try {
                        NotebookManager.getInstance().unlockEditing(guidToRepair);
                        LOGGER.info("tttttttt asyncCheckUpdatedGuids(): UNLOCKED guid " + guidToRepair);
                    } catch (Exception e2) {
                    }
                }
            }
        }).start();
    }

}
