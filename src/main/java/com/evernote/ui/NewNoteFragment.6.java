package com.evernote.ui;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.note.locking.NoteSyncManager;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.help.Tutorial;
import com.evernote.note.Note;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.provider.NotebookUtil;
import com.evernote.provider.SDCardManager;
import com.evernote.ui.helper.FragmentIDs;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.Global;
import com.evernote.util.MemoryStatus;
import com.evernote.util.MimeUtil;
import com.evernote.util.NotificationUtil;
import com.evernote.util.SystemService;
import com.evernote.util.TextUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.supernote.note.SuperNoteFragment;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * Base class for note editing fragments.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public Attachment mClickedAttachment;
    public boolean mNewNote;

    public Note mNote;
    public int mActionBarMenuId = getDefaultMenuResId();

    public String mNotebookGuid = null;
    @State
    public boolean mUseDefaultBusinessCardNotebook = true;

    public NotebookRestrictions mNotebookRestrictions = null;
    public TextComposer mEditTextContent;

    public ToolbarManager mToolbarManager;

    public ViewGroup mLayout;
    public int mSideMarginTablet;

    public Context mContext = Evernote.getEvernoteApplicationContext();
    public boolean notebookChangedOnce = false;
    public String mSalesforceUrl;
    public boolean mNoteLockDraftInitialized;

    /**
     * Check whether we can insert the specified attachment
     * <p>
     * For now, we are blocking attachments of:
     * - zero bytes (empty files)
     * - filesize exceeded (note size exceeded)
     * - images that would exceed the total image size limit
     *
     * @param imageUri on which to operate
     * @return true if we can insert it; false otherwise
     */
    public boolean canAttachFile(@Nullable final Uri imageUri,
                                 @Nullable String mimeType,
                                 final long itemSize) {
        if (imageUri == null) {
            return false;
        }

        // Only an exact zero counts as empty; other negative sizes besides -1 and -2 fall through
        // to the MIME and image checks.
        if (itemSize == 0) {  // empty content
            // Feedback goes through mHandler so this check returns false right away.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    ToastUtils.showToast(R.string.no_file_attached);
                }
            });
            return false;
        }

        // A size of -1 marks content that would push the note past its size limit, so the user
        // gets the note-size alert for this URI and the attachment is refused.
        if (itemSize == -1L) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showNoteSizeExceededUI(imageUri);   // User alerted here for note-limit issue
                }
            });
            return false;
        }

        // A size of -2 is refused with no feedback; any alert for it must come from the caller.
        if (itemSize == -2L) {   // do nothing, just return false
            return false;
        }

        // An empty MIME type is resolved from the URI before the image check, so images sent
        // without a type still count toward the image limit.
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = MimeUtil.mimeTypeForUri(imageUri, mContext);
        }

        if (MimeUtil.isImage(mimeType)) {
            if (!canAttachImage(itemSize)) {
                betterShowDialog(3416);

                return false;
            }
        }

        LOGGER.info("canAttachFile()::true for mimeType=" + mimeType + " of size " + itemSize);
        return true;
    }

    public final boolean canAttachImage(long fileSize) {
        // The limit is 100 MiB (100 * 1024 * 1024) across all image attachments; with 90 MiB
        // already attached, a 15 MiB image gives 105 MiB and is refused, while a 10 MiB one fits
        // exactly.
        final long LIMIT = 104857600L;

        return getCurrentImageAttachmentSize() + fileSize <= LIMIT;
    }

    public final boolean canBeEdited() {
        return !isReadOnly() && !isLockedByAnotherUser();
    }

    public boolean canBuildDialog(int id) {
        return FragmentIDs.FragmentDialogs.dialogBelongsToFragment(id, this);
    }

    @Override
    public void configureInkToolBar(boolean isInkMode) {
        if (!canUseRichTextToolbar()) {
            return;
        }

        // The menu id is swapped before the refresh below so the action bar picks up the new menu.
        if (isInkMode) {
            mActionBarMenuId = mToolbarManager.getInkMenuResId();
            mToolbarManager.hideRichTextToolbar();
        } else {
            mActionBarMenuId = getDefaultMenuResId();
            mToolbarManager.restoreRichTextToolbar(true);
        }
        refreshActionBarCustomView();
    }

    public final void configureViewPadding(int sideMargin) {
        // Nothing changes when the margin is unchanged or the composer is missing; in the latter
        // case the stored margin stays old, so a later call retries.
        if (sideMargin != mSideMarginTablet) {
            TextComposer editTextContent = mEditTextContent;
            if (editTextContent != null) {
                mSideMarginTablet = sideMargin;
                editTextContent.updateSideMarginValue(sideMargin);
                // This needs mLayout to hold scroll_view_layout; only children accepted by
                // canConfigurePaddingForView get the side padding.
                ViewGroup group = (ViewGroup) mLayout.findViewById(R.id.scroll_view_layout);
                int childCount = group.getChildCount();
                for (int i = 0; i < childCount; i++) {
                    View child = group.getChildAt(i);
                    if (canConfigurePaddingForView(child.getId())) {
                        child.setPadding(mSideMarginTablet, 0, mSideMarginTablet, 0);
                    }
                }
            }
        }
    }

    @Override
    public void completeReminder() {
        try {
            mReminder.complete();
            setNoteChanged();
            refreshReminderInfo();
            ToastUtils.showToast(R.string.reminder_done, Toast.LENGTH_LONG);
            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "done_reminder", 0);
        } catch (Exception e) {
            LOGGER.error("completeReminder", e);
            ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_LONG);
        }
    }

    @Override
    public void createDefaultReminder(Date date) {
        mReminder.reset(date);
        setNoteChanged();
        ToastUtils.showToast(R.string.reminder_added, Toast.LENGTH_LONG);
        // While the tutorial waits for the to-do step, the date picker opens instead of the
        // reminder menu.
        if (mLoadedTutorialSteps.get(Tutorial.StepRef.WAIT_FOR_TODO_ENTER) != null) {
            pickReminderDate();
        } else {
            showReminderMenu();
            refreshReminderInfo();
        }
    }

    public Dialog buildNoteLockInUseDialog() {
        LOGGER.debug("Showing NEW_NOTE_LOCK_USER_EDITING dialog");
        // Not cancelable, so the user must pick one of the buttons below.
        final AlertDialog.Builder builder = new AlertDialog.Builder(mActivity)
                .setTitle(R.string.note_in_use)
                .setMessage(R.string.dlg_show_lock_desc_user)
                .setCancelable(false);

        // Co-space notes and super notes get only the exit option; editing anyway is offered only
        // in the else branch.
        if (!TextUtils.isEmpty(coSpaceId) || this instanceof SuperNoteFragment) {
            builder.setPositiveButton(R.string.scheme_dialog_ok,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable tr) {
                                LOGGER.error(tr, tr);
                            }
                        }
                    });
        } else {
            builder.setNegativeButton(R.string.dlg_show_lock_action_now,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            GATracker.trackEvent("note", "note_action", "edit_anyway", 0);
                            betterRemoveDialog(3378);
                            disableNoteLockCheck();
                            // The existing note is loaded only if the lock draft has not been set
                            // up yet, so it is not initialized twice.
                            if (!mNoteLockDraftInitialized) {
                                initExistingNote();
                            }
                        }
                    })
                    .setPositiveButton(R.string.cancel,
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            try {
                                discardChangesAndExitEditMode();
                            } catch (Throwable tr) {
                                LOGGER.error(tr, tr);
                            }
                        }
                    });
        }

        return builder.create();
    }

    public final boolean changeNotebook(int resultCode, Intent data) {
        // A cancelled result, missing data or the same notebook returns false, and the note is
        // left unchanged.
        if (resultCode != Activity.RESULT_OK || data == null) {
            return false;
        }
        String newGuid = data.getStringExtra("EXTRA_NB_GUID");

        if (TextUtils.equals(mNotebookGuid, newGuid)) {
            return false;
        }

        // The origin notebook is recorded only on the first change, so later switches compare
        // against where the note started rather than the previous pick.
        if (!notebookChangedOnce) {
            notebookChangedOnce = true;
            mNote.metaInfo().setOriginNotebookGuid(mNotebookGuid);
            mNote.metaInfo().setOriginNotebookLinked(isLinked());
        }

        // Moving A to B sets the moved flag; moving back from B to A clears it, because the note
        // is home again.
        if (TextUtil.equals(mNote.metaInfo().getOriginNotebookGuid(), newGuid)) {
            mNote.metaInfo().setNotebookMoved(false);
        } else {
            mNote.metaInfo().setNotebookMoved(true);
        }

        setNotebookGuid(newGuid);
        mIsLinked = data.getBooleanExtra("EXTRA_IS_LINKED_NB", false);

        if (mIsLinked) {
            // Missing permissions default to 0 before being mapped to restrictions; unlinked
            // notebooks have no restrictions.
            int currentPermissions = data.getIntExtra("EXTRA_NB_PERMISSIONS", 0);
            mNotebookRestrictions = LinkedNotebookRestrictionsUtil.getNotebookRestrictions(currentPermissions);
        } else {
            mNotebookRestrictions = null;
        }
        mNote.metaInfo().setSuperTargetIsLinked(mIsLinked);

        AppAccount accountForNotebook = Global.accountManager().getAccount(data);
        mNote.metaInfo().setUserIdFromAccount(accountForNotebook);

        setNotebookName(mNotebookGuid, accountForNotebook);
        return true;
    }

    public void checkIfShowSharePrompt() {

        LOGGER.debug("###### shouldShowRteGuide checkIfShowSharePrompt");
        //分享给好友
        if (Global.accountManager().getAccount().info().isChinaProfile()) {

            if (!Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).getBoolean("wechat_share_guide_showed", false)) {
                // The flag is committed before the prompt is scheduled, so the prompt is offered
                // at most once even if the delayed post never runs.
                Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit().putBoolean("wechat_share_guide_showed", true).commit();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showWechatSharePrompt();
                    }
                }, 1000);
            } else {
                LOGGER.debug("###### shouldShowRteGuide checkIfShowSharePrompt22222");
                getFetchValidSharedCount();
            }
        }
    }

    public final void checkLowMemoryState() {
        if (getGuid() == null ||
                (getAccount().info().getSyncStatus().getStatus() != 1) ||
                !getAccount().info().getSyncStatus().getLowMemory()) {
            if (isTopBannerVisible()) {
                showTopBanner(false);
            }
            return;
        }
        // A locally dirty note keeps the banner shown without asking the server.
        if (getAccount().notes().isNoteDirty(getGuid(), mIsLinked)) {
            if (!isTopBannerVisible()) {
                showTopBanner(true);
            }
            return;
        }
        // The download and USN lookup run off the UI thread; the banner is toggled only when its
        // current visibility disagrees with whether the server copy has a higher USN.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final com.evernote.edam.type.Note edamNote =
                            NoteSyncManager.getInstance().downloadNote(getAccount(), getGuid());
                    final int currentUsn = getAccount().notes().getCurrentUsn(getGuid(), mIsLinked);
                    LOGGER.debug("checkLowMemoryState:   ============= edamNote.getUpdateSequenceNum() > currentUsn  = "
                            + (edamNote.getUpdateSequenceNum() > currentUsn));
                    final boolean bVisible = isTopBannerVisible();
                    if (bVisible != (edamNote.getUpdateSequenceNum() > currentUsn)) {
                        // Any failure here, including the host activity not being an
                        // EvernoteFragmentActivity, ends in the catch below and leaves the banner
                        // unchanged.
                        EvernoteFragmentActivity activity = (EvernoteFragmentActivity) mActivity;
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                showTopBanner(!bVisible);
                            }
                        });
                    }
                } catch (Throwable throwable) {
                    LOGGER.error("checkLowMemoryState: fail", throwable);
                }
            }
        }).start();
    }

    public final boolean checkMustFinishTutorial() {
        // Iterating over a copy keeps the loop valid if tryToExit changes mLoadedTutorialSteps;
        // the first step that agrees to exit stops the search.
        Map<Tutorial.StepRef, Tutorial.StepImpl> loadedEntries = new HashMap<Tutorial.StepRef, Tutorial.StepImpl>(mLoadedTutorialSteps);
        for (Map.Entry<Tutorial.StepRef, Tutorial.StepImpl> entry : loadedEntries.entrySet()) {
            if (entry.getValue() != null && !entry.getValue().isComplete()) {
                if (entry.getValue().tryToExit()) {
                    return true;
                }
            }
        }
        return false;
    }

    public boolean checkNoteCorrupted() {
        if (!getAccount().notes().isNoteCorrupted(getGuid(), mIsLinked)) {
            return false;
        }
        // The title is loaded before the dialog is posted.
        loadNoteTitle();
        // show the corrupted note dialog on the UI thread, if still attached
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isAttachedToActivity()) {
                    hideProgressDialog();
                    betterShowDialog(3377);
                }
            }
        });
        return true;
    }

    public boolean continueInitAfterLoginCheck() {
        final Intent intent = getManipulateIntent();

        mSalesforceUrl = intent.getStringExtra("SFActionCompleteUrl");


        final NoteIntent noteIntent = NoteIntent.of(intent);
        final boolean isEditOperation = "com.obnevio.everconnection.action.EDIT_NOTE".equals(intent.getAction())
                || "com.obnevio.everconnection.action.UPDATE_NOTE".equals(intent.getAction());
        LOGGER.debug("continueInitAfterLoginCheck()::start::isEditOperation=" + isEditOperation);

        setNotebookGuid(noteIntent.getNotebookGuid()); // source notebook
        mIsLinked = noteIntent.isLinkedNotebook();     // source from Linked notebook

        final boolean fromWidget = intent.getBooleanExtra("extra_from_widget", false);

        // The previous value takes part in the AND, so once this saved flag turns false it stays
        // false after state restore, whatever later intents say.
        mUseDefaultBusinessCardNotebook = mUseDefaultBusinessCardNotebook && !fromWidget && intent.getBooleanExtra("EXTRA_IS_DEFAULT_NOTEBOOK", true);

        // When NOT edit operation, and the notebook not provided via NoteIntent,
        // use the note's notebook or the dedicated default notebook
        if (!isEditOperation && TextUtils.isEmpty(mNotebookGuid)) {
            // Only an existing note can take its notebook from the database; a new note goes
            // straight to the dedicated notebook.
            if (!mNewNote) {
                setNotebookGuid(getAccount().notes().getNotebookGuidForNote(getGuid(), mIsLinked));
            }
            if (TextUtils.isEmpty(mNotebookGuid)) {
                // For the dedicated notebook, linked status follows whether the account is
                // business-only.
                mIsLinked = getAccount().info().isUserBusinessOnlyAccount();
                // use the dedicated notebook, creating it if missing
                NotebookUtil util = Global.defaultAccount().notebooks();
                // The dedicated notebook is looked up by name in the default account and created
                // if missing, so repeated new notes reuse one notebook.
                if (!util.notebookNameExists("来自「印象人脉」")) {
                    setNotebookGuid(util.createNotebook("来自「印象人脉」", false).guid);
                } else {
                    setNotebookGuid(util.getGuidFromName("来自「印象人脉」", false));
                }

            }

            if (!TextUtils.isEmpty(mNotebookGuid)) {
                LOGGER.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK="
                        + mNotebookGuid);
            } else {
                LOGGER.debug("continueInitAfterLoginCheck()::notebook read from DEFAULT_NOTEBOOK is null");
            }
        }

        // notebook can be defined as a linked notebook from the startup intent
        if (mIsLinked) {
            // A linked notebook from the intent or the fallback becomes the linked notebook guid
            // for this note.
            mLinkedNotebookGuid = mNotebookGuid;
        }

        // fall back to the default notebook guid
        if (!isEditOperation && TextUtils.isEmpty(mNotebookGuid)) {
            // The placeholder guid is used only for non-edit operations; an edit with no notebook
            // keeps an empty guid.
            setNotebookGuid("DEFAULT_GUID");
        }
        // Check for any other error conditions here.
        final String sdCardError = SDCardManager.getSDCardStatus(mContext);
        if (sdCardError != null) {
            showError(SDCardManager.getSDCardStatus(mContext));
            return false;
        }


        // At least a quarter of the maximum note size must be free; with a 200 MB maximum, less
        // than 50 MB free stops initialization.
        if (MemoryStatus.getAvailableEvernoteDataMemorySize(false) < getAccount().info().getNoteSizeMax() / 4) {
            NotificationUtil.notifyInsufficientStorageSpace(mContext);
            betterShowDialog(3418);
            return false;
        }
        return true;
    }

    public void copyAttachment() {
        if (mClickedAttachment == null) {
            return;
        }

        final ClipboardManager clipboard = SystemService.clipboardManager(mContext);
        final String str;

        if (MimeUtil.isImage(mClickedAttachment.mMime)) {
            str = String.format("<img hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" attachment_type=\"%s\"></img>",
                    mClickedAttachment.hashString(), mClickedAttachment.mMime,
                    mClickedAttachment.getUri(),
                    Integer.toString(mClickedAttachment.mType));
        } else {
            String fileInfo = "";

            // Each attribute is added only when present; the leading space keeps filesize apart
            // from filename or from the tag text.
            if (mClickedAttachment.mFileName != null) {
                fileInfo += "filename=\"" + mClickedAttachment.mFileName + "\"";
            }

            if (mClickedAttachment.mMetaInfo != null) {
                fileInfo += " filesize=\"" + mClickedAttachment.mMetaInfo + "\"";
            }

            str = String.format("<object hash=\"%s\" type=\"%s\" src=\"%s\" class=\"en-media\" %s></object>",
                    mClickedAttachment.hashString(), mClickedAttachment.mMime,
                    mClickedAttachment.getUri(), fileInfo);
        }

        // The clip carries the en-media HTML, with the attachment URI as the plain-text form.
        clipboard.setPrimaryClip(ClipData.newHtmlText(mContext.getString(R.string.attachment), mClickedAttachment.getUri().toString(), str));
        GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentCopy", 0);
    }

    public long copyAttachmentWithDraftLock(Uri src, File dest) throws FileNotFoundException {
        return DraftFileUtils.copyFileUriWithDraftLock(mActivity, getGuid(), src, dest);
    }
}
