package com.evernote.ui;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.ShortcutUtils;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import java.util.HashMap;
import java.util.Map;

/**
 * Note list screen. All list refreshes, sort and view-option changes, and chunked loading go
 * through mHandler messages, which are handled on the main thread.
 */
public class NoteListFragment extends EvernoteFragment implements EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder, Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport, ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface, FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    /**
     * True only on internal builds. It gates the reminder-delay debug log.
     */
    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    public RelativeLayout mNotebookCoverHolder;

    public ListView mListView;
    @Nullable
    public NotesHelper mEntityHelper;
    /**
     * Holds the selected note's guid across list updates. It is used with mSelectedPosition when
     * no multi-selection or reminder selection exists.
     */
    public String mSelectedGuid; // used to cache selected note across list updates
    public int mLastGroupPos = -1;
    public boolean isDelayInit = false;

    public ListConverter mAdapter = null;

    public final Object mLock = new Object();

    public boolean mbExited = false;

    public boolean mbHandleScroll;

    public String mNotebookTitle;

    public boolean mIsLinked = false;
    public boolean mShowDeleteNotebook;

    public boolean mbPaused = false;
    public boolean mbNeedsRefresh = false;

    public int mSelectedPosition = 0;
    public int mPosition = 0;

    public int mCurrentViewOptions; // what view options are we presently using
    public NotesHelper.Sort mCurrentSortCriteria = NotesHelper.Sort.load("NoteListFragment", NotesHelper.Sort.BY_DATE_UPDATED_91); // current sort order

    public boolean mToggleReminders = false;

    // pending refresh cursor level, -1 if none
    public int mPendingRefreshCursorLevel = -1;
    public boolean mPendingContextSwitchedAction;
    /**
     * While this is above zero, cursor refreshes, reminder refreshes and reminder syncs are
     * postponed.
     */
    public int mWritesInProgress = 0;

    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<>();

    public boolean mIsUserInBusinessContext;

    /**
     * The handler runs on the main looper, so every case here runs on the UI thread. Background
     * threads return their results with mHandler.post.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper()) {

        @Override
        public void handleMessage(Message msg) {

            // Once the fragment has exited or detached, every message is dropped except a refresh
            // cursor request (5). Its level is merged into any earlier pending level rather than
            // overwriting it, and its context-switch flag is kept, so the request can still be
            // honoured later.
            if (mbExited || !isAttachedToActivity()) {
                if (msg.what == 5) {
                    // Remember the refresh cursor request so it isn't lost
                    mPendingRefreshCursorLevel = mergeRefreshCursorLevel(mPendingRefreshCursorLevel, msg.arg1);
                    mPendingContextSwitchedAction = msg.arg2 == 1;
                }

                // If we're already exited then we should quit now.
                return;
            }

            switch (msg.what) {

                case 7:
                    refreshToolbar();
                    return;

                case 8:

                    // Message 8 replaces the list. Queued cursor refreshes, plain refreshes,
                    // fetch-next requests and duplicate 8s are cancelled so none of them runs
                    // against the outgoing helper.
                    mHandler.removeMessages(5);
                    mHandler.removeMessages(100);
                    mHandler.removeMessages(101);
                    mHandler.removeMessages(8);

                    mbHandleScroll = false;

                    if (mToggleReminders) {

                        // get the new helper using reminders
                        if (toggleEntityHelperReminders()) {

                            // When the reminder toggle succeeds, rebuilding the adapter is enough,
                            // and the cursor refresh below is skipped.
                            createAdapter(mEntityHelper, false);
                            return;
                        }
                    }

                    // Reached when no toggle was requested or the toggle failed. The flag is
                    // cleared and control falls into the full cursor refresh.
                    mToggleReminders = false;
                    // falls through to the refresh cursor handling

                case 5: {

                    LOGGER.info("MSG_REFRESH_CURSOR::mbExited=" + mbExited + " arg1" + msg.arg1);

                    // Make sure the user is still logged in
                    if (!Global.accountManager().isLoggedIn()) {

                        LOGGER.debug("MSG_REFRESH_CURSOR: user not logged in");
                        return;
                    }

                    // Initialization was delayed, so retry the refresh later
                    if (isDelayInit) {

                        LOGGER.debug("MSG_REFRESH_CURSOR: isDelayInit delaying refresh");
                        // Only the first delayed-init refresh is pushed back by 1000 ms. Clearing
                        // the flag lets the retry run through.
                        refresh(0, 1000L);
                        isDelayInit = false;
                        return;
                    }

                    // This request supersedes any queued plain refresh or chunk fetch. The pending
                    // level is reset because it is being served now.
                    mHandler.removeMessages(100);
                    mHandler.removeMessages(101);
                    mPendingRefreshCursorLevel = -1;

                    // refresh cursor level
                    final int level = msg.arg1;

                    // The list is never swapped during a drag or while writes are outstanding. In
                    // that case the refresh is retried after 500 ms.
                    if (!isDragInProgress() && mWritesInProgress <= 0) {

                        mbHandleScroll = false;

                        // true if we're changing accounts
                        boolean switchedAccounts = (msg.arg2 == 1);

                        if (level == 0) {

                            LOGGER.debug("MSG_REFRESH_CURSOR: NEW_CURSOR");

                            final boolean showSnackbar = switchedAccounts;

                            new Thread(new Runnable() {

                                @Override
                                public void run() {

                                    if (mbExited) {

                                        LOGGER.debug("MSG_REFRESH_CURSOR: NEW_CURSOR -- mbExited so exit out");
                                        return;
                                    }

                                    // The argument is true only when no helper exists yet.
                                    final NotesHelper newEntityHelper = createEntityHelper(mEntityHelper == null);
                                    final int notebookCount = getAccount().notebooks().getPersonalNotebookCount();
                                    // Deleting a notebook is offered only when more than one
                                    // personal notebook exists.
                                    mShowDeleteNotebook = (notebookCount > 1);

                                    final String notebookGuid = getFilterNotebookGuid();
                                    boolean notebookExists = true; // stays true when not filtering on a notebook

                                    try {
                                        // Hold the editing lock while resolving the notebook guid
                                        NotebookManager.getInstance().lockEditing(notebookGuid);

                                        String getNotebookGuid = NotebookManager.getInstance().getUpdatedGuid(getAccount(), notebookGuid);

                                        // Make sure we're actually filtering on a notebook before checking if it exists
                                        if (getNotebookGuid != null) {

                                            // Linked notebooks and personal notebooks are looked
                                            // up through different existence checks.
                                            notebookExists = mIsLinked ? getAccount().notebooks().linkedNotebookExists(getNotebookGuid) : getAccount().notebooks().notebookExists(getNotebookGuid, false);
                                        }
                                    } finally {
                                        // no matter what, always unlock
                                        try {

                                            // Failures while unlocking are swallowed, so the rest
                                            // of the refresh still runs.
                                            NotebookManager.getInstance().unlockEditing(notebookGuid);
                                        } catch (Exception e) {
                                        }
                                    }

                                    // the filtered notebook no longer exists, so show the error dialog
                                    final boolean showDeleteNotebook = !notebookExists;

                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            // If the filtered notebook is gone, the error dialog
                                            // is shown and the new helper is never installed.
                                            if (showDeleteNotebook) {
                                                betterShowDialog(2135);
                                                return;
                                            }

                                            if (mNotebookTitle != null) {

                                                if (isFilterByNotebooks() || isFilterByInactiveNotes()) {
                                                    updateScreenTitle(mNotebookTitle, mIsUserInBusinessContext);
                                                }

                                                showJustJoinedSnackbar(mNotebookTitle);
                                            }

                                            // check once more
                                            if (mbExited || !isAttachedToActivity()) {

                                                LOGGER.debug("MSG_REFRESH_CURSOR -- after getting helper, mbExited was true or fragment wasn't attached, so cleaning helper and returning");
                                                newEntityHelper.clean();
                                                return;
                                            }

                                            mActivity.closeContextMenu();

                                            // The adapter is moved onto the new helper before the
                                            // old helper is cleaned, so the list is already bound
                                            // elsewhere when the old one is cleaned.
                                            createAdapter(newEntityHelper, false);

                                            if (mEntityHelper != null) {
                                                LOGGER.debug("MSG_REFRESH_CURSOR cleaning existing entity helper");
                                                mEntityHelper.clean();
                                            }

                                            setEntityHelper(newEntityHelper);

                                            updateNoteList();

                                            autoOpenThirdColumn();

                                            if (isFilterByNotebooks()) {
                                                updateNotebookCover();
                                            } else if (mNotebookCoverHolder != null) {
                                                mNotebookCoverHolder.setVisibility(View.GONE);
                                            }

                                            // show the context switched snackbar if needed
                                            showContextSwitchedSnackbar(showSnackbar);

                                            // Update the toolbar state
                                            mHandler.sendEmptyMessage(7);
                                        }
                                    });
                                }
                            }).start();
                            return;
                        } else if (level == 1) {

                            // Level 1 rebuilds the adapter on the current helper without querying
                            // again. Level 2 does the same with the flag set to true. Any other
                            // level does nothing.
                            createAdapter(mEntityHelper, false);

                            autoOpenThirdColumn();

                            return;
                        } else if (level == 2) {
                            createAdapter(mEntityHelper, true);
                            showContextSwitchedSnackbar(switchedAccounts);
                            autoOpenThirdColumn();
                        }
                    } else {

                        LOGGER.debug("MSG_REFRESH_CURSOR: delaying refresh because " + (isDragInProgress() ? "drag in progress" : "") + " - writes pending: " + mWritesInProgress);
                        refresh(0, 500L);
                    }
                    return;
                }

                case 100: {

                    LOGGER.info("MSG_REFRESH::mbExited=" + mbExited + " mbPaused=" + mbPaused);

                    if (mAdapter != null) {

                        // While paused, the refresh is only recorded in mbNeedsRefresh and is not
                        // applied.
                        if (mbPaused) {

                            mbNeedsRefresh = true;
                        } else {

                            mbNeedsRefresh = false;

                            mHandler.removeMessages(100);

                            // arg1 == 1 rebuilds the adapter. Any other value only notifies the
                            // existing adapter of changed data.
                            if (msg.arg1 == 1) {

                                createAdapter(mEntityHelper, false);
                            } else {

                                mAdapter.notifyDataSetChanged();
                                getNotesCount();
                            }

                            updateNoteList();

                            // re-apply the selection
                            if (mNoteMultiSelectMap.size() > 0) {

                                for (Map.Entry<Integer, String> entry : mNoteMultiSelectMap.entrySet()) {

                                    noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                                }
                            } else if (mSelectedReminderMap.size() > 0) {

                                for (Map.Entry<Integer, String> entry : mSelectedReminderMap.entrySet()) {

                                    noteListUpdated(mEntityHelper, entry.getKey(), entry.getValue());
                                }

                            } else {

                                noteListUpdated(mEntityHelper, mSelectedPosition, mSelectedGuid);
                            }

                            if (isFilterByNotebooks()) {
                                updateNotebookCover();

                            }

                        }
                    }

                    break;
                }

                case 2: {

                    LOGGER.info("MSG_CHANGE_SORT_CRITERIA::mCurrentSortCriteria=" + mCurrentSortCriteria);
                    setProgressBarVisibility(true);

                    mbHandleScroll = false;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // mLock serializes the background work of sort changes and view-option
                            // changes, so two rebuilds never overlap.
                            synchronized (mLock) {

                                if (mbExited) {
                                    return;
                                }
                                // mPosition is 0 while the sorted helper is built and -1 once it
                                // is installed.
                                mPosition = 0;

                                final NotesHelper newEntityHelper = createEntityHelper(true);

                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        // A null helper, or a fragment that has gone away, leaves
                                        // the current list untouched. Any helper that was built is
                                        // cleaned.
                                        if (mbExited || !isAttachedToActivity() || newEntityHelper == null) {
                                            if (newEntityHelper != null) {
                                                newEntityHelper.clean();
                                            }
                                            return;
                                        }
                                        setProgressBarVisibility(false);

                                        mActivity.closeContextMenu();

                                        if (mEntityHelper != null) {

                                            mEntityHelper.clean();
                                        }

                                        setEntityHelper(newEntityHelper);
                                        mPosition = -1;
                                        mLastGroupPos = -1;
                                        createAdapter(newEntityHelper, false);
                                        // A new sort order always starts at the top of the list.
                                        mListView.setSelection(0);
                                    }
                                });
                            }
                        }
                    }).start();

                    GATracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + mCurrentSortCriteria, 0L);
                    break;
                }

                case 6:

                    if (!mbExited && mAdapter != null) {

                        try {

                            // Passing null clears the adapter's data. A NullPointerException here
                            // is logged and otherwise ignored.
                            mAdapter.notifyDataSetChanged(null);
                            getNotesCount();
                            setScrollHeaderVisibility(View.GONE);
                        } catch (NullPointerException e) {

                            LOGGER.error("MSG_CLEAR_CURSOR::", e);
                        }
                    }

                    break;

                case 3: {

                    LOGGER.info("MSG_CHANGE_VIEW_OPTIONS::mCurrentViewOptions=" + mCurrentViewOptions);

                    mbHandleScroll = false;
                    new Thread(new Runnable() {

                        @Override
                        public void run() {

                            // No new helper is built for a view-option change. The thread only
                            // waits on mLock, then the current helper is re-applied on the main
                            // thread.
                            synchronized (mLock) {

                                if (mbExited) {
                                    return;
                                }

                                // do the post which ends up calling to replace the cursor
                                mHandler.post(new Runnable() {

                                    @Override
                                    public void run() {

                                        if (mbExited || !isAttachedToActivity()) {
                                            return;
                                        }

                                        mActivity.closeContextMenu();

                                        if (mAdapter != null) {

                                            mAdapter.notifyDataSetChanged(mEntityHelper);
                                            getNotesCount();
                                        }
                                    }
                                });
                            }
                        }
                    }).start();

                    GATracker.trackEvent("internal_android_view_opts", "NoteListFragment", "changeListSort" + mCurrentSortCriteria, 0L);
                    break;
                }

                case 101: {

                    LOGGER.debug("FETCH_NEXT::mbExited=" + mbExited + " arg1" + msg.arg1);

                    // The sender puts the helper to page through in msg.obj. Closed or null
                    // helpers are ignored.
                    final NotesHelper helper = (NotesHelper) msg.obj;

                    new Thread() {

                        @Override
                        public void run() {

                            if (mbExited) {
                                return;
                            }

                            if (helper != null && !helper.isClosed()) {

                                mbHandleScroll = false;

                                // Chunks are loaded one at a time. The shortcuts cache is
                                // initialized only after the last chunk, and only while an
                                // activity is attached.
                                if (helper.hasNextChunk()) {
                                    helper.setNextChunk(mHandler);
                                } else {

                                    // Load complete: initialize the shortcuts cache
                                    if (mActivity != null) {
                                        getAccount().shortcuts().initShortcutsCache(false);
                                    }
                                }
                            }
                        }
                    }.start();
                    break;
                }

                case 9: {

                    // Repeated reminder refreshes are coalesced into this one. arg1 == 2 also
                    // triggers a full list refresh afterwards.
                    mHandler.removeMessages(9);
                    final boolean shouldRefreshEntireList = msg.arg1 == 2;

                    if (!isDragInProgress() && mWritesInProgress <= 0) {

                        new Thread(new Runnable() {

                            @Override
                            public void run() {

                                if (!mbExited && mEntityHelper != null) {

                                    final NotesHelper reminderHelper = createEntityHelper(false, true);

                                    mHandler.post(new Runnable() {

                                        @Override
                                        public void run() {

                                            if (!mbExited && isAttachedToActivity()) {
                                                NotesHelper entityHelper = mEntityHelper;
                                                if (entityHelper != null) {
                                                    // The reminder data is swapped into the current
                                                    // helper instead of replacing the whole helper.
                                                    entityHelper.swapReminders(reminderHelper);
                                                    mAdapter.notifyDataSetChanged();
                                                    getNotesCount();
                                                    if (shouldRefreshEntireList) {
                                                        refresh();
                                                    }
                                                    return;
                                                }
                                            }

                                            // Reached when the fragment is gone or no helper
                                            // exists. The reminder helper is then cleaned so it is
                                            // not left open.
                                            if (reminderHelper != null) {
                                                reminderHelper.clean();
                                            }
                                        }
                                    });
                                }
                            }
                        }).start();
                        return;
                    }

                    if (DEBUG_DND) {
                        LOGGER.debug("delaying reminders refresh because " + (isDragInProgress() ? "drag in progress" : "") + " - writes pending: " + mWritesInProgress);
                    }
                    // While a drag or writes are in progress, the reminder refresh is retried
                    // every 500 ms.
                    mHandler.sendEmptyMessageDelayed(9, 500L);
                    return;
                }

                case 10: {

                    // Queued sync requests are collapsed into this one. While a drag or writes are
                    // in progress, the sync is retried every 1000 ms.
                    removeMessages(10);

                    if (!isDragInProgress() && mWritesInProgress <= 0) {
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "Sync reminders," + getClass().getName());
                        return;
                    }

                    sendEmptyMessageDelayed(10, 1000L);
                    return;
                }
            } // End switch
        }
    };
}
