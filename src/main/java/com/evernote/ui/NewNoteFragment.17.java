package com.evernote.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.EditText;
import androidx.annotation.NonNull;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import java.text.DateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>
        extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener
{
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public Draft mDraftNote = null;

    public final Object mLock = new Object();

    public WebView mWebView;

    @com.evernote.android.state.State
    public String mSaveGuidOnSuccess = null;

    public boolean mbIsSimpleRichText = false;

    public int mNoteLockAcquireCount;

    /**
     * Volatile because monitorPhoneState reads it from posted runnables while other code can clear
     * it.
     */
    public volatile boolean mbVoiceRecording;

    public TextComposer mEditTextContent;

    public RichTextComposerNative mEditBox;

    public ToolbarManager mToolbarManager;

    public boolean mSuppressSaveToast;

    public boolean mIsSilentUpload = false;

    /**
     * Builds the step, registers it in mLoadedTutorialSteps and returns it. Returns null without
     * registering when there is no activity or the rich text toolbar cannot be used. Each step's
     * markComplete removes its own entry again.
     */
    @Override
    public Tutorial.StepImpl loadTutorialStep(Tutorial.StepRef step, final Bundle savedInstanceState)
    {
        if (mActivity == null)
        {
            LOGGER.warn("loadTutorialStep(): mActivity is null!");
            return null;
        }
        else if (!canUseRichTextToolbar())
        {
            LOGGER.warn("loadTutorialStep(): Rich text bar not enabled in this New Note, abandoning tutorial.");
            return null;
        }

        Tutorial.StepImpl stepImpl = null;
        switch (step) {
            case CREATE_LIST_FOR_TOMORROW:
                stepImpl = new Tutorial.StepImpl(step
                        , mActivity.getString(R.string.tutorial_1_2_title)
                        , mActivity.getString(R.string.tutorial_1_2_msg)) {

                    @Override
                    public void show() {

                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                betterShowDialog(3405);
                            }
                        });

                        // Title and body are filled only after the draft has loaded, and then 350
                        // ms later. mbIsExited is checked before that second delay is scheduled.
                        addPostDraftLoadAction(new Runnable() {
                            @Override
                            public void run() {
                                if (mbIsExited) {
                                    return;
                                }
                                mHandler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {

                                        if (mToolbarManager.getCheckboxButton() == null) {
                                            LOGGER.error("show() views not initialized, bailing");
                                            return;
                                        }

                                        GATracker.trackPageView("/onboardingTask");

                                        // This is tomorrow's date in the locale's short format:
                                        // now plus TimeUnit.DAYS.toMillis(1), which is 86,400,000
                                        // ms.
                                        String todoDue = DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(System.currentTimeMillis() + TimeUnit.DAYS.toMillis(1)));
                                        // Title and checklist body are written only when a draft
                                        // exists. Otherwise the step shows its dialog and leaves
                                        // the note untouched.
                                        if (mDraftNote != null) {
                                            mEditTextTitle.setText(String.format(((EvernoteFragmentActivity) mActivity).getString(R.string.todo_for_date), todoDue));
                                            String todoCompleteEnml = RichTextComposer.convertToCompleteENML(
                                                    "<div><en-todo/>" + ((EvernoteFragmentActivity) mActivity).getString(R.string.todo_list_for_tomorrow_1) + "</div>\n"
                                                            + "<div><en-todo/>" + ((EvernoteFragmentActivity) mActivity).getString(R.string.todo_list_for_tomorrow_2) + "</div>\n"
                                                            + "<div><en-todo/>" + ((EvernoteFragmentActivity) mActivity).getString(R.string.todo_list_for_tomorrow_3) + "</div>\n"
                                                            + "<div><en-todo/>" + ((EvernoteFragmentActivity) mActivity).getString(R.string.todo_list_for_tomorrow_4) + "</div>"
                                            );

                                            LOGGER.debug("CREATE_LIST_FOR_TOMORROW: setRichText");
                                            mEditTextContent.setRichText(todoCompleteEnml, null, null, null);
                                            mEditTextContent.showKeyboard();
                                        }
                                    }
                                }, 350);
                            }
                        });
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NewNoteFragment.this.setMaskVisibility(visible);
                    }

                };

                break;
            case CREATE_TODO_LIST:
                stepImpl = new Tutorial.StepImpl(step
                        , mActivity.getString(R.string.tutorial_1_3_title)
                        , mActivity.getString(R.string.tutorial_1_3_msg)) {

                    @Override
                    public void show() {
                        mHandler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (!mToolbarManager.hasCheckboxButton()) {
                                    LOGGER.error("show() views not initialized, bailing");
                                    return;
                                }

                                // The toolbar is shown before its state is saved, so the saved
                                // state records it as visible.
                                mToolbarManager.showRichTextToolbar(true);
                                mToolbarManager.saveRichTextToolbarState();

                                GATracker.trackPageView("/onboardingCheckbox");

                                betterShowDialog(3406);
                            }
                        });
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);

                        if (mEditTextContent != null) {
                            mEditTextContent.reset();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // Focus goes back to whichever EditText inside the composer
                                    // holds it, 250 ms after reset. Any failure to show the
                                    // keyboard is logged rather than thrown.
                                    View v = mEditTextContent.findFocus();
                                    LOGGER.debug("View to focus: " + v);
                                    if (v != null && v instanceof EditText) {
                                        LOGGER.debug("Trying to show the keyboard");
                                        try{
                                            Utils.setKeyboardFocus((EditText) v, 50);
                                        }catch (Exception e){
                                            LOGGER.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250);
                        }
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NewNoteFragment.this.setMaskVisibility(visible);
                    }
                };
                break;

            case CHECKLIST_STEP_3_HIGHLIGHT_CHECKBOX:
                stepImpl = new Tutorial.StepImpl(step, null, mActivity.getString(R.string.start_a_checklist)) {

                    @Override
                    public void show() {
                        if (mToolbarManager == null) {
                            return;
                        }

                        // The bar is reshown only when restoring from saved state and it is
                        // currently hidden. It reuses the mbIsSimpleRichText flag.
                        if (savedInstanceState != null && mToolbarManager.isRichTextBarHidden()) {
                            mToolbarManager.showRichTextToolbar(mbIsSimpleRichText);
                        }

                        mToolbarManager.scrollToCheckbox();

                        // mSaveGuidOnSuccess is saved instance state, so this key survives
                        // fragment recreation until a save succeeds.
                        mSaveGuidOnSuccess = "SAVED_TUTORIAL_CHECKLIST_GUID";
                        betterShowDialog(3424);
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);

                        if (mEditTextContent != null) {
                            mEditTextContent.reset();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    View v = mEditTextContent.findFocus();
                                    LOGGER.debug("View to focus: " + v);
                                    if (v != null && v instanceof EditText) {
                                        LOGGER.debug("Trying to show the keyboard");
                                        try{
                                            Utils.setKeyboardFocus((EditText) v, 50);
                                        }catch (Exception e){
                                            LOGGER.error("Failed to show the keyboard", e);
                                        }
                                    }
                                }
                            }, 250);
                        }
                    }
                };
                break;

            case CHECKLIST_STEP_2_HIGHLIGHT_FORMATTING:
                stepImpl = new Tutorial.StepImpl(step) {

                    @Override
                    public void show() {
                        // The dialog below is shown at once, and the toolbar is hidden 400 ms
                        // later. The delayed runnable rechecks mToolbarManager because it may run
                        // after other changes.
                        mHandler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (mToolbarManager != null && !mToolbarManager.isRichTextBarHidden()) {
                                    mToolbarManager.hideRichTextToolbar();
                                }
                            }
                        }, 400);

                        betterShowDialog(3423);
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }
                };
                break;

            case WAIT_FOR_TODO_ENTER:
                stepImpl = new Tutorial.StepImpl(step
                        , mActivity.getString(R.string.tutorial_1_3_title)
                        , mActivity.getString(R.string.tutorial_1_3_msg)) {

                    public int mReminderWarns = 0;

                    @Override
                    public void show() {
                        // Showing this step turns off the save toast, and nothing shown here turns
                        // it back on.
                        mSuppressSaveToast = true;
                    }

                    @Override
                    public void markComplete() {
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);
                    }

                    // Returns true only when the reminder warning dialog was shown. Every other
                    // path marks the step complete and returns false, including the path after the
                    // warnings run out.
                    @Override
                    public boolean tryToExit() {
                        // Warn about a missing reminder at most twice before letting the user leave
                        if (mReminder.dueDate == null) {
                            // The counter belongs to this StepImpl instance, so a new instance
                            // from loadTutorialStep starts again at 0. With no due date, the first
                            // two exits show the dialog and the third logs reminderNeverSet and
                            // completes.
                            if (mReminderWarns < 2) {
                                mReminderWarns++;
                                ((EvernoteFragmentActivity) mActivity).showDialog(3407);
                                GATracker.trackEvent("tour", "Milestone", "reminderWarningShown", 0);
                                return true;
                            } else {
                                GATracker.trackEvent("tour", "Milestone", "reminderNeverSet", 0);
                            }
                        } else {
                            GATracker.trackDataWarehouseEvent("tour", "Milestone", "reminderSetWithDate");
                            Preferences.getPreferences(mActivity).edit().putBoolean("TutorialFLEReminderSet", true).apply();
                        }

                        markComplete();
                        return false;
                    }

                    @Override
                    public void setMaskVisibility(boolean visible) {
                        NewNoteFragment.this.setMaskVisibility(visible);
                    }
                };

                break;
            case LAUNCH_MULTISHOT_AND_WAIT:

                stepImpl = new Tutorial.StepImpl(step, null, null) {

                    @Override
                    public void show() {

                        LOGGER.debug("Tutorial.StepImpl.show() - Multishot and wait");

                        // The camera overlay page view is tracked only when multishot is both
                        // available and enabled.
                        if (Global.features().isFeatureAvailable(mContext, FeatureUtil.FeatureList.MULTISHOT_CAMERA, null)
                                && Global.features().isMultishotCameraEnabled(mContext)){
                            GATracker.trackPageView("/onboardingCameraOverlay");
                        }
                    }

                    @Override
                    public void markComplete(){
                        super.markComplete();
                        mLoadedTutorialSteps.remove(step);

                        mSuppressSaveToast = true;
                    }

                    @Override
                    public void setMaskVisibility(boolean visible){
                        // The mask is always hidden for this step, whatever value is passed in.
                        NewNoteFragment.this.setMaskVisibility(false);
                    }
                };

                break;

            default:
                break;
        }

        // Steps with no case here, such as the default branch, are stored and returned as null.
        mLoadedTutorialSteps.put(step, stepImpl);
        return stepImpl;
    }

    public void loadWebView(final Uri uri)
    {
        // The attach check and the error path both hold mLock, so the error dialog is shown only
        // while the fragment is still attached.
        synchronized (mLock) {
            if (!isAttachedToActivity()) {
                return;
            }
        }

        mHandler.post(new Runnable() {

            @Override
            public void run() {
                mWebView.clearView();
            }
        });

        try {
            Uri noteUri;
            if (uri != null) {
                noteUri = uri;
            } else {
                // A null uri falls back to the draft's editable HTML. Any exception while
                // resolving the URI takes the error path below.
                noteUri = mDraftNote.getEditableHTML(mContext);
            }

            LOGGER.info("loadWebView()::loading=" + noteUri.toString());

            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    // The load runs later on the handler, so it is skipped if the fragment has
                    // exited by then.
                    if (!mbIsExited) {
                        mEditBox.setVisibility(View.INVISIBLE);
                        mWebView.loadUrl(noteUri.toString());
                    }
                }
            });
        } catch (Exception e) {
            LOGGER.error("loadWebView()::" + e, e);
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    synchronized (mLock) {
                        mEditBox.setVisibility(View.GONE);
                        hideProgressDialog();
                        // The edit box is hidden and the progress dialog closed either way. The
                        // cannot-open error appears only when still attached.
                        if (isAttachedToActivity()) {
                            LOGGER.error("failed to load url");
                            showNoteCannotOpenError();
                        }
                    }
                }
            });
        }
    }

    public boolean lockHasBeenAcquired(){
        // The lock is treated as held while at least one acquisition is counted.
        return mNoteLockAcquireCount > 0;
    }

    public void minusNoteAttachmentSize(String noteGuid, long size) {
        // The size is negated before it is added. For example, size 2048 adds -2048 to the note's
        // attachment size.
        LOGGER.debug("minusNoteAttachmentSize(): " + StringUtils.printLongTransform(getCurrentAttachmentSize(), -size));
        addNoteAttachmentSizeInternal(noteGuid, -size);
    }


    public Runnable mMonitorPhoneStateRunnable = new Runnable() {
        @Override
        public void run() {
            monitorPhoneState();
        }
    };

    /**
     * This polls once per second while recording. The loop ends by not reposting when recording
     * stops, the activity is gone or exited, or a call starts.
     */
    public void monitorPhoneState()
    {
        if(!mbVoiceRecording) {
            LOGGER.debug("monitorPhoneState - mbVoiceRecording is false; aborting!");
            return;
        }

        if(mActivity == null || mbIsExited) {
            LOGGER.debug("monitorPhoneState - activity is gone/exited; aborting!");
            return;
        }
        else if(isInCall()) {
            LOGGER.debug("monitorPhoneState - isInCall() returned true; stopping recording");
            // If the system goes into a call, stop the recording process
            stopRecord();

            // Recording is stopped before the toast so the user is told only after it has ended.
            ToastUtils.showToast(R.string.no_audio_record_phone_call);
            return;
        }

        mHandler.postDelayed(mMonitorPhoneStateRunnable, 1000);
    }

    public DraftSaveInterface newSaveDraftInterface()
    {
        return new DefaultDraftInterface();
    }

    @Override
    public NoteLockManager.INoteLockCallback noteLockStatusCallback() {
        return mNoteLockStatusCallback;
    }

    @Override
    public void onActiveAccountChanged(@NonNull AppAccount account) {
        // A valid account resumes setup and handles the intent, unless the login check stops it or
        // this is a silent upload. An invalid account discards the unsaved note and exits.
        if (account.isValid()) {
            if (!continueInitAfterLoginCheck()) {
                return;
            }
            if (mIsSilentUpload) {
                return;
            }
            handleIntent();
        } else {
            discardUnsavedNoteAndExit();
        }
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        LOGGER.debug("onActivityCreated()");
        // The activity's intent is handled here only when no intent is set yet, so an existing one
        // is not handled twice.
        if (getCurrentIntent() == null) {
            super.handleIntent(((EvernoteFragmentActivity) mActivity).getIntent());
        }
    }

}
