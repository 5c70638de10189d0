package com.evernote.ui;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.MenuItem;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.help.FeatureDiscoveryUtil;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.markup.ImageMarkupActivity;
import com.evernote.ui.markup.MarkupPDFActivity;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public RichTextComposerNative mEditBox;
    public ViewGroup mLayout;
    public boolean mNewNote;
    public long mResultModifiedTimeStamp;
    public boolean mTimingOut;
    public ToolbarManager mToolbarManager;
    public int mUSN;
    public boolean mbIsExistingNote;
    public boolean mbIsSearchPressed;
    public boolean mbSilentSaveVoice;
    public volatile boolean mbVoiceRecording;
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public Uri mResultUri = null;
    public Uri mSourceUri = null;
    public boolean mbGenerateAutoTitle = false;
    public boolean mIsHighlightingAttachFileFlow = false;
    public NoteAttachmentDialog.AttachmentType mLastAttachmentType = NoteAttachmentDialog.AttachmentType.TAKE_PHOTO;
    public boolean mIsSilentUpload = false;
    public boolean mEditBoxDiscarded = false;

    public void handleExitActivity() {
        if (!this.mIsSilentUpload) {
            // Snapshot taken before stopRecord(), so a recording in progress still counts as a
            // change even when the dirty check reports none.
            boolean voiceEdit = this.mbVoiceRecording;
            if (this.mbVoiceRecording) {
                this.mbSilentSaveVoice = true;
                stopRecord();
                refreshActionBarCustomView();
            }
            if (!checkMustFinishTutorial()) {
                // The note-level check runs only when the edit box is absent or not VISIBLE (0).
                // Otherwise the edit box handles the exit first.
                if (this.mEditBox == null || this.mEditBox.getVisibility() != 0) {
                    verifyDirtyState(new com.evernote.util.function.Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean mDataChanged) {
                            if (mDataChanged.booleanValue() || voiceEdit) {
                                // Existing notes and voice edits ask before saving. A new note
                                // with changes is saved without asking.
                                if (NewNoteFragment.this.mbIsExistingNote || voiceEdit) {
                                    // While timing out there is no user to answer the dialog, so
                                    // the note is saved directly.
                                    if (NewNoteFragment.this.mTimingOut) {
                                        NewNoteFragment.LOGGER.debug("lock:saving without confirmation");
                                        NewNoteFragment.this.saveNote(false, true);
                                        return;
                                    }
                                    NewNoteFragment.this.betterShowDialog(3384);
                                    return;
                                } else {
                                    NewNoteFragment.this.saveNote(false, true);
                                    return;
                                }
                            }
                            // Reached only when nothing changed. With search pressed,
                            // SearchActivity is brought forward with FLAG_ACTIVITY_CLEAR_TOP
                            // before the note is saved.
                            if (NewNoteFragment.this.mbIsSearchPressed) {
                                Intent intent = new Intent();
                                intent.setFlags(67108864);
                                intent.setClass(NewNoteFragment.this.mContext, SearchActivity.class);
                                NewNoteFragment.this.startActivity(intent);
                            }
                            NewNoteFragment.this.saveNote(false, NewNoteFragment.this.isNewNote());
                        }
                    });
                } else {
                    handleExitEditBox(false);
                }
            }
        }
    }

    // Returns true only when a discard dialog was shown or the save button was triggered.
    public boolean handleExitEditBox(boolean isOKButton) {
        boolean isHandled = false;
        // mEditBox must be non-null here. handleExitActivity calls this only after checking that.
        if (this.mEditBox.getVisibility() == 0) {
            if (!isOKButton && this.mEditBox.isChanged()) {
                // handleExitActivity shows the same dialog id. This flag is set only on this path.
                this.mEditBoxDiscarded = true;
                betterShowDialog(3384);
                isHandled = true;
            } else if (!isOKButton || !this.mEditBox.isChanged()) {
                hideEditBox();
            } else {
                // A changed box closed with OK goes through the save button's listener, so it is
                // saved the same way as a tap on that button.
                this.mBtnClickListener.onClick(this.mLayout.findViewById(R.id.btn_save_edit_box));
                isHandled = true;
            }
        }
        return isHandled;
    }

    @Override
    public void handleFragmentAction(final Intent intent, final int response) {
        // The super action runs only through the verifiedFragmentExit callback.
        verifiedFragmentExit(response, new Runnable() {
            public void run() {
                NewNoteFragment.super.handleFragmentAction(intent, response);
            }
        });
    }

    public final void handleIntent() {
        trackIntent();
        Intent manipulateIntent = getManipulateIntent();
        String action = manipulateIntent.getAction();
        // Runs before the USN and the action branches, which read state that the super call may
        // set.
        super.handleIntent(manipulateIntent);
        // A deleted note always gets -1. Otherwise the USN extra is used, or 0 when it is absent.
        this.mUSN = isDeletedNote() ? -1 : manipulateIntent.getIntExtra("USN", 0);
        LOGGER.debug("handleIntent(): mUSN set to " + this.mUSN);
        LOGGER.debug("handleIntent: " + LogUtil.prettyPrint(manipulateIntent));
        if ("com.obnevio.everconnection.action.EDIT_NOTE".equals(action) || "com.obnevio.everconnection.action.VIEW_NOTE".equals(action)) {
            this.mbGenerateAutoTitle = false;
            initExistingNote(null);
        } else if ("com.obnevio.everconnection.action.UPDATE_NOTE".equals(action)) {
            this.mbGenerateAutoTitle = false;
            initExistingNote(manipulateIntent);
        } else if (PublicNoteUrl.isValid(manipulateIntent.getData())) {
            this.mbGenerateAutoTitle = false;
            initExistingNote(null);
        } else {
            // mbGenerateAutoTitle is left unchanged on the new-note branch.
            initNewNote(manipulateIntent);
        }
        initPostit();
        this.mIsHighlightingAttachFileFlow = manipulateIntent.getBooleanExtra("extra_highlight_attachment", false);
        if (this.mIsHighlightingAttachFileFlow) {
            LOGGER.debug("handleIntent - mIsHighlightingAttachFileFlow is true");
            betterShowDialog(3437);
        }
    }

    public final void handleMarkupForDownloadedPDF(Attachment attachment, boolean annotate) {
        try {
            Uri uri = attachment.getUri();
            // The PDF is copied into a fresh file, so the markup activity works on the copy and
            // the source is left as it was.
            this.mResultUri = Utils.createNewFile(attachment.mFileName, attachment.mMime, true);
            InputStream inputStream = new FileInputStream(((EvernoteFragmentActivity) this.mActivity).getContentResolver().openFileDescriptor(uri, "r").getFileDescriptor());
            FileUtils.copyFile(inputStream, new File(this.mResultUri.getPath()));
            // Recorded right after the copy, as a baseline for the copy's state before markup.
            this.mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(this.mResultUri);
            Intent intent = new Intent();
            Global.accountManager().putAccount(intent, getAccount());
            intent.setClass(this.mActivity, MarkupPDFActivity.class);
            intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
            if (canBeEdited()) {
                intent.setAction(annotate ? "com.evernote.ANNOTATE_PDF_ACTION" : "com.evernote.VIEW_PDF_WITH_ANNOTATE_ACTION");
            } else {
                intent.setAction("com.evernote.VIEW_PDF_WITHOUT_ANNOTATE_ACTION");
            }
            intent.setDataAndType(this.mResultUri, attachment.mMime);
            if (!this.mNewNote) {
                // Only existing notes have a GUID to pass.
                intent.putExtra("NOTE_GUID", getNoteGuid());
            }
            // Defaults to 3 when the config has no value.
            intent.putExtra("pdf_free_trial_time", ConfigurationManager.getInstance().getConfig("pdf_free_trial_time", Integer.valueOf(3)));
            addBonusGracePeriod(PinLockHelper.PinLockBonus.ANNOTATE_PDF);
            startActivityForResult(intent, 114);
            // Set only once the activity has started. Any failure above resets mResultUri to null.
            this.mSourceUri = uri;
            Global.tracker().track("note-annotated", "note-annotated_type", "pdf");
        } catch (Exception e) {
            Logger.v(e.getLocalizedMessage(), e);
            ToastUtils.showToast(R.string.no_activity_found, 0);
            this.mResultUri = null;
        }
    }

    public void handleMarkupImage(Attachment attachment) {
        try {
            Uri uri = attachment.getUri();
            this.mResultUri = Utils.createNewPictureFile(true);
            // A null result means no output file could be created, so markup is not started.
            if (this.mResultUri == null) {
                ToastUtils.showToast(R.string.no_pic_captured, 1);
                return;
            }
            LOGGER.info("handleMarkupImage()::mResultUri" + this.mResultUri);
            this.mSourceUri = uri;
            Intent intent = new Intent(this.mActivity, ImageMarkupActivity.class);
            Global.accountManager().putAccount(intent, getAccount());
            intent.setAction("com.evernote.skitch.ACTION_INNER_MARKUP_IMAGE");
            intent.setDataAndType(uri, "image/*");
            // FLAG_GRANT_READ_URI_PERMISSION lets the markup activity read the source URI.
            intent.addFlags(1);
            intent.putExtra("com.evernote.skitch.EXTRA_OUTPUT", this.mResultUri);
            addBonusGracePeriod(PinLockHelper.PinLockBonus.ANNOTATE_IMAGE);
            startActivityForResult(intent, 108);
            Global.tracker().track("note-annotated", "note-annotated_type", "image");
        } catch (Exception e) {
            Toast.makeText(this.mContext, R.string.no_activity_found, 0).show();
            this.mResultUri = null;
        }
    }

    public void handleMarkupPDF(Attachment attachment, boolean annotate) {
        // Evernote URIs are downloaded first, with the result routed through request code 211.
        // Other URIs are marked up directly.
        if (Utils.isEvernoteUri(attachment.getUri())) {
            downloadRes(attachment.getUri(), true, attachment, false, 211);
        } else {
            handleMarkupForDownloadedPDF(attachment, true);
        }
    }

    public boolean handleMenuItem(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.attach_btn:
                showAttachmentsPanel(item);
                return true;
            case R.id.btn_save_n_continue:
                GATracker.trackEvent("internal_android_option", "NewNoteFragment", "saveContinue", 1L);
                saveAndContinue(true);
                FeatureDiscoveryUtil.markComplete(this.mContext, "fd_save");
                return true;
            case R.id.expunge_note:
                expungeNote();
                return true;
            case R.id.format_btn:
                // The label reflects the toolbar state before the toggle.
                GATracker.trackEvent("internal_android_click", "NewNoteFragment", this.mToolbarManager.isRichTextBarHidden() ? "expanding" : "dismissing", 0L);
                // Posted so that the toggle and the saved state run after the menu callback
                // returns.
                this.mHandler.post(new Runnable() {
                    public void run() {
                        NewNoteFragment.this.mToolbarManager.toggleShowRichTextToolbar();
                        NewNoteFragment.this.mToolbarManager.saveRichTextToolbarState();
                    }
                });
                return true;
            case R.id.hdr_btn_settings:
                GATracker.trackEvent("internal_android_option", "NewNoteFragment", "settings", 0L);
                Intent prefsIntent = new Intent(this.mContext, EvernotePreferenceActivity.class);
                prefsIntent.putExtra(":android:show_fragment", NotesPreferenceFragment.class.getName());
                startActivity(prefsIntent);
                return true;
            case R.id.last_attachment_btn:
                // The resource-limit check runs off the main thread. The attachment flow is posted
                // back to the handler.
                new Thread() {
                    public void run() {
                        if (NewNoteFragment.this.reachedNoteResourceLimit()) {
                            NewNoteFragment.this.betterShowDialog(3430);
                        } else {
                            NewNoteFragment.this.mHandler.post(new Runnable() {
                                public void run() {
                                    // By the time the post runs, the fragment may have exited or
                                    // detached.
                                    if (!NewNoteFragment.this.mbIsExited && NewNoteFragment.this.isAttachedToActivity()) {
                                        NewNoteFragment.this.handleAttachmentType(NewNoteFragment.this.mLastAttachmentType);
                                    }
                                }
                            });
                        }
                    }
                }.start();
                return true;
            case R.id.redo_btn:
                // The item is consumed even when there is no undo manager.
                IUndoManager undoManager = getUndoManager();
                if (undoManager != null) {
                    undoManager.doRedo();
                    return true;
                }
                return true;
            case R.id.restore_note:
                restoreNote();
                return true;
            case R.id.undo_btn:
                IUndoManager undoManager2 = getUndoManager();
                if (undoManager2 != null) {
                    undoManager2.doUndo();
                    return true;
                }
                return true;
            case R.id.work_chat:
                this.mWorkChatClickListener.onClick(((EvernoteFragmentActivity) this.mActivity).findViewById(item.getItemId()));
                return true;
            default:
                // Returning false leaves unknown items to other handlers.
                return false;
        }
    }

    @Override
    public void handleMissingHelper() {
        LOGGER.error("Unable to create notes helper");
        showError(R.string.note_not_found_helpful);
    }
}
