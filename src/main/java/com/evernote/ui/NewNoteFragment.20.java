package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.State;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.messages.DialogProducer;
import com.evernote.messages.MessageManager;
import com.evernote.messages.PermissionExplanationActivity;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.ce.CeWebView;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActionBarUtil;
import com.evernote.util.Global;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.obnevio.main.util.MainActivityUtil;
import com.obnevio.rxbus.RxBus;

/**
 * Base fragment for composing a note with a composer of type TextComposer. It also listens for
 * layout passes to set tablet padding, and for preference changes to reload the note.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements
        RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public String mNoteTitleHint = null;
    public String mShowDialogOnSuccessTitleString = null;
    public String mShowDialogOnSuccessBodyString = null;
    public boolean mShowDialogOnSuccessOnlyIfImagesPresent = false;
    // note guid, to handle some action after successfully saved
    @State
    public String mSaveGuidOnSuccess = null;
    /**
     * Application context, not the activity, so it stays usable after the fragment detaches.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public TextComposer mEditTextContent;
    public int mActionBarMenuId = getDefaultMenuResId();
    public String mNotebookGuid = null;
    public SharedPreferences.OnSharedPreferenceChangeListener mNotePrefListener;
    public AsyncTask<Void, Void, String> mCipherAsyncTask;
    public BaseRecordingController mRecordingController;
    public NotebookRestrictions mNotebookRestrictions = null;
    public Draft mDraftNote = null;
    public final Object mLock = new Object();
    /**
     * If this fragment is recreated by orientation change.
     */
    public boolean isScreenRotation = false;
    public boolean mShowDialogAgain = false;
    public boolean mbIsNoteLoaded = false;
    /**
     * Attachment Dialogue
     */
    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;
    public boolean mbGenerateAutoTitle = false;
    public LocationManager mLocationManager = null;
    // whether storage permission was requested during a take photo request
    public boolean mAskedForExternalStorageForCamera = false;
    public NoteAttachmentDialog.AttachmentType mLastAttachmentType = NoteAttachmentDialog.AttachmentType.TAKE_PHOTO;
    public EvernoteAsyncTask<Uri, Void, Uri> mDownloadResTask = null;
    public Menu mToolbarMenu;
    public WebView mWebView;
    public boolean mTimingOut;
    public boolean mAskForAllPermissionsAfterReturn;
    public boolean mNewNote;
    public ToolbarManager mToolbarManager;
    public boolean mIsSilentUpload = false;
    /**
     * Volatile, so a write from another thread is seen on the next read when the options menu is
     * prepared.
     */
    public volatile boolean mbVoiceRecording;
    public int mNoteLockAcquireCount;
    public boolean mbIsExistingNote;
    public boolean mNotelockSavedInstanceCalled;
    public boolean mNoteLockDraftInitialized;
    public Intent mPendingEditResourceIntent;
    public Intent mPendingAttachmentIntent;
    public boolean mPendingEditResource;
    public boolean mPendingReplaceAttachmentResult;
    /**
     * timestamp of latest user event
     */
    public long mTimeLastUserEvent;

    public void onEditTextContentSaveInstanceState(Bundle outState) {
        mEditTextContent.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        Intent i = ((EvernoteFragmentActivity) mActivity).getIntent();
        if (i != null) {
            mShowDialogOnSuccessTitleString = i.getStringExtra("EXTRA_DIALOG_TITLE_ON_SUCCESS");
            mShowDialogOnSuccessBodyString = i.getStringExtra("EXTRA_DIALOG_BODY_ON_SUCCESS");
            mShowDialogOnSuccessOnlyIfImagesPresent = i.getBooleanExtra("EXTRA_DIALOG_REQUIRES_IMAGE", mShowDialogOnSuccessOnlyIfImagesPresent);
            mSaveGuidOnSuccess = i.getStringExtra("EXTRA_SAVE_GUID_ON_SUCCESS");
            // A value saved in the instance state wins over the intent extra, so a recreated
            // fragment keeps the guid it held before.
            if (savedInstanceState != null && savedInstanceState.containsKey("SI_SAVE_GUID_ON_SUCCESS")) {
                mSaveGuidOnSuccess = savedInstanceState.getString("SI_SAVE_GUID_ON_SUCCESS");
            }
        }

        if (view != null) {
            ViewTreeObserver vto = view.getViewTreeObserver();
            vto.addOnGlobalLayoutListener(this);
        }
        mNotePrefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, final String key) {
                // Posted to the handler, so the reload runs there and not on the listener's
                // thread. The fragment may have exited by the time it runs, hence the mbIsExited
                // check.
                NewNoteFragment.this.mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mbIsExited) {
                            return;
                        }
                        // Only a rich-links change on a note with a guid triggers a reload.
                        if ((Pref.RICH_LINKS_ENABLED.getKey().equals(key)) && getGuid() != null) {
                            // The note is reloaded only if it is loaded and unedited, so a reload
                            // never throws away unsaved changes.
                            if (mbIsNoteLoaded && !isNoteChanged()) {
                                loadNewNote(mIntent, getGuid());
                            }
                        }
                    }
                });
            }
        };
        Preferences.getDefaultPreferences().registerOnSharedPreferenceChangeListener(mNotePrefListener);

        showHelpDialog();
        return view;
    }

    @Override
    public void onDestroy() {
        LOGGER.debug("onDestroy()");
        // The whole teardown holds mLock; it is the only use of the lock shown here.
        synchronized (mLock) {
            // A pending message 210 is treated as a deferred save. It is dropped and the save runs
            // at once, so edits are not lost when the fragment dies first.
            if (mHandler.hasMessages(210)) {
                mHandler.removeMessages(210);
                LOGGER.debug("Getting killed while a deferred save is scheduled: emergency save");
                saveIntermediate(false, true, null);
            }
            if (getContext() != null && MainActivityUtil.INSTANCE.isTableLandscape(getContext())) {
                saveAndContinue(false);
            }
            if (mNoteHeaderView != null) {
                mNoteHeaderView.clean();
            }
            removeListeners();
            if (mDownloadResTask != null) {
                mDownloadResTask.cancel(true);
                mDownloadResTask = null;
            }
            try {
                if (mCipherAsyncTask != null) {
                    mCipherAsyncTask.cancel(true);
                    mCipherAsyncTask = null;
                }
            } catch (Throwable t) {
                LOGGER.error("", t);
            }
            // The composer is shut down only when the fragment is not being recreated by a
            // rotation.
            if (!isScreenRotation) {
                isScreenRotation = false;
                try {
                    mEditTextContent.shutdown();
                } catch (Throwable t) {
                    LOGGER.error("", t);
                }
            }
            // the CE web view is not torn down here
            if (mWebView != null && !(mWebView instanceof CeWebView)) {
                mWebView.stopLoading();
                mWebView.clearView();
                mWebView.setWebViewClient(null);
                mWebView.destroy();
            }
            if (mLocationManager != null) {
                disableLocationReceiver();
            }
            hideProgressDialog();
            exitDrafts(true);
            try {
                // Only a lockable note whose lock was acquired is released here.
                if (mNoteLockState.mIsLockable && lockHasBeenAcquired()) {
                    LOGGER.debug("lock:onDestroy()");
                    // If the instance state was saved, the activity went to the background, so the
                    // lock is kept.
                    if (!mNotelockSavedInstanceCalled) {
                        // A changed note keeps its lock, because the sync that uploads the change
                        // releases it. An unchanged note is unmanaged and the server note is
                        // updated right away.
                        if (!isNoteChanged()) {
                            LOGGER.debug("lock:OnDestroy update and release lock");
                            NoteLockManager noteLockManager = getAccount().getNoteLockManager();
                            if (noteLockManager.isNoteLocked(getGuid())) {
                                noteLockManager.unmanageNoteLock(getGuid());
                                noteLockManager.updateServerNote(getGuid(), mIsLinked, mIsBusinessNote, true,
                                        mNotebookGuid, mNotebookRestrictions);
                            }
                        } else {
                            LOGGER.debug("lock:onDestroy note changed sync would release lock");
                        }
                    } else {
                        LOGGER.debug("lock:activity destroyed due to background");
                    }
                }
            } catch (Throwable t) {
                LOGGER.error(t, t);
            }
            if (mRecordingController != null) {
                mRecordingController.onDestroy();
            }
            RxBus.getInstance().unregister(this);
            super.onDestroy();
        }
    }

    @Override
    public void onDestroyView() {
        // This undoes what onCreateView set up. Nulling the listener keeps a second call from
        // unregistering it twice.
        super.onDestroyView();
        View view = getView();
        if (view != null) {
            ViewUtil.removeOnGlobalLayoutListener(view.getViewTreeObserver(), this);
        }
        if (mNotePrefListener != null) {
            Preferences.getDefaultPreferences().unregisterOnSharedPreferenceChangeListener(mNotePrefListener);
            mNotePrefListener = null;
        }
        unregisterListeners();
    }

    @Override
    public void onGlobalLayout() {
        if (TabletUtil.isTablet()) {
            // Side margin is one sixteenth of the window width. For example, a 1600 px wide decor
            // view gives 100 px.
            final int mSideMarginTablet = ((EvernoteFragmentActivity) mActivity).getWindow().getDecorView()
                    .getWidth() / 16;
            configureViewPadding(mSideMarginTablet);
        }
    }

    @Override
    public void onHomeIconClicked() {
        homeIconClicked();
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {
        // Every key press counts as user activity, not only the keys handled below.
        mTimeLastUserEvent = System.currentTimeMillis();
        switch (keyCode) {
            // The composer gets the back key first. If it does not consume it, the fragment exits
            // and shows the NOTE_DONE dialog. The back key is always consumed, whether or not a
            // composer exists.
            case KeyEvent.KEYCODE_BACK:
                if (mEditTextContent != null) {
                    if (mEditTextContent.handleBackKeyPress()) {
                        return true;
                    } else {
                        handleExitActivity();
                        MessageManager.getInstance().showDialog(mActivity, getAccount(), DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
                        return true;
                    }
                }
                handleExitActivity();
                MessageManager.getInstance().showDialog(mActivity, getAccount(), DialogProducer.ShowDialogCallOrigin.NOTE_DONE);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // While the ink menu is active, the ink toolbar handles items first. Otherwise
        // handleMenuItem is tried, then the superclass.
        if (canUseRichTextToolbar() && mActionBarMenuId == mToolbarManager.getInkMenuResId()
                && mToolbarManager.mToolbarInf.onOptionsItemSelected(item)) {
            return true;
        } else if (!handleMenuItem(item)) {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    @Override
    public void onPause() {
        LOGGER.debug("******* onPause()");
        super.onPause();
        // Only a task that is still running is cancelled, but the reference is always cleared.
        if (mDownloadResTask != null && mDownloadResTask.getStatus() != AsyncTask.Status.FINISHED) {
            mDownloadResTask.cancel(true);
            LOGGER.debug("onPause()::mDownloadResTask running and canceled");
        }
        mDownloadResTask = null;
        disableLocationReceiver();
        if (mNoteLockState.mIsLockable) {
            // The lock check stops on pause. The release is delayed 30000 ms (30 s), so onResume
            // can cancel it if the user comes back quickly. While timing out, no release is
            // posted.
            if (lockHasBeenAcquired()) {
                stopNoteLockCheck();
                if (!mTimingOut) {
                    LOGGER.debug("lock:onPause() note unlock " + getGuid());
                    mHandler.postDelayed(mReleaseNoteLockRunnable, 30000);
                }
            }
            // Records whether a draft existed at pause time.
            mNoteLockDraftInitialized = mDraftNote != null;
        }
        if (mEditTextContent != null) {
            mEditTextContent.onPause();
        }
        betterRemoveDialog(3379);
    }

    @Override
    public void onPrepareOptionsMenuInternal(Menu menu) {
        final String attachmentTypeString = Pref.LAST_SELECTED_ATTACHMENT_TYPE.getValue();
        // Re-read from preferences each time the menu is prepared, so a type chosen elsewhere
        // shows up.
        mLastAttachmentType = NoteAttachmentDialog.AttachmentType.of(attachmentTypeString);

        mToolbarMenu = menu;
        // Precedence is: ink toolbar menu, then every item hidden while recording on the default
        // menu, then the superclass menu.
        if (canUseRichTextToolbar() && mActionBarMenuId == mToolbarManager.getInkMenuResId()) {
            mToolbarManager.mToolbarInf.prepareOptionsMenu(menu);
        } else if (hideMenuDuringRecording() && mbVoiceRecording
                && mActionBarMenuId == getDefaultMenuResId()) {
            ActionBarUtil.hideAllItems(menu);
        } else {
            super.onPrepareOptionsMenuInternal(menu);
        }
    }

    @Override
    public void onReminderButtonClick() {
        // Tracked only when no reminder is set yet. It runs before the superclass handles the
        // click.
        if (!mReminder.isSet()) {
            Global.tracker().track("note-remindered", "note-remindered_entry_source", "toolbar");
        }
        super.onReminderButtonClick();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // An explanation is launched only while finished is true. A granted microphone for a
        // pending RECORD_AUDIO attachment or a new voice note sets it false, so no explanation
        // interrupts the recording.
        boolean finished = true;
        // Only the first explanation found is kept. Priority is microphone, camera, storage for
        // the camera, storage for attachments, then location or calendar.
        Intent explanation = null;
        switch (PermissionManager.instance().permissionGranted(Permission.MICROPHONE, permissions, grantResults)) {
            case GRANTED:
                if (mPendingAttachmentType != null) {
                    finished = mPendingAttachmentType != NoteAttachmentDialog.AttachmentType.RECORD_AUDIO;
                    handleAttachmentType(mPendingAttachmentType);
                } else if (isNewVoiceNote(getManipulateIntent())) {
                    handleVoiceRecord();
                    finished = false;
                }
                break;
            case EXPLAIN:
                finished = true;
                explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.MICROPHONE);
                break;
            case DENIED:
                finished = true;
                explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.MICROPHONE_DENIED);
                break;
        }

        switch (PermissionManager.instance().permissionGranted(Permission.CAMERA, permissions, grantResults)) {
            case GRANTED:
                startSnapshot();
                break;
            case EXPLAIN:
                if (explanation == null) {
                    explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.CAMERA);
                }
                break;
            case DENIED:
                if (explanation == null) {
                    explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.CAMERA_DENIED);
                }
                break;
        }

        // The flag is cleared on every outcome, so a later result cannot start a second snapshot.
        if (mAskedForExternalStorageForCamera) {
            switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    mAskedForExternalStorageForCamera = false;
                    startSnapshot();
                    break;
                case EXPLAIN:
                    mAskedForExternalStorageForCamera = false;
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity
                                .createIntent(mContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED);
                    }
                    break;
                case DENIED:
                    mAskedForExternalStorageForCamera = false;
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity
                                .createIntent(mContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
            }
        }
        // A pending resource edit wins over a pending attachment intent, which wins over a pending
        // replace result. Only one of them runs per result.
        if ((mPendingAttachmentIntent != null || mPendingReplaceAttachmentResult || mPendingEditResource)) {
            switch (PermissionManager.instance().permissionGranted(Permission.STORAGE, permissions, grantResults)) {
                case GRANTED:
                    if (mPendingEditResource) {
                        handleOnEditResource(false, mPendingEditResourceIntent);
                    } else if (mPendingAttachmentIntent != null) {
                        addAttachmentsFromIntent(mPendingAttachmentIntent);
                    } else if (mPendingReplaceAttachmentResult) {
                        handleReplaceAttachmentResult();
                    }
                    break;
                case EXPLAIN:
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation
                                .STORAGE_ATTACHMENT);
                    }
                    break;
                case DENIED:
                    if (explanation == null) {
                        explanation = PermissionExplanationActivity
                                .createIntent(mContext, PermissionExplanationActivity.Explanation.STORAGE_REQUIRED_DENIED);
                    }
                    break;
            }
        }
        PermissionManager.GrantResult locationResult = PermissionManager.instance().permissionGranted(Permission.LOCATION, permissions, grantResults);
        PermissionManager.GrantResult calendarResult = PermissionManager.instance().permissionGranted(Permission.CALENDAR, permissions, grantResults);

        if (locationResult == PermissionManager.GrantResult.GRANTED) {
            initLocationUpdates();
        }

        // Location and calendar add an explanation only on EXPLAIN, never on DENIED, and only if
        // nothing else was queued.
        if (explanation == null && (locationResult == PermissionManager.GrantResult.EXPLAIN || calendarResult == PermissionManager.GrantResult.EXPLAIN)) {
            explanation = PermissionExplanationActivity.createIntent(mContext, PermissionExplanationActivity.Explanation.LOCATION_CALENDAR_NEW_NOTE);
        }

        // launch the first explanation collected, if any
        if (explanation != null && finished) {
            startActivityForResult(explanation, 8290);
        }
    }

    @Override
    public void onResume() {
        LOGGER.info("******* onResume()::Enter");
        super.onResume();

        // A finishing activity or a silent upload skips all resume work, including the login
        // check.
        if (((EvernoteFragmentActivity) mActivity).isFinishing() || mIsSilentUpload) {
            return;
        }
        // Drops any message 210 left over from before the pause.
        mHandler.removeMessages(210);
        mTimeLastUserEvent = System.currentTimeMillis();

        // Cancels the delayed release posted in onPause. If the lock is still held, the lock
        // manager stops managing it and this fragment's check is rescheduled. Otherwise the
        // acquire count starts again from zero.
        if (mNoteLockState.mIsLockable && !isRteNote()) {
            mHandler.removeCallbacks(mReleaseNoteLockRunnable);
            LOGGER.debug("lock:onResume() acquire count = " + mNoteLockAcquireCount);
            if (getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
                LOGGER.debug("lock:onResume() still locked");
                getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
                rescheduleNoteLockCheck(true);
            } else {
                mNoteLockAcquireCount = 0;
                handleNoLockOnResume();
            }
        }

        // Title hints and location updates apply only to notes that are not existing notes.
        if (!mbIsExistingNote) {
            mbGenerateAutoTitle = AutoTitle.isEnabled(mContext);

            // An explicit hint wins. The placeholder is set only when auto title is off; with auto
            // title on and no hint, the hint is left unchanged.
            if (!TextUtils.isEmpty(mNoteTitleHint)) {
                mEditTextTitle.setHint(mNoteTitleHint);
            } else if(!mbGenerateAutoTitle){
                mEditTextTitle.setHint(getNoteTitlePlaceHolderText());
            }
            // A pending request for all permissions replaces location setup and message 207 on
            // this resume.
            if (mAskForAllPermissionsAfterReturn) {
                NewNoteFragment.this.askForAllPermissions(null);
            } else {
                // A new note that has not loaded yet gets neither location updates nor message
                // 207.
                if (!mNewNote || mbIsNoteLoaded) {
                    initLocationUpdates();
                    mHandler.sendEmptyMessage(207);
                }
            }
        }

        // If the user is not logged in, resume stops here, so the progress dialog and composer are
        // not resumed.
        if (!Utils.isLoggedInOrLaunchLogin(mActivity, 104, ((EvernoteFragmentActivity)mActivity).isInvokefromThirdParty())) {
            return;
        }

        if (mShowDialogAgain && mProgressDialog != null && !mProgressDialog.isShowing()) {
            mProgressDialog.show();
        }

        if (mEditTextContent != null) {
            mEditTextContent.onResume();
        }
    }

    @Override
    public void onRichTextBarStateChange(ToolbarManager.RichTextBarState richTextBarState, ToolbarManager.RichTextBarState richTextBarState1) {
        // A transition to the same state does nothing.
        if (richTextBarState == richTextBarState1){
            return;
        }
        // Whenever the bar ends up visible, the cursor is scrolled into view.
        if (richTextBarState1 != ToolbarManager.RichTextBarState.HIDDEN) {
            mEditTextContent.scrollCursorInFocus();
        }
        // The format button is refreshed only when the bar enters or leaves HIDDEN, since moving
        // between visible states leaves it unchanged.
        if (richTextBarState1 == ToolbarManager.RichTextBarState.HIDDEN || richTextBarState == ToolbarManager.RichTextBarState.HIDDEN) {
            if (mToolbarMenu != null){
                MenuItem menuItem = mToolbarMenu.findItem(com.obnevio.everconnection.R.id.format_btn);
                if(menuItem != null) {
                    setFormatBtnState(menuItem);
                }
            }
        }
    }

}
