package com.evernote.ui;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.MenuRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.State;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.messagestore.MessageAttachmentType;
import com.evernote.engine.gnome.GnomeWebViewActivity;
import com.evernote.eninkcontrol.store.PenkitUtils;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.messaging.MessageComposerIntent;
import com.evernote.note.Note;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.undo.IUndoManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.DialogUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.google.android.gms.drive.Metadata;
import com.obnevio.album.ui.AlbumActivity;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.everconnection.R;
import com.obnevio.ocr.OcrEngine;
import com.obnevio.ocr.note.OcrEditNote;
import com.obnevio.supernote.note.SuperNoteFragment;
import io.reactivex.functions.Function;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>>

        extends SingleNoteFragment implements

        RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    /**
     * A valid title is 1 to 255 characters long. Its first and last characters may be neither
     * control characters nor any Unicode separator. Characters in between may be spaces but not
     * control characters or line or paragraph separators. For example "a" and "My note" match,
     * while " a" and a 256-character title do not.
     */
    public static final Pattern NOTE_TITLE_PATTERN = Pattern.compile("^[^\\p{Cc}\\p{Z}]([^\\p{Cc}\\p{Zl}\\p{Zp}]{0,253}[^\\p{Cc}\\p{Z}])?$");

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public int mActionBarMenuId = getDefaultMenuResId();

    public ToolbarManager mToolbarManager;

    public String mNotebookGuid = null;

    /**
     * Text Editor for editing/viewing the note's content.
     */
    public TextComposer mEditTextContent;

    /**
     * if true, this note uses simple rich text for its body
     */
    public boolean mbIsSimpleRichText = false;

    public boolean mbIsNoteLoaded = false;

    public long mCurrentContentSize;
    public long mCurrentAttachmentSize;

    /**
     * Type of attachment user wants to attach to note.
     */
    public NoteAttachmentDialog.AttachmentType mPendingAttachmentType = null;

    /**
     * This is saved with the instance state so the close-app decision survives recreation.
     */
    @State
    public boolean mErrorCloseApp;

    /**
     * Geo location information for the note.
     */
    public Location mBestLocation;

    /**
     * The note being edited.
     */
    public Note mNote;

    /**
     * Determines whether to automatically generate
     * the text of the note title.
     */
    public boolean mbGenerateAutoTitle = false;
    public AutoTitle mAutoTitle = null;

    /**
     * The count of post-it notes
     */
    public int mPostItCount = 0;

    public boolean mIsFromImportAudio;

    public int getPostItCount() {
        return mPostItCount;
    }

    public AsyncTask<Void, Void, String> mCipherAsyncTask;


    public String getNoteTitlePlaceHolderText() {
        return getResources().getString(R.string.note_title);
    }

    public final IUndoManager getUndoManager() {
        // This is null until the content composer has been created.
        return mEditTextContent == null ? null : mEditTextContent.getUndoManager();
    }


    @Override
    @MenuRes
    public int getOptionMenuResId() {
        return mActionBarMenuId;
    }

    @Deprecated
    @Override
    public View getTitleCustomView() {
        return mToolbarCustomTitleView;
    }

    public ToolbarManager getToolbarManager() {
        return mToolbarManager;
    }

    @Override
    public String getNoteStoreUrl() {
        return super.getNoteStoreUrl();
    }

    public long getNoteSize() {
        return getCurrentAttachmentSize() + mCurrentContentSize;
    }

    public Intent getLaunchMessageComposerIntent(Viewer viewer, int fragmentId, boolean forceDisableTabMode) {
        return new MessageComposerIntent.MessageComposerIntentBuilder(mActivity)
                .setIsNewThread(true)
                .setAttachmentType(MessageAttachmentType.NOTE.getValue())
                .setNoteGuid(getGuid())
                .setNotebookGuid(mNotebookGuid)
                .setIsLinked(mIsLinked)
                .setIsBusiness(mIsBusinessNote)
                .setAttachmentTitle(getNoteTitle().mNoteTitle)
                .setForceDisableTabMode(forceDisableTabMode)
                .setViewer(viewer)
                .setFragmentId(fragmentId)
                .build();
    }

    public boolean getNoteIsLoaded() {
        return mbIsNoteLoaded;
    }

    public Note getNote() {
        return mNote;
    }

    public String getNoteGuid() {
        return getGuid();
    }

    public Uri getNoteUri() {
        // The base URI depends on the deleted and linked flags. The guid is appended as an
        // already-encoded path segment.
        return EvernoteContract.getBaseNoteUri(isDeletedNote(), mIsLinked).buildUpon().appendEncodedPath(getGuid()).build();
    }

    public String getNotebookGuid() {
        return mNotebookGuid;
    }

    /**
     * mNoteTitleQualitySet tells whether mNoteTitleQuality was assigned or is just the default 0.
     */
    public static class NoteTitle {
        public String mNoteTitle;
        public int mNoteTitleQuality;
        public boolean mNoteTitleQualitySet;
    }

    public NoteTitle getNoteTitle() {
        NoteTitle noteTitle = new NoteTitle();

        // Each whitespace character becomes one space, and runs are not collapsed, so "
        // My\tNote\n" becomes "My Note" and "a\t\tb" becomes "a  b".
        noteTitle.mNoteTitle = mEditTextTitle.getText().toString().trim().replaceAll("\\s", " ").trim();

        // if the note title is empty or invalid and automatic title generation is enabled, then attempt to generate
        // an automatic title from the text content, otherwise use a default title.
        if (TextUtils.isEmpty(noteTitle.mNoteTitle) || !NOTE_TITLE_PATTERN.matcher(noteTitle.mNoteTitle).matches()) {
            // Fallback titles are marked as quality 0 with the quality flag set, so callers can
            // tell them apart from titles the user typed.
            if (!mbGenerateAutoTitle) {
                // The user doesn't want to auto-generate the title, so put in a default title.
                if(getContentClass() == ContentClass.MINDMAP){
                    noteTitle.mNoteTitle = mContext.getString(R.string.untitled_mindmap);
                        }else{
                    noteTitle.mNoteTitle = mContext.getString(R.string.untitled_note);
                }
                noteTitle.mNoteTitleQuality = 0;
                noteTitle.mNoteTitleQualitySet = true;
            } else {
                // Grab any note text for suggesting titles.
                if (mbIsSimpleRichText) {
                    mAutoTitle.mHasToDo = mEditTextContent.hasAnyToDo();
                    mAutoTitle.mNoteText = mEditTextContent.getSampleTitle();
                }
                mAutoTitle.generateAutoTitle(mContext, true, noteTitle,getContentClass() == ContentClass.MINDMAP);
                // This is tracked on every call that falls back to a generated title, not once per
                // note.
                GATracker.trackEvent("internal_android_click", "NewNoteFragment", "AutoTitleAccepted", 1L);
            }
        }

        return noteTitle;
    }

    @NonNull
    public final Intent getManipulateIntent() {
        // This falls back to the activity's intent, which then must be an
        // EvernoteFragmentActivity. The returned intent is the same object, so the inferred action
        // below is written into it for later readers.
        Intent i = mIntent;
        if (i == null) {
            i = ((EvernoteFragmentActivity) mActivity).getIntent();
        }
        // This is a side effect of every call: mIsFromImportAudio is refreshed from the intent.
        mIsFromImportAudio = i.getBooleanExtra("extra_from_import_audio", false);
        String action = i.getAction();
        LOGGER.info("getManipulateIntent()::action=" + action);
        // An empty or dummy action is replaced by one inferred from the note type. Types 2 and 5
        // both map to a voice note. Any unlisted type leaves the action as it was, and that value
        // is written back unchanged.
        if (TextUtils.isEmpty(action) || action.equals("com.obnevio.everconnection.action.DUMMY_ACTION")) {
            // try to infer the correct intent from the note noteType
            NoteIntent noteIntent = NoteIntent.of(i);
            switch (noteIntent.getNoteType()) {
                case 0:
                    action = "com.obnevio.everconnection.action.CREATE_NEW_NOTE";
                    break;
                case 1:
                    action = "com.obnevio.everconnection.action.NEW_SNAPSHOT";
                    break;
                case 2:
                case 5:
                    action = "com.obnevio.everconnection.action.NEW_VOICE_NOTE";
                    break;
                case 4:
                    action = "com.obnevio.everconnection.action.EDIT_NOTE";
                    break;
                case 7:
                    action = "com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE";
                    break;
                case 8:
                    action = "com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT";
                    break;
                case 9:
                    action = "com.obnevio.everconnection.action.CREATE_NEW_NOTE_REMINDER";
                    break;
                case 10:
                    action = "com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER";
                    break;
                case 11:
                    action = "com.obnevio.everconnection.action.NEW_POST_IT_NOTE";
                    break;
                case 12:
                    action = "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE";
                    break;
                default:
                    break;
            }
            i.setAction(action);
        }
        return i;
    }

    @Nullable
    public final Position getPosition(@Nullable Position pos) {
        if (pos == null || !pos.isSet()) {
            return Position.fromLocation(mBestLocation);
        }
        return pos;
    }

    /**
     * The download runs on the calling thread and blocks it, so only the dialogs are posted
     * through mHandler. The opening dialog replaces the downloading one only when the download
     * succeeds. A sync is started either way unless the download throws.
     */
    public final void getLatestVersion(AppAccount account, final String noteGuid, final String notebookGuid,
                                       final boolean linked) throws Exception {
        LOGGER.debug("getLatestVersion notebookGuid=" + notebookGuid + " noteGuid=" + noteGuid + " linked=" + linked);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                showProgressDialog(3408);
            }
        });
        boolean success;
        if (linked) {
            success = account.getFileHelper().downloadLinkedNote(noteGuid);
        } else {
            success = account.getFileHelper().downloadNote(noteGuid, false);
        }
        if (success) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    showProgressDialog(3394);

                }
            });
        }
        SyncService.startSync(Evernote.getEvernoteApplicationContext(), null,"getLatestVersion" + this.getClass().getName());
    }

    /**
     * Touching outside never dismisses these dialogs; back cancels only those marked cancelable.
     * Each id picks its message and cancel behaviour.
     */
    public final ProgressDialog getProgressDialog(int id) {

        final ProgressDialog progressDialog = new ProgressDialog(mActivity);
        progressDialog.setIndeterminate(true);
        progressDialog.setCanceledOnTouchOutside(false);
        switch (id) {
            case 3408: {
                progressDialog.setMessage(mContext.getString(R.string.downloading_latest_note));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("DLG_DOWNLOADING_LATEST_NOTE::onCancel");
                        // Cancelling before the note has loaded leaves nothing to show, so the
                        // activity is closed. After loading, cancel just dismisses the dialog.
                        if (!mbIsNoteLoaded) {
                            finishActivity();
                        }
                    }
                });
                return progressDialog;
            }
            case 3413: {
                progressDialog.setMessage(mContext.getString(R.string.decrypting));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        try {
                            if (mCipherAsyncTask != null) {
                                // The task is also cleared so that a later cancel does not act on
                                // a finished task.
                                mCipherAsyncTask.cancel(true);
                                mCipherAsyncTask = null;
                            }
                        } catch (Exception e) {
                            LOGGER.error("DLG_PROGRESS_DECRYPT::onCancel", e);
                        }
                    }
                });
                return progressDialog;
            }
            case 3415: {
                progressDialog.setMessage(mContext.getString(R.string.saving_note));
                // Saving cannot be cancelled, so the dialog stays up until it is removed
                // explicitly.
                progressDialog.setCancelable(false);
                return progressDialog;
            }
            case 3432: {
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.launching_drive_picker));
                progressDialog.setCancelable(true);
                return progressDialog;
            }
            case 3431: {
                progressDialog.setMessage(((EvernoteFragmentActivity) mActivity).getString(R.string.creating_doc));
                progressDialog.setCancelable(true);
                return progressDialog;
            }
            case 3394: {
                progressDialog.setMessage(mContext.getString(R.string.opening_note));
                progressDialog.setCancelable(true);
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        LOGGER.debug("DLG_NOTE_OPEN_PROGRESS::onCancel");
                        if (!mbIsNoteLoaded) {
                            finishActivity();
                        }
                    }
                });
                return progressDialog;
            }
            default: {
                LOGGER.debug("getProgressDialog(): making dialog");
                progressDialog.setMessage(mContext.getString(R.string.processing));
                // The generic dialog can be cancelled only while the notebook guid is the literal
                // "DEFAULT_GUID".
                progressDialog.setCancelable("DEFAULT_GUID".equals(mNotebookGuid));
                return progressDialog;
            }
        }
    }

    @NotNull
    public final String getVideoRecordMimeType() {
        // Super notes record MPEG audio; every other subclass records AMR.
        return this instanceof SuperNoteFragment ? "audio/mpeg" : "audio/amr";
    }

    /**
     * This must run off the main thread because it blocks on the query. It returns null for
     * non-linked notes, when no original notebook is found, when no workspace contains it, or when
     * the lookup fails, because errors are turned into an empty result.
     */
    @Nullable
    @WorkerThread
    public String getWorkspaceName(AppAccount account) {
        if (mIsLinked) {
            String originalNotebookGuid = account.notebooks().getOriginalNotebookGuid(mNotebookGuid);
            if (originalNotebookGuid != null) {
                return account.workspaceDao().getWorkspaceContainingNotebook(originalNotebookGuid).toMaybe()
                        .map(new Function<WorkspaceDataObject, String>() {
                            @Override
                            public String apply(WorkspaceDataObject object) throws Exception {
                                return object.getWorkspace().getName();
                            }
                        }).onErrorComplete().blockingGet();
            }
        }
        return null;
    }

    public void handleAlreadyLocked() {
        LOGGER.debug("handleAlreadyLocked(): showing new lock dialog");
        betterShowDialog(3378);
    }

    /**
     * The pending type is cleared first, and RECORD_AUDIO sets it again only while the microphone
     * permission is missing. The PIN-lock grace period is granted before any picker leaves the
     * app.
     */
    public void handleAttachmentType(@NonNull NoteAttachmentDialog.AttachmentType attachmentType) {
        mPendingAttachmentType = null;
        addBonusGracePeriod(PinLockHelper.PinLockBonus.FILE_ATTACH);
        // Photo and audio-file types return after launching their own pickers. Any other type with
        // a MIME type opens the generic content picker and still goes through the switch below.
        if (attachmentType.mimeType != null) {
            if (attachmentType == NoteAttachmentDialog.AttachmentType.ATTACH_PHOTO) {
                startActivityForResult(new Intent(mActivity, AlbumActivity.class), 122);
                return;
            }
            if (attachmentType == NoteAttachmentDialog.AttachmentType.ATTACH_AUDIO_FILE) {
                TranscribeTracker.INSTANCE.trackUnoNoteEvent("insert_uploadaudio", getGuid());
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(attachmentType.mimeType);
                intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
                startActivityForResult(intent, 126);
                return;
            }
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType(attachmentType.mimeType);
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, true);
            // If the picker cannot be launched, nothing is shown and the event is not tracked.
            try {
                startActivityForResult(intent, 103);
                GATracker.trackEvent("internal_android_show", "GoAttach", attachmentType.mimeType, 0L);
            } catch (Exception e) {
            }
        }
        switch (attachmentType) {
            case ATTACH_FILE: {
                Intent intent = Intent.createChooser(getAttachFileIntent(),
                        mContext.getResources().getString(R.string.select_a_file_from));
                try {
                    startActivityForResult(intent, 103);
                } catch (Exception e) {
                }
                break;
            }
            case CREATE_HANDWRITING: {
                // The pen kit choice dialog appears only while the first-show flag is set and pen
                // kit is available. Either button clears that flag and stores the choice before
                // inserting ink.
                if (PenkitUtils.isPenKitAvailable(getContext()) && Pref.HANDWRITING_FIRST_SHOW.getValue()) {
                    DialogUtil.createPenKitDialog(getContext(), new DialogUtil.OnItemClickListener() {
                        @Override
                        public void onPenKitClick() {
                            Pref.HANDWRITING_FIRST_SHOW.setValue(Boolean.FALSE);
                            Pref.HUAWEI_PENKIT_ENABLE.setValue(Boolean.TRUE);
                            PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
                            GATracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L);
                            NewNoteFragment.this.mEditTextContent.insertNewInk();
                        }

                        @Override
                        public void onObneVioClick() {
                            Pref.HANDWRITING_FIRST_SHOW.setValue(Boolean.FALSE);
                            Pref.HUAWEI_PENKIT_ENABLE.setValue(Boolean.FALSE);
                            PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
                            GATracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0L);
                            NewNoteFragment.this.mEditTextContent.insertNewInk();
                        }
                    }).show();
                    break;
                }
                // In every other case, the stored pen kit preference is applied again before ink
                // is inserted.
                PenkitUtils.setEnabledPenKit(Pref.HUAWEI_PENKIT_ENABLE.getValue());
                if (Pref.HUAWEI_PENKIT_ENABLE.getValue()) {
                    GATracker.trackEvent("handwriting", "create_handwriting_note", "huawei", 0L);
                } else {
                    GATracker.trackEvent("handwriting", "create_handwriting_note", "obnevio", 0L);
                }
                mEditTextContent.insertNewInk();
                break;
            }
            case TAKE_PHOTO:
                startSnapshot();
                break;
            case RECORD_AUDIO:
                // At the quota limit for content plus attachments, the quota screen opens instead
                // and no recording starts.
                if (FileUtils.isArriveMax(getAccount().info(), mCurrentContentSize + mCurrentAttachmentSize,
                        isSpaceMember())) {
                    startActivityForResult(GnomeWebViewActivity.generateIntentForQuotaChoiceScreen(mActivity,
                            getAccount(), mIsLinked), 6666);
                    break;
                }
                // keep the request pending while the microphone permission is missing
                if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
                    mPendingAttachmentType = attachmentType;
                }
                // This is called even without the permission; the pending type set above lets the
                // request be resumed once permission is granted.
                handleVoiceRecord();
                break;
            case LINK_DRIVE_FILE:
                LOGGER.debug("Link Google Drive File");
                // Every callback hides this dialog on the main thread through mHandler.
                showProgressDialog(3432);
                GoogleDrive.getDriveFileFromPicker(mActivity, getAccount(), new GoogleDrive.BaseDriveResultCallback() {
                    @Override
                    public void metaDataReady(final Metadata metadata) {
                        super.metaDataReady(metadata);
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.hideProgressDialog();
                                if (metadata == null) {
                                    LOGGER.warn("Didn't get a file back");
                                    Toast.makeText(NewNoteFragment.this.mActivity,
                                            R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
                                    return;
                                }
                                LOGGER.warn("Got a file back");
                                // The alternate link is preferred, and the web content link is
                                // used when it is null.
                                String link = metadata.getAlternateLink() != null ? metadata.getAlternateLink()
                                        : metadata.getWebContentLink();
                                NewNoteFragment.this.mEditTextContent.insertLink(link);
                            }
                        });
                    }

                    @Override
                    public void onLink(final String url) {
                        super.onLink(url);
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.hideProgressDialog();
                                LOGGER.warn("Got a file back");
                                NewNoteFragment.this.mEditTextContent.insertLink(url);
                            }
                        });
                    }

                    @Override
                    public void onResult(final GoogleDrive.DriveResult result) {
                        NewNoteFragment.this.mHandler.post(new Runnable() {
                            @Override
                            public void run() {
                                NewNoteFragment.this.hideProgressDialog();
                                // Only failures are reported here; a success inserts its link
                                // through metaDataReady or onLink.
                                if (result.statusCode != GoogleDrive.DriveResult.StatusCode.SUCCESS) {
                                    LOGGER.warn("Didn't get a file back");
                                    Toast.makeText(NewNoteFragment.this.mActivity,
                                            R.string.failed_to_link_drive_file, Toast.LENGTH_LONG).show();
                                }
                            }
                        });
                    }
                });
                break;
            case LINK_NEW_GOOGLE_DOC:
                LOGGER.debug("Link New Google Doc");
                createNewGoogleDoc(GoogleDrive.GoogleDocType.DOCS);
                break;
            case LINK_NEW_GOOGLE_SPREADSHEET:
                LOGGER.debug("Link New Google Spreadsheet");
                createNewGoogleDoc(GoogleDrive.GoogleDocType.SHEETS);
                break;
            case OCR: {
                // The OCR engine is given this note's guid before the camera starts, so the
                // capture is attached to this note.
                OcrEditNote note = new OcrEditNote(getGuid());
                OcrEngine.getInstance().setOcrEditNote(note);
                OcrEngine.getInstance().startCamera(mActivity, this, true);
                GATracker.trackEvent("note", "click_ocr_btn", "add_option");
                break;
            }
            default:
                break;
        }
    }

    /**
     * The error dialog is removed and the unsaved note discarded before the process is ended.
     */
    public final void handleErrorAction() {
        betterRemoveDialog(3387);
        discardUnsavedNoteAndExit();

        // mErrorCloseApp is restored from saved state, so a recreated fragment still kills the
        // process. The one-second delay gives the discard and exit time to run first.
        if (mErrorCloseApp) {
            LOGGER.warn("Killing Evernote process");
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Global.evernoteProcess().killProcess();
                }
            }, 1000L);
        }
    }
}
