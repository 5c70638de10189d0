package com.evernote.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewTreeObserver;
import android.widget.Toast;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.android.state.State;
import com.evernote.cardscan.CardscanNoteFragment;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.engine.oem.OEMEngine$$ExternalSyntheticOutline0;
import com.evernote.help.Tutorial;
import com.evernote.location.Position;
import com.evernote.note.Note;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.draft.MetaInfo;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.note.composer.richtext.ce.AttachmentCe;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.note.CeNoteFragment;
import com.evernote.ui.note.NativeEditorNoteFragment;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.MimeUtil;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.function.Optional;
import com.evernote.validation.ValidationResult;
import com.obnevio.everconnection.flutter.FlutterApi;

import io.reactivex.Completable;
import io.reactivex.CompletableObserver;
import io.reactivex.CompletableSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {

    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");

    public TextComposer mEditTextContent;

    public Note mNote;

    public ArrayList<String> mTagList = null;

    public String mNotebookGuid = null;

    public String mSourceUrl = null;

    public int mNoteStateMask;

    public Draft mDraftNote = null;

    public final Object mLock = new Object();

    /**
     * Never null; starts as Position.EMPTY until startEditing sets a position.
     */
    @NonNull
    public Position mPosition = Position.EMPTY;

    public boolean mIsLocationSet;

    public boolean mbIsSimpleRichText = false;

    /**
     * Single-use latches with count 1. Once counted down they stay open; addAttachment waits on
     * them before inserting.
     */
    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);

    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);

    public boolean mbHasIncomingChangesFromIntent = false;

    public String mErrorDialog;

    @State
    public boolean mErrorCloseApp;

    public volatile boolean mbVoiceRecording;

    /**
     * Work posted here runs in post order on the one looper thread, so queued attachments are
     * inserted one after another.
     */
    public Handler mWorkerHandler = new Handler(MyLooper.singleton());

    public final Object mDraftLock = new Object();


    public void showProgressDialog(final int id) {
        OEMEngine$$ExternalSyntheticOutline0.m(5, "showProgressDialog(): id:" + id + " ", LOGGER);
        synchronized (mLock) {
            // Checked under mLock: no dialog is shown for a detached or finishing activity.
            if (!isAttachedToActivity() || mActivity.isFinishing()) {
                return;
            }
        }
        LOGGER.debug("showProgressDialog(): activity is attached");
        // Any previous dialog is hidden first, so at most one is showing.
        hideProgressDialog();
        ThreadUtil.runOnMainThread(new Runnable() {
            public void run() {
                // Runs later on the main thread, so the activity is checked again in case it has
                // exited meanwhile.
                if (!(mActivity == null || mActivity.isExited())) {
                    mProgressDialog = getProgressDialog(id);
                    mProgressDialog.show();
                }
            }
        });
    }


    /**
     * Begin editing note.
     */
    public void startEditing(@NonNull NoteIntent intent,
                                Map<String, Attachment> attachmentList, boolean bImage3DSectionAdded) {
        // Setup holds mDraftLock throughout, so other holders of that lock never see a partly
        // initialised note.
        synchronized (mDraftLock) {
            final MetaInfo meta = mNote.metaInfo();
            mbIsSimpleRichText = mNote.isSimpleRichText();
            LOGGER.debug("startEditing(): mbIsSimpleRichText:" + mbIsSimpleRichText);

            // Values from the intent take precedence; each falls back to the note's metadata when
            // the intent gives null.
            mbHasIncomingChangesFromIntent = intent.hasIncomingChanges();
            setNotebookGuid(intent.getNotebookGuid());
            if (mNotebookGuid == null) {
                setNotebookGuid(meta.getNotebookGuid());
            }
            setNotebookName(mNotebookGuid);

            String title = intent.getTitle();
            if (title == null) {
                title = meta.getTitle();
            }
            mEditTextTitle.setTextWithoutTriggeringTextChangedListeners(title);
            // Flutter is told the title only when one exists, from either source.
            if (title != null) {
                FlutterApi.INSTANCE.yxNoteInfo(getNoteGuid(), title);
            }

            mReminder = meta.getReminder();
            refreshReminderInfo();
            mNoteStateMask = meta.getNoteStateMask();
            mTagList = intent.getTags();
            if (mTagList == null) {
                mTagList = mNote.getTags();
            }
            mSourceUrl = meta.getSourceUrl();
            final Position position = intent.getPosition();
            // Only a position supplied by the intent sets mIsLocationSet. A fallback to metadata
            // leaves the flag unchanged.
            if (position.isSet()) {
                mPosition = position;
                mIsLocationSet = true;
            } else {
                mPosition = meta.getPosition();
            }

            if (mbIsSimpleRichText) { // RichTextEditor editing
                startSimpleRichTextEditing(intent, attachmentList, bImage3DSectionAdded);
            } else { // WebViewComposer editing
                startWebViewStyleEditing(false);
            }

            refreshActionBarCustomView();
        }
    }


    /**
     * Begin editing "simple" rich text note.
     */
    public void startSimpleRichTextEditing(NoteIntent intent, Map<String, Attachment> attachmentList, boolean bImage3DSectionAdded) {
        boolean viewingComplete = true;
        Exception setRichTextException = null;

        try {
            CharSequence incomingText = intent.getIncomingText();
            String content;
            // If there is incoming text
            if (incomingText != null) {
                // Incoming plain text is wrapped as complete ENML, and the content size below is
                // measured on that ENML.
                content = RichTextComposer.convertToCompleteENML(incomingText);
                LOGGER.debug("startSimpleRichTextEditing(): setRichText");
                mEditTextContent.setRichText(content, null, null, this);
            } else {
                LOGGER.debug("startSimpleRichTextEditing(): setRichTextFromNote");
                content = setRichTextFromNote(attachmentList, bImage3DSectionAdded);
            }

            // A null content from either path throws here and is reported through
            // setRichTextFailed like any other failure.
            setNoteContentSize(content.length());
            refreshToolbar();
        } catch (Exception e) {
            viewingComplete = false;
            setRichTextException = e;
            LOGGER.error("error while initializing simple rich text content.", e);
        }

        if (!viewingComplete) {
            setRichTextFailed(setRichTextException.toString());
        }
    }


    public Optional<Boolean> verifyDirtyState(
            com.evernote.util.function.Consumer<Boolean> callback, boolean isShownInActionBar) {
        // The flag is reported unchanged, both to the callback and as the return value.
        callback.accept(isShownInActionBar);
        return Optional.of(isShownInActionBar);
    }


    public void viewAttachment(Attachment attachment, boolean isFullScreen) {
        viewAttachment(attachment, isFullScreen, false);
    }


    public final void addAttachment(final Attachment attachment, final String[] attributes, final String[] parentAttributes) {

        actionBegin();

        mWorkerHandler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    LOGGER.debug("addAttachment(): Wait for note to load. countDown:"
                            + mNoteLoadedCountDownLatch.getCount() + "/" + mRichTextSuccessCountDownLatch.getCount());
                    // This wait runs on the worker looper, not the UI thread. An interrupt is only
                    // logged, and the attachment is still inserted afterwards.
                    isNoteReadyForAttachment();
                    LOGGER.debug("addAttachment(): Note loaded!! countDown:"
                            + mNoteLoadedCountDownLatch.getCount() + "/" + mRichTextSuccessCountDownLatch.getCount());
                } catch (InterruptedException e) {
                    LOGGER.error("addAttachment(): error encountered waiting for note to load", e);
                }

                secureUriAccess(attachment);
                attachment.getScreenSizedBitmap();

                // The composer insert is subscribed and observed on the main thread.
                // onErrorComplete turns a failed insert into completion, so actionEnd always runs
                // and balances the actionBegin above.
                insertAttachment(attachment, attributes, parentAttributes)
                        .subscribeOn(AndroidSchedulers.mainThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .onErrorComplete()
                        .subscribe(new Action() {
                            @Override
                            public void run() throws Exception {
                                actionEnd();
                            }
                        });

            }


        });
    }

    public final Completable insertAttachment(final Attachment attachment, final String[] attributes, final String[] parentAttributes) {
        // Tracking and setNoteChanged run only after the composer's insert completes. If the
        // insert errors, the note is not marked changed.
        return mEditTextContent.insertAttachment(attachment, attributes, parentAttributes).andThen(new CompletableSource() {
            @Override
            public void subscribe(CompletableObserver observer) {
                // The null check guards only the tracking event; setNoteChanged runs either way.
                if (attachment != null) {
                    GATracker.trackDataWarehouseEvent("split_test_action", "DRDNOTE_26006_DocSearchAttachCopy",
                            "file_attached_" + attachment.mMime);
                }

                setNoteChanged();
                observer.onComplete();
            }
        });
    }


    public void showError(String errorDialog, boolean closeApp) {
        // Only mErrorCloseApp is annotated @State; mErrorDialog is not.
        mErrorDialog = errorDialog;
        mErrorCloseApp = closeApp;
        betterShowDialog(3387);
    }


    public void viewAttachment(final Attachment attachment, final boolean fullScreen, final boolean openInNewNote) {
        try {
            Uri uri = attachment.getUri();
            // A non-Evernote URI has no resource data yet, so the note is saved first. On success
            // the URI is replaced by a resource data URI and this method is re-entered, which then
            // takes the Evernote branch.
            if (!Utils.isEvernoteUri(attachment.getUri())) {
                LOGGER.debug("viewAttachment(): attempt to save images for viewing");

                Draft.SaveCallbackExtended saveCallback = new Draft.SaveCallbackExtended() {
                    @Override
                    public void onBgSyncStarted(String msg) {
                    }


                    @Override
                    public void onBgSyncFinished(Intent resultIntent) {
                    }


                    @Override
                    public void onBgSyncAborted() {
                    }


                    @Override
                    public void onSaveFinish() {
                        onSuccess();
                    }


                    @Override
                    public void onSaveAborted(ValidationResult vr) {
                        if (isAttachedToActivity()) {
                            hideProgressDialog();
                        }
                    }


                    @Override
                    public void onSaveSkipped() {
                        onSuccess();
                    }


                    private void onSuccess() {
                        mHandler.post(new Runnable() {
                            public void run() {
                                if (isAttachedToActivity()) {
                                    hideProgressDialog();
                                    // Built from the user id, the linked flag and the resource
                                    // guid; the re-entered call then sees an Evernote URI.
                                    Uri dataUri = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), isLinked(), attachment.mGuid);
                                    attachment.setUri(dataUri);
                                    viewAttachment(attachment, fullScreen);
                                }
                            }
                        });
                    }


                    @Override
                    public void onSyncFinished() {

                    }
                };
                showProgressDialog(3415);
                // True means the save is under way and the callback will finish the job. False
                // hides the dialog and falls through. Because uri was read before saving, the
                // non-Evernote branch below then opens the original URI.
                if (saveIntermediate(false, false, saveCallback)) {
                    return;
                } else {
                    hideProgressDialog();
                }
            }
            if (Utils.isEvernoteUri(uri)) {
                LOGGER.debug("first download viewAttachment::uri=" + uri);
                if (!openInNewNote && !isDeletedNote() && MimeUtil.isImage(attachment.mMime)) {
                    // Without a guid, the resource is matched by content hash. If no hash matches,
                    // mGuid stays null and the data URI is built with it.
                    if (attachment.mGuid == null) {
                        for (DraftResource resource : mNote.allResources()) {
                            if (Arrays.equals(resource.mResourceHash, attachment.mResourceHash)) {
                                attachment.mGuid = resource.mGuid;
                                break;
                            }
                        }
                    }
                    final Uri uriFinal = EvernoteContract.ResourceDataUris.data(getAccount().info().getUserId(), isLinked(), attachment.mGuid);
                    // Save note locally and open in gallery view
                    int positionTemp = 0;
                    // An attachment index exists only for the common-editor composer with a CE
                    // attachment; otherwise position 0 is used.
                    if (mEditTextContent instanceof RichTextComposerCe && attachment instanceof AttachmentCe) {
                        positionTemp = ((RichTextComposerCe) mEditTextContent).getAttachmentIndex(
                                ((AttachmentCe) attachment).mCeReference, attachment.mMime);
                    }
                    final int pos = positionTemp;
                    // With no draft there is nothing to save, so the viewer opens at once. A
                    // negative index is clamped to 0.
                    if (mDraftNote == null) {
                        if (fullScreen) {
                            startGalleryActivity(uriFinal, pos < 0 ? 0 : pos);
                        } else {
                            startOcrIdentify(uriFinal);
                        }
                        return;
                    }

                    Draft.SaveCallbackExtended saveCallback = new Draft.SaveCallbackExtended() {
                        @Override
                        public void onBgSyncStarted(String msg) {
                        }


                        @Override
                        public void onBgSyncFinished(Intent resultIntent) {
                        }


                        @Override
                        public void onBgSyncAborted() {
                        }


                        @Override
                        public void onSaveFinish() {
                            onSuccess();
                        }


                        @Override
                        public void onSaveAborted(@Nullable ValidationResult vr) {
                            // A save rejected as "not changed", or validated, still counts as
                            // saved, so the viewer opens. A null result is treated as a failure
                            // and only hides the dialog.
                            boolean isSaved = vr != null
                                    && (vr.resultType == ValidationResult.ResultType.ERROR_NOTE_NOT_CHANGED
                                        || vr.resultType == ValidationResult.ResultType.VALID);
                            if (isSaved) {
                                onSuccess();
                            } else {
                                mHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (isAttachedToActivity()) {
                                            hideProgressDialog();
                                        }
                                    }
                                });
                            }
                        }


                        @Override
                        public void onSaveSkipped() {
                            onSuccess();
                        }


                        // Callbacks may arrive off the main thread, so the viewer is started
                        // through mHandler, and only while still attached.
                        private void onSuccess() {
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isAttachedToActivity()) {
                                        return;
                                    }
                                    hideProgressDialog();
                                    if (fullScreen) {
                                        startGalleryActivity(uriFinal, pos < 0 ? 0 : pos);
                                    } else {
                                        startOcrIdentify(uriFinal);
                                    }
                                }
                            });
                        }


                        @Override
                        public void onSyncFinished() {
                        }
                    };
                    showProgressDialog(3415);
                    if (saveIntermediate(false, false, saveCallback)) {
                        return;
                    } else {
                        hideProgressDialog();
                    }
                } else {
                    downloadRes(uri, false, attachment, true);
                }
            } else {
                // Substring match, so any MIME type containing "pdf" (for example
                // "application/pdf") takes the PDF path.
                if (attachment.mMime != null && attachment.mMime.contains("pdf")) {
                    defaultActionToOpenPDF(attachment);
                } else {
                    viewAttachment(uri, attachment.mMime);
                }
            }
        } catch (Exception e) {
            // Any failure while opening an attachment is logged and shown to the user as a short
            // toast.
            LOGGER.error(e);
            ToastUtils.showToast(e.toString(), Toast.LENGTH_SHORT);
        }
    }


    public void createNewGoogleDoc(GoogleDrive.GoogleDocType type, String title) {
        showProgressDialog(3431);
        mEditTextContent.createNewDriveLink(title, type.getMime());
    }


    public static NewNoteFragment<?> newInstance(AppAccount account, ContentClass contentClass) {
        // Business cards take priority over the editor choice, and no editor tracking is sent for
        // them.
        if (contentClass.equals(ContentClass.BIZ_CARD)) {
            return new CardscanNoteFragment();
        } else if (NavigationManager.useCommonEditor()) {
            trackEditor(account, true);
            return new CeNoteFragment();
        } else {
            trackEditor(account, false);
            return new NativeEditorNoteFragment();
        }
    }

    public void initExistingNote(Intent intent) {
        initExistingNote(intent, false, null, true);
    }

    public void stopRecord(final Runnable runnable) {
        LOGGER.debug("stopRecord: " + runnable);
        showProgressDialog(3386);
        // Volatile, so threads other than this one see the stop at once.
        mbVoiceRecording = false;
        pauseTimer();
        // Stops the phone-state monitor from running again through mHandler.
        mHandler.removeCallbacks(mMonitorPhoneStateRunnable);
        // Without microphone permission, the runnable still runs, on the calling thread, and the
        // method returns.
        if (!PermissionManager.instance().hasPermission(Permission.MICROPHONE)) {
            SystemUtils.reportException(new IllegalStateException("stopRecord(): Should not be possible to reach stopRecord() without permissions"));
            if (runnable != null) {
                runnable.run();
            }
            return;
        }
        // Finish the recording off the calling thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                hideProgressDialog();
                if (runnable != null) {
                    runnable.run();
                }
            }
        }).start();
    }

    public Runnable mMonitorPhoneStateRunnable = new Runnable() {
        @Override
        public void run() {
            monitorPhoneState();
        }
    };

}
