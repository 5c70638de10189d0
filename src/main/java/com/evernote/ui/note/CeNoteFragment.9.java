package com.evernote.ui.note;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteLockManager;
import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.audio.AudioController;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.exceptions.ResultNotReadyException;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.note.composer.richtext.ce.CeJavascriptBridge;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.ExportResourcesAdapter;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ActivityUtil;
import com.evernote.util.EmptyObserver;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.TextUtil;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Consumer;
import com.evernote.util.function.Optional;
import com.evernote.validation.ValidationResult;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.everconnection.R;
import com.obnevio.summary.SummaryManager;
import com.obnevio.utils.SharedPrefUtils;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@SuppressWarnings("deprecation")
public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe> implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

    public interface NoteSyncCallback {
        void onSuccess();
    }

    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

    public EditSkittle mEditSkittleSlideLayout;

    public View mUndoRedoOverlayGroup;
    public View mUndoOverlayButton;
    public View mRedoOverlayButton;

    public MenuItem mSummaryMenuItem;

    public NetworkChangedReceiver mNetworkChangedReceiver;
    public FindInNoteControl mFindInNoteControl;

    public AudioController mAudioController;
    public final Runnable mServerUsnCheck = new Runnable() {
        @Override
        public void run() {
            // The server check runs only while there are no local changes; pending copies are
            // removed first so only this run acts.
            if (!isNoteChanged()) {
                mHandler.removeCallbacks(mServerUsnCheck);
                smartNoteUpdate(false);
            }
        }
    };

    public class NetworkChangedReceiver extends BroadcastReceiver {
        private NetworkChangedReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts after the fragment is detached are ignored.
            if (!isAdded()) return;
            if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
                ConnectivityManager connectivityManager = (ConnectivityManager) mActivity
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                // A connectivity change re-evaluates the summary item, which is disabled while
                // offline.
                updateSummaryState();

                if (networkInfo != null) {
                    networkInfo.isAvailable();
                }
            }
        }
    }

    @Override
    public void viewAttachment(Uri uri, String strMime) {
        // audio is played by the native audio controller instead of going through intent resolution
        if (strMime.startsWith("audio") && playAudioNative()) {
            mAudioController.play(mContext, uri, mEditTextTitle.getText().toString());
            return;
        }

        super.viewAttachment(uri, strMime);
    }

    public final void updateSummaryState() {
        // Nothing is done until the menu item exists.
        MenuItem summaryMenuItem = mSummaryMenuItem;
        if (summaryMenuItem == null) {
            return;
        }

        AppAccount account = Global.accountManager().getAccount();

        if (mNote == null) {
            return;
        }

        // The summary item is shown only for China profile accounts in a personal context;
        // elsewhere it is hidden and disabled.
        if (account.info().isChinaProfile() && account.isPersonalContext()) {
            summaryMenuItem.setVisible(true);
        } else {
            summaryMenuItem.setVisible(false);
            summaryMenuItem.setEnabled(false);
            syncSummaryState();
            return;
        }

        // Offline, deleted, read-only or locked notes keep the item visible but disabled.
        if (Utils.isNetworkUnreachable(mActivity) || isDeletedNote() || isReadOnly() || isLockedByAnotherUser()) {
            summaryMenuItem.setEnabled(false);
            syncSummaryState();
            return;
        }

        MetaInfo metaInfo = mNote.metaInfo();
        if (null != metaInfo) {
            String source = metaInfo.getSource();
            String sourceUrl = metaInfo.getSourceUrl();
            boolean sourceValid = SummaryManager.INSTANCE.isValidSource(source) || !TextUtil.isEmpty(sourceUrl);
            if (sourceValid) {
                // Characters are counted with spaces, so a 480-character body plus 20 spaces meets
                // a threshold of 500.
                final int thresholdWords = ConfigurationManager.getInstance()
                    .getConfig("note_summary_words_min", 500);
                if (mEditTextContent != null) {
                    // enable the summary item once the note is long enough
                    mEditTextContent.updateCount(() -> {
                        if (mEditTextContent.getCharsWithSpacesCount() >= thresholdWords) {
                            summaryMenuItem.setEnabled(true);
                            syncSummaryState();
                        }
                    });
                }
            }
        }

        // The item is always disabled here first; only the asynchronous count callback above
        // enables it again, once the note reaches the threshold (500 characters unless configured;
        // 499 stays disabled).
        summaryMenuItem.setEnabled(false);
        syncSummaryState();
    }

    public final void syncSummaryState() {
        syncMenuItemState();
    }

    public final void trackSummary() {
        Map<GoogleAnalyticsDimension, String> dimensions = new HashMap<>();
        Map<String, String> metrics = new HashMap<>();
        MetaInfo metaInfo = mNote.metaInfo();
        if (null != metaInfo) {
            // The source metric is sent only when the note has meta info.
            metrics.put("note_source_type", metaInfo.getSource());
        }
        dimensions.put(GoogleAnalyticsDimension.NOTE_ID, getGuid());
        dimensions.put(GoogleAnalyticsDimension.USER_ID, String.valueOf(Global.accountManager().getAccount().getUserId()));
        GATracker.trackEventWithCustomDimensions("auto_summary", "notedetail_menu", "click_make_summary", dimensions, metrics);
    }

    public void undoRedoResetFadeOut(boolean cancelAnim, boolean shouldFadeOut) {
        if (cancelAnim) {
            // the undo redo buttons are already visible, but in an animated
            // state. stop whatever they're doing and remain visible
            mUndoRedoAnimationListener.cancel();
            mUndoRedoOverlayGroup.clearAnimation();
            mUndoRedoOverlayGroup.setVisibility(View.VISIBLE);
        }
        // Any pending fade-out is dropped before reposting, so at most one timer is queued.
        mHandler.removeCallbacks(fadeOutRunnable);
        if (shouldFadeOut) {
            mHandler.postDelayed(fadeOutRunnable, Pref.COMMON_EDITOR_UNDO_REDO_TIMEOUT.getValue());
        }
    }

    @Override
    public void startWebViewStyleEditing(boolean fromClipped) {
        // This fragment never uses WebView-style editing; reaching it is reported, the user is
        // told, and the unsaved note is discarded.
        SystemUtils.reportException(new IllegalStateException("CE should never use WebViewStyle"));
        GATracker.trackEvent("internal_android_ce", "error", "startWebViewStyleEditing", 0L);

        new ToastUtils.ToastBuilder(R.string.note_load_error, Toast.LENGTH_LONG)
            .cantClear()
            .show();

        discardUnsavedNoteAndExit();
    }

    public final boolean undoRedoInActionBar() {
        if (ActivityUtil.isInMultiWindowMode(mActivity)) {
            boolean inActionBar = false;
            try {
                int windowWidth = Utils.getWindowWidthInDpi(mActivity);
                // In multi-window mode the buttons go in the action bar only at 336 dp or wider;
                // 320 dp uses the overlay.
                inActionBar = windowWidth >= 336;
            } catch (ResultNotReadyException e) {
                // swallow
            }
            return inActionBar;
        } else {
            return UNDO_REDO_IN_ACTION_BAR.get();
        }
    }

    public final void undoRedoFadeIn() {
        // If undo sits in the overflow menu, the overlay is used even when undo/redo would fit in
        // the action bar.
        boolean undoRedoShowAsAction = mShowAsActionNeverItems.contains(R.id.undo_btn);
        if (!undoRedoShowAsAction && undoRedoInActionBar()) {
            return;
        }
        // The overlay buttons mirror the enabled state of the toolbar items.
        mUndoOverlayButton.setEnabled(mToolbarMenu.findItem(R.id.undo_btn).isEnabled());
        mRedoOverlayButton.setEnabled(mToolbarMenu.findItem(R.id.redo_btn).isEnabled());

        if (mUndoRedoOverlayGroup.getVisibility() != View.VISIBLE) {
            Animation fadeInAnim = AnimationUtils.loadAnimation(mContext, R.anim.fade_in);
            mUndoRedoOverlayGroup.setVisibility(View.VISIBLE);
            mUndoRedoOverlayGroup.startAnimation(fadeInAnim);
        }
        undoRedoResetFadeOut(false, true);
    }

    public void updateReadOnlyInfo() {
        updateReadOnlyInfo(false);
    }

    public void updateReadOnlyInfo(final boolean bForceEditable) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                final boolean bNoteEditable = canBeEdited();
                // set title and body editable based on permission settings
                if (bForceEditable) {
                    /*
                     * rich text note is in edit mode
                     */
                    mEditTextContent.setEditable(bNoteEditable);
                } else {
                    /*
                     * rich text note is in readonly mode, if note body is uno or user don't has permission to edit, then the note body is readonly otherwise the note body is editable
                     */
                    mEditTextContent.setEditable(!mEditTextContent.isUno() && bNoteEditable);
                }

                boolean updateTitle = !mPermissions.mNoUpdateTitle;

                if (updateTitle) {
                    int role =
                        new CoSpaceNoteHelper().getRoleInSpaceByNoteId(getGuid())
                            .blockingSingle(0);
                    // A role of 0 means no co-space role was found, so the permission result
                    // stands; otherwise only owner and content-manager roles may edit the title.
                    if (0 != role) {
                        updateTitle =
                            RoleEnum.OWNER.ordinal() == role || RoleEnum.MANAGER_CONTENT.ordinal() == role;
                    }
                }
                if (updateTitle) {
                    List<String> trashGuidList =
                        new CoSpaceNoteHelper().listInTrashSpaceNoteGuids(coSpaceId)
                            .blockingSingle(Collections.emptyList());
                    // A note in a trashed space never gets an editable title, whatever its role.
                    if (null != trashGuidList) {
                        updateTitle = !trashGuidList.contains(getGuid());
                    }
                }
                mEditTextTitle.setFocusable(updateTitle);
                mEditTextTitle.setFocusableInTouchMode(updateTitle);

                updateEditSkittleAppearance();
            }
        });
    }

    public void updateEditSkittleAppearance() {
        if (isHistoryNote()) {
            // We don't reset the position of EditSkittle for rendering HistoryNote
            return;
        }

        // View changes must happen on the main thread, so the call is re-posted there and this one
        // ends.
        if (!Utils.isMainThread()) {
            LOGGER.warn("updateEditSkittleAppearance - called but not on main thread, aborting and calling again on main thread");
            ThreadUtil.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    updateEditSkittleAppearance();
                }
            });
            return;
        }

        if (mEditSkittleSlideLayout == null) {
            LOGGER.warn("updateEditSkittleAppearance(): Edit Skittle is null");
            return;
        }

        final boolean editable = canBeEdited();
        LOGGER.debug("updateEditSkittleAppearance(): " + editable);
        if (!editable) {
            mEditSkittleSlideLayout.updateAppearance(true);
            // A tap on the lock explains the lock only when the note is writable but held by
            // another user; other non-editable notes show a read-only message instead.
            if (!isReadOnly() && isLockedByAnotherUser()) {
                LOGGER.debug("updateEditSkittleAppearance(): set lock click listener");
                mEditSkittleSlideLayout.setLockClickListener(new Runnable() {
                    @Override
                    public void run() {
                        betterShowDialog(3378);
                    }
                });
            } else {
                mEditSkittleSlideLayout.setReadOnlyMessage(getNotEditableMessage());
                mEditSkittleSlideLayout.slideOut(false);
            }
        } else {
            boolean inEditMode = isInEditMode();
            LOGGER.debug("updateEditSkittleAppearance(): in edit mode" + inEditMode);
            if (inEditMode) {
                mEditSkittleSlideLayout.slideOut(true);
            } else {
                mEditSkittleSlideLayout.updateAppearance(false);
            }
        }

        // Find-in-note always slides the skittle out, whatever the edit state.
        if (mFindingInNote) {
            mEditSkittleSlideLayout.slideOut(true);
        }

        //update richTextToolBarButtons enable states
        mToolbarManager.setEnabled(isRichTextToolbarEnabled());
    }

    public final void toggleFindInNote() {
        if (mFindInNoteControl != null) {
            // Acts as a toggle: an open find bar collapses; otherwise it opens and takes focus.
            if (mFindingInNote) {
                mFindInNoteControl.collapse();
            } else {
                mFindInNoteControl.requestFocusOnNextExpand();
                mFindInNoteControl.startFindInNote();
            }
        }
    }

    public final void startTransFirstVoice() {
        // The flag is set before saving so the save can start transcription of the first audio.
        mClickTranscriptionFirstAudio = true;
        saveNote(true, true);
    }

    public void updateResourceGuid(Attachment attachment) {
        // Already resolved attachments are left alone.
        if (attachment.mGuid != null) {
            return;
        }
        LOGGER.debug("viewAttachment(): guid not found for resource hash " + attachment.hashString());
        List<DraftResource> inlineResources = mEditTextContent.getInlineResources();
        if (inlineResources == null) {
            return;
        }
        // take the guid of the inline resource with the same CE reference
        for (DraftResource resource : inlineResources) {
            if (resource instanceof AttachmentCe && attachment instanceof AttachmentCe
                    && TextUtils.equals(((AttachmentCe) resource).mCeReference, ((AttachmentCe) attachment).mCeReference)
                    && !TextUtils.isEmpty(resource.mGuid)) {
                attachment.mGuid = resource.mGuid;
                LOGGER.debug("viewAttachment(): updating guid for resource hash " + attachment.hashString());
                return;
            }
        }
    }

    @Override
    public Optional<Boolean> verifyDirtyState(Consumer<Boolean> consumer, boolean shouldValidate) {
        // Only a validated, valid note takes the parent path; otherwise the editor checks the
        // dirty state asynchronously, the save toast is suppressed and the result comes through
        // the consumer.
        if (shouldValidate && validateNote().resultType == ValidationResult.ResultType.VALID) {
            return super.verifyDirtyState(consumer, shouldValidate);
        }
        mSuppressSaveToast = true;
        mEditTextContent.verifyDirtyState(consumer);
        return Optional.empty();
    }

    public void ceReSetup(String reason, boolean primaryFlag, boolean secondaryFlag, String tag) {
        // Setup runs on the UI thread, so this may be called from any thread.
        mActivity.runOnUiThread(() -> {
            if (mEditTextContent instanceof RichTextComposerCe) {
                CeJavascriptBridge bridge = mEditTextContent.mBridge;
                if (bridge != null) {
                    // The bridge is always set up again with true as its second argument; this is
                    // a no-op when no bridge exists.
                    bridge.setup(reason, true, primaryFlag, secondaryFlag);
                }
            }
        });
    }

    @Override
    public String setRichTextFromNote(@Nullable Map<String, Attachment> newAttachments, boolean forNewNote) throws IOException {
        // forNewNote is passed as the force flag, so new notes follow permissions only.
        updateReadOnlyInfo(forNewNote);
        LOGGER.debug("setRichTextFromNote(): " + newAttachments);
        return super.setRichTextFromNote(newAttachments, forNewNote);
    }

    public void saveAndSync(final boolean syncSave, final Runnable onSuccess, MyBgSyncSaveCallbackExtended cb, final int dialogMessage) {
        // A default callback is created when none is given.
        if (cb == null) {
            cb = new MyBgSyncSaveCallbackExtended();
        }
        final MyBgSyncSaveCallbackExtended syncCallback = cb;
        ThreadUtil.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                // Any earlier progress dialog is hidden before a new one replaces it.
                hideProgressDialog();
                ProgressDialog progressDialog = new ProgressDialog(mActivity);
                progressDialog.setMessage(mActivity.getString(dialogMessage));
                progressDialog.setIndeterminate(true);
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        dialog.dismiss();
                        syncCallback.cancel();
                    }
                });
                progressDialog.show();
                mProgressDialog = progressDialog;
                syncCallback.init(onSuccess, syncSave, progressDialog);
                // syncSave is passed both as the sync flag and as the third argument.
                saveIntermediate(syncSave, false, syncSave, syncCallback);
            }
        });
    }

    public final void unregisterNetworkChangedReceiver() {
        // This does nothing when no receiver was created.
        if (mNetworkChangedReceiver != null) {
            mActivity.unregisterReceiver(mNetworkChangedReceiver);
        }
    }

    public final void startPreviewPublish() {

        // Once the attachment tip has been shown, publishing starts directly without scanning
        // attachments.
        boolean globalHasShowAttachmentFileTips = SharedPrefUtils.getBoolean(mActivity, "share_note_with_attachment_file", false);
        if (globalHasShowAttachmentFileTips) {
            startPreviewNotePublishActivity();
        } else {
            Observable.create(new ObservableOnSubscribe<Boolean>() {

                @Override
                public void subscribe(ObservableEmitter<Boolean> emitter) throws Exception {
                    ArrayList<Attachment> ret = new ArrayList<>();
                    ArrayList<ExportResourcesAdapter.ResourceItem> items = new ArrayList<>();
                    getResourcesForExport(ret, items);
                    boolean hasOtherFile = false;
                    for (Attachment m : ret) {
                        // Attachment types 0 through 12 inclusive count as other files that
                        // trigger the tip.
                        if (m != null && m.mType >= 0 && m.mType <= 12) {
                            hasOtherFile = true;
                        }
                    }
                    emitter.onNext(hasOtherFile);
                }
            }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new EmptyObserver<Boolean>() {
                    @Override
                    public void onNext(Boolean aBoolean) {
                        if (aBoolean) {
                            new AlertDialog.Builder(mActivity)
                                .setMessage(R.string.note_share_attachments_type_file)
                                .setPositiveButton(R.string.got_it, (dialog, which) -> {
                                    dialog.dismiss();
                                    startPreviewNotePublishActivity();
                                }).create().show();
                            // The flag is stored when the dialog is shown, so the tip appears at
                            // most once; publishing starts only after the dialog is dismissed with
                            // the button.
                            SharedPrefUtils.putBoolean(mActivity, "share_note_with_attachment_file", true);
                        } else {
                            startPreviewNotePublishActivity();
                        }
                    }
                });
        }
    }

    @Override
    public void stopShowKeyboard() {
        mEditTextContent.stopShowKeyboard();
    }

    public final void syncMenuItemState() {
        Activity activityOnScreen = Global.visibility().getActivityOnScreen();
        // States are pushed only when the right drawer menu is the activity on screen.
        if (activityOnScreen instanceof RightDrawerCeMenuActivity) {
            RightDrawerCeMenuActivity rightDrawerCeMenuActivity = (RightDrawerCeMenuActivity) activityOnScreen;
            rightDrawerCeMenuActivity.updateStates(getToolbarMenuStates());
        }
    }

    public final void stopServerUsnCheck() {
        mHandler.removeCallbacks(mServerUsnCheck);
    }

    public void syncNote(boolean toast, boolean skipEditDialog, final NoteSyncCallback callback) {
        try {
            if(skipEditDialog) {
                getAccount().getNoteLockManager().acquireLock(getGuid(), isLinked(), isBusinessNote(), (result) -> {
                    // A null result counts as failure; then the note is refreshed and
                    // reinitialized instead of calling the caller's callback.
                    if(result == null || result.operationResult != NoteLockManager.OperationResult.SUCCESS) {
                        updateLocalNote(toast, () -> initExistingNote(mNoteLockIntent, false, () -> {
                            hideConvertRteProgressDialog();
                            if (isRteNote()) {
                                ceReSetup("Already convert to rte.", true, false);
                            } else {
                                showConvertRTEFailedDialog(R.string.convert_rte_failed_lock);
                            }
                        }, false));
                        trackRteEventWithCustomDimensions("manuturn_to_rte_noeditlock");
                    } else {
                        updateLocalNote(toast, callback);
                    }
                });
            } else {
                updateLocalNote(toast, callback);
            }
        } catch (Exception e) {
            showConvertRTEFailedDialog(R.string.convert_rte_failed_lock);
        }
    }

    public void trackRteEventWithCustomDimensions(String category) {
        GATracker.trackEventWithCustomDimensions("RTE", category, " ", getGaTrackerNoteMap());
    }

    public final void updateLocalNote(boolean toastTurnToRte, NoteSyncCallback callback) {
        updateLocalNote(toastTurnToRte, false, callback);
    }

    public void updateLocalNote(boolean toastTurnToRte, boolean isDrafting, NoteSyncCallback callback) {
        if (toastTurnToRte) {
            mActivity.runOnUiThread(this::showConvertRteProgressDialog);
        }

        // Outside drafting, dirty changes are saved first; while drafting, drafts are saved only
        // when the note is writable.
        if (!isDrafting && verifyDirtyStateImmediate()) {
            saveNote(false, false);
        } else {
            if (isDrafting && !isReadOnly()) {
                saveDrafts(false, false, null, true);
            }
        }

        // The callback runs whatever the lock manager's result is, so callback must not be null.
        getAccount().getNoteLockManager().updateLocalNote(getGuid(), isLinked(), mLinkedNotebookGuid, mLinkedNotebookRestrictions, mIsBusinessNote, result -> {
            callback.onSuccess();
        });
    }

    public final void asyncRefreshNote(final String reason, final boolean forceRefresh) {
        LOGGER.debug("asyncRefreshNote(): request to refresh note because of: " + reason);

        new Thread(new Runnable() {
            @Override
            public void run() {
                if (!forceRefresh) {
                    // Unless forced, the refresh is skipped when nothing newer was downloaded or
                    // the editor holds unsaved changes, so local edits are not replaced.
                    if (!hasDownloadedNewerVersion() || editorHasChanges()) {
                        return;
                    }
                    LOGGER.debug("Newer version downloaded, refreshing note");
                }
                // The refresh itself is handed to the handler rather than done on this thread.
                mHandler.sendEmptyMessage(101);
            }
        }).start();
    }
}
