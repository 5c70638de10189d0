package com.evernote.ui;
import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.audio.record.RecordingControllerSuperNote;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.TimeExpiringValue;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.Global;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?> > extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler,
        ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public volatile boolean mbVoiceRecording;
    public boolean mbSilentSaveVoice;

    public BaseRecordingController mRecordingController;

    public TimeExpiringValue<Boolean> mJustSaved = new TimeExpiringValue<Boolean>(2000) {

        @Override
        public synchronized void expire() {
            this.setValue(false);
        }

    };

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public ToolbarManager mToolbarManager;

    public RichTextComposerNative mEditBox;
    public RelativeLayout mEditBoxBtnLyt;

    public int mActionBarMenuId = getDefaultMenuResId();

    public boolean mShowDialogAgain = false;

    public int mPendingActionsCount = 0;

    public final Object mPendingActionLock = new Object();

    public boolean isSmartTableActive;

    public EvernoteAsyncTask<Uri, Void, Uri> mDownloadResTask = null;

    /**
     * Logged version of InputMethodManager.
     */
    public KeyboardUtil.LoggedInputMethodManager mInputMM = null;

    public Attachment mClickedAttachment;

    public void handleVoiceRecord() {
        TranscribeTracker.INSTANCE.trackUnoNoteEvent("insert_recording", this.getGuid());
        final String logTag = "handleVoiceRecord";
        // Without a microphone, the user picks an existing audio file instead of recording.
        if (!Global.features().hasMicrophone(mContext)) {
            LOGGER.debug(logTag + " - hasMicrophone is false");
            startActivityForContent("audio/*");
            return;
        }

        if (isInCall()) {
            LOGGER.debug(logTag + " - isInCall() returned true; not even starting recording");
            ToastUtils.showToast(com.obnevio.everconnection.R.string.no_audio_record_phone_call);
            return;
        }

        // The permission request is asynchronous; recording does not start here even if it is
        // granted, so the action has to be repeated.
        if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
            PermissionManager
                    .instance()
                    .askForPermissionAsync(Permission.MICROPHONE, mActivity);
            return;
        }

        if (mbVoiceRecording) {
            LOGGER.debug(logTag + " - is already voice recording");
            return;
        }

        // progress dialog id
        showProgressDialog(3386);

        // The flag is set on the calling thread before the worker starts, so a second call returns
        // at the check above instead of starting another recording.
        mbVoiceRecording = true;

        Thread thread = new Thread() {
            public void run() {
                try {
                    LOGGER.debug(logTag + " - starting background thread");

                    Runnable onRecordingErrorHandler = new Runnable() {
                        public void run() {
                            handleRecordError();
                        }
                    };

                    Runnable onTimerDoneHandler = new Runnable() {
                        public void run() {
                            stopRecord();
                        }
                    };

                    // Recording is capped at the room left under the account's note size limit.
                    // For example, a limit of 100,000,000 bytes and a note of 30,000,000 bytes
                    // leave 70,000,000 bytes for audio.
                    long maxBytes = getAccount().info().getNoteSizeMax() - getNoteSize();
                    mRecordingController.startRecording(mContext, onRecordingErrorHandler, onTimerDoneHandler, maxBytes);

                    LOGGER.debug(logTag + " - startRecording done");

                    monitorPhoneState();

                } catch (Exception e) {
                    LOGGER.error(logTag + " - error=", e);
                    handleRecordError();
                    return;
                }

                // UI work is posted back to the main thread. This is reached only when
                // startRecording and monitorPhoneState did not throw.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have detached while recording was starting, so dialog
                        // and timer work is skipped then.
                        if (!isAttachedToActivity()) {
                            return;
                        }
                        hideProgressDialog();
                        refreshActionBarCustomView();
                        mbSilentSaveVoice = false;
                        startTimer();
                    }
                });
            }
        };
        thread.start();
    }

    /**
     * Only a task in the RUNNING state counts; pending or finished tasks return false.
     */
    public boolean hasDownloadResTask() {
        return mDownloadResTask != null && mDownloadResTask.getStatus() == AsyncTask.Status.RUNNING;
    }

    /**
     * @return true if the fragment has pending actions
     */
    public boolean hasPendingActions() {
        // The count is read under mPendingActionLock.
        synchronized (mPendingActionLock) {
            return mPendingActionsCount > 0;
        }
    }

    public void hideEditBox() {
        mEditBox.setVisibility(View.GONE);
        mEditBoxBtnLyt.setVisibility(View.GONE);
        refreshToolbar();
        if (canUseRichTextToolbar()) {
            mToolbarManager.hideRichTextToolbar();
        }
        LOGGER.debug("hideEditBox(): hide keyboard");
        // The keyboard is dismissed using the edit box's window token after the box is hidden.
        mInputMM.hideSoftInputFromWindow(mEditBox.getWindowToken(), 0);
    }

    public void hideNoTrialBanner() {
        // Does nothing when there is no controller or it is not a RecordingControllerSuperNote.
        if (mRecordingController != null) {
            if (mRecordingController instanceof RecordingControllerSuperNote) {
                ((RecordingControllerSuperNote) mRecordingController).closeNoTrialBanner();
            }
        }
    }

    @Override
    public void hideProgressDialog() {

        Dialog progressDialog = mProgressDialog;
        LOGGER.debug("hideProgressDialog(): " + progressDialog);
        if (progressDialog != null && progressDialog.isShowing()) {
            LOGGER.debug("hideProgressDialog(): dismissing");
            progressDialog.dismiss();
            mProgressDialog = null;
        }
        // Cleared even when no dialog was showing.
        mShowDialogAgain = false; // don't auto-redisplay the dialog
    }

    public void hideRecordLayout() {
        mRecordingController.hideRecordLayout();
    }

    /**
     * Places a hold on the draft and marks the note as changed.
     */
    public final void holdDraftForPendingEdit(Draft draft) {
        draft.hold();
        mModificationManager.setNoteChanged();
    }

    /**
     * Each earlier branch consumes the tap: ink mode, then the smart table, then an active
     * recording, then the tutorial. Only when none applies is the note saved.
     */
    public final void homeIconClicked() {

        if (canUseRichTextToolbar()) {
            final int menuInkMode = mToolbarManager.getInkMenuResId();
            if (mActionBarMenuId == menuInkMode) {
                mToolbarManager.mToolbarInf.onActionBarHomeIconClicked(null);
                return;
            }
        }
        if (isSmartTableActive) {
            deactiveSmartTable();
            refreshActionBarCustomView();
            return;
        }

        if (mbVoiceRecording) {
            stopRecord();
            refreshActionBarCustomView();
            return;

        }

        if (checkMustFinishTutorial()) {
            return;
        }

        // Commit tracking runs only for a new note while the account has at most one note.
        if (isNewNote() && getAccount().info().getNumberOfNotes() <= 1) {
            boolean notitle = isNoteTitleEmpty();
            boolean nobody = isNoteContentEmpty();
            String action = "commit_";
            if (notitle) {
                action += nobody ? "emptybody_and_emptytitle" : "body_and_emptytitle";
            } else {
                action += nobody ? "emptybody_and_title" : "body_and_title";
            }

            GATracker.trackEvent("nau", "note_editor_action", action);
        }

        GATracker.trackEvent("internal_android_option", "NewNoteFragment", "done", 0l);
        if (!handleCustomSave()) {
            // mJustSaved reverts to false 2000 ms after being set, so a second done tap within
            // that window does not save again.
            if (!mJustSaved.get()) {
                handleSave();
            }
        }
    }

    public final void identifyImage(Attachment attachment) {
        if (Utils.isEvernoteUri(attachment.getUri())) {
            startOcrIdentify(attachment.getUri());
        } else {
            viewAttachment(mClickedAttachment, false);
        }
    }

}
