package com.evernote.ui;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.StringRes;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.edam.EDAMUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionFileUtil;
import com.evernote.android.permission.PermissionManager;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.sync.UpsyncFailureDialogActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.FileUtils;
import com.evernote.util.MimeUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
    implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher,
    ViewTreeObserver.OnGlobalLayoutListener
{

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public RichTextComposerNative mEditBox;

    public TextView mHdrTitleStatus;

    public Context mContext = Evernote.getEvernoteApplicationContext();

    /**
     * When set, the next replace result inserts a copy instead of replacing. It is cleared after
     * every replace that gets past the source lookup.
     */
    public boolean mClickedAttachmentDuplicate;

    public boolean mEditingUp = false;

    public Uri mResultUri = null;

    public DraftResource mResultResource = null;

    public Uri mSourceUri = null;

    /**
     * Baseline last-modified time. A returned file must be newer than this unless the quick-media
     * path vouches for it.
     */
    public long mResultModifiedTimeStamp;

    public Draft mDraftNote = null;

    public BaseRecordingController mRecordingController;

    /**
     * volatile because it is read on threads other than the one that sets it.
     */
    public volatile boolean mbVoiceRecording;

    public TextComposer mEditTextContent;

    public boolean mbSilentSaveVoice;

    public boolean mbSilentSaveNote;

    public final Object mLock = new Object();

    /**
     * Index of the draft part being edited in the edit box. -1 means none.
     */
    public int mEditTextIndex = -1;

    /**
     * Set while an edit result waits for storage permission. Cleared when
     * handleOnEditResourceResult rejects the edit.
     */
    public boolean mPendingEditResource;

    /**
     * Set while a replace waits for storage permission. Cleared at the start of each
     * handleReplaceAttachmentResult.
     */
    public boolean mPendingReplaceAttachmentResult;

    public Intent mPendingEditResourceIntent;

    /**
     * Handles the result of editing a resource.
     *
     * @return a string resource id to show to the user, or -1
     */
    @StringRes
    public final int handleOnEditResource(boolean shouldQuickMediaResult, Intent intent)
    {
        boolean changeFileFlag = false;

        long fileModifiedTimeStamp = -1;
        if (intent != null)
        {
            // The sources are tried in a fixed order: RESOURCE JSON, then EXTRA_STREAM, then the
            // intent data. Only the first one present is used.
            if (intent.hasExtra("RESOURCE"))
            {
                String resourceJson = intent.getStringExtra("RESOURCE");
                if (resourceJson != null)
                {
                    JSONObject resource = null;
                    try
                    {
                        resource = new JSONObject(resourceJson);
                        mResultResource = new DraftResource(resource);
                        if (mResultResource.getUri() == null)
                        {
                            // IllegalArgumentException is not a JSONException, so a resource
                            // without a URI is not caught below and propagates out of this method.
                            throw new IllegalArgumentException(
                                    "Invalid parameters: Passed resource JSON is missing the URI.");
                        }

                        fileModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultResource.getUri());

                        changeFileFlag = true;
                    }
                    catch (JSONException e)
                    {
                        LOGGER.error("handleOnEditResource()::REQUEST_CODE_EDIT::failed to parse JSON", e);
                    }
                }
            }
            else if (intent.hasExtra(Intent.EXTRA_STREAM))
            {
                mResultUri = prefixWithFileSchemeIfNecessary((Uri) intent.getParcelableExtra(Intent.EXTRA_STREAM));

                fileModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);
                changeFileFlag = true;
            }
            else if (intent.getData() != null)
            {
                mResultUri = prefixWithFileSchemeIfNecessary(intent.getData());

                fileModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);
                changeFileFlag = true;
            }
        }
        else
        {
            if (mEditTextContent instanceof RichTextComposerCe)
            {
                if (mSourceUri != null)
                {
                    LOGGER.debug("handleOnEditResource()::intent null, check if resource is changed");
                    try
                    {
                        final Attachment oldAttachment = mEditTextContent.findAttachment(mSourceUri);
                        final String oldHash = oldAttachment.hashString();
                        final String path = mResultUri.getPath();

                        if(!PermissionManager.instance().hasPermission(Permission.STORAGE)){
                            LOGGER.debug("handleOnEditResource()::we don't have storage permission, let's check if we need permissions");

                            // Permission is requested only when it is needed. That is the case
                            // when the helper says the file requires it, or when the file exists
                            // but opening it fails with FileNotFoundException.
                            boolean needPermission = false;
                            final File actualFile = new File(path);
                            if(PermissionFileUtil.isStoragePermissionRequired(mActivity, actualFile)){
                                needPermission = true;
                            } else {
                                BufferedInputStream bis = null;
                                try {
                                    LOGGER.debug("handleOnEditResource()::trying to open file...");
                                    bis = new BufferedInputStream(new FileInputStream(actualFile));
                                    LOGGER.debug("handleOnEditResource()::file opened successfully!");
                                }
                                catch (final Exception e) {
                                    LOGGER.error("handleOnEditResource()::error opening file with error:" + e.toString());

                                    //if the file exists but can't be read, we need to request the permission now
                                    if (actualFile.exists() && (e instanceof FileNotFoundException)) {
                                        needPermission = true;
                                    }
                                }
                                finally {
                                    if (bis != null) {
                                        try {
                                            bis.close();
                                        }
                                        catch (final IOException e) {
                                            LOGGER.error("handleOnEditResource()::bis.close()::error" + e.toString(), e);
                                        }
                                    }
                                }
                            }

                            LOGGER.debug("handleOnEditResource()::needs permission:" + needPermission);
                            if(needPermission)
                            {
                                //needs permission
                                mPendingEditResource = true;
                                mPendingEditResourceIntent = intent;
                                PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
                                return -1;
                            }
                        }

                        // The MD5 runs on the io scheduler and the verdict arrives on the main
                        // thread, so this method cannot return it. The outcome is shown as a toast
                        // from the callback instead.
                        FileUtils.getFileMD5(path)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(
                                        new Consumer<byte[]>() {
                                            @Override
                                            public void accept(byte[] digest) throws Exception {
                                                final String newHash = EDAMUtil.bytesToHex(digest);
                                                LOGGER.debug("handleOnEditResource()::hashes:" + oldAttachment.hashString() + " / " + newHash);
                                                boolean changed = false;
                                                if (!TextUtils.equals(oldHash, newHash)) {
                                                    changed = true;
                                                    LOGGER.debug("handleOnEditResource()::intent null, resource changed");

                                                } else {
                                                    LOGGER.debug("handleOnEditResource()::intent null, resource NOT changed");
                                                }
                                                // Passing changed as both the first and third
                                                // argument makes the -1 timestamp irrelevant: a
                                                // changed hash passes through
                                                // shouldQuickMediaResult, and an unchanged one fails
                                                // on changeFileFlag.
                                                final int result = handleOnEditResourceResult(changed, -1, changed);

                                                if (result != -1) {
                                                    ToastUtils.showToast(result, Toast.LENGTH_SHORT);
                                                }
                                            }
                                        },
                                        new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                LOGGER.error("handleOnEditResource()::error encountered:", throwable);
                                            }
                                        });
                        // -1 tells the caller there is nothing to show yet; the real result comes
                        // from the asynchronous callback above.
                        return -1;
                    }
                    catch (Exception e)
                    {
                        // Any failure in this block, including a missing attachment or result URI,
                        // falls through to the final call with changeFileFlag false, which clears
                        // the pending state and returns no_file_edited.
                        LOGGER.error("handleOnEditResource()::exception encountered", e);
                    }
                }
                else {
                    LOGGER.debug("handleOnEditResource()::intent null, but mSourceUri also null");
                }
            }
        }
        // Activity.RESULT_OK is -1, so a success here is the same "-1, nothing to show" value
        // described above and callers show no toast for it.
        return handleOnEditResourceResult(shouldQuickMediaResult, fileModifiedTimeStamp, changeFileFlag);
    }

    public final int handleOnEditResourceResult(boolean shouldQuickMediaResult, long fileModifiedTimeStamp, boolean changeFileFlag) {
        final int resultCode;
        // An edit is accepted only when a file was actually received and either the quick-media
        // path vouches for it or the file is newer than the baseline. For example, a baseline of
        // 1000 and a file timestamp of 1000 is not newer, so the state is cleared and
        // no_file_edited is returned.
        if (changeFileFlag && (shouldQuickMediaResult || fileModifiedTimeStamp > mResultModifiedTimeStamp)) {
            // Removing the dialog before showing it again keeps only one instance of 3404 up when
            // a second result arrives.
            if (mEditingUp) {
                betterRemoveDialog(3404);
            }

            betterShowDialog(3404);
            mEditingUp = true;
            resultCode = Activity.RESULT_OK;
        } else {
            mResultUri = null;
            mResultResource = null;
            mPendingEditResource = false;
            mPendingEditResourceIntent = null;
            resultCode = R.string.no_file_edited;
        }
        return resultCode;
    }

    /**
     * If the record fails, release the recorder (through the
     * recording controller)
     */
    public void handleRecordError()
    {
        LOGGER.info("handleRecordError()::Enter");
        try
        {
            mRecordingController.releaseRecorder();

            // release the state of the recording flags
            mbVoiceRecording = false;
            mbSilentSaveVoice = false;
            mResultUri = null;
        }
        catch (Exception e)
        {
            LOGGER.error("handleRecordError()::error" + e.toString(), e);
        }
        finally
        {
            // Posted so the UI cleanup runs on the handler's thread even if releasing the recorder
            // threw. It returns early if the fragment has detached.
            mHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    LOGGER.info("handleRecordError()::Thread::Enter");
                    mHandler.removeMessages(203);
                    if (!isAttachedToActivity())
                    {
                        return;
                    }
                    hideProgressDialog();
                    hideRecordLayout();
                    ToastUtils.showToast(R.string.voice_capture_failed, Toast.LENGTH_SHORT);
                }
            });
        }
    }

    public int handleReplaceAttachmentResult()
    {
        final long fileSize;
        // The editing state and dialog are reset before any check, so every return path below
        // leaves them cleared.
        mEditingUp = false;
        mPendingReplaceAttachmentResult = false;
        betterRemoveDialog(3404);
        final Attachment oldAttachment = mEditTextContent.findAttachment(mSourceUri);
        if (oldAttachment == null)
        {
            LOGGER.error("handleReplaceAttachmentResult::source attachment is not found");
            return R.string.source_url_not_found;
        }

        final Attachment replaceAttachment;

        // For a duplicate, the edited file is inserted as a new attachment under a unique name and
        // the original stays. Otherwise the original is replaced in place.
        if (mClickedAttachmentDuplicate)
        {
            replaceAttachment = null;
        }
        else
        {
            replaceAttachment = oldAttachment;
        }

        mClickedAttachmentDuplicate = false;

        long oldSize = 0;
        if (replaceAttachment != null)
        {
            oldSize = replaceAttachment.mLength;
        }

        // The size check subtracts the attachment being replaced, because its bytes leave the
        // note. For example, a 5000-byte note replacing a 2000-byte attachment is checked against
        // 3000. A duplicate subtracts 0.
        fileSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), mResultUri, getNoteSize() - oldSize, isSpaceMember());
        // 0 means the file could not be sized. Without storage permission this is treated as a
        // permission problem and retried after the request, otherwise as no edit.
        if (fileSize == 0)
        {
            if(!PermissionManager.instance().hasPermission(Permission.STORAGE))
            {
                //needs permission
                mPendingReplaceAttachmentResult = true;
                PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
                return Activity.RESULT_OK;
            }
            return R.string.no_file_edited;
        }
        else if (fileSize == -1)
        {
            showNoteSizeExceededUI(mResultUri);
            return Activity.RESULT_OK;
        }
        else if (fileSize == -2)
        {
            // -2 returns RESULT_OK with no further action and no message.
            return Activity.RESULT_OK;
        }
        else if (MimeUtil.isImage(oldAttachment.mMime))
        {
            // Only the net growth is checked for images. For example, a 3 MB file replacing a 2 MB
            // image is checked as 1 MB.
            if (!canAttachImage(fileSize - oldSize))
            {
                betterShowDialog(3416);
                return Activity.RESULT_OK;
            }
        }

        // the fields are cleared below, so the thread works on copies
        final Uri resultUri = mResultUri;
        final DraftResource resultResource = mResultResource;
        final long replaceAttachmentLength = oldSize;

        Thread t = new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                //rename attachment
                String displayName = oldAttachment.mFileName;
                if (replaceAttachment == null)
                {
                    displayName = findUniqueAttachmentFilename(displayName);
                }

                final Attachment a;
                try
                {
                    // A parsed DraftResource takes precedence over the plain result URI when both
                    // are set.
                    if (resultResource == null)
                    {
                        a = new Attachment(mContext, resultUri, 0, displayName, oldAttachment.mMime, fileSize, null, null);
                    }
                    else
                    {
                        a = new Attachment(mContext, resultResource, 0, displayName, oldAttachment.mMime, fileSize, null);
                    }

                    if (replaceAttachment == null)
                    {
                        // Size accounting and the changed flag run only after the insert completes
                        // on the main thread.
                        insertAttachment(a).subscribeOn(AndroidSchedulers.mainThread())
                                .observeOn(AndroidSchedulers.mainThread())
                                .andThen(new CompletableSource() {
                                    @Override
                                    public void subscribe(CompletableObserver completableObserver) {
                                        addNoteAttachmentSize(a.mMime, a.mLength);
                                        setNoteChanged();
                                        completableObserver.onComplete();
                                    }
                                }).subscribe();
                    }
                    else
                    {
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                // The totals are adjusted only if the composer actually swapped
                                // the attachment. The new size is added and the old length
                                // captured before the fields were cleared is subtracted.
                                if (mEditTextContent.replaceAttachment(replaceAttachment, a))
                                {
                                    addNoteAttachmentSize(a.mMime, a.mLength);
                                    minusNoteAttachmentSize(replaceAttachment.mMime, replaceAttachmentLength);
                                    setNoteChanged();
                                }
                            }
                        });
                    }
                }
                catch (IOException e)
                {
                    LOGGER.error("Failed to create attachment", e);
                    ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
                }
            }
        });
        t.start();
        mSourceUri = null;
        mResultUri = null;
        mResultResource = null;
        return Activity.RESULT_OK;
    }

    /**
     * This occurs on save selected by user.
     * Saves the edit box content if it is shown, otherwise saves the note.
     */
    public void handleSave()
    {
        LOGGER.debug("handleSave()");

        // if we happen to be editing a text box, then save that content
        if (mEditBox != null && mEditBox.getVisibility() == View.VISIBLE)
        {
            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "editBoxSave", 0);
            refreshToolbar();
            mEditBox.stopInputFromKeyboard();
            // Keyboard input is stopped before reading the ENML so the read includes the last
            // typed text. If there is no content, an empty string is saved.
            RichTextComposerCe.ContentFromCe content = mEditBox.getENML();
            final String value = (content != null) ? content.enml : "";

            hideEditBox();
            showProgressDialog(3386);
            new Thread(new Runnable()
            {
                @Override
                public void run()
                {
                    // The attach check is made under mLock so it cannot interleave with the other
                    // mLock holders.
                    synchronized (mLock)
                    {
                        if (!isAttachedToActivity())
                        {
                            return;
                        }
                    }
                    final Uri src;

                    try
                    {
                        // mEditTextIndex selects which part of the draft the edited text replaces.
                        // It is reset to -1 only after a successful save.
                        src = ((DraftEditNote) mDraftNote).saveComplexRichText(mContext, new String[]{value}, mEditTextIndex);
                    }
                    catch (Exception ex)
                    {
                        LOGGER.error("save intermediate failed" + ex.getMessage(), ex);
                        // Show a Toast in the main loop to tell the user the save failed.
                        mHandler.post(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                hideProgressDialog();

                                new ToastUtils.ToastBuilder(ex.toString(), Toast.LENGTH_SHORT)
                                    .cantClear()
                                    .show();

                                refreshToolbar();
                            }
                        });
                        return;
                    }

                    setNoteChanged();
                    mEditTextIndex = -1;
                    LOGGER.info("Reloading webview");
                    loadWebView(src);

                    mHandler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            synchronized (mLock)
                            {
                                if (!isAttachedToActivity())
                                {
                                    return;
                                }
                                refreshToolbar();
                            }
                        }
                    });
                }
            }).start();
        }
        else
        {
            //do the actual save

            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "save", 0);
            refreshToolbar();
            // While recording, the save is not started here. The silent flags are set before
            // stopRecord so they are already in place when the recording stops.
            if (mbVoiceRecording)
            {
                mbSilentSaveVoice = true;
                mbSilentSaveNote = true;
                stopRecord();
            }
            else
            {
                saveNote(false, true);
            }
        }
    }

    @Override
    public boolean handleSyncEvent(Context context, Intent intent)
    {
        // Events are ignored once the fragment is detached or exiting, or when the intent carries
        // no action. The false return reports them as unhandled.
        if (!isAttachedToActivity() || mbIsExited || intent == null || intent.getAction() == null){
            return false;
        }

        final String action = intent.getAction();

        switch (action) {
            case "com.obnevio.everconnection.action.MESSAGE_SYNC_DONE":
                Utils.printExtrasFromIntent(intent);
                if (mNoteHeaderView != null)
                {
                    mNoteHeaderView.refreshSharing();
                }
                return true;
            case "com.obnevio.everconnection.action.SYNC_ERROR":
                // business logic for sync failure
                if(! isSpaceMember()) {
                    UpsyncFailureDialogActivity.startIfNoteHasErrorsAsync((EvernoteFragmentActivity) mActivity, getGuid(), mIsLinked);
                }
                return true;

            default:
                break;
        }
        return false;
    }

    public void handleTitleStatusUpdate()
    {
        if (mHdrTitleStatus != null)
        {
            // Titles are trimmed, so a whitespace-only title shows the "new note in" notebook
            // text.
            String title = mEditTextTitle.getText().toString().trim();
            if (TextUtils.isEmpty(title))
            {
                mHdrTitleStatus.setText(String.format(mContext.getString(R.string.new_note_in), mNotebookName));
            }
            else
            {
                mHdrTitleStatus.setText(title);
            }
        }
    }
}
