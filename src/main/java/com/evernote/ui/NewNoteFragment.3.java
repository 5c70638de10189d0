package com.evernote.ui;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.WorkerThread;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.bitmap.BitmapHelper;
import com.evernote.android.multishotcamera.util.IoUtil;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.help.Tutorial;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftEditNote;
import com.evernote.note.composer.draft.DraftSaveInterface;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.provider.SDCardManager;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.publicinterface.thirdpartyapps.ContentClassUtil;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.util.ActionTracker;
import com.evernote.util.ExifUtil;
import com.evernote.util.FileUtils;
import com.evernote.util.IntentUtil;
import com.evernote.util.KeyboardUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemService;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Lazy;
import com.google.common.collect.Lists;
import com.obnevio.album.bean.AlbumFile;
import com.obnevio.everconnection.R;
import com.obnevio.mindmap.MindMapFragment;
import com.obnevio.supernote.editor.SuperNoteHelperKt;
import com.obnevio.supernote.note.SuperNoteFragment;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Objects;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Base fragment for creating and editing notes.
 */
public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment
        implements RichTextComposer.SetRichTextCallback,
        Tutorial.TutorialHandler,
        ToolbarManager.ToolbarSwitcher,
        ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public Context mContext = Evernote.getEvernoteApplicationContext();

    public Intent mPendingAttachmentIntent;

    /////////////////////////////////////////////////////////////////////////////////////////
    // Status variables

    public long mCurrentContentSize = 0;
    public long mCurrentAttachmentSize = 0;
    public boolean mIsFromImportAudio = false;

    public volatile boolean mbVoiceRecording = false;
    public boolean mbSilentSaveNote = false; // whether to finish after save
    public boolean mbSilentSaveVoice = false;
    public boolean mInsertFirstAudio = false;
    public String mReasonForHtmlString;
    public BaseRecordingController mRecordingController;
    public Draft mDraftNote = null;
    public boolean mbTitleChanged = false;


    /**
     * Returns null when the extra is absent or when reading it throws.
     */
    public static Uri getOverloadedENMLUriFromBundle(@NonNull Bundle b) {
        Uri uri = null;
        try {
            uri = b.getParcelable("EXTRA_ENML");
        } catch (Exception e) {
            LOGGER.error("getSourceENMLUri failed::", e);
        }
        return uri;
    }

    public static NewNoteFragment<?> newInstance(@NonNull AppAccount account, ContentClass oldContentClass, String contentClass, Intent sourceIntent) {
        // The mind-map check comes before the content-class prefix check. oldContentClass must not
        // be null because equals and value() are called on it. sourceIntent is read only for the
        // mind-map case.
        if (ContentClassUtil.MINDMAP_CONTENT_CLASS.equals(contentClass) || oldContentClass.equals(ContentClass.MINDMAP)) {
            return MindMapFragment.Companion.newInstance(sourceIntent.getStringExtra("from"));
        } else if(SuperNoteHelperKt.isPesoNote(contentClass) || oldContentClass.value().startsWith("obnevio.peso")) {
            return new SuperNoteFragment();
        }
        return newInstance(account, oldContentClass);
    }

    public static void trackEditor(@NonNull AppAccount account, boolean isCe) {
        // Sends at most one event per three days. The timestamp is reset before sending. Example
        // label: "ce-" followed by the account's service level.
        if (Pref.EDITOR_TRACKED.hasElapsed(TimeUnit.DAYS.toMillis(3L))) {
            Pref.EDITOR_TRACKED.setToNow();
            GATracker.trackEvent("internal_android", "Editor",
                    (isCe ? "ce" : "native") + "-" + account.info().getServiceLevel());
        }
    }

    public KeyboardUtil.LoggedInputMethodManager mInputMM = null;


    /**
     * Shows the progress dialog only on the 0 to 1 transition, so overlapping actions share one
     * dialog. Every call must be paired with exactly one actionEnd, or the dialog stays up and a
     * deferred save-and-exit never runs.
     */
    public final void actionBegin() {
        synchronized (mPendingActionLock) {
            if (mPendingActionsCount == 0) {
                showProgressDialog(3386);
            }

            mPendingActionsCount++;
            LOGGER.debug("actionbegin(): " + mPendingActionsCount);
        }
    }

    /**
     * For rich-text notes an intermediate save is started before the counter changes, outside the
     * lock. Its callback does nothing.
     */
    public void actionEnd() {
        if (isRteNote()) {
            saveIntermediate(true, true, new Draft.SaveCallback() {
                @Override
                public void onSaveFinish() {

                }
            });
        }
        synchronized (mPendingActionLock) {
            mPendingActionsCount--;
            LOGGER.debug("actionEnd(): " + mPendingActionsCount);
            // The check is "<= 0" rather than "== 0", so an unmatched extra call still hides the
            // dialog and triggers the deferred save instead of leaving it pending.
            if (mPendingActionsCount <= 0) {
                hideProgressDialog();
                if (mSaveAndExitWhenActionsDone) {
                    saveNote(true, false);
                }
            }
        }
    }

    /**
     * Adds an attachment on the worker thread; the pending action begun here is ended by
     * {@link #addAttachmentLogic}.
     */
    public void addAttachment(final Uri uri, final int type, final String title, final String mimeTypeOld,
                                 final long fileLength) {
        // The action is begun before posting, so the counter is already held while the runnable
        // waits in the worker queue. The dialog appears at once, and an unrelated actionEnd cannot
        // reach zero early.
        actionBegin();
        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("****** addAttachment(): Posting runnable " + uri);
                addAttachmentLogic(uri,type, title, mimeTypeOld,fileLength);
            }
        });
    }

    /**
     * Waits for the note to load, prepares the attachment and inserts it. Always ends the pending action.
     */
    @WorkerThread
    public void addAttachmentLogic(final Uri uri, int type, final String title, final String mimeTypeOld, final long fileLength) {
        try {
            LOGGER.debug("addAttachment(): Wait for note to load. countDown:" + mNoteLoadedCountDownLatch.getCount() +
                    "/" + mRichTextSuccessCountDownLatch.getCount());
            // Runs on the worker thread and may block there until the note is ready for an
            // attachment. The log above prints both latch counts.
            isNoteReadyForAttachment();
            final String mimeType;
            if (mimeTypeOld == null) {
                mimeType = MimeUtil.mimeTypeForUri(uri, mContext);
            } else {
                mimeType = mimeTypeOld;
            }
            LOGGER.debug("addAttachment(): Note loaded! Preparing " + uri);

            Uri rotatedUri = uri;

            // Images are rotated according to their EXIF orientation before attaching, so the
            // stored pixels are upright.
            if (type == 4
                    || type == 1
                    || MimeUtil.isImage(mimeType)) {
                // Apply the EXIF rotation
                InputStream is = null;
                try {
                    is = mContext.getContentResolver().openInputStream(uri);

                    if (is != null) {
                        int rotationDegrees = BitmapHelper.fromCompressed(IoUtil.readStream(is)).getImageWrapper()
                                .getExifRotation();

                        // rotateImageCw may return a different Uri. Every later step uses
                        // rotatedUri, not the original uri.
                        if (rotationDegrees != 0) {
                            rotatedUri = ExifUtil.rotateImageCw(Evernote.getEvernoteApplicationContext(), uri, rotationDegrees);
                            LOGGER.debug("addAttachment(): image rotated");
                        }
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }

                // Runs after rotation, on the rotated Uri, so the copy that is attached is the one
                // with location attributes removed.
                if (!Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()) {
                    LOGGER.debug("addAttachment(): deleting location attributes from img");
                    rotatedUri = ExifUtil.eraseLocationAttributes(mContext, rotatedUri);
                }
            }

            Attachment a = new Attachment(mContext, rotatedUri, type, title, mimeType, fileLength, null, null);
            secureUriAccess(a);
            // Called here on the worker thread. The returned bitmap is not used by this method.
            a.getScreenSizedBitmap();
            LOGGER.debug("addAttachment(): Note loaded! Prepared " + rotatedUri);
            final Uri finalRotatedUri = rotatedUri;
            // Insertion runs on the main thread. Errors are logged, and a toast is shown only for
            // audio imports. onErrorComplete then turns the failure into completion, so the
            // completion action and its actionEnd run on both paths.
            if (prepareToAttachFileIfPossible(rotatedUri, mimeType)) {
                insertAttachment(a).subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                .doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LOGGER.error("error adding attachment", throwable);
                        if (mIsFromImportAudio) {
                            ToastUtils.showToast(R.string.import_filed);
                        }
                    }
                }).onErrorComplete().subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                actionEnd();
                                // OCR text is inserted only after the attachment is in the note,
                                // keyed by the rotated Uri's string form.
                                insertOcrText(finalRotatedUri.toString());
                                // The import-success dialog is shown at most once per fragment.
                                // mInsertFirstAudio stays true after the first successful audio
                                // insert.
                                if (mIsFromImportAudio && !mInsertFirstAudio) {
                                    ImportAudioSuccessDialog.Companion.showImportSuccessDialog(mActivity);
                                    mInsertFirstAudio = true;
                                }
                            }
                        });
            } else {
                LOGGER.debug("addAttachment(): Cannot add attachment " + rotatedUri);
                actionEnd();
            }
        } catch (Exception e) {
            LOGGER.error("error adding attachment", e);
            ToastUtils.showToast(R.string.unknown_error, Toast.LENGTH_LONG);
            actionEnd();
        }

    }

    public final void addAttachmentsFromAlbum(final Intent data) {
        // Cleared first, so a stale intent from an earlier call is never kept. It is set again
        // only while storage permission is being requested asynchronously.
        mPendingAttachmentIntent = null;
        if (isStoragePermissionRequired(data)) {
            mPendingAttachmentIntent = data;
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, mActivity);
        } else {
            ArrayList<AlbumFile> photoList;
            photoList = data.getParcelableArrayListExtra("EXTRA_CHECKED_IMAGES");
            // A null or empty selection returns without posting work and without a silent save.
            if (photoList == null || photoList.size() == 0) {
                return;
            }

            final List<IntentUtil.UriAndMime> uriAndMimes = Lists.newArrayList();
            for (AlbumFile albumFile : photoList) {
                IntentUtil.UriAndMime uriAndMime = new IntentUtil.UriAndMime();
                uriAndMime.uri = Uri.parse(albumFile.getUriString());
                uriAndMime.mime = albumFile.getMimeType();
                uriAndMimes.add(uriAndMime);
            }
            mWorkerHandler.post(new Runnable() {
                @Override
                public void run() {
                    for (IntentUtil.UriAndMime uriAndMime : uriAndMimes) {
                        // The size limit is computed per file at the moment that file is
                        // processed, from the content size plus the attachment size.
                        long maxFileSize = FileUtils.canAttachFileSize(mContext, getAccount().info(), uriAndMime.uri
                                , mCurrentContentSize + mCurrentAttachmentSize, isSpaceMember());
                        tryAddAttachment(uriAndMime.uri, 4, uriAndMime.mime, maxFileSize);
                    }
                }
            });
            // Runs on the calling thread right after posting. The posted attachments may not have
            // been added yet.
            trySilentSave();
        }
    }

    /**
     * The activity is preferred over the application context. If both are null this yields null,
     * and callers must handle that.
     */
    public Lazy<AudioManager> mAudioManagerLazyInitializer = new Lazy<AudioManager>() {

        @Override
        @Nullable
        public AudioManager compute() {
            if (mActivity != null) {
                return SystemService.audioManager(mActivity);
            }
            if (mContext != null) {
                return SystemService.audioManager(mContext);
            }
            LOGGER.warn("getAudioService - mActivity/mContext is null; null is going to be returned");
            return null;
        }
    };

    public Runnable mMonitorPhoneStateRunnable = new Runnable() {

        @Override
        public void run() {
            monitorPhoneState();
        }
    };

    /**
     * Each latch has a count of 1, so a single countDown releases every thread waiting on it.
     */
    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);
    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);


    /////////////////////////////////////////////////////////////////////////////////////////////////////////////
    // Saving


    public boolean mEditBoxDiscarded = false;

    public final Object mDraftLock = new Object();

    public final DraftSaveInterface mDraftInterface = newSaveDraftInterface();

    public Runnable mSaveAbortRunnable = null;


    public int mPendingActionsCount = 0;
    public boolean mSaveAndExitWhenActionsDone = false;
    public final Object mPendingActionLock = new Object();

    /**
     * All worker runnables share one looper, so they run one at a time in posting order. Album
     * files are therefore attached in list order.
     */
    public Handler mWorkerHandler = new Handler(MyLooper.singleton());

    public boolean mbGenerateAutoTitle = false;

    /////////////////////////////////////////////////////////////////////////////////////////
    // Options menu

    public HashSet<Integer> mShowAsActionNeverItems = new HashSet<Integer>();

    public BroadcastReceiver mSDCardBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            LOGGER.info("SDCardEvent - Action: " + intent.getAction());
            // UMS_CONNECTED shows dialog 829. Still-mounted removes both dialogs. A removed card
            // swaps 829 for 826.
            if ("android.intent.action.UMS_CONNECTED".equals(intent.getAction())) {
                betterShowDialog(829);
            } else if ("com.evernote.SD_CARD_STILL_MOUNTED".equals(intent.getAction())) {
                betterRemoveDialog(829);
                betterRemoveDialog(826);
            } else if (SDCardManager.isSDCardRemoved(intent)) {
                betterRemoveDialog(829);
                betterShowDialog(826);
            }
        }
    };

    public EvernoteAsyncTask<Uri, Void, Uri> mDownloadResTask = null;

    public final View.OnClickListener mBtnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btn_discard_edit_box:
                    GATracker.trackEvent("internal_android_click", "NewNoteFragment", "editBoxDiscard", 0L);
                    handleExitActivity();
                    break;
                case R.id.btn_save_edit_box:
                    handleSave();
                    break;
                case R.id.why_html_edit:
                    mReasonForHtmlString = null;
                    if (mDraftNote != null && mDraftNote instanceof DraftEditNote) {
                        DraftEditNote draft = (DraftEditNote) mDraftNote;
                        String source = mDraftNote.getMetaInfo().getSource();
                        Integer reasonCode = draft.getReasonTypeForHtml();
                        // A web-clip source or reason code 1 produces the web-clip message. Codes
                        // 2, 3 and 4 each have their own message. Any other code leaves the string
                        // null, and no dialog is shown.
                        if ("web.clip".equals(source) || (reasonCode != null && reasonCode == 1)) {
                            // The message is built as prefix + " " + reason + " " + postfix.
                            mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                    mContext.getString(R.string.dlg_html_webclips) + " " +
                                    mContext.getString(R.string.dlg_html_no_support_postfix);
                        } else if (reasonCode != null) {
                            switch (reasonCode) {
                                case 2:
                                    mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                            mContext.getString(R.string.dlg_html_inline_attachments) + " " +
                                            mContext.getString(R.string.dlg_html_no_support_postfix);
                                    break;
                                case 3:
                                    mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                            mContext.getString(R.string.dlg_html_nested_lists) + " " +
                                            mContext.getString(R.string.dlg_html_no_support_postfix);
                                    break;
                                case 4:
                                    mReasonForHtmlString = mContext.getString(R.string.dlg_html_no_support_prefix) + " " +
                                            mContext.getString(R.string.dlg_html_text_too_long) + " " +
                                            mContext.getString(R.string.dlg_html_no_support_postfix);
                                    break;
                            }
                        }

                        if (mReasonForHtmlString != null) {
                            GATracker.trackEvent("internal_android_click", "NewNoteFragment", "nonRichReasonClicked", 0L);
                            betterShowDialog(3396);
                        }
                    }
                    break;
            }
        }
    };

    public final TextWatcher mTitleTextWatcher = new TextWatcher() {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {

            // Any title edit marks the title and note as changed. With auto-title on, clearing the
            // title to empty sends message 207.
            mbTitleChanged = true;
            setNoteChanged();
            handleTitleStatusUpdate();

            if (mbGenerateAutoTitle) {
                if (s == null || s.length() <= 0) {
                    mHandler.sendEmptyMessage(207);
                }
            }
        }
    };
    public BroadcastReceiver mStopAudioReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Acts only while a recording is in progress. The result is set to canceled before
            // stopping.
            if (mbVoiceRecording) {
                setResultCode(Activity.RESULT_CANCELED);

                KeyguardManager keyguardmanager =
                        SystemService.keyguardManager(mContext);
                LOGGER.debug("is keyguard up="
                        + keyguardmanager.inKeyguardRestrictedInputMode());
                // When the keyguard restricts input, both silent-save flags are set before
                // stopping, so the recording and note are saved and the screen finishes. Otherwise
                // the recording is only stopped.
                if (keyguardmanager.inKeyguardRestrictedInputMode()) {
                    LOGGER.debug("mStopAudioReceiver.onReceive() activity is paused so save and exit");
                    mbSilentSaveVoice = true;
                    mbSilentSaveNote = true;
                    stopRecord();
                } else {
                    LOGGER.debug("mStopAudioReceiver.onReceive() activity is visible so only save");
                    stopRecord();
                }
            }

            LOGGER.debug("mStopAudioReceiver - result code=" + getResultCode());
        }
    };


    public final View.OnClickListener mWorkChatClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showProgressDialog(3415);
            ActionTracker.logEntryPoint(mActivity, "action-bar-share-workchat", "action.tracker.share.note.workchat");
            Intent intent = getLaunchMessageComposerIntent(null, 3825, true);

            // saveIntermediate returns false when no save is started, and the composer opens
            // immediately. Otherwise it opens from the save callback on mHandler, and only if the
            // fragment is still attached.
            if (!saveIntermediate(false, false, new Draft.SaveCallback() {
                @Override
                public void onSaveFinish() {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            if (isAttachedToActivity()) {
                                hideProgressDialog();
                                startActivity(intent);
                            }
                        }
                    });
                }
            })) { // can't save, start activity immediately
                hideProgressDialog();
                startActivity(intent);
            }
        }
    };

    public boolean mIsSilentUpload = false;
    public int mPostItMappedNotebook = -1;
    public int mPostItCount = 0;
    public boolean mPostItLogoAttached = false;
    public BroadcastReceiver buyTimesSuccessReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context p1, Intent intent) {
            // A null intent is logged and ignored. A null action throws from requireNonNull.
            if (intent == null) {
                LOGGER.error("unregisterListeners - intent==null");
                return;
            }
            String action = intent.getAction();
            switch (Objects.requireNonNull(action)) {
                case "com.obnevio.everconnection.action.BUY_TIMES_SUCCESS":
                    if (null != mRecordingController) {
                        mRecordingController.buySuccess();
                    }
                    break;
            }
        }
    };

    /**
     * Stores the current epoch milliseconds under "last_edit_time". apply() writes asynchronously.
     */
    public static void updateNoteEditTime(Context context) {
        long lastEditTime = System.currentTimeMillis();
        Preferences.getPreferences(context).edit().putLong("last_edit_time", lastEditTime).apply();
        LOGGER.debug("Updated launch time: " + lastEditTime);
    }
}
