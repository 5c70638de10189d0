package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import androidx.annotation.WorkerThread;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.type.Resource;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.help.Tutorial;
import com.evernote.note.Note;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftManager;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.TabletUtil;
import com.evernote.util.ViewUtil;
import com.evernote.util.function.Lazy;
import com.obnevio.audiotranscribe.common.TranscribeType;
import com.obnevio.audiotranscribe.controller.NoteTranscribeController;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.everconnection.R;
import com.obnevio.main.activity.VoiceMainActivity;
import com.obnevio.main.util.MainActivityUtil;
import java.util.HashSet;
import java.util.List;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public MaterialMenuDrawable mDoneDrawable = null;

    public TextComposer mEditTextContent;

    public ViewGroup mLayout;
    public ViewGroup mNoteToolbarHolder;
    public ToolbarManager mToolbarManager;
    public ViewGroup mWhyHtmlEdit;
    public WebView mWebView;

    public RelativeLayout mEditBoxBtnLyt;
    public Draft mDraftNote = null;

    public KeyboardUtil.LoggedInputMethodManager mInputMM = null;

    public boolean mbSilentSaveNote;


    /**
     * If the fragment is detached, drafts are exited and nothing else happens. Tracking runs only
     * when bForce is false and the draft is a DraftEditNote.
     */
    public void startWebViewStyleEditing(boolean bForce) {
        LOGGER.debug("startWebViewStyleEditing()");
        if (!isAttachedToActivity()) {
            exitDrafts(true);
            return;
        }

        LOGGER.debug("startWebViewStyleEditing(): hide keyboard");
        // The keyboard is hidden before the text editor is replaced by the web view.
        mInputMM.hideSoftInputFromWindow(mLayout.getWindowToken(), 0);

        // The native editor box is built and added only on the first call. A ScrollView accepts
        // one direct child, so adding a second box would throw.
        if (mEditBox == null) {
            mEditBoxBtnLyt = (RelativeLayout) mLayout.findViewById(R.id.edit_box_btn_lyt);
            mEditBox = new RichTextComposerNative(mActivity);
            final int paddingX = (int) mActivity.getResources().getDimension(R.dimen.rte_padding_x);
            final int paddingY = (int) mActivity.getResources().getDimension(R.dimen.rte_padding_y);
            mEditBox.setPadding(paddingX, paddingY, paddingX, paddingY);
            mEditBox.setMinimumHeight((int) mActivity.getResources().getDimension(R.dimen.rte_min_height));
            mEditBox.setVisibility(View.GONE);
            final FrameLayout.LayoutParams editBoxLayoutParams = new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT,
                    FrameLayout.LayoutParams.WRAP_CONTENT);
            ((ScrollView) mLayout.findViewById(R.id.edit_box_scrollview))
                    .addView(mEditBox, editBoxLayoutParams);

            // toolbar initializing
            // need to init after mEditBox initializing to make sure non-empty param
            if (canUseRichTextToolbar()) {
                mToolbarManager = mEditBox.getToolbarManager();
                mToolbarManager.setHoldingFragment(mNoteToolbarHolder, this);
            }
        }

        GATracker.trackEvent("internal_android_show", getGAName(), "/editWeb", 0);
        GATracker.trackPageView("/webEditNote");
        // Save-and-continue stays disabled and the note is no longer treated as simple rich text
        // while HTML editing is active.
        mModificationManager.setSaveAndContinueEnabled(false);
        mbIsSimpleRichText = false;

        // Trace: record the 'why' of entering html edit
        if (!bForce) {
            if (mDraftNote instanceof DraftEditNote) {
                final Integer typeReasonForHtml = ((DraftEditNote) mDraftNote).getReasonTypeForHtml();
                final String reasonForHtml = ((DraftEditNote) mDraftNote).getReasonForHtml();
                final String source = mDraftNote.getMetaInfo().getSource();

                String keyReason = null;

                // A web clip source takes precedence over any recorded reason type. The null check
                // on the next branch is needed because the switch unboxes the Integer.
                if ("web.clip".equals(source)) {
                    keyReason = "webclips";
                } else if (typeReasonForHtml != null) {
                    switch (typeReasonForHtml) {
                        case 1:
                            keyReason = "invalidTag";
                            if (reasonForHtml != null) {
                                keyReason = keyReason + ": " + reasonForHtml;
                            }
                            break;
                        case 4:
                            keyReason = "textTooLong";
                            break;
                        case 2:
                            keyReason = "nestedResource";
                            break;
                        case 3:
                            keyReason = "nestedTags";
                            break;
                    }
                }

                final StringBuilder sb = new StringBuilder();
                // Builds the label "source-<source>_key-<reason>", for example
                // "source-web.clip_key-webclips". With type 1 and reason "x" the key becomes
                // "invalidTag: x". For a null or unlisted type the raw reason is appended, and
                // StringBuilder writes a null reason as "null".
                sb.append("source-").append(source == null ? "null" : source).append("_key-");
                if (keyReason != null) {
                    sb.append(keyReason);
                } else {
                    sb.append(reasonForHtml);
                }
                GATracker.trackEvent("internal_android", getGAName(),
                        "webEditing_" + sb.toString(), 0);
            }
        }

        initWebView();

        // Null when the rich text toolbar could not be used at creation time.
        if (mToolbarManager != null) {
            // Hide rich text toolbar when start editing in WebView
            mToolbarManager.hideRichTextToolbar();
        }

        mWhyHtmlEdit.setVisibility(View.VISIBLE);
        mEditTextContent.setVisibility(View.GONE);
        mWebView.setVisibility(View.VISIBLE);
        // Loading runs on a new thread for every call, so this method returns before the content
        // is loaded.
        new Thread(new Runnable() {
            @Override
            public void run() {
                loadWebView(null);
            }
        }).start();
    }

    /**
     * Drops any pending lock check and clears the request flag, so a later request starts fresh.
     */
    public void stopNoteLockCheck() {
        mHandler.removeCallbacks(mNoteLockCheckRunnable);
        mNoteLockIsRequested = false;
    }

    /**
     * The draft is held before recording stops and released only in the stop callback. RTE notes
     * then get an intermediate save.
     */
    public void stopRecord() {

        TranscribeTracker.INSTANCE.trackUnoNoteEvent("audio_recording_click_finish", getGuid());

        // The draft is captured locally so the callback releases the same draft that was held,
        // even if mDraftNote changes before recording stops.
        final Draft draftNote = mDraftNote;
        if (draftNote != null) {
            holdDraftForPendingEdit(draftNote);
        } else {
            SystemUtils.throwExceptionIfInternalBuild(
                    new IllegalStateException("Draft not found when stopping audio recording!"));
        }

        // once the recording is stopped, releases the held draft
        stopRecord(new Runnable() {
            @Override
            public void run() {
                releaseDraft(draftNote);

                if (isRteNote()) {
                    saveIntermediate(true, true, new Draft.SaveCallback() {
                        @Override
                        public void onSaveFinish() {
                        }
                    });
                }
            }
        });
    }

    public final void trackDocSearchViewMsgEvent(String label) {
        GATracker.trackDataWarehouseEvent(GATracker.getUpgradeCategory(), label, "ctxt_docSearch_sawFile");
    }

    /**
     * A null or empty action is classified by note type, otherwise by action string. Actions that
     * match no branch track nothing.
     */
    public final void trackIntent() {
        Intent data = ((EvernoteFragmentActivity) mActivity).getIntent();
        String action = data.getAction();
        LOGGER.info("trackIntent()::action=" + action);
        if (TextUtils.isEmpty(action)) {
            final NoteIntent noteIntent = NoteIntent.of(data);
            switch (noteIntent.getNoteType()) {
                case 1:
                    if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/snapshot", 0);
                    } else {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/QSnapshot", 0);
                    }
                    break;
                case 2:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/voice", 0);
                    break;
                case 7:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/attachment", 0);
                    break;
                // Reminder types 9 and 10 are tracked only for quick notes.
                case 9:
                    if (data.getBooleanExtra("QUICK_NOTE", false)) {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/reminder", 0);
                    }
                    break;
                case 10:
                    if (data.getBooleanExtra("QUICK_NOTE", false)) {
                        GATracker.trackEvent("internal_android_show", getGAName(), "/quick_reminder", 0);
                    }
                    break;
                case 8:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
                    break;
                case 5:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/speech_to_text", 0);
                    break;
                case 0:
                    GATracker.trackEvent("internal_android_show", getGAName(), "/fresh", 0);
                    break;
                default:
                    break;
            }
        } else {
            if ("com.obnevio.everconnection.action.CREATE_NEW_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/outside", 0);
            } else if ("com.obnevio.everconnection.action.NEW_SNAPSHOT".equals(action)) {
                if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oSnapshot", 0);
                } else {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oQSnapshot", 0);
                }
            } else if ("com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/pagecamera_snapshot", 0);
            } else if ("com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oVoice", 0);
            } else if ("com.obnevio.everconnection.action.NEW_SPEECH_TO_TEXT_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oSpeech_to_text", 0);
            } else if ("com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oAttachment_note", 0);
            } else if (Intent.ACTION_SEND.equals(action)) {
                if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                    String data_type = data.getType();
                    if (!TextUtils.isEmpty(data_type)) {
                        // Adds a click event per MIME type, for example "oSend-image/png", before
                        // the generic show event.
                        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "oSend-" + data_type, 0);
                    }
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oSend", 0);
                } else {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oQSend", 0);
                }
            } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                if (!data.getBooleanExtra("QUICK_NOTE", false)) {
                    String data_type = data.getType();
                    if (!TextUtils.isEmpty(data_type)) {
                        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "oSendMlt-" + data_type, 0);
                    }
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oSendMlt", 0);
                } else {
                    GATracker.trackEvent("internal_android_show", getGAName(), "/oQSendMlt", 0);
                }
            } else if ("com.obnevio.everconnection.action.NEW_HANDWRITING".equals(action)) {
                GATracker.trackEvent("internal_android_show", getGAName(), "/oHandwriting", 0);
            }
        }
    }

    /**
     * Volatile because the recording flag is read and written from more than one thread.
     */
    public volatile boolean mbVoiceRecording;

    public boolean mClickTranscriptionFirstAudio;
    public boolean mIsFromImportAudio;
    public boolean mInsertFirstAudio;

    public RichTextComposerNative mEditBox;
    public Note mNote;

    /**
     * Computed once, on first get. The smaller of the two screen dimensions from Utils must be at
     * least 336. For example, 320 x 640 gives false and 360 x 640 gives true.
     */
    public static final Lazy<Boolean> UNDO_REDO_IN_ACTION_BAR = new Lazy<Boolean>() {
        @Override
        public Boolean compute() {
            return Math.min(Utils.getScreenHeightInDpi(),
                    Utils.getScreenWidthInDpi()) >= 336;
        }
    };

    public boolean mAudioReceiverRegistered = false;
    public boolean mbIsSimpleRichText = false;

    /**
     * Runs only when all three flags are set and a note is present. Only the first attachment is
     * checked, and only an audio one is sent for transcription.
     */
    public void transcriptionFirstAudio() {
        if (mClickTranscriptionFirstAudio && mIsFromImportAudio && mInsertFirstAudio && mNote != null) {
            try {
                // A null or empty attachment list returns early. The finally block still resets
                // the flag.
                List<DraftResource> currentAttachments = mNote.allResources();
                if (currentAttachments == null || currentAttachments.size() <= 0) {
                    return;
                } else {
                    final Resource r = currentAttachments.get(0);
                    final String mime = r != null ? r.mMime : null;
                    if (r != null && MimeUtil.isAudio(mime)) {
                        final String resourceHashHex = EDAMResourceAdapter.bytesToHex(r.mResourceHash);
                        // The double cast through the raw type only satisfies the compiler.
                        // Generics are erased, so it never fails here even when this fragment's
                        // composer is not RichTextComposerCe.
                        new NoteTranscribeController((NewNoteFragment<RichTextComposerCe>) (NewNoteFragment) this,
                                TranscribeType.AUDIO_SUPER_NOTE.getValue()).preTranscribe(getGuid(), mNote, resourceHashHex);
                    }
                }
            } catch (Exception e) {
                LOGGER.error("audioToTranscription error:" + e.getMessage());
            } finally {
                // This runs in finally, so the one-shot click flag is cleared on success, on
                // exception and on the early return for no attachments.
                mClickTranscriptionFirstAudio = false;
            }
        }
    }

    @WorkerThread
    public final boolean tryAddAttachment(Uri uri, int saveState, String fileNamePrefix, long opId) {
        // actionEnd is called only on the refusal path, and the return value tells the caller
        // which path was taken.
        if (canAttachFile(uri, fileNamePrefix, opId)) {
            addAttachmentLogic(uri, saveState, null, fileNamePrefix, opId);
            return true;
        } else {
            actionEnd();
            return false;
        }
    }

    /**
     * One-shot save. The flag is cleared only after saveNote returns, so if saveNote throws it
     * stays set and a later call retries.
     */
    public void trySilentSave() {
        if (mbSilentSaveNote) {
            saveNote(false, true);
            mbSilentSaveNote = false;
        }
    }

    /**
     * Title updates always reach the view on the main thread. Calls from other threads are posted
     * to the main looper.
     */
    public void updateNoteTitle(final String title) {
        if (Utils.isMainThread()) {
            updateNoteTitleMainThread(title);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    updateNoteTitleMainThread(title);
                }
            });
        }
    }

    /**
     * Only the text after the last dot is stripped: "report.final.pdf" becomes "report.final".
     * "notes" stays unchanged. ".bashrc" is kept whole because a dot at index 0 is ignored. Null
     * or empty titles are skipped.
     */
    public final void updateNoteTitleMainThread(final String title) {
        if (TextUtils.isEmpty(title)) {
            return;
        }
        try {
            String realTitle = title;
            int index = title.lastIndexOf('.');
            if (index > 0) {
                realTitle = title.substring(0, index);
            }

            if (mEditTextTitle != null) {
                mEditTextTitle.setText(realTitle);
            }
        } catch (Exception e) {
            LOGGER.error("updateNoteTitle error:" + e.getMessage());
        }
    }


    public HashSet<Integer> mShowAsActionNeverItems = new HashSet<>();

    /**
     * Items go to the overflow on small screens, while viewers are present on a phone, or while
     * voice recording runs. Otherwise they show if room. The set mirrors which item ids are
     * currently forced to the overflow.
     */
    public final void updateShowAsActionStatus(MenuItem item) {
        if (!UNDO_REDO_IN_ACTION_BAR.get()) {
            item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
            mShowAsActionNeverItems.add(item.getItemId());
        } else {
            if ((mViewPresenceLayout != null && mViewPresenceLayout.hasViewers()
                    && !TabletUtil.isTablet()) ||
                    mbVoiceRecording) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_NEVER);
                mShowAsActionNeverItems.add(item.getItemId());
            } else {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);
                mShowAsActionNeverItems.remove(item.getItemId());
            }
        }
    }

    @Override
    public void updateTopBanner() {
        checkLowMemoryState();
    }

    /**
     * Returns false and skips updateGuid when the editing lock is not obtained within 5000 ms. The
     * lock is released in finally. Errors from unlocking are swallowed, so true is still returned.
     */
    public boolean updateGuidWithTimeout() {
        // Lock with a timeout so that a draft held elsewhere can't block the guid update forever
        final String id = getGuid();
        if (!DraftManager.getInstance().tryLockEditing(id, 5 * 1000)) {
            return false;
        }
        try {
            updateGuid();
        } finally {
            try {
                DraftManager.getInstance().unlockEditing(id);
            } catch (Exception e) {
            }
        }
        return true;
    }

    //region Resume & Pause & Timer
    public boolean mNoteLockIsRequested;
    public Intent mNoteLockIntent;
    //endregion

    //region [Fast voice note]
    public void unregisterAudioStopReceiver() {
        // The flag guard matters because unregisterReceiver throws IllegalArgumentException for a
        // receiver that is not registered.
        if (mAudioReceiverRegistered) {
            EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
            activity.unregisterReceiver(mStopAudioReceiver);
            mAudioReceiverRegistered = false;
        }
    }

    //endregion

    public void tryToFetchNote(Context context, String actionNoteGuid, String notebookGuid, boolean isLinked)
            throws Exception {
        // Dialog updates are posted to the handler so this method can run off the main thread. If
        // the fetch throws, the second dialog and the sync are skipped and the exception reaches
        // the caller.
        LOGGER.debug("tryToFetchNote notebookGuid=" + notebookGuid
                + " noteGuid=" + actionNoteGuid + " linked=" + isLinked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(3408);
            }
        });
        getAccount().getFileHelper().tryToFetchNote(context, actionNoteGuid,
                notebookGuid, isLinked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(3394);
            }
        });
        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,
                "tryToFetchNote," + this.getClass().getName());
    }

    /**
     * The posted runnables run later, so each one rechecks attachment before touching dialogs. Any
     * Throwable from acquireLock is caught.
     */
    public void tryToAcquireLock(final boolean initOnError) {
        if (!initOnError) { // show the lock progress
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity())
                        return;

                    hideProgressDialog();
                    showOrUpdateLockProgressDialog(R.string.acquire_note_lock);
                }
            });
        }
        try {
            getAccount().getNoteLockManager().acquireLock(getGuid(), mIsLinked, mIsBusinessNote, mNoteLockStatusCallback);
        } catch (final Throwable ex) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity())
                        return;
                    betterRemoveDialog(3379);
                    showProgressDialog(3394);
                    disableNoteLockCheck();
                    // With initOnError set, a failed lock still opens the note from the saved lock
                    // intent.
                    if (initOnError) {
                        initExistingNote(mNoteLockIntent);
                    }
                }
            });
            LOGGER.error("tryToAcquireLock(): error: ", ex);
        }
    }

    /**
     * A null toolbar is a no-op. Later checks in each case can override the visibility set by
     * earlier ones.
     */
    public void updateDoneDrawableVisibility(Toolbar toolbar) {
        if (toolbar == null) {
            return;
        }
        switch (getHomeIconState()) {
            case CHECK:
                if (mActivity instanceof TabletMainActivity) {
                    if (mDoneDrawable != null) {
                        mDoneDrawable.setVisible(true);
                    }
                }

                if (MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && mActivity instanceof VoiceMainActivity && !isInEditMode()) {
                    if (mDoneDrawable != null) {
                        mDoneDrawable.setVisible(true);
                    }
                }
                toolbar.setNavigationContentDescription(mContext.getString(R.string.save));
                break;
            case ARROW:
                if (mActivity instanceof TabletMainActivity && mDoneDrawable != null) {
                    if (!((TabletMainActivity) mActivity).isFullScreenMode()
                            && ViewUtil.isLandscape(mActivity)) {
                        // The done icon is visible only while the top container count is below 1.
                        mDoneDrawable.setVisible(((TabletMainActivity) mActivity)
                                .getTopContainerNum() < 1);
                    } else {
                        mDoneDrawable.setVisible(true);
                    }
                }
                // This runs after the tablet check, so for VoiceMainActivity in this state the
                // title focus decides last.
                if (MainActivityUtil.INSTANCE.isTableLandscape(mActivity) && mActivity instanceof VoiceMainActivity && !isInEditMode()) {
                    if (mDoneDrawable != null) {
                        mDoneDrawable.setVisible(mEditTextTitle != null && mEditTextTitle.hasFocus());
                    }
                }
                toolbar.setNavigationContentDescription(mContext.getString(R.string.back));
                break;
            default:
                break;
        }
    }

    public final void unregisterListeners() {
        try {
            // Failures are logged so teardown continues.
            LocalBroadcastManager.getInstance(mActivity).unregisterReceiver(buyTimesSuccessReceiver);
        } catch (Exception e) {
            LOGGER.error("unregisterListeners - exception thrown: ", e);
        }
    }
}
