package com.evernote.ui;
import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.EvernoteEncryption;
import com.evernote.audio.AudioController;
import com.evernote.cardscan.CardscanBizCardView;
import com.evernote.client.AppAccount;
import com.evernote.client.LinkedNotebookRestrictionsUtil;
import com.evernote.client.StorageMigrationJob;
import com.evernote.client.tracker.GATracker;
import com.evernote.database.dao.WorkspaceDataObject;
import com.evernote.edam.type.NotebookRestrictions;
import com.evernote.messaging.MessageContact;
import com.evernote.messaging.MessageThreadParticipant;
import com.evernote.note.composer.NewNoteActivity;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.helper.ResourcesHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActivityUtil;
import com.evernote.util.DraftFileUtils;
import com.evernote.util.FeatureUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.TabletUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.ViewUtil;
import com.obnevio.everconnection.R;

import io.reactivex.functions.Function;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class NoteViewFragment extends SingleNoteFragment implements EvernoteWebView.ScrollListener {

    public static final Logger LOGGER = Logger.getLogger("NoteViewFragment");

    public EvernoteWebView mWebView;
    public long mResultModifiedTimeStamp;
    public Uri mSrcUri;
    public long mMessageThreadId;
    public View mCustomNoteContentView;
    public boolean mIsEditableContentClass;
    public AudioController mAudioController;
    public AsyncTask<Uri, Void, UriWithFileName> mDownloadResTask;

    public PassphraseRequest mPassphraseRequest;
    public Uri mResultUri;

    public LinearLayout mCustomTitleView;

    public final void clearContentViews() {
        if (mWebView != null) {
            mWebView.setVisibility(View.GONE);
        }

        if (mCustomNoteContentView != null) {
            mCustomNoteContentView.setVisibility(View.GONE);

            // Handle the special case where the content view is the biz card view
            if (mCustomNoteContentView instanceof CardscanBizCardView) {
                // The biz card view acts as the child of a viewgroup that must also be hidden.
                ((View) mCustomNoteContentView.getParent()).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears any animation still set on the note lock banner container.
     */
    public void clearNotelockLayoutContainerAnimation() {
        if (mNoteLockBannerContainer.getAnimation() != null) {
            // clearAnimation is posted to the view's message queue instead of being called inline.
            mNoteLockBannerContainer.post(new Runnable() {
                @Override
                public void run() {
                    mNoteLockBannerContainer.clearAnimation();
                }
            });
        }
    }

    @Override
    public void createNoteHeaderView() {
        super.createNoteHeaderView();
        // A null key listener makes the title read-only in this view.
        mEditTextTitle.setKeyListener(null);
    }

    public final void checkRestrictions() {
        if (mIsLinked) {
            // Captured before the read-only seeding below, so the first fetch always stores its
            // result and refreshes, even when it matches the read-only placeholder.
            final boolean alreadyHadRestrictions = mLinkedNotebookRestrictions != null;
            if (mLinkedNotebookRestrictions == null) {
                // Start with read-only restrictions until the real ones are fetched
                mLinkedNotebookRestrictions = LinkedNotebookRestrictionsUtil.getReadOnlyNotebookRestrictions();
            }

            // blockingGet would stall the UI, so the fetch runs on its own thread. If nr comes
            // back null, equals fails, so the field is set to null and the note still refreshes.
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        NotebookRestrictions nr = PermissionsHelper.getNotebookRestrictions(getAccount(), mLinkedNotebookGuid).blockingGet();
                        // If we already had restrictions and they haven't changed, bail out of here before touching
                        // note permissions or invoking refreshNote()
                        if (alreadyHadRestrictions && mLinkedNotebookRestrictions.equals(nr)) {
                            return;
                        }

                        mLinkedNotebookRestrictions = nr;

                        refreshNote();

                        if (nr != null) {
                            // Toolbar work is posted to the handler and skipped if the fragment
                            // has detached in the meantime.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (isAttachedToActivity()) {
                                        refreshToolbar();
                                    }
                                }
                            });
                        }
                    } catch (Exception e) {
                        LOGGER.error("exception in getting permissions", e);
                    }
                }
            });
            thread.start();
        }
    }


    @Override
    public void decryptContent(final String passphrase) {
        final AsyncTask<Void, Void, String> decryptTask = new AsyncTask<Void, Void, String>() {

            @Override
            protected void onPreExecute() {
                setProgressBarVisibility(true);
            }

            @Override
            protected String doInBackground(Void... args) {

                // Clearing the request here also makes onPostExecute skip all UI work, so a
                // detached fragment shows neither a toast nor the dialog.
                if (!isAttachedToActivity() || mPassphraseRequest == null) {
                    mPassphraseRequest = null;
                    return null;
                }

                String decrypted;
                if (mPassphraseRequest.mIsAES) {
                    decrypted = EvernoteEncryption.decryptAES(mPassphraseRequest.mEncryptedContent, passphrase);
                } else {
                    decrypted = EvernoteEncryption.decryptRC2(mPassphraseRequest.mEncryptedContent, passphrase);
                }

                return decrypted;
            }

            @Override
            protected void onPostExecute(String result) {
                if (isAttachedToActivity() && mPassphraseRequest != null) {
                    setProgressBarVisibility(false);
                    // A null result means decryption failed, usually a wrong passphrase. The user
                    // is asked again rather than left with the encrypted block.
                    if (result == null) {
                        ToastUtils.showToast(R.string.failed_to_decrypt_content, Toast.LENGTH_LONG);
                        showDecryptPasswordDialog();
                        return;
                    }
                    // The decrypted text is stored on the request before the script runs; mIndex
                    // tells the page which encrypted block to replace.
                    mPassphraseRequest.mDecryptedContent = result;
                    mWebView.loadUrl("javascript:replaceEncryptedBlockAtIndexWithContent(" + Integer.toString(mPassphraseRequest.mIndex) + ");");
                }
            }
        };

        // The task is started from the UI thread, so decryptContent may be called from any thread.
        // The thread pool keeps it from queueing behind serially executed tasks such as
        // mDownloadResTask.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                decryptTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            }
        });
    }

    public final void destroyWebView() {
        if (mWebView != null) {
            // Loading is stopped and the clients are detached before destroy, so no callbacks
            // reach the fragment during teardown.
            mWebView.stopLoading();
            mWebView.setWebViewClient(null);
            mWebView.setWebChromeClient(null);
            mWebView.destroy();
            mWebView.setOnScrollListener(null);
            // Nulling the field lets the null checks elsewhere, such as clearContentViews, skip
            // the destroyed view.
            mWebView = null;
        }
    }

    /**
     * Download resource by its url.
     *
     * @param resUri the content uri of the resource
     * @param action Action for an audio resource. If null, the audio is played directly; otherwise a play/download
     *               dialog is shown
     */
    public void downloadRes(final Uri resUri, final String action) {
        mDownloadResTask = new AsyncTask<Uri, Void, UriWithFileName>() {
            @Override
            protected void onPreExecute() {
                showDialog(301);
                super.onPreExecute();
            }

            @Override
            protected UriWithFileName doInBackground(Uri... resUris) {
                ParcelFileDescriptor pfd = null;
                try {
                    // String.replace removes every occurrence of "/data" in the URI, not just a
                    // trailing one.
                    Uri newUri = Uri.parse(resUris[0].toString().replace("/data", ""));

                    String hash = ResourcesHelper.getResourceHashHex(getAccount(), newUri);
                    Uri resourceUri = EvernoteContract.ResourceDataUris.data(getAccount().getUserId(), mIsLinked, getGuid(), hash);

                    ContentResolver cr = mActivity.getContentResolver();
                    // The descriptor is opened only to check that the resource can be read. It is
                    // always closed in finally, and the viewer gets the URI instead.
                    pfd = cr.openFileDescriptor(resourceUri, "r");
                    // Try to open the resource. This will either work or not.
                    if (pfd != null) {
                        final UriWithFileName result = new UriWithFileName();
                        result.filename = ResourcesHelper.getResourceFileName(mActivity.getAccount(), resourceUri);
                        result.uri = resourceUri;
                        result.fileLength = FileUtils.retrieveFileSize(mActivity.getApplicationContext(), result.uri);
                        return result;
                    } else {
                        return null;
                    }
                } catch (final Exception e) {
                    LOGGER.error("Error downloading::" + resUris[0] + e.toString(), e);
                    return null;
                } finally {
                    if (pfd != null) {
                        try {
                            pfd.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }

            @Override
            protected void onPostExecute(final UriWithFileName result) {
                // The result is dropped when the fragment is detached or mVisibleState is below 2.
                if (!isAttachedToActivity()||(mVisibleState < 2)) {
                    return;
                }

                removeDialog(301);

                if (result == null || result.uri == null) {
                    // Well the download failed.
                    // Check if is there was a network problem.
                    showError(Utils.isNetworkUnreachable(mActivity)
                            ? R.string.network_is_unreachable
                            : R.string.note_load_error_msg);
                } else {
                    // Have the resource contents. Now open a viewer using an intent.
                    final Uri finalUri = result.uri;
                    final String finalName = result.filename;
                    try {
                        final String mimeType = MimeUtil.mimeTypeForUri(finalUri, mActivity.getApplicationContext());
                        mLastMimeType = mimeType;
                        LOGGER.info("downloadRes/onPostExecute - overloading uri: " + result.uri + ", mime: " + mimeType
                                + ", action: " + action);
                        // A null mime type throws here, and the catch below shows dialog 311.
                        if (mimeType.startsWith("audio/")) {
                            // Autoplay
                            if (action == null && handleAudioPlayback(result.uri)) {
                                return;
                            }
                            // or dialog
                            if (action != null) {
                                final CharSequence[] items = {mActivity.getResources().getString(R.string.play), mActivity.getResources().getString(R.string.download)};
                                String title = result.filename;
                                // The size is appended only when it is known and positive.
                                if (result.fileLength > 0) {
                                    title += " (" + Utils.getFriendlySize(result.fileLength) + ")";
                                }

                                // dialog box to choose play or download
                                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                                builder.setTitle(title);
                                builder.setItems(items, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int index) {
                                        // The indexes match the order of items: 0 is play, 1 is
                                        // download.
                                        if (index == 0) {
                                            if (!handleAudioPlayback(result.uri)) {
                                                postAttachmentDownloadFlow(result.uri, mimeType, finalName);
                                            }
                                        } else if (index == 1) {
                                            exportResource(getAccount(), result.uri.toString(), getGuid(), mIsLinked);
                                        }
                                    }

                                });
                                AlertDialog alert = builder.create();
                                alert.show();
                                return;
                            }
                        }
                        // Not audio, or autoplay failed
                        postAttachmentDownloadFlow(result.uri, mimeType, finalName);
                    } catch (final Exception e) {
                        betterShowDialog(311);
                        LOGGER.info("downloadRes/onPostExecute - failed to open note resource: ", e);
                    }
                }
            }

        };
        // execute() runs on AsyncTask's serial executor, one download at a time.
        mDownloadResTask.execute(resUri);
    }

    /**
     * Plays an audio resource.
     * @param uri
     * @return true if playback started, else false.
     */
    public boolean handleAudioPlayback(Uri uri) {
        try {
            mAudioController.play(mActivity, uri, mEditTextTitle.getText().toString());
            return true;
        } catch (Exception | Error e) {
            LOGGER.error("handleAudioPlayback()::error", e);
            // mLastMimeType is set by the most recent downloadRes, so the wav-specific message
            // depends on the last downloaded resource.
            if (mLastMimeType != null && mLastMimeType.contains("wav")) {
                ToastUtils.showToast(R.string.wav_audio_playback_error, Toast.LENGTH_SHORT);
            } else {
                ToastUtils.showToast(R.string.audio_playback_error, Toast.LENGTH_SHORT);
            }
            mAudioController.stop();
            return false;
        }
    }

    /**
     * One pending decryption: mIndex identifies the encrypted block on the page, and mIsAES
     * selects AES or RC2. mDecryptedContent is filled in only after a successful decryption.
     */
    public class PassphraseRequest {
        public PassphraseRequest(String encryptedContent, int index, String hint, boolean isAES) {
            mEncryptedContent = encryptedContent;
            mIndex = index;
            mHint = hint;
            mIsAES = isAES;
        }

        public String mHint;
        public String mEncryptedContent;
        public String mDecryptedContent;
        public int mIndex;
        public boolean mIsAES;
    }

    @Override
    @Deprecated
    public View getCustomView() {
        // Returns non-null on phone only
        if (!TabletUtil.isTablet() && !isDeletedNote()) {
            return mToolbarCustomView;
        }

        return null;
    }

    @Override
    @Deprecated
    public View getTitleCustomView() {
        if (!TabletUtil.isTablet()) {
            return mMessageThreadId > 0 ? mCustomTitleView : null;
        }

        // A view can have only one parent, so it is detached before either branch uses it; addView
        // would otherwise throw.
        ViewUtil.removeViewFromParent(mToolbarCustomView);

        if (mMessageThreadId > 0) {
            // Tablets do this only when viewing a message thread
            mCustomTitleView.addView(mToolbarCustomView, 1);
            return mCustomTitleView;
        } else {
            // The non-threaded tablet case returns the native view directly
            return mToolbarCustomView;
        }
    }

    @Override
    public int getOptionMenuResId() {
        if (TabletUtil.isTablet()) {
            return R.menu.note_view_activity_tablet;
        } else {
            return R.menu.note_view_activity;
        }
    }

    public final Uri getBaseNoteContentUri() {
        return (mIsLinked ? EvernoteContract.LinkedNotes.CONTENT_URI : EvernoteContract.Notes.CONTENT_URI_ACTIVE);
    }

    @Nullable
    @WorkerThread
    public String getWorkspaceName(AppAccount account, String notebookGuid) {
        // Returns null for non-linked notes, when no original notebook is found, or when the
        // lookup finds nothing or fails. onErrorComplete turns errors into an empty result.
        if (mIsLinked) {
            String actualNotebookGuid = account.notebooks().getOriginalNotebookGuid(notebookGuid);
            if (actualNotebookGuid != null) {
                // Look up the workspace containing the original notebook
                return account.workspaceDao().getWorkspaceContainingNotebook(actualNotebookGuid)
                        .toMaybe()
                        .map(new Function<WorkspaceDataObject, String>() {
                            @Override
                            public String apply(WorkspaceDataObject workspaceDataObject) throws Exception {
                                return workspaceDataObject.getWorkspace().getName();
                            }
                        }).onErrorComplete()
                        .blockingGet();
            }
        }

        return null;
    }

    /**
     * Opens the note in the editor.
     */
    public void editNote() {
        // Editing is refused for non-editable content classes, when no note is loaded, or when
        // content updates are not permitted.
        if (!mIsEditableContentClass
                || mCurrentHelper == null
                || mPermissions.mNoUpdateContent) {
            return;
        }

        // Returns when the content class is handled elsewhere, so the generic editor is not opened
        // as well.
        if (handleContentClassAppNote(true, false)) {
            return;
        }

        Intent i = new Intent();
        i.putExtra("NOTE_TYPE", 4);
        i.putExtra("ACTION_CAUSE", 1);
        i.putExtra("CONTENT_CLASS", mCurrentHelper.getContentClass(0));
        // The thread id is passed only for notes opened from a message thread.
        if (mMessageThreadId > 0)
            i.putExtra("ExtraThreadId", mMessageThreadId);
        i.putExtra("note_guid", mCurrentHelper.getGuid(0));
        if (mIsLinked) {
            i.putExtra("LINKED_NOTEBOOK_GUID", mLinkedNotebookGuid);
        }
        i.putExtra("note_lock", mNoteLockState.mIsLockable);
        // open the note in edit mode
        i.putExtra("force_edit", true);
        i.setClass(mActivity, NewNoteActivity.class);
        handleFragmentAction(i, 100);
    }

    public class UriWithFileName {
        public Uri uri;
        public String filename;
        public long fileLength;

        /**
         * The private constructor limits creation to code inside NoteViewFragment.
         */
        private UriWithFileName() {}
    }


    /**
     * Never returns null. The list is empty when there is no thread or no participants, and it
     * always leaves out the logged-in user.
     */
    public List<MessageContact> getMessageContacts() {
        List<MessageContact> receivers = new ArrayList<>();
        List<MessageThreadParticipant> mParticipants = null;
        if (mMessageThreadId > 0) {
            mParticipants = getAccount().messages().getThreadParticipants(mActivity, mMessageThreadId);
        }
        if (mParticipants != null) {
            for (MessageThreadParticipant p : mParticipants) {
                if (p.isLoginUser()) {
                    continue;
                }
                receivers.add(p.toMessageContact());
            }
        }
        return receivers;
    }


    /**
     * Copies the attachment to a new file and opens the copy in an external editor.
     *
     * @param srcFileUri            - The original file uri
     * @param resultFileName - The file name of result file
     * @param contentType    - The mime content type
     */
    public void editAttachment(Uri srcFileUri, String resultFileName, String contentType) {
        try {
            GATracker.trackEvent("internal_android_click", "NoteViewFragment", "editAttachment", 0);

            // Source and result are kept in fields because the outcome arrives later through
            // request code 105.
            mSrcUri = srcFileUri;
            // create a resource file for the edited copy
            mResultUri = Utils.createNewFile(resultFileName, contentType, true);

            // Make a copy of the media we are editing
            final File dstFile = new File(mResultUri.getPath());
            DraftFileUtils.copyFileUriWithDraftLock(mActivity, getGuid(), srcFileUri, dstFile);

            // Taken after the copy, so the timestamp reflects the untouched copy before any
            // external edit.
            mResultModifiedTimeStamp = FileUtils.getLastModifiedTimeStamp(mResultUri);

            Intent intent = new Intent(Intent.ACTION_EDIT).setDataAndType(mResultUri, contentType);
            // tells the editing app whether the PDF annotation feature is available
            intent.putExtra("is_evernote_premium", Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PDF_ANNOTATION, getAccount()));
            // The editor is launched only if some activity can handle ACTION_EDIT for this type;
            // otherwise the user gets a toast.
            if (ActivityUtil.queryAccessibleIntentActivities(intent).size() > 0) {
                // Pause storage migration while the attachment is being edited
                StorageMigrationJob.pauseService();
                this.startActivityForResult(intent, 105);
            } else {
                GATracker.trackEvent("internal_android_show", "NoteViewFragment", "NoEditAttachmentFound", 0);
                ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_LONG);
            }
        } catch (Exception ex) {
            ToastUtils.showToast(R.string.no_app_found, Toast.LENGTH_LONG);
        }
    }

}
