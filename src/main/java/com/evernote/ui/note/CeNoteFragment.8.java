package com.evernote.ui.note;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.NoteStateMask;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.crypto.CeCrypto;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.help.TimeExpiringValue;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditHelper;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ce.CeCommandDialog;
import com.evernote.note.composer.richtext.ce.RightDrawerCeMenuActivity;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.sharing.qzone.QzonePresenter;
import com.evernote.sharing.qzone.QzoneTaskContract;
import com.evernote.ui.NewNoteFragment;
import com.evernote.ui.TierCarouselActivity;
import com.evernote.ui.bubblefield.StretchScrollView;
import com.evernote.ui.cooperation.RoleEnum;
import com.evernote.ui.helper.NoteUtil;
import com.evernote.ui.note.bean.NoteVersion;
import com.evernote.ui.tablet.TabletMainActivity;
import com.evernote.util.DialogUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.ossupport.OnDragListenerHelper;
import com.obnevio.cospace.bean.CoSpaceFinishRxBean;
import com.obnevio.cospace.dbhelper.CoSpaceNoteHelper;
import com.obnevio.discoveryinxiang.PreviewNoteWebActivity;
import com.obnevio.mine.util.SystemShareUtils;
import com.obnevio.note.composer.richtext.ce.event.ConvertStatus;
import com.obnevio.paywall.discount.manager.PayWallDiscountManager;
import com.obnevio.profile.join.ApplyJoinDialogUtils;
import com.obnevio.rxbus.RxBus;
import java.io.IOException;
import java.util.Map;

public class CeNoteFragment extends NewNoteFragment<RichTextComposerCe>
        implements StretchScrollView.ScrollChangedListener, QzoneTaskContract.View {

    public static final Logger LOGGER = Logger.getLogger(CeNoteFragment.class);

    public CeCrypto mCrypto = new CeCrypto();
    public boolean mIsUserEditing = false;
    public boolean mInEditMode = false;
    public EditSkittle mEditSkittleSlideLayout;

    public boolean mSkipViewMode = false;

    /**
     * Once set to true, the flag drops back to false after 3000 ms via expire(). While it is true,
     * resetAutoSaveTask() returns early, so a burst of edits reschedules the autosave at most once
     * per 3 seconds.
     */
    public TimeExpiringValue<Boolean> mJustResetAutoSave = new TimeExpiringValue<Boolean>(3000L) {
        @Override
        public synchronized void expire() {
            setValue(false);
        }
    };

    public AlertDialog mDeletedDialog;

    public ProgressDialog convertRteProgressDialog;

    // Refreshes the note from the server when it has no unsaved local changes
    public final Runnable mServerUsnCheck = new Runnable() {
        @Override
        public void run() {
            // If the note has unsaved changes, nothing happens and nothing is re-posted. Local
            // edits are never overwritten by a server refresh here.
            if (!isNoteChanged()) {
                mHandler.removeCallbacks(this);
                smartNoteUpdate(false);
            }
        }
    };

    /**
     * RTE and linked notes never get this check. Removing the callback before posting keeps at
     * most one check pending, so every call restarts the full delay.
     */
    public final void rescheduleServerUsnCheck(long delay) {
        if (!isRteNote() && !mIsLinked) {
            mHandler.removeCallbacks(mServerUsnCheck);
            mHandler.postDelayed(mServerUsnCheck, delay);
        }
    }

    /**
     * Replaces any pending autosave with a new one 300000 ms (5 minutes) out. It posts one only if
     * the note is unsaved and no voice recording is running. The throttle flag is set only when a
     * task is actually posted.
     */
    public void resetAutoSaveTask() {

        if (mJustResetAutoSave.get()) {
            return;
        }

        clearAutoSaveTask();
        if (!mModificationManager.isNoteSaved() && !mbVoiceRecording) {
            mHandler.postDelayed(mAutoSaveRunnable, 300000);
            mJustResetAutoSave.setValue(true);
        }
    }

    @Override
    public void restoreNoteCallback(boolean success) {
        super.restoreNoteCallback(success);
        if (success) {
            updateReadOnlyInfo();
            initNoteHeaderView();
            updateEditSkittleAppearance();
        }
    }

    public boolean mTextTooBig = false;
    public boolean isManualConvertRte = false;
    public boolean hasJumpToShareWhenConvertRte = false;

    /**
     * On SUCCESS, the re-init and the hiding of the progress dialog wait for the note lock
     * manager's callback. Any other status hides the dialog at once. An automatic conversion
     * resumes the share flow on both success and failure. A failed manual one shows a dialog
     * instead of a toast.
     */
    public void rteConvertFinished(ConvertStatus status) {
        switch (status) {
            case SUCCESS:
                getAccount().getNoteLockManager().updateLocalNote(getGuid(), mIsLinked, mLinkedNotebookGuid,
                        mLinkedNotebookRestrictions, mIsBusinessNote, succeeded -> {
                            initExistingNote();
                            hideConvertRteProgressDialog();

                            if (!isManualConvertRte) {
                                continueShareProgress();
                                trackRteEventWithCustomDimensions("Autoturn_to_rte_success");
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.convert_success);
                            } else {
                                trackRteEventWithCustomDimensions("manuturn_to_rte_success");
                                ToastUtils.showToast(com.obnevio.everconnection.R.string.convert_success);
                            }
                        });
                break;
            default:
                hideConvertRteProgressDialog();
                if (!isManualConvertRte) {
                    continueShareProgress();
                    trackRteEventWithCustomDimensions("Autoturn_to_rte_fail");
                    ToastUtils.showToast(com.obnevio.everconnection.R.string.convert_rte_failed_other);
                } else {
                    trackRteEventWithCustomDimensions("manuturn_to_rte_fail");
                    showConvertRTEFailedDialog(com.obnevio.everconnection.R.string.convert_rte_failed_other);
                }
                break;
        }
    }

    public final boolean runCeCommand() {
        // Returns false so the caller knows no command dialog was shown.
        if (!allowInternalCommands()) {
            return false;
        }

        CeCommandDialog dialog = new CeCommandDialog();
        dialog.setCallback(mEditTextContent);
        dialog.show(mActivity.getSupportFragmentManager(), "ce_command");
        return true;
    }

    @Override
    public void saveAndContinue(boolean saveOnEnterView) {
        super.saveAndContinue(saveOnEnterView);
        // Drops the pending autosave because the content has just been saved.
        clearAutoSaveTask();
    }

    public void saveAndSync(boolean forPublish, Runnable runnable) {
        saveAndSync(forPublish, runnable, null, com.obnevio.everconnection.R.string.saving_note);
    }

    /**
     * A null callback with checkNewResource true gets MyBgSyncSaveCallbackExtended. An explicit
     * callback is passed through unchanged. A null callback with checkNewResource false stays
     * null.
     */
    @Override
    public void saveDrafts(boolean checkRteState, boolean checkNewResource, Draft.SaveCallback saveCallback) {
        Draft.SaveCallback myCallback = saveCallback == null && checkNewResource
                ? new MyBgSyncSaveCallbackExtended() : saveCallback;

        super.saveDrafts(checkRteState, checkNewResource, myCallback);
    }

    public final void saveHistoryNoteWithSnapShot(String usn, NoteVersion noteVersion) {
        LOGGER.debug("####### saveHistoryNoteWithSnapShot");
        // Restores the given version on the server. Success is only tracked, and failure shows a
        // long toast.
        NoteHistoryController.INSTANCE.recoveryNoteToServer(getGuid(), usn, noteVersion,
                new NoteHistoryController.CallBack() {
                    @Override
                    public void onSuccess() {
                        LOGGER.debug("###### saveHistoryNoteWithSnapShot onSuccess");
                        GATracker.trackEvent("RTE", "restore_success", "",
                                "note_id=" + getGuid() + ",user_id=" + getAccount().getUserId());
                    }

                    @Override
                    public void onFailure() {
                        LOGGER.debug("###### saveHistoryNoteWithSnapShot onFailure");
                        ToastUtils.makeToast(com.obnevio.everconnection.R.string.note_history_recover_failed,
                                Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void scrollUpNote() {
        if (mEditTextContent != null) {
            mEditTextContent.scrollViewToTop();
        }
    }

    public final void setDoneIconState() {
        if (mDoneDrawable != null) {
            MaterialMenuDrawable.IconState iconState = getHomeIconState();
            mDoneDrawable.setIconState(iconState);
        }
    }

    public void setEditableByClickEdit() {
        mEditTextContent.setEditable(true, new RichTextComposerCe.EditableSetCallback() {
            @Override
            public void setFinished() {
                mEditTextContent.requestForcedRTCFocus();
            }
        });
    }

    /**
     * Reads the extra on every call. Without an activity or intent, the last stored value is
     * returned.
     */
    @Override
    public boolean shouldFinishActivityOnEditFinished() {
        if (getActivity() != null && getActivity().getIntent() != null) {
            mSkipViewMode = getActivity().getIntent()
                    .getBooleanExtra("NEW_NOTE_SKIP_VIEW_MODE", false);
        }
        return mSkipViewMode;
    }

    @Override
    public void setIsNewNote(boolean isNewNote) {
        super.setIsNewNote(isNewNote);
        // The OR means a later setIsNewNote(false) never clears edit mode that was already set.
        mInEditMode |= mNewNote;
    }

    /**
     * Both UI updates must run on the main thread. From other threads they are posted to mHandler.
     */
    public final void setIsUserEditing(boolean isUserEditing, boolean skipSkittleUpdates, boolean skipViewModeChanges) {
        mIsUserEditing = isUserEditing;

        LOGGER.debug("setIsUserEditing(): " + isUserEditing + "/" + skipSkittleUpdates + "/" + skipViewModeChanges);

        if (mDoneDrawable != null) {
            if (com.evernote.ui.helper.Utils.isMainThread()) {
                animateDoneIconState();
            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        animateDoneIconState();
                    }
                });
            }
        }

        if (!skipViewModeChanges && (mActivity instanceof TabletMainActivity)) {
            // Run on the UI thread, as these calls change the UI
            if (com.evernote.ui.helper.Utils.isMainThread()) {
                ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity)
                        .isFullScreenMode());
                updateDoneDrawableVisibility(getToolbar());

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The fragment may have exited before the posted runnable runs. In that
                        // case the activity is left untouched.
                        if (mbIsExited) {
                            return;
                        }

                        ((TabletMainActivity) mActivity).setFullScreenMode(((TabletMainActivity) mActivity)
                                .isFullScreenMode());
                        updateDoneDrawableVisibility(getToolbar());
                    }
                });
            }
        }

        if (!skipSkittleUpdates) {
            updateEditSkittleAppearance();
        }
    }

    public final void setKeyboardShortcutListeners() {
        // Intercept hardware key events to toggle find in note mode
        View.OnKeyListener onKeyListener = new View.OnKeyListener() {

            @Override
            public boolean onKey(View view, int keyCode, KeyEvent event) {
                // Only the find-in-note shortcut is consumed. Every other key returns false and
                // reaches the default handling. The same listener serves both title and content.
                if (isFindInNoteKeyShortcut(keyCode, event)) {
                    toggleFindInNote();

                    return true;
                }
                return false;
            }
        };

        mEditTextContent.setOnKeyListener(onKeyListener);
        mEditTextTitle.setOnKeyListener(onKeyListener);
    }

    /**
     * The right-drawer menu is told about the change only while it is the activity on screen.
     * Right after a save with the keyboard hidden, the change is saved at once. Otherwise autosave
     * is rescheduled and editing starts.
     */
    @Override
    public void setNoteChanged() {
        super.setNoteChanged();

        Activity topActivity = Global.visibility().getActivityOnScreen();
        if (topActivity instanceof RightDrawerCeMenuActivity) {
            ((RightDrawerCeMenuActivity) topActivity).setNoteModified();
        }

        if (mJustSaved.get() && !mActivity.isSoftKeyboardVisible()) {
            saveAndContinue(false);
        } else {
            resetAutoSaveTask();
            startEditing(null, false);
        }
    }

    @Override
    public void setRichTextFailed(String errorDetail) {
        super.setRichTextFailed(errorDetail);
        refreshMiscViews();
    }

    @Override
    public String setRichTextFromNote(@Nullable Map<String, Attachment> attmap) throws IOException {
        return setRichTextFromNote(attmap, false);
    }

    @Override
    public void setRichTextSuccess() {
        super.setRichTextSuccess();
        refreshMiscViews();
        initKeyBoard();
    }

    @Override
    public void setSharedFlag(String sharedFlag) {
        try {
            DraftEditHelper helper = new DraftEditHelper(getNoteGuid(), mNote.metaInfo().getNotebookGuid(), mIsLinked,
                    getAccount().info());
            // The stored value is the flag, a comma, then the current time in milliseconds, e.g.
            // "x" becomes "x,<millis>".
            String value = sharedFlag + "," + System.currentTimeMillis();
            helper.saveUpdates(mActivity, "QZONE_SHARE_FLAG", value);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing in this class ever resets the flag to false.
     */
    public void setTextTooBig() {
        mTextTooBig = true;
        updateReadOnlyInfo();
    }

    @Override
    public void setupDragListeners() {
        if (mMainScrollView != null) {
            // The scroll view accepts URI lists and the content view accepts plain text. The
            // scroll view may be absent.
            OnDragListenerHelper.setOnDragListener(mMainScrollView, mDragListener, new String[]{"text/uri-list"});
        }

        OnDragListenerHelper.setOnDragListener(mEditTextContent, mEditBoxDragListener, new String[]{"text/plain"});
    }

    public QzoneTaskContract.Presenter qzonePresenter;

    @Override
    public void shareToQQZone() throws IOException {
        // The presenter is created on first share and reused afterwards.
        if (qzonePresenter == null) {
            qzonePresenter = new QzonePresenter(this);
        }
        qzonePresenter.handleShareToQzone();
    }

    @Override
    public void shouldShowClipperUpsell(Runnable callback) {
        mEditTextContent.shouldShowClipperUpsell(callback);
    }

    @Override
    @Deprecated
    public boolean shouldToolbarCastShadow() {
        return mFindingInNote;
    }

    /**
     * blockingFirst() blocks the calling thread until the space role is emitted. Only content
     * managers get a toast.
     */
    public final void showCoSpaceFailedToast() {
        NoteUtil noteUtil = Global.defaultAccount().notes();

        if (noteUtil.isCoSpaceActiveNote(getNoteGuid())) {
            CoSpaceNoteHelper mCoSpaceNoteHelper = new CoSpaceNoteHelper();
            int mUserRole = mCoSpaceNoteHelper.getRoleInSpaceByNoteId(getGuid())
                    .blockingFirst();
            if (mUserRole == RoleEnum.MANAGER_CONTENT.getRole()) {

                int mask = noteUtil.getNoteStateMask(getNoteGuid(), false);
                if (NoteStateMask.inErrorState(mask) || mask != 0) {
                    String failedTextToast = "";
                    boolean isOriginalSizeExceeded = NoteStateMask.isExceededSizeSet(mask);
                    boolean isEnmlSizeExceeded = NoteStateMask.isExceededEnmlSize(mask);

                    // The original-size and ENML-size flags count as one "size" category.
                    boolean isExceededOnlySize = isOriginalSizeExceeded || isEnmlSizeExceeded;
                    boolean isNumResourceExceeded = NoteStateMask.isExceededNumResources(mask);
                    boolean isQuotaExceeded = NoteStateMask.isExceededQuota(mask);


                    // A specific message is used only when exactly one of quota, resource count or
                    // size is exceeded. Several at once, or a nonzero mask with none of these
                    // flags, falls through to the multi message below.
                    if (isQuotaExceeded && !isNumResourceExceeded && !isExceededOnlySize) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_quota);
                    }

                    if (!isQuotaExceeded && !isNumResourceExceeded && isExceededOnlySize) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_size);
                    }

                    if (!isQuotaExceeded && isNumResourceExceeded && !isExceededOnlySize) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_num);
                    }

                    if (TextUtils.isEmpty(failedTextToast)) {
                        failedTextToast = getContext().getString(com.obnevio.everconnection.R.string.space_paywall_note_ce_multi);
                    }

                    ToastUtils.showToast(failedTextToast);
                }
            }
        }

    }

    /**
     * Posts to the UI thread so it can be called from background callbacks. Does nothing once the
     * activity is gone.
     */
    public final void showConvertRTEFailedDialog(int resId) {
        if (mActivity != null) {
            mActivity.runOnUiThread(() -> DialogUtil.getAlertDialogBuilder(getContext())
                    .setMessage(resId)
                    .setPositiveButton(com.obnevio.everconnection.R.string.convert_rte_failed_ok,
                            (dialog, which) -> dialog.dismiss())
                    .create()
                    .show());
        }
    }

    public void showConvertRteConfirmDialog() {
        trackRteEventWithCustomDimensions("show_turn_to_rte_window");
        // Resets the share-jump flag each time the confirm dialog opens.
        hasJumpToShareWhenConvertRte = false;

        DialogUtil.getENAlertDialogBuilder(getContext())
                .setTitle(com.obnevio.everconnection.R.string.rte_convert_dialog_title)
                .setMessage(com.obnevio.everconnection.R.string.rte_convert_dialog_message)
                .setPositiveButton(com.obnevio.everconnection.R.string.rte_convert_now, (dialog, which) -> {
                    trackRteEventWithCustomDimensions("click_turn_now");
                    // "Convert now" counts as an automatic conversion, so rteConvertFinished()
                    // resumes the share flow. "Not now" resumes sharing without converting.
                    isManualConvertRte = false;
                    startConvertNoteToRte(true, false);
                    dialog.dismiss();
                })
                .setNegativeButton(com.obnevio.everconnection.R.string.rte_convert_not_now, (dialog, which) -> {
                    trackRteEventWithCustomDimensions("click_turn_later");
                    continueShareProgress();
                    dialog.dismiss();
                })
                .create()
                .show();
    }

    /**
     * The dialog is built once and reused. It cannot be cancelled by back or by an outside touch,
     * so it stays up until hideConvertRteProgressDialog() is called.
     */
    public void showConvertRteProgressDialog() {
        if (convertRteProgressDialog == null) {
            convertRteProgressDialog = new ProgressDialog(mActivity);

            convertRteProgressDialog.setIndeterminate(true);
            convertRteProgressDialog.setCancelable(false);
            convertRteProgressDialog.setCanceledOnTouchOutside(false);
            convertRteProgressDialog.setMessage(mContext.getString(com.obnevio.everconnection.R.string.rte_converting));

        }

        convertRteProgressDialog.show();
    }

    @Override
    public void showDecryptedText(String pt) throws Exception {
        // Picks the decrypt command variant that matches the composer type.
        if (mEditTextContent.isUno()) {
            mEditTextContent.runCommand(mCrypto.decryptCommand(pt));
        } else {
            mEditTextContent.runCommand(mCrypto.decryptCommandClassic(pt));
        }
    }

    /**
     * Built once and reused. It is not shown again while already visible, so repeated calls never
     * stack dialogs.
     */
    public final void showDeletedDialog() {
        if (mDeletedDialog == null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
            builder.setPositiveButton(com.obnevio.everconnection.R.string.space_ok, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    // Tells co-space listeners to finish before this activity closes.
                    RxBus.getInstance().post(new CoSpaceFinishRxBean());
                    if (getActivity() != null) {
                        getActivity().finish();
                    }
                }
            });
            builder.setTitle(com.obnevio.everconnection.R.string.space_no_access);
            builder.setMessage(com.obnevio.everconnection.R.string.space_no_permission_or_deleted);
            mDeletedDialog = builder.create();
        }

        if (!mDeletedDialog.isShowing()) {
            mDeletedDialog.show();
        }
    }

    @Override
    public void showNoteLockBanner() {
        // RTE notes never show the lock banner.
        if (isRteNote()) {
            return;
        }
        super.showNoteLockBanner();
    }

    @Override
    public void showNoteLockBannerIfEditing() {
        if (isRteNote()) {
            return;
        }
        // While the user is not editing, the note is refreshed from the server instead of showing
        // a banner.
        if (isUserEditing()) {
            showNoteLockBanner();
        } else {
            smartNoteUpdate(true);
        }
    }

    @Override
    public void showNotebookPicker() {
        // Editing starts before the picker so that a notebook change counts as an edit.
        startEditing(null, false);
        super.showNotebookPicker();
    }

    public final void showTemplateUpgradeDialog() {
        String dialogMsg = mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_msg);

        String discountMsg = PayWallDiscountManager.INSTANCE.getDiscountText("paywall_discount_templates");
        // A non-empty discount text replaces the default upgrade message.
        if (!TextUtils.isEmpty(discountMsg)) {
            dialogMsg = discountMsg;
        }

        Dialog dialog = ApplyJoinDialogUtils.createBaseDialog(
                mActivity,
                mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_title),
                mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_msg),
                dialogMsg,
                mActivity.getString(com.obnevio.everconnection.R.string.dialog_template_upgrade_btn_cancel),
                new Runnable() {
                    @Override
                    public void run() {
                        AppAccount account = Global.accountManager().getAccount();
                        ServiceLevel serviceLevel = ServiceLevel.PRO;
                        if (mActivity != null) {
                            String promoCode = PayWallDiscountManager.INSTANCE
                                    .getPromoCode("paywall_discount_templates");
                            // Falls back to a fixed promo code when no discount code is available.
                            if (TextUtils.isEmpty(promoCode)) {
                                promoCode = "save_as_custom_template";
                            }
                            Intent intent = TierCarouselActivity.generateIntent(account,
                                    mActivity, true, serviceLevel, promoCode);
                            mActivity.startActivity(intent);
                        }
                        // The accept event is tracked even when the activity is gone and no
                        // carousel opens.
                        GATracker.trackEvent("templates", "click_accept_upsell", "create_custom_template");
                    }
                },
                new Runnable() {
                    @Override
                    public void run() {
                        GATracker.trackEvent("templates", "click_dismiss_upsell", "create_custom_template");
                    }
                });

        dialog.show();
    }

    public void startConvertNoteToRte() {
        // Marks the conversion as user-started, so rteConvertFinished() shows a failure dialog and
        // does not resume sharing.
        isManualConvertRte = true;
        startConvertNoteToRte(true, true);
    }

    public final void startConvertVoiceFromHash(String hashkey) {
        try {
            String noteGuid = getGuid();
            AppAccount mAccount = getAccount();
            // The resource URI is built from the user id, the linked flag, the note guid and the
            // resource hash.
            Uri uri = EvernoteContract.ResourceDataUris.data(mAccount.info().getUserId(), isLinked(), noteGuid,
                    hashkey);
            SystemShareUtils.shareFileFromUri(mActivity, mAccount, uri, noteGuid);
        } catch (Exception e) {
            LOGGER.error("fetch uri error - exception : ", e);
        }
    }

    public void startEditing() {
        // History notes cannot be edited. The edit skittle is hidden and no editing starts.
        if (isHistoryNote()) {
            if (mEditSkittleSlideLayout != null) {
                mEditSkittleSlideLayout.hide();
            }
            return;
        }
        startEditing(null, true);
    }

    public final void startPreviewNotePublishActivity() {
        GATracker.trackEvent("discover", "click_publish", "");
        startActivity(PreviewNoteWebActivity.createPreviewNoteIntent(getContext(), getGuid()));
    }

}
