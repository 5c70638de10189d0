package com.evernote.ui;
import android.content.ContentValues;
import android.os.Message;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.sync.SubscriptionSettings;
import com.evernote.android.room.types.sync.SyncMode;
import com.evernote.android.rx.Transformers;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.MessageManager;
import com.evernote.provider.NotebookUtil;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.EntityHelper;
import com.evernote.ui.helper.LinkedNotesHelper;
import com.evernote.ui.helper.NotesFilter;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.helper.ViewOptionsHelper;
import com.evernote.ui.search.NoteListEventInterface;
import com.evernote.ui.skittles.ISkittles;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.ShortcutUtils;
import com.evernote.util.ToastUtils;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.obnevio.discoveryinxiang.util.FreshmanChecker;
import com.obnevio.everconnection.R;
import com.obnevio.home.view.HomeHeaderSelectBarView;
import com.obnevio.main.activity.MainActivity;
import com.obnevio.notebook.constant.NotebookConstant;
import io.reactivex.SingleSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.BiConsumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

public class NoteListFragment extends EvernoteFragment implements
        EntityHelper.HelperRefreshListener, ShortcutUtils.ShortcutModifiedListener, MessageManager.CardHolder,
        Tutorial.TutorialHandler, NoteListEventInterface, PullToRefreshSupport,
        ViewOptionsHelper.ViewOptionsProvider, ProgressAsyncTask.Callback, ActionBarInterface,
        FreshmanChecker.OnFreshCheckedListener {

    public static final Logger LOGGER = Logger.getLogger(NoteListFragment.class);

    /**
     * Extra debug logging in createEntityHelper is enabled only in internal builds.
     */
    public static final boolean DEBUG_DND = Global.features().isInternalBuild();

    public ListConverter mAdapter = null;

    public boolean mIsBusinessNotebook;

    public volatile String mDefaultBusinessNotebook;

    public volatile NotebookRestrictions mDefaultBusinessNotebookPermissions;

    public boolean mIsBusinessNotebookPublished;

    public String mDefaultNotebookTitle;

    public boolean mIsNotebookShared;

    public RelativeLayout mNotebookCoverHolder;

    public int mNotebookShareCount = 0;

    public boolean mIsNotebookDirty;

    public boolean mIsNotebookOffline = false;

    /**
     * -1 until the size is read for a notebook filter.
     */
    public long mNotebookSizeInBytes = -1L;

    public NotebookRestrictions mLinkedNotebookRestrictions;

    public String mLinkedNotebookGuid;

    /**
     * Never null. NONE means not subscribed to reminders.
     */
    @NonNull
    public SubscriptionSettings mLinkedNotebookSubscriptionSetting = SubscriptionSettings.NONE;

    public String mNotebookTitle;

    public String mNotebookOwner;

    public int mNotebookRowId;

    public NotesFilter mCurrentFilter;

    public boolean mIsLinked = false;

    @Nullable
    public NotesHelper mEntityHelper;

    public String mOriginalNotebookGuid;

    public String mNotebookGuid;

    public int mPosition = 0;

    public boolean mShouldRefreshPermissions = true;

    public String mStackName;

    public boolean mDisplayedReminderBanner;

    public String mReminderPreviewTitle = null;

    public int mReminderCount = 0;

    public int mHiddenReminderCount = 0;

    public boolean mHideReminders = true;

    public HashMap<Integer, String> mNoteMultiSelectMap = new HashMap<>();

    public MenuItem mMoveNotesMenuItem;

    public MenuItem mShareNotesMenuItem;

    public CollapsingToolbarLayout mCollapsingToolbar;

    public HomeHeaderSelectBarView mHomeHeaderSelectBarView;

    public ISkittles mSkittles;

    public void updateNotebookCover(){
        if (!mIsNotebookShared) {
            mNotebookShareCount = 0;
            updateNotebookCoverInternal();
        } else {
            // The share count is read on an io thread and delivered on the main thread only while
            // the activity is visible. On error the previous count is kept, but the cover is still
            // redrawn.
            this.getAccount().notebooks().emitNumberOfNotebookShareRecipients(getNotebookItemInfo().mNotebookGuid, mIsLinked)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(Transformers.bindSingleWhileVisible(mActivity))
                    .subscribe(new BiConsumer<Integer, Throwable>() {
                        @Override
                        public void accept(Integer count, Throwable throwable) throws Exception {
                            if (throwable == null) {
                                mNotebookShareCount = count;
                            } else {
                                LOGGER.error(throwable);
                            }
                            updateNotebookCoverInternal();
                        }
                    });
        }
    }

    @UiThread
    public final void updateNotebookCoverInternal(){
        // A non-business notebook, or one without an original guid, gets a cover with no
        // workspace.
        if(!mIsBusinessNotebook || getNotebookItemInfo().mOriginalNotebookGuid == null){
            updateNotebookCoverInternal(null);
            return;
        }

        // Get the workspace this notebook is a part of, initialize the cover image view
        getAccount().workspaceDao()
                .getWorkspaceContainingNotebook(getNotebookItemInfo().mOriginalNotebookGuid)
                .onErrorResumeNext(new Function<Throwable, SingleSource<? extends WorkspaceDataObject>>() {
                    @Override
                    public SingleSource<? extends WorkspaceDataObject> apply(Throwable throwable) throws Exception {
                        // Fall back to the notebook's updated guid and look up its workspace instead
                        return NotebookManager.getInstance()
                                .getUpdateGuidObservable(getAccount(), getNotebookItemInfo().mOriginalNotebookGuid)
                                .filter(new Predicate<String>() {
                                    @Override
                                    public boolean test(String s) throws Exception {
                                        return !s.equals(getNotebookItemInfo().mOriginalNotebookGuid);
                                    }
                                })
                                .flatMapSingle(new Function<String, SingleSource<? extends WorkspaceDataObject>>() {
                                    @Override
                                    public SingleSource<? extends WorkspaceDataObject> apply(String guid) throws Exception {
                                        // Stores the updated guid on the fragment before looking
                                        // up its workspace.
                                        mOriginalNotebookGuid = guid;
                                        return getAccount().workspaceDao().getWorkspaceContainingNotebook(guid);
                                    }
                                });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BiConsumer<WorkspaceDataObject, Throwable>() {
                    @Override
                    public void accept(WorkspaceDataObject workspaceDataObject, Throwable throwable) throws Exception {
                        // If both lookups fail, the throwable is set and the workspace is null, so
                        // the cover is drawn without a workspace.
                        if (workspaceDataObject != null) {
                            updateNotebookCoverInternal(workspaceDataObject);
                        } else {
                            LOGGER.info("No workspace was found for notebook. " + throwable);
                            updateNotebookCoverInternal(null);
                        }
                    }
                });
    }

    public final void updateNotebookCoverVisibility(){
        // Visibility follows the latest selected notebook guid held in NotebookConstant, not this
        // fragment's own guid.
        mNotebookCoverHolder.setVisibility(!TextUtils.isEmpty(NotebookConstant.INSTANCE.getLatestSelectNotebookGuid()) ? View.VISIBLE : View.GONE);
        adjustAppBarLayoutAsync();
    }

    public void updateReminderSubscription(@NonNull SubscriptionSettings subscriptionSettings,
            final boolean showToast) {
        // The guid is captured before the thread starts. The result is applied only if the
        // fragment still shows that notebook when the post runs.
        final String guid = mLinkedNotebookGuid;
        final SubscriptionSettings reminderType = subscriptionSettings;

        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                ContentValues values = new ContentValues();
                // Marks the settings dirty along with the new value. The selection skips rows that
                // already hold the requested setting.
                values.put("are_subscription_settings_dirty", 1);
                values.put("subscription_settings", reminderType.getValue());

                try {
                    getAccount().getWriteHelper().update(
                            EvernoteContract.LinkedNotebooks.CONTENT_URI,
                            values,
                            "guid= ? AND subscription_settings != ?",
                            new String[]{guid, "" + reminderType});
                    // The field update and toast must run on the handler thread. By then the
                    // fragment may have been detached.
                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            if (mLinkedNotebookGuid != null
                                    && mLinkedNotebookGuid.equals(guid)) {
                                mLinkedNotebookSubscriptionSetting = reminderType;
                                if (showToast) {
                                    int toastMessage = (mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE ? R.string.unsubscribed_to_reminders_in
                                            : R.string.subscribed_to_reminders_in);
                                    if (!TextUtils.isEmpty(mNotebookTitle)
                                            && mActivity != null) {
                                        ToastUtils.showToast(String.format(
                                                mActivity.getString(toastMessage),
                                                mNotebookTitle),
                                                Toast.LENGTH_SHORT);
                                    }
                                }
                                refreshToolbar();
                            }
                        }
                    });
                } catch (Exception exception) {
                    // On failure nothing is posted, and the in-memory setting keeps its old value.
                    LOGGER.error("unable to update reminder subscription: ", exception);
                }
            }
        });
        t.start();
    }

    public final void updateScreenTitle(String name, boolean saveInPrefs) {
        LOGGER.debug("%%%%%%% updateScreenTitle(): set Toolbar title to:" + name);

        // All titles are cleared first, so an empty name leaves them blank. A non-empty name is
        // shown only in the home header select bar.
        setScreenTitle("");

        if(mToolbar != null) {
            mToolbar.setTitle("");
        }

        if (mCollapsingToolbar != null) {
            mCollapsingToolbar.setTitle("");
        }
        if (TextUtils.isEmpty(name)) {
            return;
        }

        if (mHomeHeaderSelectBarView != null) {
            mHomeHeaderSelectBarView.setNoteBookName(name);
        }

    }

    /**
     * A null argument leaves that property unchanged. Posting lets callers use this from any
     * thread.
     */
    public final void updateSkittles(final Integer visibility, final Boolean enabled) {
        mHandler.post(new Runnable() {

            @Override
            public void run() {
                if (isAttachedToActivity() && mSkittles != null) {
                    if (visibility != null) {
                        mSkittles.setVisibility(visibility);
                    }
                    if (enabled != null) {
                        mSkittles.setEnabled(enabled);
                    }
                }
            }
        });
    }

    @Override
    public void updateTopBanner() {
        // Migration status takes priority over sync status. When neither applies, the banner is
        // hidden.
        if (!shouldShowTopBanner()) {
            hideTopBanner();
            return;
        }
        if (updateTopBannerWithMigrationStatus()) {
            return;
        }

        if (updateTopBannerWithSyncStatus()) {
            return;
        }

        hideTopBanner();
    }

    public NotesHelper createEntityHelper(boolean chunkMode, boolean queueReminders) {
        LOGGER.debug("createEntityHelper()::mIsLinked=" + mIsLinked + "::mPosition=" + mPosition
                + "::chunkMode=" + chunkMode);
        if (DEBUG_DND) {
            LOGGER.debug("createEntityHelper(): " + (queueReminders ? "reminders only" : "both cursors"));
        }

        if (mCurrentFilter == null) {
            mCurrentFilter = new NotesFilter(getAccount());
        }

        checkForNewNotebookGuid();

        int limit = 0;
        if (chunkMode) {
            // Chunk mode loads at least 1000 items, or more if the saved position lies further
            // down. An adapter position of 250 gives 1000, and 1500 gives 1500.
            limit = getAdapterItemPosition(mPosition);

            /*
             * In chunk mode, load at least 1000 items
             */
            if (limit <= 1000) {
                limit = 1000;
            }
        }

        ArrayList<NotesHelper> chunkables = new ArrayList<>();
        ArrayList<NotesHelper> placables = new ArrayList<>();

        if (!queueReminders) {
            // When only reminders are queued, no note helpers are added. The list stays empty, so
            // the index passed below is -1.
            createNoteHelpers(chunkables, chunkMode);
        }

        NotesHelper notesHelper;
        if (mIsLinked) {
            notesHelper = new LinkedNotesHelper(
                    getAccount(), chunkables,
                    chunkables.size() - 1);
        } else {
            notesHelper = new NotesHelper(getAccount(),
                    chunkables,
                    chunkables.size() - 1);
        }

        // Builds the chunked list with the limit worked out above. Outside chunk mode the limit
        // stays 0.
        boolean created = notesHelper.createChunkedList(limit);

        // On failure the helper is still returned, but without groups or a refresh listener.
        if (!created) {
            LOGGER.error("createEntityHelper()::Some problem in DB creation");
            return notesHelper;
        }

        // The reminder-only build stops here and skips notebook metadata, grouping, the listener
        // and chunk scheduling.
        if (queueReminders) {
            return notesHelper;
        }

        // Notebook metadata, default-notebook checks and the subscription banner are refreshed
        // only while this flag is set. It is cleared at the end of the block, so later chunk
        // rebuilds skip these lookups.
        if (mShouldRefreshPermissions) {
            if (isFilterByNotebooks()) {

                String notebookGuid = getFilterNotebookGuid();

                if (!TextUtils.isEmpty(notebookGuid)) {
                    if (mIsLinked) {
                        NotebookUtil.LinkedNotebookInfo linkedNotebookInfo = this.getAccount().notebooks().getNotebookInfo(notebookGuid);

                        if (linkedNotebookInfo != null) {
                            mLinkedNotebookRestrictions = linkedNotebookInfo.mNotebookRestrictions;
                            mLinkedNotebookSubscriptionSetting = linkedNotebookInfo.mSubscriptionSettings;
                            mIsNotebookDirty = linkedNotebookInfo.mDirty;
                            mNotebookTitle = linkedNotebookInfo.mTitle;
                            mNotebookRowId = linkedNotebookInfo.mRowId;
                            mNotebookOwner = linkedNotebookInfo.mUser;
                            mLinkedNotebookGuid = linkedNotebookInfo.mGuid;
                            mOriginalNotebookGuid = linkedNotebookInfo.mOriginalGuid;

                            mStackName = getStackName(getAccount(), mLinkedNotebookGuid);
                            checkIsEditable();
                        }
                    } else {
                        NotebookUtil.NotebookMetaInfo localNotebookInfo = this.getAccount().notebooks().getNotebookMetaInfo(notebookGuid);

                        if (localNotebookInfo != null) {
                            mIsNotebookDirty = localNotebookInfo.mIsDirty;
                            mNotebookRowId = localNotebookInfo.mRowId;
                            mNotebookTitle = localNotebookInfo.mNotebookName;
                            mNotebookGuid = localNotebookInfo.mNotebookGuid;
                            mNotebookOwner = getAccount().info().getDisplayUsername();

                            mStackName = getStackName(getAccount(), mNotebookGuid);
                        }
                    }
                    // Rebuilds the options menu so its items match the notebook data just loaded.
                    mActivity.invalidateOptionsMenu();
                }
            } else if (isFilterByInactiveNotes()) {
                // Trash is titled differently for a business context than for a personal one.
                boolean isBusiness = Global.accountManager().getAccount().isBusinessContext();
                mNotebookTitle = mActivity.getString(isBusiness ? R.string.business_trash : R.string.trash);
            }

            if (mDefaultBusinessNotebook != null) {
                NotebookUtil.LinkedNotebookInfo ninfo = this.getAccount().notebooks().getNotebookInfo(mDefaultBusinessNotebook);

                if (ninfo != null) {
                    mDefaultBusinessNotebookPermissions = ninfo.mNotebookRestrictions;
                }
                // The default business notebook is dropped if it is unknown, has sync mode NEVER
                // or NONE, or is not writable. It is then reset on the handler thread.
                if (ninfo == null
                        || ninfo.mSyncState == SyncMode.NEVER
                        || ninfo.mSyncState == SyncMode.NONE
                        || !LinkedNotebookRestrictionsUtil.isNotebookWritable(mDefaultBusinessNotebookPermissions)) {
                    mDefaultBusinessNotebookPermissions = null;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            setupDefaultBusinessNotebook(false);
                        }
                    });
                }
            }

            // The default personal notebook title is looked up only while it is not yet cached. It
            // is needed only when the current notebook has no title, or is linked and not
            // writable.
            if (TextUtils.isEmpty(mDefaultNotebookTitle) &&
                    (TextUtils.isEmpty(mNotebookTitle) ||
                            (mIsLinked && !LinkedNotebookRestrictionsUtil.isNotebookWritable(mLinkedNotebookRestrictions)))) {
                String notebookGuid = this.getAccount().info().getDefaultPersonalNotebook();
                if (!TextUtils.isEmpty(notebookGuid)) {
                    NotebookUtil.NotebookMetaInfo localNotebookInfo = this.getAccount().notebooks().getNotebookMetaInfo(notebookGuid);
                    if (localNotebookInfo != null) {
                        mDefaultNotebookTitle = localNotebookInfo.mNotebookName;
                    }
                }
            }
        }

        mHideReminders = true;

        mReminderPreviewTitle = notesHelper.getReminderPreviewTitle();
        mReminderCount = notesHelper.getReminderCount();

        if (mHideReminders) {
            notesHelper.disableRemindersHelpers();
        }

        notesHelper.createGroups();
        notesHelper.setRefreshListener(this);

        mHiddenReminderCount = 0;

        if (placables.size() > 0) {
            NotesHelper rHelper = new NotesHelper(getAccount(), placables, 0);
            if (rHelper.createChunkedList(0)) {
                mHiddenReminderCount = rHelper.getReminderCount() - mReminderCount;
            }
        }

        // The reminder header is added when any reminders are counted, visible or hidden.
        if (mReminderCount + mHiddenReminderCount > 0) {
            notesHelper.addReminderHeaderGroup();
        }

        if (mShouldRefreshPermissions) {
            boolean hideReminderSubscriptionWarning = true;
            // The banner needs all of these: a linked notebook filter, no earlier dismissal for
            // this notebook, at least one reminder, no current subscription, and restrictions that
            // allow in-app reminder notifications. Any other case hides the subscription card.
            if (mActivity != null && mIsLinked && isFilterByNotebooks() && !getAccount().info().isReminderSubscriptionBannerDismissedForNotebook(mLinkedNotebookGuid) && mReminderCount > 0
                    && mLinkedNotebookSubscriptionSetting == SubscriptionSettings.NONE) {

                if (mLinkedNotebookRestrictions != null && !mLinkedNotebookRestrictions.isNoSetReminderNotifyInApp()) {

                    hideReminderSubscriptionWarning = false;

                    mHandler.post(new Runnable() {

                        @Override
                        public void run() {
                            mDisplayedReminderBanner = true;
                        }
                    });
                }
            }
            if (hideReminderSubscriptionWarning) {
                mHandler.post(new Runnable() {

                    @Override
                    public void run() {
                        if (isAttachedToActivity()) {
                            hideSubscriptionCard();
                        }
                    }
                });
            }

            // Cleared so the block above runs once per permission refresh rather than once per
            // chunk.
            mShouldRefreshPermissions = false;
        }

        // While more chunks remain, the helper is passed to the handler as message 101 after 100
        // ms. The shortcuts cache is started only once the last chunk is in.
        if (notesHelper.hasNextChunk()) {
            // Load the next chunk shortly afterwards
            Message msg = mHandler.obtainMessage(101);
            msg.obj = notesHelper;
            mHandler.sendMessageDelayed(msg, 100);
        } else {
            if (mActivity != null) {
                getAccount().shortcuts().initShortcutsCache(false);
            }
        }
        if (isFilterByNotebooks()) {
            final String notebookGuid = getFilterNotebookGuid();
            // The notebook's order time is set only on the first build for this fragment, when no
            // helper exists yet.
            if (mEntityHelper == null) {
                getAccount().notebooks().setNotebookOrder(notebookGuid, mIsLinked,
                        System.currentTimeMillis());
            }
            if (mIsLinked) {
                // A linked notebook always counts as shared. A personal one counts as shared only
                // when its status is SHARED or WORLD.
                mIsNotebookShared = true;
                if (mIsBusinessNotebook) {
                    mIsBusinessNotebookPublished = getAccount().notebooks().isNotebookPublished(
                            notebookGuid);
                }
                mIsNotebookOffline = getAccount().notebooks().isNotebookOffline(notebookGuid,
                        true);
            } else {
                mIsNotebookShared = getAccount().notebooks().getNotebookSharedStatus(notebookGuid) == NotebookUtil.NotebookSharedStatus.SHARED ||
                        getAccount().notebooks().getNotebookSharedStatus(notebookGuid) == NotebookUtil.NotebookSharedStatus.WORLD;

                mIsNotebookOffline = getAccount().notebooks().isNotebookOffline(notebookGuid,
                        false);
            }
            // Replaces the -1 default once a notebook filter is active.
            mNotebookSizeInBytes = getAccount().notebooks().getNotebookSize(notebookGuid, mIsLinked);
        }

        return notesHelper;
    }

    public void endMultiSelectNoteActionMode(boolean callbackOnMainThread) {
        // When a main-thread callback is requested from another thread, the call re-posts itself
        // with false. This keeps it from posting again.
        if (callbackOnMainThread && !Utils.isMainThread()) {
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    endMultiSelectNoteActionMode(false);
                }
            });
            return;
        }
        // Runs when there are selections or an action mode is active. Otherwise the call does
        // nothing.
        if ((mNoteMultiSelectMap != null && mNoteMultiSelectMap.size() != 0) ||
                isActionModeStarted()) {
            LOGGER.debug("endMultiSelectNoteActionMode - called");
            mNoteMultiSelectMap.clear();
            mShareNotesMenuItem = null;
            mMoveNotesMenuItem = null;
            if (mAdapter != null) {
                mAdapter.setMultiSelectMode(false);
                // Passes the now-empty selection so the adapter clears its selected notes.
                mAdapter.setSelectedGuids(mNoteMultiSelectMap.values());
                getNotesCount();
                if(getContext() instanceof MainActivity){
                    ((MainActivity)getContext()).showHomeFragmentHeader();
                }
            }
            endActionModeShared();
            if(getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).hideCustomBottomView();
            }
        }
    }

}
