package com.evernote.ui;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.annotation.DrawableRes;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.VisibleForTesting;
import androidx.annotation.WorkerThread;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.asynctask.CoSpaceDeleteNoteAsyncTask;
import com.evernote.asynctask.CoSpaceMoveNoteAsyncTask;
import com.evernote.asynctask.DeleteNotesAsyncTask;
import com.evernote.asynctask.DuplicateNotesAsyncTask;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.cooperation.SpaceErrorToastUtils;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ReminderDisplayOptions;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.notebook.NotebookQueryHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.cospace.request.CoSpaceNoteRequest;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.retrofit.callback.IRetrofitCallback;
import com.obnevio.retrofit.error.ExceptionHandler;

import io.reactivex.Observable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

public class NoteListFragment extends EvernoteFragment
        implements
            EntityHelper.HelperRefreshListener,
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

    public ViewGroup mEmptyView;
    public ViewStub mEmptyViewStub;
    public ImageView mEmptyListImageView;
    public NotesFilter mCurrentFilter;
    public boolean mIsUserInBusinessContext;
    public volatile String mDefaultBusinessNotebook;
    public boolean mDisablePromptForDefaultNotebook;
    public ReminderDisplayOptions mReminderDisplayOptions;
    /** Contains the `intermediate` state of all visible reminder items */
    public HashMap<String, Boolean> mReminderIntermediateStateMap = new HashMap<>();

    public ViewGroup mScrollHdr;
    public View mNotebookCoverView;
    public List<FrameLayout> mCardContainers;
    public boolean mIsBusinessNotebook;
    public boolean mIsNotebookShared;
    public String mStackName;
    public String mNotebookGuid;
    public String mNotebookTitle;
    public String mLinkedNotebookGuid;
    public String mOriginalNotebookGuid;
    public ListConverter mAdapter = null;
    public ListView mListView;
    public boolean mIsLinked = false;
    public int mSelectedPosition = 0;
    public boolean mIsEmpty;
    public TextView mEmptyTextView;
    @Nullable
    public NotesHelper mEntityHelper;
    public String mReminderPreviewTitle = null;
    public int mReminderCount = 0;
    public int mHiddenReminderCount = 0;
    public int mCurrentViewOptions;
    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<Integer, String>();
    // Selected reminders
    public HashMap<Integer, String> mSelectedReminderMap = new HashMap<Integer, String>();

    public boolean isListViewScrollShowHeader = true;
    /**
     * Sends one delete request per entry and records each result in guidMap under the entry key.
     * Whichever callback fills guidMap to the size of the input map starts the batch task, so the
     * task sees every result, successes (true) and failures (false) alike. Keys of a Map are
     * unique, so no entry can be counted twice.
     */
    public final void deleteCoSpaceNote(final Map<String, String> spaceIdAndNoteIds){

        if (spaceIdAndNoteIds == null) {
            return;
        }

        LOGGER.debug("coop_space: start to delete note from co_space. ");
        final HashMap<String, Boolean> guidMap = new HashMap<>();

        for (Map.Entry<String, String> spaceAndNote : spaceIdAndNoteIds.entrySet()) {
            if (spaceAndNote == null || TextUtil.isEmpty(spaceAndNote.getValue()) || TextUtil.isEmpty(spaceAndNote.getKey())) {
                continue;
            }
            // The entry value goes as the first argument and the entry key as the single-element
            // array. The key is also what guidMap records.
            CoSpaceNoteRequest.Companion.getInstance().deleteNote(spaceAndNote.getValue(), new String[]{spaceAndNote.getKey()},
                    new IRetrofitCallback() {
                        @Override
                        public void failed(@NotNull ExceptionHandler.ResponseThrowable throwable) {
                            SpaceErrorToastUtils.errorToast(throwable.getCode());
                            LOGGER.debug("coop_space: delete note from co_space failed. ");
                            guidMap.put(spaceAndNote.getKey(), false);
                            if (guidMap.size() >= spaceIdAndNoteIds.size()) {
                                new CoSpaceDeleteNoteAsyncTask(NoteListFragment.this, getAccount(), guidMap)
                                        .executeMultiNoteTask();
                            }
                        }

                        @Override
                        public void success() {
                            guidMap.put(spaceAndNote.getKey(), true);
                            GATracker.trackEvent("SPACE", "Move_Note_to_Trash", "Success");
                            LOGGER.debug("coop_space: delete note from co_space success. ");
                            if (guidMap.size() >= spaceIdAndNoteIds.size()) {
                                new CoSpaceDeleteNoteAsyncTask(NoteListFragment.this, getAccount(), guidMap)
                                        .executeMultiNoteTask();
                            }
                        }
                    });
        }
    }

    /**
     * Deletes notes that are not in a space.
     *
     * @param guidList List<String>
     */
    public final void deleteNormalNote(List<String> guidList) {
        new DeleteNotesAsyncTask(NoteListFragment.this, getAccount(), guidList, mIsLinked).executeMultiNoteTask();
    }

    /**
     * Must run off the main thread because the restriction lookup blocks on blockingGet.
     */
    @WorkerThread
    public void duplicateNotesAfterPickingNotebook(Intent intent) {
        String nbGuid = intent.getStringExtra("EXTRA_NB_GUID");
        boolean isLinked = intent.getBooleanExtra("EXTRA_IS_LINKED_NB", false);

        // Check that we can write to the notebook before duplication
        if (isLinked) {
            NotebookRestrictions restrictions = (NotebookRestrictions) PermissionsHelper.getNotebookRestrictions(getAccount(),
                    nbGuid).blockingGet();
            if (!LinkedNotebookRestrictionsUtil.isNotebookWritable(restrictions)) {
                LOGGER.warn("duplicateNotesAfterPickingNotebook - no write permission to target notebook; aborting");
                ToastUtils.showToast(R.string.no_write_permission_notebook);
                return;
            }
        }

        final String co_space_id = intent.getStringExtra("EXTRA_CO_SPACE_ID");
        final String co_space_notebook_id = intent.getStringExtra("EXTRA_CO_SPACE_NOTEBOOK_ID");
        // The notes to copy are the current multi-select values.
        new DuplicateNotesAsyncTask(
                this,
                getAccount(),
                getGuidsFromMultiselect(),
                mIsLinked,
                nbGuid,
                isLinked,
                co_space_id,
                co_space_notebook_id
        ).executeMultiNoteTask();
    }

    public void emptyTrash(List<String> selectedNoteGuids) {
        NoteListDialogHelper.showEmptyTrashDialog(getAccount(), this, mIsLinked, selectedNoteGuids);
    }

    /**
     * Dismisses the action mode and turns pull-to-refresh back on when the container exists. It
     * also resets the skittle and action-mode styling.
     */
    public void endActionModeShared() {
        mActivity.dismissActionMode();
        SwipeRefreshLayout pullToRefreshContainer = mPullToRefreshContainer;
        if (pullToRefreshContainer != null) {
            pullToRefreshContainer.setEnabled(true);
        }
        refreshSkittleVisibility(0);
        setActionModeStyle(false, false);
    }

    public void endMultiSelectNoteActionMode() {
        endMultiSelectNoteActionMode(true);
    }

    public void endRemindersActionMode() {
        // The map is cleared first so the adapter receives an empty selection.
        mSelectedReminderMap.clear();
        if (mAdapter != null) {
            mAdapter.setSelectedReminders(mSelectedReminderMap.values());
            getNotesCount();
        }

        endActionModeShared();
    }

    public final void ensureSelectionVisibility() {
        // Requires mAdapter to be non-null whenever mListView is set. It scrolls, aligned to the
        // top, only when the selected row lies outside the visible range.
        if (mSelectedPosition >= 0 && mListView != null) {
            int nSel = mAdapter.getRawPositionFromCursorPosition(mSelectedPosition);
            if (nSel >= 0 && (mListView.getFirstVisiblePosition() > nSel || mListView.getLastVisiblePosition() < nSel)) {
                mListView.setSelectionFromTop(nSel, 0);
            }
        }
    }

    public final void executeMoveNoteRelatedSpaceShowSnackInfoTask(final HashMap<String, Boolean> spaceNoteMap) {
        // The move task is started and a sync is requested right away, without waiting for the
        // task.
        new CoSpaceMoveNoteAsyncTask(this, getAccount(), spaceNoteMap).executeMultiNoteTask();
        SyncService.startSync(new SyncService.SyncOptions(), "From move note to space.");
    }

    public void expungeNote() {
        NoteListDialogHelper.showExpungeNoteDialog(this, new ArrayList<>(mNoteMultiSelectMap.values()), mIsLinked);
    }

    public final void fillEmptyDeletedNoteListView() {
        // A ViewStub can be inflated only once, so the view is created and its empty state
        // resolved only on first use. Later calls just show it again.
        if (mEmptyView == null) {
            mEmptyViewStub.setLayoutResource(R.layout.empty_list_deleted_layout);
            mEmptyView = (ViewGroup) mEmptyViewStub.inflate();
            mEmptyListImageView = (ImageView) mEmptyView.findViewById(R.id.empty_trash_image);
            resolveEmptyState();
        }
        mEmptyView.setVisibility(View.VISIBLE);
    }

    /**
     * The text view and the inflated empty view are never shown together.
     */
    public final void fillEmptyTextView(int stringId) {
        mEmptyTextView.setText(stringId);
        mEmptyTextView.setVisibility(View.VISIBLE);
        if (mEmptyView != null) {
            mEmptyView.setVisibility(View.GONE);
        }
    }

    public final void fillEmptyView(String description, @StringRes int descriptionId, String linkText) {
        fillEmptyView(description, null, descriptionId, linkText);
    }

    /**
     * Searches outward from startPos, so the nearest match wins and a lower position wins a tie.
     * With 5 notes and startPos 2 the order checked is 2, 1, 3, 0, 4. Returns -1 when the list is
     * empty or the guid is absent. Needs mEntityHelper and guid to be non-null.
     */
    public int findPositionForGuid(int startPos, String guid) {
        final int notesCount = mEntityHelper.getCount();
        if (notesCount < 1) {
            return -1;
        }

        // Make sure only valid positions are being checked.
        int currentPosition = startPos;
        // Clamps startPos into [0, notesCount - 1]: -3 becomes 0, and 9 with 5 notes becomes 4.
        if (currentPosition < 0) {
            currentPosition = 0;
        } else if (currentPosition >= notesCount) {
            currentPosition = notesCount - 1;
        }

        // Start from the provided or default position and navigate towards the start and end
        // of the list to find the desired GUID.
        int delta = 0;
        while ((currentPosition - delta) >= 0 || (currentPosition + delta) <= notesCount) {
            int checkPosition = currentPosition - delta;
            if (checkPosition >= 0 && guid.equals(mEntityHelper.getGuid(checkPosition))) {
                return checkPosition;
            }
            // At delta 0 the upward check would repeat the position just tested, so it is skipped.
            if (delta > 0) {
                checkPosition = currentPosition + delta;
                if (checkPosition < notesCount && guid.equals(mEntityHelper.getGuid(checkPosition))) {
                    return checkPosition;
                }
            }
            delta += 1;
        }
        return -1;
    }

    public int getActiveCardCount() {
        int count = 0;
        // Counts the children of all card containers. mCardContainers must be non-null.
        for (FrameLayout holder : mCardContainers) {
            count += holder.getChildCount();
        }

        return count;
    }

    /*
     * Translate the raw position of a touch event to a position in the adapter data
     */
    public final int getAdapterItemPosition(int rawPosition) {
        int position = -1;
        // check if position is within header range
        if (mListView != null && rawPosition >= mListView.getHeaderViewsCount() &&
                // check if position is within footer range
                rawPosition < mListView.getCount() - mListView.getFooterViewsCount()) {
            position = rawPosition - mListView.getHeaderViewsCount();
        }
        return position;
    }

    public Uri getBaseNoteUri() {
        if (mIsLinked) {
            return EvernoteContract.LinkedNotes.CONTENT_URI;
        } else {
            return EvernoteContract.Notes.CONTENT_URI_ACTIVE;
        }
    }

    @Override
    public MessageManager.CardHolderId getCardHolderId() {
        // A missing filter is treated the same as filter value 0.
        if (mCurrentFilter == null) {
            return MessageManager.CardHolderId.ALL_NOTES;
        }

        switch (mCurrentFilter.getFilterBy()) {
            case 0:
                return MessageManager.CardHolderId.ALL_NOTES;
            case 1:
                return MessageManager.CardHolderId.TAG_NOTE_LIST;
            case 2:
                return MessageManager.CardHolderId.NOTEBOOK_NOTE_LIST;
            case 3:
                return MessageManager.CardHolderId.SEARCH;
            case 4:
                return MessageManager.CardHolderId.UNKNOWN;
            case 5:
                return MessageManager.CardHolderId.NOTEBOOK_NOTE_LIST;
            case 6:
                return MessageManager.CardHolderId.ALL_LINKED_NOTES;
            case 7:
                return MessageManager.CardHolderId.ALL_BUSINESS_NOTES;
            case 8:
                return MessageManager.CardHolderId.ALL_NOTES;
            case 9:
                return MessageManager.CardHolderId.SEARCH;
            case 10:
                return MessageManager.CardHolderId.TAG_NOTE_LIST;
            case 11:
                return MessageManager.CardHolderId.UNKNOWN; // Disallow Card Display
            case 12:
                return MessageManager.CardHolderId.UNKNOWN; // Disallow Card Display
            case 13:
                return MessageManager.CardHolderId.ALL_NOTES;
            // Any filter value not listed maps to UNKNOWN.
            default:
                return MessageManager.CardHolderId.UNKNOWN;
        }
    }

    public NotesFilter getCurrentFilter() {
        return mCurrentFilter;
    }

    public final Drawable getDayNightDrawable(@DrawableRes int lightResId, @DrawableRes int darkResId) {
        Resources resources = mActivity.getResources();
        // The theme preference is read at each call, so the drawable follows the current setting.
        return resources.getDrawable(Pref.USE_DARK_THEME.getValue() ? darkResId : lightResId);
    }

    public String getFilterNotebookGuid() {
        return isFilterByNotebooks() ? mCurrentFilter.getFilterKey() : null;
    }

    public List<String> getGuidsFromMultiselect() {
        // Returns a new list, so callers cannot change the selection through it. Its order follows
        // the HashMap and is unspecified.
        return new ArrayList<>(mNoteMultiSelectMap.values());
    }

    public int getHiddenRemindersCount() {
        return mHiddenReminderCount;
    }

    @Override
    public View getListView() {
        return mListView;
    }

    public final Intent getMessageComposerIntent(String notebookGuid, boolean isNotebookShortcutEntry) {
        return new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                .setIsNewThread(true)
                .setAttachmentType(MessageAttachmentType.NOTEBOOK.getValue())
                .setNotebookGuid(notebookGuid)
                .setIsLinked(mIsLinked)
                .setIsBusiness(mIsBusinessNotebook)
                .setAttachmentTitle(mNotebookTitle)
                .setForceDisableTabMode(isNotebookShortcutEntry)
                .setFragmentId(2100)
                .build();
    }

    public final NotebookQueryHelper.ItemInfo getNotebookItemInfo() {
        NotebookQueryHelper.ItemInfo info = new NotebookQueryHelper.ItemInfo();
        // The item counts as linked only when the list is linked and the notebook is shared.
        info.mIsLinked = mIsLinked && mIsNotebookShared;
        info.mNotebookName = mNotebookTitle;
        info.mStackName = mStackName;
        info.mNotebookGuid = mIsLinked ? mLinkedNotebookGuid : mNotebookGuid;

        // Falls back to the intent extra when no original guid has been stored.
        info.mOriginalNotebookGuid = mOriginalNotebookGuid == null
                ? mIntent.getStringExtra("ORIGINAL_NOTEBOOK_GUID")
                : mOriginalNotebookGuid;
        return info;
    }

    @VisibleForTesting
    public int getNotesCount() {
        return mEntityHelper != null ? mEntityHelper.getCount() : 0;
    }

    @Override
    public int getOptionMenuResId() {
        if (isFilterByInactiveNotes()) {
            // -1 gives no menu for an empty inactive-notes list.
            return mIsEmpty ? -1 : R.menu.notelist_inactive_activity;
        }

        // If filtered to a single notebook
        if (isFilterByNotebooks()) {
            return R.menu.notebook_notelist_activity;
        } else if (!isListViewScrollShowHeader && mActivity instanceof MainActivity) {
            return R.menu.notelist_activity_show_search;
        } else {
            return R.menu.notelist_activity;
        }
    }

    @Override
    public int getPullToRefreshEndPosition() {
        Resources resources = mActivity.getResources();
        int standardToolbarHeight =
                (int) resources.getDimension(R.dimen.standard_toolbar_height);
        final int topListVisibleHeaderHeight = getTopListVisibleHeaderHeight();
        if (!isFilterByNotebooks()) {
            // If we are not on the notebook filter, the header height is the toolbar and the callout (if displayed)
            return standardToolbarHeight + topListVisibleHeaderHeight;
        }
        // We are on a notebook filter
        // If user scrolled on the list, the header height is completely hidden plus the height of the callout
        // (smallest)
        if (mListView.getFirstVisiblePosition() > 0) {
            // When scrolled, the end is one and a half header heights. A 40px header gives 60.
            return topListVisibleHeaderHeight * 3 / 2;
        }
        // If we are not scrolling on the list, the header height is the cover view item plus the callout
        // (middle size)
        Rect rect = new Rect();
        mNotebookCoverView.getGlobalVisibleRect(rect);
        int coverHeight = rect.height();
        // With a 40px header and a 100px visible cover the end is 20 + 100 = 120.
        if (coverHeight > topListVisibleHeaderHeight) {
            // Normal case, completely displays the cover
            return topListVisibleHeaderHeight / 2 + coverHeight;
        } else {
            // If the cover is smaller than the usual header height, return the
            // default end position assuming we are scrolling
            return topListVisibleHeaderHeight * 3 / 2;
        }
    }

    public ReminderDisplayOptions getReminderDisplayOptions() {
        return mReminderDisplayOptions;
    }

    @Override
    public Boolean getReminderIntermediateState(String itemId) {
        return mReminderIntermediateStateMap.get(itemId);
    }

    /**
     * Get reminder preview title
     */
    public String getReminderPreviewTitle() {
        return mReminderPreviewTitle;
    }

    public int getRemindersCount() {
        return mReminderCount;
    }

    /**
     * Estimates the scroll offset by assuming every row is as tall as the first visible child. It
     * adds the cover height once that row is past position 0. For example, position 3, rows 50px,
     * top -20 and cover 200px give 20 + 150 + 200 = 370. Returns 0 when the list has no children.
     */
    public int getScrollY(AbsListView view) {
        View c = view.getChildAt(0);
        if (c == null) {
            return 0;
        }

        int firstVisiblePosition = view.getFirstVisiblePosition();
        int top = c.getTop();

        int headerHeight = 0;
        if (firstVisiblePosition >= 1) {
            headerHeight = mNotebookCoverView.getHeight();
        }

        return -top + c.getHeight() * firstVisiblePosition + headerHeight;
    }

    /**
     *  Get the shortcut type of the corresponding filter.
     *
     * @return the shortcut type got from the filter. Null means current filter is not supported.
     */
    @Nullable
    public final ShortcutType getShortcutTypeByFilter(final int value) {
        // Only the notebook case uses the argument. The other cases read mCurrentFilter, which
        // must then be non-null. Returns null for unsupported filters.
        if (value == 2) {
            return ShortcutType.NOTEBOOK;
        } else if (mCurrentFilter.getFilterBy() == 1
                && getCurrentIntent() != null
                && !getCurrentIntent().hasExtra("TAG_LIST")) {
            // The TAG_LIST extra indicates tags come from the tag note list.
            return ShortcutType.TAG;
        } else if (mCurrentFilter.getFilterBy() == 5) {
            return ShortcutType.STACK;
        }
        return null;
    }

    public final String getStackName(AppAccount account, String notebookGuid) {
        // Errors are turned into an empty stream, so blockingFirst yields null instead of
        // throwing. This call blocks the calling thread.
        return (String) account.notebooks()
                .getStackName(notebookGuid, mIsLinked)
                .onErrorResumeNext(Observable.empty())
                .blockingFirst(null);
    }

    /**
     * Prefers the visible part of the scroll header. Otherwise it uses the first list child with a
     * positive height that is not the notebook cover. If there is none, it returns 0.
     */
    public final int getTopListVisibleHeaderHeight() {
        if (mScrollHdr.getVisibility() == View.VISIBLE && mScrollHdr.getHeight() > 0) {
            // Immediate return when scroll header is present.
            return ViewUtil.getVisibleHeight(mScrollHdr);
        }
        for (int i = 0; i < mListView.getChildCount(); i++) {
            View view = mListView.getChildAt(i);
            // Avoid using notebook cover view item which is part of the list plus avoid included hidden views.
            if (view != null && view.getHeight() > 0 && !isNotebookCover(view)) {
                return mListView.getChildAt(i).getHeight();
            }
        }
        // Last resort, if everything above failed, return 0 height.
        return 0;
    }

    @Override
    public int getViewOptions() {
        return mCurrentViewOptions;
    }

    @Override
    public boolean handleIntent(Intent intent) {
        super.handleIntent(intent);

        //restore prompt default notebook
        mDisablePromptForDefaultNotebook = false;

        // The context change is worked out before handleIntentInternal runs, from the flag stored
        // so far.
        boolean isBusinessContextUpdated = mIsUserInBusinessContext != getAccount().isBusinessContext();

        if (handleIntentInternal(intent)) {
            if (mListView != null) {
                // Notify the handler before the list is refreshed.
                if (mAdapter != null) {
                    // The handler message goes out only when an adapter exists, and before the
                    // refresh.
                    mHandler.sendEmptyMessage(6);
                }

                // Refresh from the start when the business context changed.
                if (isBusinessContextUpdated) {
                    // A changed business context refreshes from the start rather than keeping the
                    // current position.
                    refresh(0, 0L, true);
                } else {
                    refresh();
                }
            }
            return true;
        }

        // Set up the default business notebook if the business note list has none yet.
        if (mCurrentFilter != null && mCurrentFilter.getFilterBy() == 7
                && TextUtils.isEmpty(mDefaultBusinessNotebook)) {
            setupDefaultBusinessNotebook(false);
        }

        return false;
    }
}
