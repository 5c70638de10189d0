package com.evernote.ui;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.balysv.materialmenu.MaterialMenuDrawable;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.room.types.ShortcutType;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.FirstNoteReminderTest;
import com.evernote.client.gtm.tests.FormattingBarExperiment;
import com.evernote.client.tracker.GATracker;
import com.evernote.context.ContextManager;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.messages.HvaCards;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.Views.IRichViewGroup;
import com.evernote.note.composer.richtext.Views.ResourceViewGroup;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.validation.ValidationResult;
import com.obnevio.everconnection.R;
import java.util.List;

/**
 * Main note interaction fragment
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
    implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

  public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

  public long mCurrentAttachmentSize;
  public long mCurrentContentSize;

  public TextComposer mEditTextContent;

  public boolean mNewNote;

  public boolean mNoteLockIsRequested;

  public boolean mPostponedShowFirstReminderDialog;

  public BaseRecordingController mRecordingController;

  public boolean mSDCardBroadcastReceiverRegistered;

  public BroadcastReceiver mServiceLevelChangedBroadcastReceiver;

  public boolean mSuppressSaveToast;

  public ToolbarManager mToolbarManager;

  public volatile boolean mbVoiceRecording;

  public Context mContext = Evernote.getEvernoteApplicationContext();

  public int mActionBarMenuId = getDefaultMenuResId();

  public Draft mDraftNote = null;

  public boolean mAudioReceiverRegistered = false;

  public boolean mbIsSimpleRichText = false;

  public boolean mbIntermediateChangesSaved = false;

  public int mPendingActionsCount = 0;
  public boolean mSaveAndExitWhenActionsDone = false;
  public final Object mPendingActionLock = new Object();

  public LocationManager mLocationManager = null;

  /**
   * The current attachment type selected by user. Default value is {@link NoteAttachmentDialog.AttachmentType#TAKE_PHOTO}.
   */
  public NoteAttachmentDialog.AttachmentType mLastAttachmentType = NoteAttachmentDialog.AttachmentType.TAKE_PHOTO;

  public int mPostItCount = 0;

  @Override
  public void prepareOptionMenuItem(Menu menu, MenuItem item) {
    switch (item.getItemId()) {
      case R.id.undo_btn:
      case R.id.redo_btn: {
        IUndoManager undoManager = getUndoManager();
        boolean showUndoRedo = isInEditMode() && isUndoRedoSupported();
        if (showUndoRedo) {
          updateShowAsActionStatus(item);
        }
        // The item is hidden when there is no undo manager. The enabled state below is still set,
        // and it is false in that case.
        item.setVisible(showUndoRedo && undoManager != null);

        if (undoManager != null) {
          item.setEnabled(item.getItemId() == R.id.undo_btn ?
              undoManager.isUndoAvailable() : undoManager.isRedoAvailable());
        } else {
          item.setEnabled(false);
        }
        break;
      }

      case R.id.attach_btn: {
        if (isInEditMode() && mbIsSimpleRichText && !isReadOnly() && !FormattingBarExperiment.Companion.isNewFormattingBar()) {
          item.setVisible(true);
          item.setEnabled(!isLockedByAnotherUser());
        } else {
          item.setVisible(false);
        }
        break;
      }

      case R.id.btn_save_n_continue: {
        if (mbIsSimpleRichText && !isReadOnly()) {
          item.setVisible(true);
          item.setEnabled(mModificationManager.isSaveAndContinueEnabled() && !isLockedByAnotherUser());
        } else {
          item.setVisible(false);
        }
        break;
      }

      case R.id.format_btn: {
        if (FormattingBarExperiment.Companion.isNewFormattingBar()) {
          item.setVisible(false);
        } else if (isInEditMode() && canUseRichTextToolbar() && !isReadOnly()) {
          this.setFormatBtnState(item);
          item.setVisible(true);
        } else {
          item.setVisible(false);
        }
        break;
      }

      case R.id.export_to_img: {
        item.setVisible(false);
        break;
      }

      case R.id.context: {
        // The context item requires an existing note, an eligible account, a business or
        // non-linked note, and a first entry that is not local-only.
        boolean isVisible = !mNewNote &&
            ContextManager.getInstance().isEligibleForContext(getAccount()) &&
            (mIsBusinessNote || !mIsLinked) &&
            mCurrentHelper != null && mCurrentHelper.getCount() > 0 &&
            !mCurrentHelper.isNoteLocal(0);
        item.setVisible(isVisible);
        item.setEnabled(isVisible);
        break;
      }
      case R.id.last_attachment_btn: {
        if (isInEditMode() && !isReadOnly() && !FormattingBarExperiment.Companion.isNewFormattingBar()) {
          item.setVisible(true);

          // Converting the stored type through its value can give null. A null type, or one
          // without a drawable, falls back to the camera icon.
          NoteAttachmentDialog.AttachmentType type = NoteAttachmentDialog.AttachmentType.of(mLastAttachmentType.getValue());
          final int drawableRes = type == null || type.drawableRes <= 0 ? R.drawable.vd_ab_camera_green : type.drawableRes;
          item.setIcon(drawableRes);

          item.setEnabled(!isLockedByAnotherUser() && !mbVoiceRecording);
        } else {
          item.setVisible(false);
        }
        break;
      }
      case R.id.create_shortcut:
      case R.id.create_android_shortcut: {
        if (mNoteHeaderView.isNoteFromSingleNoteShare() || mNoteHeaderView.isNotePublicShared()) {
          item.setVisible(false);
        } else {
          if (item.getItemId() == R.id.create_shortcut) {
            // A shortcut for this note is keyed as the NOTE type value, then "_", then the note
            // guid. The menu item is hidden once that key exists.
            boolean isShortcutExist = getAccount().shortcuts().getCurrentShortcutsMap().containsKey(ShortcutType.NOTE.getValue() + "_" + getGuid());
            item.setVisible(!isShortcutExist);
          }
          // Outside edit mode the shortcut is always enabled. In edit mode it is enabled only when
          // the note already exists on the server.
          item.setEnabled(!isInEditMode() || isExistsOnServer());
        }
        break;
      }
      case R.id.promotion_activity:
        item.setVisible(false);
        break;
      case R.id.work_chat:
        item.setVisible(!TabletUtil.isTablet() && !isDeletedNote());
        break;
      default:
        super.prepareOptionMenuItem(menu, item);
    }
  }

  /**
   * verify that the file can be attached and account for its size
   */
  public boolean prepareToAttachFileIfPossible(@Nullable Uri uri, @Nullable String mime) {
    if (uri == null) {
      return false;
    }

    // The permitted size depends on the note's current content plus its attachments. After the
    // size check passes, the same permitted value is added to the running attachment size.
    long attachmentPermitSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), uri, mCurrentContentSize + mCurrentAttachmentSize, isSpaceMember());

    if (!canAttachFile(uri, mime, attachmentPermitSize)) {
      return false;
    }

    if (MimeUtil.isImage(mime)) {
      if (!Pref.HVA_PHOTOS_LIBRARY_USED_TIMESTAMP.exists() && HvaCards.isCardSeriesActive()) {
        HvaCards.logEvent("library", "satisfied");
      }
      Pref.HVA_PHOTOS_LIBRARY_USED_TIMESTAMP.setToNow();
    }

    addNoteAttachmentSize(mime, attachmentPermitSize);
    return true;
  }

  public boolean reachedNoteResourceLimit() {
    if (mEditTextContent == null) {
      return false;
    }

    // A logged-out account never reports the limit as reached.
    if (getAccount().isLoggedIn()) {
      List<?> inlineResources = mEditTextContent.getInlineResources();
      int userNoteResourceCountMax = getAccount().info().getUserNoteResourceCountMax();
      // The limit counts as reached when the count equals the maximum. For example, a maximum of
      // 100 with 100 inline resources already returns true.
      if (inlineResources != null && inlineResources.size() >= userNoteResourceCountMax) {
        return true;
      } else {
        return false;
      }
    } else {
      return false;
    }
  }

  public void refreshActionBarCustomView() {
    if (mToolbarCustomView != null && canUseRichTextToolbar()) {
      int inkMenuResId = mEditTextContent.getToolbarManager().getInkMenuResId();
      // The ink editing menu replaces the custom toolbar views entirely and switches the toolbar
      // to its ink colour.
      if (mActionBarMenuId == inkMenuResId) { // Edit Ink
        mToolbarCustomView.removeAllViews();
        mToolbarCustomView.setVisibility(View.GONE);
        refreshToolbar();
        refreshActionBarForDarkMode(true);

      } else {
        mToolbarCustomView.setVisibility(View.VISIBLE);
        mToolbarCustomView.removeAllViews();
        mToolbarCustomTitleView.removeAllViews();
        if (mbVoiceRecording) {
          mRecordingController.showRecordLayout(mToolbarCustomTitleView);
        } else {
          mRecordingController.hideRecordLayout();
          mToolbarCustomView.addView(mViewPresenceLayout);
        }
        // Refresh edit bar
        if (isEditContentShown() && !mEditTextTitle.hasFocus()) {
          mToolbarManager.restoreRichTextToolbar(true);
        } else {
          mToolbarManager.hideRichTextToolbar();
        }
        // Refresh portraits
        initPortraitContainer();
        refreshToolbar();
        refreshActionBarForDarkMode(false);
      }
    }
  }

  public final void refreshActionBarForDarkMode(boolean isEditInk) {
    ViewGroup toolbar = getToolbar();
    if (toolbar == null) {
      return;
    }

    if (isEditInk) {
      toolbar.setBackgroundColor(((EvernoteFragmentActivity) mActivity).getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
    } else {
      toolbar.setBackgroundColor(((EvernoteFragmentActivity) mActivity).getResources().getColor(R.color.supernote_edit_bar));
    }
  }

  public void refreshFormattingBar() {
    mToolbarManager.setEnabled(true);
  }

  @Override
  public void refreshInkToolBar() {
    refreshActionBarCustomView();
  }

  @Override
  public void refreshInternalToolbar(boolean smoothAnimation) {
    super.refreshInternalToolbar(smoothAnimation);
    Toolbar toolbar = getToolbar();
    if (toolbar != null) {
      setHomeDrawableAndCallback(toolbar);
      updateDoneDrawableVisibility(toolbar);
    }
  }

  public void registerAudioStopReceiver() {
    // The flag keeps the receiver from being registered twice.
    if (!mAudioReceiverRegistered) {
      final IntentFilter newFilter = new IntentFilter("com.obnevio.everconnection.action.STOP_AUDIO_NOTE");
      newFilter.setPriority(5);
      ((EvernoteFragmentActivity) mActivity).registerReceiver(mStopAudioReceiver, newFilter);
      mAudioReceiverRegistered = true;
    }
  }

  public void saveAndContinue(boolean bShowSaveToast) {
    LOGGER.debug("saveAndContinue() bShowSaveToast=" + bShowSaveToast);
    if (saveIntermediate(true, false, null) && bShowSaveToast) {
      showNoteSavingToast();
    }
  }

  public void saveDrafts(final boolean bCommitChanges, final boolean bNotifySync, final Draft.SaveCallback saveCallback) {
    saveDrafts(bCommitChanges, bNotifySync, saveCallback, false);
  }

  public final void registerListeners() {
    final IntentFilter filter = new IntentFilter();
    filter.addAction("com.obnevio.everconnection.action.BUY_TIMES_SUCCESS");
    LocalBroadcastManager.getInstance(mActivity).registerReceiver(buyTimesSuccessReceiver, filter);
  }

  public final void registerServiceLevelChangedListener() {
    if (mActivity != null) {
      final IntentFilter serviceLevelChangedFilter = new IntentFilter("com.obnevio.everconnection.action.ACTION_SERVICE_LEVEL_CHANGED");
      mServiceLevelChangedBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(final Context context, Intent intent) {
          hideInfoCard();
          onServiceLevelChanged();
        }
      };
      ((EvernoteFragmentActivity) mActivity).registerReceiver(mServiceLevelChangedBroadcastReceiver, serviceLevelChangedFilter);
    }
  }

  public void releaseDraft(Draft draft) {
    if (draft != null) {
      draft.release();
    }
  }

  /**
   * reload current note from scratch, this will update all the object just like the first time we open this note
   */
  public void reloadCurrentExistingNote() {
    initExistingNote();
  }

  /**
   * remove attachment, update mCurrentAttachmentSize as well
   */
  public void removeAttachment(Attachment attachment) {
    try {
      // Post-it attachments are tracked separately in mPostItCount. That count is decremented
      // before the attachment is removed.
      if (attachment.mAppData != null && attachment.mAppData.containsKey("postit")) {
        mPostItCount--;
      }

      // Here the running size is reduced by the attachment's own length.
      minusNoteAttachmentSize(attachment.mMime, attachment.mLength);
      mEditTextContent.removeAttachment(attachment);
      setNoteChanged();
    } catch (Exception e) {
      LOGGER.debug("Failed to remove attachment", e);
    }
  }

  /**
   * remove all custom listeners
   */
  public final void removeListeners() {
    // If any step throws, the steps after it are skipped. The error is only logged.
    try {
      removeServiceLevelChangedListener();
      if (mSDCardBroadcastReceiver != null) {
        // The receiver is unregistered only if it was registered. Its reference is cleared either
        // way.
        if (mSDCardBroadcastReceiverRegistered) {
          ((EvernoteFragmentActivity) mActivity).unregisterReceiver(mSDCardBroadcastReceiver);
        }
        mSDCardBroadcastReceiver = null;
      }
      unregisterAudioStopReceiver();

      if (mNoteHeaderView != null) {
        mNoteHeaderView.unRegisterShareUpdateReceiver();
      }
      if (mLocationManager != null) {
        disableLocationReceiver();
      }
    } catch (Exception e) {
      LOGGER.error(e, e);
    }
  }

  @Override
  public void removeReminderInternal(boolean allRemindersInfo, @StringRes int messageId) {
    try {
      mReminder.remove(allRemindersInfo);
      setNoteChanged();
      refreshReminderInfo();
      ToastUtils.showToast(messageId, 1);
    } catch (Exception e) {
      // On failure the reminder state and the change flag may be partly updated. The user sees the
      // generic failure toast.
      LOGGER.error("removeReminder", e);
      ToastUtils.showToast(R.string.operation_failed, 1);
    }
  }

  public void removeRichViewGroup(IRichViewGroup richViewGroup) {
    try {
      if (richViewGroup instanceof ResourceViewGroup) {
        // Resource views go through removeAttachment so that the size and post-it counts are
        // updated too.
        removeAttachment(((ResourceViewGroup) richViewGroup).getAttachment());
      } else {
        mEditTextContent.removeRichViewGroup(richViewGroup);
      }
      setNoteChanged();
    } catch (Exception e) {
      LOGGER.debug("Failed to remove richViewGroup", e);
    }
  }

  public final void removeServiceLevelChangedListener() {
    if (mActivity != null) {
      // The reference is cleared after unregistering, so a second call does nothing.
      if (mServiceLevelChangedBroadcastReceiver != null) {
        ((EvernoteFragmentActivity) mActivity).unregisterReceiver(mServiceLevelChangedBroadcastReceiver);
        mServiceLevelChangedBroadcastReceiver = null;
      }
    }
  }

  public void rescheduleNoteLockCheck(boolean force) {
    mNoteLockIsRequested = true;
    mHandler.removeCallbacks(mNoteLockCheckRunnable);
    // Removing the callback first keeps only one lock check queued. A forced check runs at once;
    // otherwise it runs after 50000 ms, which is 50 seconds.
    mHandler.postDelayed(mNoteLockCheckRunnable, force ? 0L : 50000L);
  }

  public void restart() {
    final Intent intent = ((EvernoteFragmentActivity) mActivity).getIntent();
    ((EvernoteFragmentActivity) mActivity).overridePendingTransition(0, 0);
    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
    finishActivity();
    startActivity(intent);
  }

  /**
   * save the current state of the note and remember it in the given bundle
   */
  public final void saveIntermediate(Bundle outState) {
    if (saveIntermediate(false, false, null)) {
      // A state bundle gets the draft guid only for a non-empty note. Empty new notes leave
      // nothing to restore.
      if (outState != null && !isNewNoteEmpty()) {
        outState.putString("SI_GUID", mDraftNote.getMetaInfo().getGuid());
        outState.putBoolean("SI_IS_NEW_NOTE_EMPTY", false);
      }
      GATracker.trackEvent("internal_android_click", "NewNoteFragment", "saveContinueAuto", 1L);
      LOGGER.info("Note changed saving in instance");
      if (!mSuppressSaveToast) {
        showNoteSavingToast();
      }
      // The suppress flag applies to a single save. It is reset after every intermediate save.
      mSuppressSaveToast = false;
    }
  }

  public void saveNote(boolean bAllowSaveEmptyNote, final boolean bNotifyUserOfFailure) {
    LOGGER.debug("saveNote()::force=" + bAllowSaveEmptyNote + "- notifyUser=" + bNotifyUserOfFailure + "++++++++++++++++");
    // This is read before the asynchronous dirty check. The later choice between leaving edit mode
    // and exiting uses the state at call time, not after the save.
    final boolean bWasInEditMode = isUserEditing();
    // Make sure any save TaskMessages are processed first
    synchronized (mPendingActionLock) {
      if (mPendingActionsCount > 0) {
        mSaveAndExitWhenActionsDone = true;
        return;
      }
    }

    insertPostItLogoAttachment();

    if (canUseRichTextToolbar()) {
      mToolbarManager.saveScrollState();
    }

    verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
      @Override
      public void accept(Boolean isDirty) {
        ValidationResult validationResult = validateNote();
        boolean validationError = validationResult.hasError();

        LOGGER.debug("verifyDirtyState(): isDirty:" + isDirty + " hasErrors:" + validationError);

        // An RTE note whose only change is in rich-text content is saved through the draft path
        // here, even when it counts as not dirty or "not changed". The save and exit flow below
        // still runs afterwards.
        if (isRteNote() && (!isDirty || (validationError && validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED)) && mEditTextContent.isRteContentChangeOnly()) {
          saveDrafts(false, false, null, true);
        }

        // Every validation error ends here. The note is discarded, either by leaving edit mode or
        // by exiting, and the final save below is never reached.
        if (validationError) {
          if (!bNotifyUserOfFailure) {
            // do nothing
          } else if (validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED && mbIntermediateChangesSaved) {
            SyncService.startSync(Evernote.getEvernoteApplicationContext(), null, "new-note-fragment");
          } else if (getHomeIconState() == MaterialMenuDrawable.IconState.ARROW &&
              (validationResult.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED
                  || validationResult.resultType == ValidationResult.ResultType.ERROR_EMPTY_NOTE)) {
            LOGGER.debug("Eating validation error: " + validationResult);
          } else {
            // all other validation errors
            new ToastUtils.ToastBuilder(validationResult.errorMessage, Toast.LENGTH_SHORT).cantClear().show();
          }

          // Only an existing note being edited, in a screen that does not close on edit finish,
          // stays open in view mode. New notes always exit.
          if (bWasInEditMode && !isNewNote() && !shouldFinishActivityOnEditFinished()) {
            discardUnsavedNoteAndLeaveEditMode();
          } else {
            discardUnsavedNoteAndExit();
          }
          return;
        }

        if (shouldShowSuccessDialog()) {
          betterShowDialog(3421);
        }

        // The note count includes the note being saved when it is new. For example, 4 stored notes
        // plus this new one checks against 5.
        if (TutorialManager.INSTANCE.shouldShowFirstReminder(
            getAccount().info().getNumberOfNotes() + (mNewNote ? 1 : 0))
            && !mReminder.isSet()) {
          mPostponedShowFirstReminderDialog = true;
        } else {
          // Stop showing the first reminder message once the experiment no longer applies
          if (Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.exists() && !FirstNoteReminderTest.showMessage()) {
            Pref.SHOW_FIRST_REMINDER_EXPERIMENT_AT_X_NOTES.clear();
          }

          // The upsell dialog is not shown when the first-reminder dialog is waiting. That
          // prevents two prompts from appearing on the same save.
          if (!mPostponedShowFirstReminderDialog) {
            if (bAllowSaveEmptyNote || isDirty || mNewNote) {
              showUpsellDialog("saveNote");
            }
          }
        }

        // Without force and with no changes, this exits without writing drafts.
        if (!bAllowSaveEmptyNote && !isDirty) {
          GATracker.trackEvent("internal_android_click", "NewNoteFragment", "DoneAfterNothingToSave", 0L);
          LOGGER.info("Note not changed return");

          savedNoteExit();
          return;
        }
        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "DoneToSave", 0L);
        LOGGER.debug("verifyDirtyState(): gonna try to save the drafts");
        saveDrafts(true, true, null);

        // mSuppressSaveToast only hides the "saving" toast. The exit still runs.
        if (!mSuppressSaveToast) {
          if (!TextUtils.isEmpty(mNotebookName)) {
            new ToastUtils.ToastBuilder(mContext.getResources().getString(R.string.saving_note_in_notebook, mNotebookName), Toast.LENGTH_SHORT).cantClear().show();
          } else {
            new ToastUtils.ToastBuilder(R.string.saving_note, Toast.LENGTH_SHORT).cantClear().show();
          }
        }
        savedNoteExit();
      }
    });
  }

  public void savedNoteExit() {
    LOGGER.debug("savedNoteExit()");
    exitDrafts(false);
    exitEditMode();
    if (mNewNote) {
      setIsNewNote(false);
    }
    updateNoteEditTime(mContext); // this is the context in this fragment rather than the activity context
    if (shouldFinishActivityOnEditFinished()) { // Regular case
      setActivityResult(Activity.RESULT_OK);
      // The activity is only finished here when no success dialog is shown. When a success dialog
      // is shown, it takes over instead.
      if (!shouldShowSuccessDialog()) {
        ToastUtils.showToast(R.string.create_note_success_tips);

        // finish the activity
        mHandler.sendEmptyMessage(201);
      }
    }
  }
}
