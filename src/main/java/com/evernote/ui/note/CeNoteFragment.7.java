package com.evernote.ui.note;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.edam.note.locking.NoteLockResult;
import com.evernote.asynctask.DuplicateNoteAsyncTask;
import com.evernote.asynctask.IAsyncTaskResult;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TimeExpiryTracker;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.skittles.ScrollSlideout;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.NotebookManager;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Optional;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.rxbus.RxBusSubscribe;
import com.obnevio.share.utils.ShareUtils;
import com.obnevio.supernote.note.presenter.IPublishPresenter;
import com.obnevio.supernote.note.presenter.PublishPresenter;
import com.obnevio.websocket.bean.WebSocketCoSpaceBean;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import org.json.JSONObject;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe>
        implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

    public static final Logger LOGGER = Logger
            .getLogger(CeNoteFragment.class);
    public ScrollSlideout mScrollSlideout;
    public EditSkittle mEditSkittleSlideLayout;
    public FindInNoteControl mFindInNoteControl;
    public NetworkChangedReceiver mNetworkChangedReceiver;
    public boolean mIsUserEditing = false;
    public boolean mInEditMode = false;
    public boolean mReloadOnResume = false;
    public View mUndoOverlayButton;
    public View mRedoOverlayButton;
    /**
     * This sets the expiry window that throttles overflow clicks in onOverflowButtonClick.
     */
    public TimeExpiryTracker mOverflowClickedRecently = new TimeExpiryTracker(1000);
    public boolean hasPublished;

    public IPublishPresenter publishPresenter = new PublishPresenter();

    public class NetworkChangedReceiver extends BroadcastReceiver {
        private NetworkChangedReceiver() {}

        @Override
        public void onReceive(Context context, Intent intent) {
            // A broadcast can arrive after the fragment is detached. The handler below uses
            // mActivity, so it returns early then.
            if (!isAdded()) {
                return;
            }
            String action = intent.getAction();
            // CONNECTIVITY_ACTION is the only action registered in registerNetworkChangedReceiver.
            if (action.equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager cm = (ConnectivityManager) mActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = cm.getActiveNetworkInfo();
                // The summary state is refreshed on every connectivity change, whether or not an
                // active network is reported.
                updateSummaryState();
                if (networkInfo != null) {
                    networkInfo.isAvailable();
                }
            }
        }
    }

    /**
     * Only the first item with a matching id is dispatched. An id not in the toolbar menu does
     * nothing.
     */
    public void onOptionsItemSelectedById(int menuItemId) {
        final List<MenuItem> menuItemList = ActionBarUtil.getMenuItemList(mToolbarMenu);
        for (MenuItem item : menuItemList) {
            if (item.getItemId() == menuItemId) {
                onOptionsItemSelected(item);
                return;
            }
        }
    }

    public void onOverflowButtonClick() {
        // This drops clicks while the ink editor is open and repeat clicks before the tracker
        // expires. The timer is refreshed only for accepted clicks, so the window counts from the
        // last click that opened the drawer.
        if (mEditTextContent.isIsInkEditorOpen() || !mOverflowClickedRecently.hasExpired()) {
            return;
        } else {
            mOverflowClickedRecently.refreshTimer();
        }

        final Intent rightDrawerIntent = new Intent(mContext, NavigationManager
                .CeRightDrawer.getActivityClass());
        rightDrawerIntent.putParcelableArrayListExtra("item_states",
                getToolbarMenuStates());

        if (isAttachedToActivity()) {
            startActivityForResult(rightDrawerIntent, 118);
        } else {
            LOGGER.warn("onOverflowButtonClick - isAttachedToActivity returned false; skipping call to " +
                    "startActivityForResult");
        }
    }

    @Override
    public void onPause() {
        // The USN check and the pending auto-save are stopped before the base class pauses, so
        // neither fires while paused.
        stopServerUsnCheck();

        clearAutoSaveTask();

        super.onPause();

    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        // Read-only connections skip all menu preparation here, including the find-in-note
        // attachment.
        if (isConnectionReadOnly()) {
            return;
        }

        super.onPrepareOptionsMenuInternal(menu);
        updateEditSkittleAppearance();

        if (mFindInNoteControl != null) {
            mFindInNoteControl.attachToMenu(menu);
        }
    }

    /**
     * Override so we can set focus correctly on permissions change
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (mEditTextContent != null) {
            mEditTextContent.restoreEditorFocusIfNecessary();
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (isRteNote()) {
            trackRteEventWithCustomDimensions("note_view");
        }

        captureOverflowButton();

        resetNoteLockStatusRunnable();

        // Trigger to check USN in next 2 seconds.
        rescheduleServerUsnCheck(2000);

        if (mReloadOnResume) {
            LOGGER.debug("onResume(): mReloadOnResume = true");
            // The flag is cleared before the refresh starts, so a postponed refresh runs only
            // once.
            mReloadOnResume = false;
            asyncRefreshNote("onResume(): postponed note refresh");
        }

        // The published state arrives through a callback. The toolbar is refreshed there so menu
        // items reflect it, and null is returned because the callback type expects a value.
        publishPresenter.checkNoteIsPublished(getGuid(), aBoolean -> {
            hasPublished = aBoolean;
            refreshToolbar();
            return null;
        });
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // These keys must match the ones read when state is restored.
        outState.putBoolean("CE_USER_IS_EDITING", mIsUserEditing);
        outState.putBoolean("CE_IN_EDIT_MODE", mInEditMode);
        outState.putBoolean("SI_IS_FINDING_IN_NOTE", mFindingInNote);

        if (mFindInNoteControl != null) {
            mFindInNoteControl.onSaveInstanceState(outState);
        }
    }

    @Override
    public void onScrollChanged(int x, int y, int oldx, int oldy) {
        // An empty Optional means the scroll gave no slide decision. Nothing changes then, and
        // nothing changes while the soft keyboard is visible or the note can't be edited.
        Optional<Boolean> callOptionalState = mScrollSlideout.slideOut(y, oldy);
        if (callOptionalState.isPresent()
                && (mActivity == null ||
                !((EvernoteFragmentActivity) mActivity).isSoftKeyboardVisible())
                && canBeEdited()) {
            boolean shouldSlideout = isUserEditing() || mNewNote || callOptionalState.get();
            // The layout is toggled only when the wanted state differs from its current one. The
            // scroll tracker is then reset so the next decision starts fresh.
            if (shouldSlideout != mEditSkittleSlideLayout.isSlideOut()) {
                mEditSkittleSlideLayout.slideOut(isUserEditing() || mNewNote || callOptionalState.get() || mFindingInNote);
                mScrollSlideout.reset();
            }
        }
    }

    @Keep
    @RxBusSubscribe
    public void onWebSocketCoSpace(WebSocketCoSpaceBean coSpaceBean) {
        // Space events are handled only when this note belongs to a co-space, and only for that
        // same space. Every other event is ignored.
        if (TextUtils.isEmpty(coSpaceId)) {
            return;
        }
        if (!coSpaceBean.getSpaceId().equals(coSpaceId)) {
            return;
        }

        if (coSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getREMOVE_MEMBER() ||
                coSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getDELETE_SPACE() ||
                coSpaceBean.getType() == WebSocketCoSpaceBean.Companion.getSTOP_SHARE_SPACE()) {

            // With no unsaved changes and no editing in progress there is nothing to preserve, so
            // the deleted dialog is shown at once. Otherwise the draft is saved first and the note
            // is duplicated into the account's default notebook, so the user's edits outlive their
            // removal from the space.
            if (!isDirty() && !isInEditMode() && !isUserEditing()) {
                showDeletedDialog();
                return;
            }

            saveIntermediate(false, true, new Draft.SaveCallback() {
                @Override
                public void onSaveFinish() {
                    // The guid goes through getUpdatedGuid because saving may have changed the
                    // note's guid. The duplicate must copy the current one.
                    new DuplicateNoteAsyncTask(CeNoteFragment.this,
                            NotebookManager.getInstance().getUpdatedGuid(getAccount(), getGuid()),
                            mNotebookGuid, mIsLinked, getAccount().info().getDefaultNotebook(), false, "",
                            "",
                            new IAsyncTaskResult() {

                                @Override
                                public void result(Exception exception, Object result) {
                                    // The task finishes on its own schedule, and by then the
                                    // fragment may have left its activity. In that case the result
                                    // is dropped.
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    // If there is no exception and the result is null, nothing is
                                    // shown.
                                    if (exception != null) {
                                        ToastUtils.showToast(R.string.create_error, Toast.LENGTH_SHORT);
                                    } else if (result != null) {
                                        showDeletedDialog();
                                    }
                                }

                                @Override
                                public void cancelled() {
                                    LOGGER.debug("cancelled - called");
                                }
                            }).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
                }
            });
        }
    }

    @Override
    public void prepareOptionMenuItem(Menu menu, MenuItem item) {
        if (isConnectionReadOnly()) {
            return;
        }

        String sourceUrl = null;
        if (mCurrentHelper != null) {
            sourceUrl = mCurrentHelper.getSourceLink(0);
        }
        boolean sourceUrlLinked = false;
        if (sourceUrl != null) {
            sourceUrlLinked = Patterns.WEB_URL.matcher(sourceUrl).matches();
        }

        final boolean currentUserIsSpaceOwnerOrManagerIfCoSpaceNote = isSpaceOwnerOrManagerIfCoSpaceNote();

        int itemId = item.getItemId();
        switch (itemId) {

            case R.id.hdr_btn_settings:
                item.setVisible(false);
                break;
            case R.id.note_view_share:
                if (ShareUtils.getInstance().isCanBeShareForYX()) {
                    item.setVisible(!isDeletedNote());
                    if (!isDeletedNote()) {
                        super.prepareOptionMenuItem(menu, item);
                    }
                } else {
                    item.setVisible(false);
                }

                if (getActivity() != null) {
                    Intent intent = getActivity().getIntent();
                    // Share is enabled only when the intent's role equals OWNER. A missing extra
                    // counts as owner.
                    item.setEnabled(intent.getIntExtra("CO_SPACE_ROLE", RoleEnum.OWNER.getRole()) == RoleEnum.OWNER.getRole());
                }
                // These lookups block the calling thread. An empty result counts as not a co-space
                // note.
                boolean isCSNote = new CoSpaceNoteHelper().guidContainsInCoSpaceNote(getNoteGuid()).blockingSingle(false);
                if (isCSNote) {
                    Pair<Integer, String> roleInfoInSpaceByNoteId = new CoSpaceNoteHelper().getRoleInfoInSpaceByNoteId(getNoteGuid(), String.valueOf(getAccount().getUserId())).blockingSingle();
                    // Share is disabled only when a role is found and it isn't OWNER. A missing
                    // pair or missing role leaves the state set above.
                    if (roleInfoInSpaceByNoteId != null && roleInfoInSpaceByNoteId.component1() != null && roleInfoInSpaceByNoteId.component1() != RoleEnum.OWNER.getRole()) {
                        item.setEnabled(false);
                    }
                }
                break;
            case R.id.convert_note_to_pdf:
            case R.id.create_android_shortcut:
            case R.id.create_shortcut:
            case R.id.create_summary:
            case R.id.export_note_to_et:
            case R.id.goto_source:
            case R.id.simplify_formatting:
            case R.id.create_template:
            case R.id.fix_rte_note:
            case R.id.restore_note:
            case R.id.slideshow:
            case R.id.note_view_send:
            case R.id.goto_note_version_list:
            case R.id.share:
            case R.id.export_res:
            case R.id.fit_to_screen:

            case R.id.note_view_work_chat:
            case R.id.btn_save_n_continue:

            case R.id.clip_again:
            case R.id.ce_command:
            case R.id.duplicate:
            case R.id.note_permissions:
            case R.id.remove_shortcut:

                item.setVisible(false);
                break;
            case R.id.crash_web_view:
                item.setVisible(Pref.Test.SHOW_CE_CRASH_BUTTON.getValue());
                break;
            case R.id.copy_note_link:
                item.setVisible(!isDeletedNote() && currentUserIsSpaceOwnerOrManagerIfCoSpaceNote);
                break;
            case R.id.expunge_note:
                if (isDeletedNote()) {
                    if (mIsLinked) {
                        item.setVisible(mLinkedNotebookRestrictions == null || !mLinkedNotebookRestrictions.isNoExpungeNotes());
                    } else {
                        item.setVisible(mNotebookRestrictions == null || !mNotebookRestrictions.isNoExpungeNotes());
                    }
                } else {
                    item.setVisible(false);
                }
                break;
            // The overlay undo/redo buttons follow the enabled state of their menu items.
            case R.id.redo_btn:
            case R.id.undo_btn:
                super.prepareOptionMenuItem(menu, item);

                if (item.getItemId() == R.id.undo_btn) {
                    if (mUndoOverlayButton != null) {
                        mUndoOverlayButton.setEnabled(item.isEnabled());
                    }
                } else {
                    if (mRedoOverlayButton != null) {
                        mRedoOverlayButton.setEnabled(item.isEnabled());
                    }
                }
                // The item shows only if the base class left it visible and undo/redo belong in
                // the action bar. The overlay buttons above still follow the enabled state.
                item.setVisible(item.isVisible() && undoRedoInActionBar());
                break;
            case R.id.search_in_note:
                item.setVisible(Global.features().isFeatureAvailable(FeatureUtil.FeatureList
                        .IN_NOTE_SEARCH, getAccount()) && !isDeletedNote());
                break;
            case R.id.full_screen:
                item.setVisible(mActivity instanceof TabletMainActivity
                        && !((TabletMainActivity) mActivity).isFullScreenMode());
                item.setVisible(mActivity instanceof VoiceMainActivity
                        && !MainActivityUtil.INSTANCE.isTableLandscape(mActivity));
                break;
            case R.id.full_screen_off:
                item.setVisible(mActivity instanceof TabletMainActivity
                        && ((TabletMainActivity) mActivity).isFullScreenMode());
                item.setVisible(mActivity instanceof VoiceMainActivity
                        && MainActivityUtil.INSTANCE.isTableLandscape(mActivity));
                break;
            case R.id.discard:
                item.setEnabled(isSaveAndContinueEnabled());
                item.setVisible(!isDeletedNote());
                break;
            case 2131362608:
                item.setVisible(!isDeletedNote() && currentUserIsSpaceOwnerOrManagerIfCoSpaceNote);
                if (!isDeletedNote()) {
                    // A new note enables this item directly. Saved notes leave the enabled state
                    // to the base class.
                    if (mNewNote) {
                        item.setEnabled(true);
                    } else {
                        super.prepareOptionMenuItem(menu, item);
                    }
                }
                break;
            default:
                super.prepareOptionMenuItem(menu, item);
        }
    }

    /**
     * Override method from base class to also clear the editor's attachment edit reference.
     */
    @Override
    public boolean prepareToAttachFileIfPossible(@Nullable Uri uri, @Nullable String originalFileName) {
        // The editor's attachment edit reference is cleared before the base class prepares the new
        // attachment.
        mEditTextContent.resetAttachmentEditRef();
        return super.prepareToAttachFileIfPossible(uri, originalFileName);
    }

    /**
     * Restores the note from a history version snapshot, then saves it.
     */
    public void recoveryNoteWithSnapShot(String content, ArrayList<DraftResource> resGuidArray, JSONObject resDetailMap, NoteVersion noteVersionSnapShort) {
        try {
            ((RichTextComposerCe) mEditTextContent).restoreVersion(resDetailMap, param -> {
                LOGGER.debug("###### recoveryNoteWithSnapShot");

                changeUploadedSize();
                //修改上传的大小
                saveHistoryNoteWithSnapShot(noteVersionSnapShort.getSnapshot(), noteVersionSnapShort);
            })
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .doOnError(throwable -> {
                        LOGGER.debug("###### recoveryNoteWithSnapShot error = " + throwable.getMessage());
                    })
                    .subscribe(new io.reactivex.functions.Action() {
                        @Override
                        public void run() throws Exception {

                            LOGGER.debug("###### recoveryNoteWithSnapShot success");
                            handleImmediateSave();

                        }
                    });
        } catch (Exception e) {

        }

    }


    @Override
    public void refreshFormattingBar() {
        updateEditSkittleAppearance();
    }

    @Override
    public void refreshInternalToolbar() {
        // While finding in the note with its search item in place, the toolbar is kept so the
        // search field isn't replaced.
        if (mFindingInNote && mFindInNoteControl != null && mFindInNoteControl.mSearchMenuItem != null) {
            return;
        }

        super.refreshInternalToolbar();
    }

    public final void refreshMiscViews() {
        if (mCurrentHelper != null) {
            mReminder = mCurrentHelper.getReminder(0);
            refreshReminderInfo();
        }
        // The options menu is invalidated even when there is no helper, so item states are
        // recomputed either way.
        mActivity.invalidateOptionsMenu();
    }

    @Override
    public void refreshNote() {
        refreshNoteFromServer();
    }

    @Override
    public void refreshNoteFromServer() {
        try {
            GATracker.trackEvent("note", "note_action", "refresh", 0);

            showProgressDialog(3408);
            // A pending lock-status check is cancelled so it can't run during the refresh. The
            // callback forwards the result, dismisses both dialogs and reschedules USN checking.
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
            getAccount().getNoteLockManager().updateLocalNote(getGuid(), mIsLinked, mLinkedNotebookGuid,
                    mLinkedNotebookRestrictions, mIsBusinessNote, new NoteLockManager.INoteLockCallback() {

                        @Override
                        public void result(NoteLockResult noteLockResult) {
                            mNoteLockStatusCallback.result(noteLockResult);
                            betterRemoveDialog(3379);
                            hideProgressDialog();
                            schedulePeriodicUsnCheckIfNeeded();
                        }
                    });
        } catch (Throwable e) {
            // If the call throws, the progress dialog is hidden and the lock-status runnable is
            // cancelled again, so no check stays pending.
            hideProgressDialog();
            mHandler.removeCallbacks(mNoteLockStatusRunnable);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
            LOGGER.error("refreshNoteFromServer() exception:", e);
        }
    }

    /**
     * Method to set the enabled state and visibility of the Share option in the menu
     *
     * @param menuItem          - The ShareNoteMenuItem
     * @param isSharedPublicly  - boolean to indicate if note is shared publicly
     */
    @Override
    public void refreshShareOptionMenu(MenuItem menuItem, boolean isSharedPublicly) {
        boolean canShare = true;
        // Sharing is refused when it is blocked outright, or when the note is public and public
        // sharing is blocked. With no permissions loaded, sharing stays enabled.
        if (mPermissions != null && (mPermissions.mNoShare || (isSharedPublicly && mPermissions.mNoSharePublicly))) {
            canShare = false;
        }
        menuItem.setEnabled(canShare);
        // Edit mode always hides the item. When the note isn't shared publicly and not in edit
        // mode, visibility is left as it was.
        if (isInEditMode()) {
            menuItem.setVisible(false);
        } else if (isSharedPublicly) {
            menuItem.setVisible(getAccount().info().isNoteSharingEnabled());
        }
    }

    @Override
    public void refreshToolbar() {
        if (mEditTextContent != null && mFindingInNote) {
            // While finding in note, keep the current toolbar.
            return;
        }

        super.refreshToolbar();

        // The trash title is set after super so it overrides the title the base class sets.
        if (isDeletedNote()) {
            if (mToolbar != null) {
                mToolbar.setTitle(R.string.trash);
            }
        }
    }

    public final void registerNetworkChangedReceiver() {
        // Each call creates a new receiver, registers it on the activity and replaces the field.
        // Only the latest instance stays reachable through this field.
        mNetworkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter networkChangedFilter = new IntentFilter();
        networkChangedFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        mActivity.registerReceiver(mNetworkChangedReceiver, networkChangedFilter);
    }



    /**
     * RTE删除缓存，且重新刷新
     */
    public void remoteRteNoteYDocAndSetupCe() {
        try {
            // Only direct children of the folder are deleted, and the results of delete are
            // ignored. The editor is set up again only when the folder exists as a directory.
            String noteYDocFolder = this.getAccount().getFileHelper().getNoteYDocFolder(this.getGuid(), this.isLinked(), false);
            File file = new File(noteYDocFolder);
            if (file.exists()) {
                if (file.isDirectory()) {
                    File[] files = file.listFiles();
                    // If the folder can't be listed, the method returns without setting the editor
                    // up again.
                    if (files == null) {
                        return;
                    }
                    for (File childFile : files) {
                        childFile.delete();
                    }
                    ceReSetup("Force refresh rte note.", true, false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
