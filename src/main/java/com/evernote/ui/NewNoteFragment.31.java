package com.evernote.ui;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.Evernote;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.asynctask.IGenericAsyncTaskCallback;
import com.evernote.client.tracker.GATracker;
import com.evernote.enml.EDAMResourceAdapter;
import com.evernote.help.Tutorial;
import com.evernote.note.Note;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.NoteModificationManager;
import com.evernote.note.composer.RichLink;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.obnevio.audiotranscribe.common.TranscribeType;
import com.obnevio.audiotranscribe.controller.NoteTranscribeController;
import com.obnevio.audiotranscribe.tracker.TranscribeTracker;
import com.obnevio.everconnection.R;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    /**
     * Adapter for the options shown when the user taps on a RichLink in the editor
     */
    public class RichLinkOptionsDialogAdapter extends BaseAdapter {

        /**
         * Labels are read when the adapter is built, so mActivity must already be an
         * EvernoteFragmentActivity at that point.
         */
        public final RichLink.Option COPY = new RichLink.Option("copy", ((EvernoteFragmentActivity) mActivity).getString(R.string.copy_url));
        public final RichLink.Option SETTINGS = new RichLink.Option("richlink_settings", ((EvernoteFragmentActivity) mActivity).getString(R.string.settings));
        public final ArrayList<RichLink.Option> dataSet = new ArrayList<>();
        public final RichLink richLink;

        public RichLinkOptionsDialogAdapter(RichLink rl) {
            richLink = rl;
            dataSet.add(COPY);
            dataSet.add(SETTINGS);
        }

        public void clean() {
            dataSet.clear();
        }

        @Override
        public int getCount() {
            return dataSet.size();
        }

        @Override
        public Object getItem(int position) {
            // Items are not exposed; callers map a position to an option through onClick or
            // convertChoiceToId.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view = convertView;
            if (convertView == null) {
                view = View.inflate(mActivity, R.layout.simple_list_item_1, null);
            }

            TextView textView = (TextView) view;
            textView.setText(dataSet.get(position).displayText);

            return view;
        }

        public void onClick(int dialogChoice) {
            // Options are dispatched by id; ids other than "copy" and "richlink_settings" go to
            // mRichLinkOptionCallback, and are dropped when it is null.
            String id = dataSet.get(dialogChoice).id;
            switch (id) {
                case "copy": {
                    // Exactly one toast is shown: success when setText returns, operation_failed
                    // when the clipboard is missing or throws a NullPointerException.
                    boolean copied = false;
                    ClipboardManager clipboard = SystemService.clipboardManager(mContext);
                    if (clipboard != null) {
                        try {
                            clipboard.setText(richLink.url);
                            ToastUtils.showToast(R.string.clipboard_copy_success, Toast.LENGTH_SHORT);
                            copied = true;
                        } catch (NullPointerException ex) {
                            copied = false;
                        }
                    }

                    if (!copied) {
                        ToastUtils.showToast(R.string.operation_failed, Toast.LENGTH_SHORT);
                    }

                    break;
                }
                case "richlink_settings":
                    // mContext is the application context; the activity is started through the
                    // fragment.
                    Intent intent = new Intent(mContext, EvernotePreferenceActivity.class);
                    intent.putExtra(PreferenceActivity.EXTRA_SHOW_FRAGMENT, NotesPreferenceFragment.class.getName());
                    startActivity(intent);
                    break;
                default:
                    if (mRichLinkOptionCallback != null) {
                        mRichLinkOptionCallback.onOptionSelected(dataSet.get(dialogChoice).id);
                    }
                    break;
            }
        }
    }

    /**
     * Adapter for the options shown when the user taps on an attachment in the editor
     */
    public class AttachOptionsDialogAdapter extends BaseAdapter {
        /**
         * Each option is keyed by its string resource id, so one int both picks the action in
         * onClick and serves as the label in getView.
         */
        public static final int COPY = R.string.ab_copy;
        public static final int DOWNLOAD = R.string.download;
        public static final int EDIT = R.string.edit;
        public static final int PLAY = R.string.play;
        public static final int REMOVE = R.string.remove;
        public static final int VIEW = R.string.view;
        public static final int EDIT_HANDWRITING = R.string.edit_handwriting;
        public static final int MARKUP_PDF = R.string.markup_pdf;
        public static final int EDIT_DUPLICATE = R.string.edit_duplicate;
        public static final int MARKUP_IMAGE = R.string.two_word_mark_up;
        public static final int OCR = R.string.extract_text;
        public static final int AUDIO_TRANSCRIPTION = R.string.audio_transcribe;
        public final ArrayList<Integer> mDataSet = new ArrayList<Integer>();

        /**
         * Only the enclosing fragment creates this adapter; mDataSet is filled by the caller, and
         * its order is the order shown.
         */
        private AttachOptionsDialogAdapter() {}

        public void clean() {
            mDataSet.clear();
        }

        public void onClick(int dialogChoice) {
            // Clear the focus from the web view before launching any action
            if (mEditTextContent instanceof RichTextComposerCe) {
                LOGGER.debug("bridge clearfocus");
                ((RichTextComposerCe) mEditTextContent).clearFocusFromWebView();
            }


            // dialogChoice is a position in mDataSet, not an option id.
            int idx = mDataSet.get(dialogChoice);
            switch (idx) {
                case PLAY:
                case VIEW: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentView", 0);
                    // Only view, handwriting edit and a successful remove dismiss dialog 3385
                    // here.
                    viewAttachment(mClickedAttachment);
                    ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    break;
                }
                case EDIT_DUPLICATE:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentEditDuplicate", 0);
                    // No break here on purpose: EDIT_DUPLICATE sets the duplicate flag, then falls
                    // through into EDIT, so both tracking events fire and the same edit path runs.
                    mClickedAttachmentDuplicate = true;
                case EDIT: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentEdit", 0);
                    onClickEditAttachment(mClickedAttachment, false);
                    break;
                }
                case MARKUP_IMAGE:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentEditMarkup", 0);
                    handleMarkupImage(mClickedAttachment);
                    break;
                case EDIT_HANDWRITING: {
                    mEditTextContent.editInk(mClickedAttachment);
                    ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    break;
                }
                case MARKUP_PDF:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "pdfEditMarkup", 0);
                    handleMarkupPDF(mClickedAttachment, true);
                    break;
                case DOWNLOAD: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "download", 0);
                    // The export is keyed by the attachment's URI string together with the note's
                    // guid and linked flag.
                    exportResource(getAccount(), mClickedAttachment.getUri().toString(), getGuid(), mIsLinked);
                    break;
                }
                case COPY: {
                    copyAttachment();
                    break;
                }
                case REMOVE: {
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "attachmentRemove", 0);
                    // Remove only acts when an attachment was clicked; otherwise the dialog stays
                    // open.
                    if (mClickedAttachment != null) {
                        removeAttachment(mClickedAttachment);
                        ((EvernoteFragmentActivity) mActivity).dismissDialog(3385);
                    }
                    break;
                }
                case OCR: {
                    identifyImage(mClickedAttachment);
                    GATracker.trackEvent("note", "click_ocr_btn", "photo_option");

                    break;
                }
                case AUDIO_TRANSCRIPTION: {
                    // Transcription needs both the note and the clicked attachment; without them
                    // the click is dropped silently.
                    if (mNote == null || mClickedAttachment == null) {
                        return;
                    }

                    TranscribeTracker.INSTANCE.trackWithNoteIdEvent("audionote", "audio", "bottom_click_asr", getNoteGuid());

                    // The attachment's resource hash is passed to the transcribe controller as a
                    // hex string.
                    String hash = EDAMResourceAdapter.bytesToHex(mClickedAttachment.mResourceHash);
                    // The cast goes through the raw NewNoteFragment type so that this fragment,
                    // whatever its composer type, can be passed where a
                    // NewNoteFragment<RichTextComposerCe> is expected; the compiler does not check
                    // this.
                    new NoteTranscribeController((NewNoteFragment<RichTextComposerCe>) (NewNoteFragment) NewNoteFragment.this, TranscribeType.AUDIO_UNO_NOTE.getValue()).preTranscribe(getGuid(), mNote, hash);
                    break;
                }
            }
        }

        @Override
        public int getCount() {
            return mDataSet.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = View.inflate(mActivity, R.layout.simple_list_item_1, null);
            }
            TextView tv = (TextView) convertView;
            int idx = mDataSet.get(position);
            if (idx == OCR) {
                int color = ((EvernoteFragmentActivity) mActivity).getResources().getColor(R.color.ocr_color_green);
                String textToShow = ((EvernoteFragmentActivity) mActivity).getString(idx);
                // The OCR label must contain the ocr_new string; the green span runs from where
                // that string starts to the end of the label.
                int idxColorStart = textToShow.indexOf(((EvernoteFragmentActivity) mActivity).getString(R.string.ocr_new));
                SpannableStringBuilder ssb = new SpannableStringBuilder(textToShow);
                ssb.setSpan(0, 0, idxColorStart, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                ssb.setSpan(
                        new ForegroundColorSpan(color),
                        idxColorStart,
                        textToShow.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                );
                tv.setText(ssb);
            } else {
                // Other options use their resource id directly as the label.
                tv.setText(idx);
            }
            return convertView;
        }

        /**
         * Maps a list position to its option id, for example position 0 gives whichever option was
         * added first.
         */
        public int convertChoiceToId(int choice) {
            return mDataSet.get(choice);
        }

    }

    public class DefaultDraftInterface implements DraftSaveInterface {

        @Override
        public boolean onSaveStart() {
            LOGGER.debug("onSaveStart()::");
            return true;
        }

        @Override
        public void onSaveFinish(String error, String newNoteGuid, boolean triedOnce) {
            LOGGER.debug("onSaveFinish::" + newNoteGuid + "::done=" + triedOnce + "::error=" + error);
            // The new guid is stored before the account check, so it is kept even when the
            // fragment exits early below.
            setGuid(newNoteGuid);
            checkNoteLockState();
            // On an account change nothing else runs: no success state, no error handling, no
            // toolbar refresh.
            if (shouldExitDueToAccountChange(mNote.metaInfo().getAccount())) {
                return;
            }
            ensureNotesHelper();

            if (TextUtils.isEmpty(error)) {
                // When a preference key was set in mSaveGuidOnSuccess, the saved note's guid is
                // written under that key.
                if (!TextUtils.isEmpty(mSaveGuidOnSuccess)) {
                    LOGGER.debug("onSaveFinish - saving " + newNoteGuid + " in " + mSaveGuidOnSuccess);
                    Preferences.writeString(mSaveGuidOnSuccess, newNoteGuid);
                }
                mModificationManager.setSaveState(NoteModificationManager.SaveState.SAVED);

                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        refreshToolbar();
                    }
                });
                return;
            }
            // Any non-empty error marks the save as failed in the composer, including the ENML
            // validation error.
            mEditTextContent.onSaveFailed();

            if ("enml_val_err".equals(error)) {
                // The ENML dialog is shown only on the first attempt; after a retry the failure is
                // silent apart from onSaveFailed.
                if (!triedOnce) {
                    try {
                        betterShowDialog(3377);
                    } catch (Exception e) {
                        LOGGER.error(e, e);
                    }
                }

            } else {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        // For other errors the activity result becomes RESULT_CANCELED only once a
                        // retry has been made; the error text is shown as a toast either way.
                        if (triedOnce) {
                            setActivityResult(Activity.RESULT_CANCELED);
                        }
                        ToastUtils.showToast(error, Toast.LENGTH_LONG);
                        refreshToolbar();
                    }
                });
            }
        }

        @Override
        public void onAcceptedServerNoteOnConflict() {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LOGGER.debug("onAcceptedServerNoteOnConflict -- reloading editor with note from DB");
                    // Reload the note from the DB into the editor.
                    initExistingNote();
                    // The note lock progress dialog is dismissed once the note is loaded.
                    mDismissNoteLockProgressOnLoad = true;
                }
            });
        }

        @Override
        public void releaseNotelock() {
            try {
                if (getAccount().getNoteLockManager().isNoteLocked(getGuid())) {
                    LOGGER.debug("lock:onResume() still locked");
                    stopNoteLockCheck();
                    getAccount().getNoteLockManager().unmanageNoteLock(getGuid());
                    getAccount().getNoteLockManager().releaseLock(getGuid(), mIsLinked, mIsBusinessNote, null);
                }
            } catch (Throwable t) {
                LOGGER.error(t, t);
            } finally {
                // Lock checking is disabled even when the lock was not held or releasing it threw.
                disableNoteLockCheck();
            }
        }

        @Override
        public Draft.ConflictResolution onConflictDetection(com.evernote.edam.type.Note note) {
            LOGGER.debug("onConflictDetection()");
            // The attach check is made under mLock; when detached, no resolution is chosen and
            // nothing else is touched.
            synchronized (mLock) {
                if (!isAttachedToActivity()) {
                    LOGGER.debug("Not attached to Activity, ignoring");
                    return Draft.ConflictResolution.NO_RESPONSE;
                }
            }

            if (mDraftNote != null && mDraftNote.getMetaInfo() != null) {
                // A note that is dirty in the DB counts as changed without asking the editor.
                final boolean isDirty = getAccount().notes().isNoteDirty(getGuid(), mIsLinked);
                boolean hasChanges = isDirty;
                if (!isDirty) {
                    try {
                        hasChanges = isNoteExistsUnsavedChanges(25);
                    } catch (InterruptedException e) {
                        LOGGER.error("onConflictDetection(): isNoteExistsUnsavedChanges error", e);
                    }
                }

                if (hasChanges) {
                    LOGGER.debug("Found changes in editor, creating a conflict note from the current editing session");
                    // Choosing a conflict note also arms mShowConflictDlgOnTitleChange, so the
                    // dialog appears on the next onMetaInfoChanged.
                    betterRemoveDialog(3379);
                    mShowConflictDlgOnTitleChange = true;
                    return Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
                }
                LOGGER.debug("Found no changes in editor. Asking Draft to update the DB with the server copy and notify back.");
                return Draft.ConflictResolution.UPDATE_EDITOR_WITH_SERVER_COPY;
            } else {
                // A missing draft or meta info is treated like local changes, so editor content is
                // moved to a new note rather than overwritten.
                LOGGER.error("shouldn't happen, but draft was null. Creating conflict note as a fallback.");
                betterRemoveDialog(3379);
                mShowConflictDlgOnTitleChange = true;
                return Draft.ConflictResolution.MOVED_LOCAL_TO_NEW_NOTE;
            }
        }

        @Override
        public String getSimpleRichTextContent() throws IOException {
            //no op
            return null;
        }

        @Override
        public void onMetaInfoChanged(final MetaInfo metaInfo) {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    // If the draft changes the title, then it should also change the new title on the editor.
                    mEditTextTitle.setText(metaInfo.getTitle());
                    setNotebookGuid(metaInfo.getNotebookGuid());

                    if (mShowConflictDlgOnTitleChange) {
                        // The flag is cleared before the dialog is shown, so each conflict shows
                        // the dialog once.
                        mShowConflictDlgOnTitleChange = false;
                        betterShowDialog(3427);
                    }
                }
            });
        }

        @Override
        public void setContentChanged(boolean changed) {
            // Only real transitions are logged; setting the same value again changes nothing.
            if (mContentChanged != changed) {
                LOGGER.debug("setContentChanged(): Changed to " + changed);
                mContentChanged = changed;
            }
        }
    }

    public abstract class NoteInitTask implements IGenericAsyncTaskCallback<Boolean> {
        @Override
        public void cancelled() {
            // Cancellation is reported as a plain exception, so it takes the "note unavailable"
            // path and the unsaved note is discarded.
            result(new RuntimeException("init task cancelled"), null);
        }

        @Override
        public void result(Exception e, Boolean success) {
            // When detached, the drafts are exited and no dialog or toast is touched.
            if (!isAttachedToActivity()) {
                exitDrafts(true);
                return;
            }
            hideProgressDialog();
            if (e != null) {
                LOGGER.error("Failed to initialize note", e);
                // A missing file gets its own error; any other failure shows a toast and discards
                // the unsaved note before exiting.
                if (e instanceof FileNotFoundException) {
                    showNoteCannotOpenError();
                } else {
                    new ToastUtils.ToastBuilder(R.string.note_is_unavailable, Toast.LENGTH_SHORT).cantClear().show();
                    discardUnsavedNoteAndExit();
                }
            } else if (success) {
                onSuccess();
            }
        }

        public abstract void onSuccess();
    }

    public static class Extra extends SingleNoteFragment.Extra {
        public static final String EXTRA_NOTE_GUID = "note_guid";

        public static final String EXTRA_NOTE_LOCK_USER_ID = "note_lock_userid";
        public static final String EXTRA_NB = "NOTEBOOK_GUID";
        public static final String EXTRA_IS_DEFAULT_NOTEBOOK = "EXTRA_IS_DEFAULT_NOTEBOOK";
        public static final String EXTRA_FROM_USER_INACTIVE_NOTIFICATION =
                "USER_INACTIVE_NOTIFICATION";

        public static final String EXTRA_IS_NOTE_LOCKABLE = "note_lock";
        public static final String EXTRA_CO_SPACE_NOTEBOOK_ID = "EXTRA_CO_SPACE_NOTEBOOK_ID";
        public static final String EXTRA_CO_SPACE_ID = "EXTRA_CO_SPACE_ID";
        public static final String EXTRA_NOTE_FORCE_EDIT = "force_edit";
        public static final String EXTRA_LINKED_NB = "LINKED_NOTEBOOK_GUID";
    }

    public interface AttachmentCallback {
        void onAttachmentFound(boolean isPdf);
    }

    public Note mNote;
    public TextComposer mEditTextContent;
    public boolean mContentChanged;

    // Set when a conflict note was created; the conflict dialog is shown on the next meta info change.
    public boolean mShowConflictDlgOnTitleChange = false;

    /**
     * Restored with the fragment state, so the preference key survives recreation until the save
     * completes.
     */
    @State
    public String mSaveGuidOnSuccess = null;

    /**
     * The application context, which does not depend on the fragment being attached.
     */
    public Context mContext = Evernote.getEvernoteApplicationContext();

    //A copy of the clicked attachment when the user touches attachment in the editor
    public Attachment mClickedAttachment;
    //A boolean value to keep the track whether the attachment was duplicated for editing
    public boolean mClickedAttachmentDuplicate;

    //The callback passed by RichTextComposer to perform action on user selected option presented by NewNoteFragment.RichLinkOptionsDialogAdapter
    public RichTextComposer.OptionSelectedCallback mRichLinkOptionCallback;

    public Draft mDraftNote = null; // The object that represents the current note that is being
    // edited to the DB.
    // denoted since when a conflict occurs while waiting for the lock check, and the note is
    // already reloaded in the editor with the server note, remove the progress dialog.
    public boolean mDismissNoteLockProgressOnLoad = false;

    /**
     * Guards the attach check in onConflictDetection.
     */
    public final Object mLock = new Object();

}
