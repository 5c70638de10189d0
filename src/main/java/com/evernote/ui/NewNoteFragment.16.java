package com.evernote.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.annotation.WorkerThread;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionFileUtil;
import com.evernote.android.permission.PermissionManager;
import com.evernote.audio.record.BaseRecordingController;
import com.evernote.help.Tutorial;
import com.evernote.location.Address;
import com.evernote.note.NoteIntent;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.note.composer.richtext.RichTextComposerNative;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.thirdpartyapps.ContentClass;
import com.evernote.ui.avatar.Viewer;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.widget.TopStaticBannerView;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.MimeUtil;
import com.evernote.util.ResourceAppDataUtil;
import com.obnevio.note.composer.richtext.ce.CeCommandDispatcher;
import com.obnevio.ocr.bean.OcrImage;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
    /**
     * Output holder filled by AutoTitle.generateAutoTitle.
     */
    public static class NoteTitle
    {
        public String mNoteTitle;
        public boolean mNoteTitleQualitySet;
        public int mNoteTitleQuality;
    }
    public String mNoteTitleHint = null;

    public Context mContext = Evernote.getEvernoteApplicationContext();
    public ArrayList<String> mTagListOriginal = null;
    public ArrayList<String> mTagList = null;
    public @NonNull Address mAddress = Address.EMPTY;
    public volatile Location mCurrentLocation;
    public Location mBestLocation;
    public volatile Address mBestAddress;
    public boolean mNewNote;
    public boolean mIsNoteLockablePassed;
    public boolean mNotelockTransientFlag;
    public boolean mNoteLockDraftInitialized;
    public ConcurrentHashMap<String, OcrImage> mOcrImageMap = new ConcurrentHashMap<>();
    public volatile boolean mbVoiceRecording;
    public BaseRecordingController mRecordingController;
    public boolean mbIsNoteLoaded = false;

    /**
     * Count 1: isNoteReadyForAttachment waits on this until the note has loaded.
     */
    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);

    public int mPostItCount = 0;
    public boolean mPostItLogoAttached = false;

    public TextComposer mEditTextContent;
    public RichTextComposerNative mEditBox;

    public int mNotelockUserid;

    public boolean mFindingInNote = false;

    public boolean mbGenerateAutoTitle = false;

    public AutoTitle mAutoTitle = null;
    public boolean mbNeedBetterLocation = true;

    public final void insertOcrText(String key) {
        // Nothing happens for an empty key, an empty map, or a key with no entry. In those cases
        // the serial attachment chain is not advanced.
        if (!TextUtils.isEmpty(key) && mOcrImageMap != null && mOcrImageMap.size() != 0) {
            OcrImage ocrImage = mOcrImageMap.get(key);
            if (ocrImage == null) {
                return;
            }
            // With no recognised text, the next attachment is inserted right away.
            if (TextUtils.isEmpty(ocrImage.getText())) {
                insertAttachmentAndTextSerially();
            } else {
                String txt = new StringBuilder(ocrImage.getText()).append("\n").toString();
                // Text is inserted on the io scheduler and the chain continues on the main thread.
                // A failed insert is logged and completed, so insertAttachmentAndTextSerially
                // still runs.
                mEditTextContent.insertText(txt).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).doOnError(new Consumer<Throwable>() {
                    @Override
                    public void accept(@io.reactivex.annotations.NonNull Throwable throwable) {
                        LOGGER.error("error adding ocr image", throwable);
                    }
                }).onErrorComplete().subscribe(new Action() {

                    @Override
                    public void run() {
                        insertAttachmentAndTextSerially();
                    }
                });
            }
        }
    }

    /**
     * Perform a post it attachment operation
     */
    public final void insertPostItLogoAttachment() {
        if (!mNewNote) {
            return;
        }

        if (mPostItCount > 0 && !mPostItLogoAttached) {
            Uri uri = Uri.withAppendedPath(EvernoteContract.AUTHORITY_URI, "postitlogo");
            long file_size = FileUtils
                    .canAttachFileSize(mContext, getAccount().info(), uri, getNoteSize(), isSpaceMember());
            // Both -1 and -2 abort without a dialog. Only a size that canAttachImage rejects shows
            // dialog 3416.
            if (file_size == -1) {
                return;
            }
            if (file_size == -2) {
                return;
            }
            if (!canAttachImage(file_size)) {
                betterShowDialog(3416);
                return;
            }
            try {
                // The flag is set before the attachment is built. If building throws IOException,
                // the logo still counts as attached and is not tried again for this note.
                mPostItLogoAttached = true;

                Attachment att = new Attachment(mContext, uri, 1, null, "image/png", file_size, null, null);
                mEditTextContent.focusLastRVG();
                insertAttachment(att, ResourceAppDataUtil.POST_IT_LOGO_ENML_ATTR, ResourceAppDataUtil.POST_IT_ENML_PARENT_ATTR).subscribe();
            } catch (IOException e) {
                LOGGER.error("Failed to create attachment", e);
            }
        }
    }

    public void insertTranscribeTextToNote(String text) {
        if (mEditTextContent instanceof RichTextComposerCe) {
            RichTextComposerCe ce = (RichTextComposerCe) mEditTextContent;
            CeCommandDispatcher dispatcher = ce.mCommandDispatcher;
            if (dispatcher != null) {
                // The dispatcher is active only around this paste. Composers other than
                // RichTextComposerCe ignore the text.
                dispatcher.setActive(true);
                ce.mCommandDispatcher.pasteTranscriptionText(text);
                ce.mCommandDispatcher.setActive(false);
            }
        }
    }

    @Override
    public boolean internalHandleMessage(Message msg) {
        switch (msg.what) {
            case 201:
                finishActivity();
                return true;
            case 203:
                if (mbVoiceRecording) {
                    mRecordingController.setTimer();
                    // Reschedules itself every 1000 ms while recording, updating the timer each
                    // time. Clearing mbVoiceRecording stops the loop at the next tick.
                    mHandler.sendEmptyMessageDelayed(203, 1000L);
                }
                return true;
            case 210:
                LOGGER.info("Starting deferred save");
                saveIntermediate(null);
                return true;
            case 211:
                LOGGER.info("Starting deferred save");
                Object o = msg.obj;
                if (o instanceof Attachment) {
                    Attachment attach = (Attachment) o;
                    if (null!=attach.mMime) {
                        // A null mime is ignored. Any mime containing "pdf" is checked before the
                        // image test, so it takes the PDF path.
                        if (attach.mMime.contains("pdf")) {
                            handleMarkupForDownloadedPDF((Attachment) o, true);
                        } else if (MimeUtil.isImage(attach.mMime)) {
                            handleMarkupImage((Attachment) o);
                        }
                    }
                }
                return true;
            case 205:
                // Drops duplicate pending location messages. The address lookup (206) is triggered
                // only for the first location, because mbNeedBetterLocation is cleared here.
                mHandler.removeMessages(205);
                mBestLocation = mCurrentLocation;
                if (mbNeedBetterLocation) {
                    mbNeedBetterLocation = false;
                    mHandler.sendEmptyMessage(206);
                }
                return true;
            case 206:
                mHandler.removeMessages(206);
                if (mBestLocation != null && mbGenerateAutoTitle) {
                    // getAddress runs on its own thread so the handler thread is not held during
                    // the lookup.
                    Thread thr = new Thread() {
                        @Override
                        public void run() {
                            NewNoteFragment.this.getAddress();
                        }
                    };
                    thr.start();
                }
                return true;
            case 207:
                // Auto titles are built only after the note has loaded and only when auto titling
                // is on.
                if (mbIsNoteLoaded && mbGenerateAutoTitle) {

                    if (mBestAddress != null) {
                        mAutoTitle.mAddress = mBestAddress;
                    }

                    NoteTitle noteTitle = new NoteTitle();
                    // call the function which determines the note title
                    boolean honeycombCard = getContentClass() == ContentClass.MINDMAP;
                    mAutoTitle.generateAutoTitle(mActivity, false, noteTitle,honeycombCard);

                    String strTitleFinal = noteTitle.mNoteTitle; // auto title determined
                    // Read the hint before it is overwritten below, so the typed title is compared
                    // with the previously shown hint and not the new one.
                    String strTitleCur = mEditTextTitle.getHint().toString(); // currently shown title as a hint

                    if (!TextUtils.isEmpty(mNoteTitleHint)) {
                        // we would prefer to use the provided "hint" title if we have one.
                        mEditTextTitle.setHint(mNoteTitleHint);
                    } else if (!TextUtils.isEmpty(strTitleFinal)) {

                        mEditTextTitle.setHint(strTitleFinal);

                        boolean shouldAutoChangeTitle = false;
                        String title = mEditTextTitle.getText().toString().trim();
                        // An empty title is left alone and simply shows the new hint. A title the
                        // user typed differently from the old hint is never replaced.
                        if (!TextUtils.isEmpty(title) && strTitleCur.equals(title)) {
                            shouldAutoChangeTitle = true;
                        }

                        // replace the title only if it still equals the previously shown hint
                        if (shouldAutoChangeTitle) {
                            mEditTextTitle.setText(strTitleFinal);
                        }

                    } else {
                        mEditTextTitle.setHint(getNoteTitlePlaceHolderText());
                    }
                }
                return true;
            case 208:
                showProgressDialog(3386);
                return true;
            case 209:
                showProgressDialog(3394);
                return true;
            default:
                return super.internalHandleMessage(msg);
        }
    }

    public boolean isBusinessNote() {
        return mIsBusinessNote;
    }

    public final boolean isCameraAction(Intent intent) {
        if (intent == null) {
            return false;
        }

        String action = intent.getAction();
        // Only these four actions count as camera launches. A null intent is never one.
        return "com.obnevio.everconnection.action.NEW_SNAPSHOT".equals(action) || "com.obnevio.everconnection.action.NEW_PAGE_CAMERA_SNAPSHOT".equals(action)
                || "com.obnevio.everconnection.action.NEW_POST_IT_NOTE".equals(action) || "com.obnevio.everconnection.action.NEW_BUSINESS_CARD_NOTE".equals(action);
    }

    public boolean isDifferentNote(Intent intent) {
        final String guid = NoteIntent.of(intent).getNoteGuid();
        String old = getGuid();
        // Returns false when either guid is null. Only two known, unequal guids count as different
        // notes.
        return old != null && guid != null && !old.equals(guid);
    }

    public final boolean isEditContentShown() {
        return (mEditTextContent != null && mEditTextContent.getVisibility() == View.VISIBLE)
                || (mEditBox != null && mEditBox.getVisibility() == View.VISIBLE);
    }

    public boolean isFindingInNote() {
        return mFindingInNote;
    }

    public final boolean isFromWidget() {
        final Intent intent = getManipulateIntent();
        return intent != null && intent.getBooleanExtra("extra_from_widget", false);
    }

    /**
     * if current operated on new note, then that note will not appeared in the DB, so we shouldn't
     * judge its status based on the DB.
     */
    @Override
    public boolean isHelperValid(final NotesHelper helper, final String tag) {
        if (!mNewNote) {
            return super.isHelperValid(helper, tag);
        }

        // A new note is not in the database yet, so a non-null helper is enough.
        if (helper == null) {
            LOGGER.error("isHelperValid(" + tag + ")::null helper");
            return false;
        }

        return true;
    }

    public final boolean isInCall() {
        AudioManager audioManager = mAudioManagerLazyInitializer.get();
        // Without an AudioManager, the device is treated as not in a call.
        if (audioManager == null) {
            LOGGER.warn("isInCall - mAudioManagerLazyInitializer.get() returned null; returning false");
            return false;
        }

        final int curMode = audioManager.getMode();
        return curMode == AudioManager.MODE_IN_CALL;
    }

    public boolean isLinked() {
        return mIsLinked;
    }

    // has Evernote's location settings enabled and has location permissions
    // on the device.  This is not the same as the device's location services
    // setting.
    public boolean isLocationEnabledInEvernote() {
        // Both the app preference and the runtime location permission are required. The device's
        // own location setting is not checked.
        if (Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue()) {
            if (!PermissionManager.instance().hasPermission(Permission.LOCATION)) {
                return false;
            }

            return true;
        } else {
            return false;
        }
    }

    public boolean isLockedByAnotherUser() {
        if (isRteNote()) {
            return false;
        }
        // A user id of 0 or less means no lock holder. Rte notes are never reported as locked by
        // another user.
        return mNotelockUserid > 0 && mNotelockUserid != Global.accountManager().getAccount().getUserId();
    }

    public boolean isNewNote() {
        return mNewNote;
    }

    public boolean isNewNoteEmpty() {
        // Empty only if it is new and has no content, no title, no tag change, and no draft held
        // for pending edits.
        return isNewNote() && isNoteContentEmpty() && isNoteTitleEmpty() && isNoteTagsEmptyOrNotChanged() && !draftIsHeldForPendingEdits();
    }

    public final boolean isNewVoiceNote(final Intent intent) {
        return (intent != null && "com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(intent.getAction()));
    }

    public boolean isNoteChanged() {
        return mModificationManager.hasNoteChanged();
    }

    public final boolean isNoteContentEmpty() {
        return mEditTextContent.isEmpty();
    }


    /**
     * Waits for verifyDirtyState to report whether the editor has unsaved changes.
     */
    @Override
    @WorkerThread
    public boolean isNoteExistsUnsavedChanges(int waitTimeoutSeconds) throws InterruptedException {
        // Blocks the calling thread until verifyDirtyState reports back or the timeout passes. A
        // timeout throws InterruptedException rather than returning a guessed answer.
        final CountDownLatch latch = new CountDownLatch(1);

        // A one-element array lets the lambda store its result. The initial true is never
        // returned, because a timeout throws before this value is read.
        final boolean[] editorHasChangesArr = {true};

        verifyDirtyState((editorHasChanges) -> {
            editorHasChangesArr[0] = editorHasChanges;
            latch.countDown();
        });

        // Wait on the countdown latch, but only up to waitTimeoutSeconds so that we don't ever
        // block forever.
        final boolean waitCompleted = latch.await(waitTimeoutSeconds, TimeUnit.SECONDS);
        if (!waitCompleted) {
            LOGGER.error("LATCH TIMED OUT!!");
            throw new InterruptedException("isNoteExistsUnsavedChanges: verifyDirtyState wait time exceeded");
        }

        return editorHasChangesArr[0];
    }

    public boolean isNoteLockRequired() {
        if (isRteNote()) {
            return false;
        }
        if (isNewNote()) {
            LOGGER.debug("isNoteLockRequired(): Note only exists locally, no need for a lock");
            return false;
        }

        if (isDeletedNote()) {
            LOGGER.debug("isNoteLockRequired(): Note is deleted, and can't be shared, no need for lock");
            return false;
        }

        // checkNoteLockState runs only until mIsNoteLockablePassed is set. After that, the stored
        // mNoteLockState is reused.
        if (!mIsNoteLockablePassed) {
            LOGGER.debug("isNoteLockRequired()::lock: checking if note lockable");
            checkNoteLockState();
        }

        LOGGER.debug("isNoteLockRequired()::lock: note is lockable == " + mNoteLockState.mIsLockable);
        // A lockable note still needs no lock when a draft lock is initialised, the transient flag
        // is set, or the lock manager already holds a lock for this guid.
        return mNoteLockState.mIsLockable && !mNoteLockDraftInitialized && !mNotelockTransientFlag && !getAccount().getNoteLockManager().isNoteLocked(getGuid());
    }

    public void isNoteReadyForAttachment() throws InterruptedException {
        // No timeout: waits until the latch created with count 1 is counted down.
        mNoteLoadedCountDownLatch.await();
    }

    public final boolean isNoteTagsEmptyOrNotChanged() {
        // A null or empty tag list counts as unchanged even if tags existed originally. For
        // example, original [a] and current [] returns true.
        return mTagList == null || mTagList.size() == 0 || mTagList.equals(mTagListOriginal);
    }

    public final boolean isNoteTitleEmpty() {
        // A title made only of whitespace counts as empty.
        return TextUtils.isEmpty(mEditTextTitle.getText().toString().trim());
    }

    @Override
    public boolean isRichTextToolbarEnabled() {
        return canUseRichTextToolbar();
    }

    public boolean isSpaceNote() {
        return !TextUtils.isEmpty(coSpaceId);
    }

    public boolean isStoragePermissionRequired(Intent intent) {
        // Needed only when the storage permission is missing and the intent's content requires it.
        return !PermissionManager.instance().hasPermission(Permission.STORAGE) && PermissionFileUtil.isStoragePermissionRequired(mContext, intent, 1);
    }

    public boolean isTopBannerVisible() {
        TopStaticBannerView banner = getTopBanner(false);
        return banner != null && !banner.isHidden();
    }

    @Override
    public void launchNoteMessageComposer(final Viewer viewer) {
        Intent intent = getLaunchMessageComposerIntent(viewer, 3375, false);
        startActivity(intent);
    }

    public void launchPageCamera() {
        loadTagInfoSettingsAsync();
        initPostit();
        startPageCameraSnapshot();
    }

    public final boolean launchedFromExternal() {
        return "com.obnevio.everconnection.action.VIEW_NOTE".equals(getManipulateIntent().getAction()) && Global.visibility().isApplicationVisible();
    }

    public void loadNewNote(final Intent intent, final String guid) {
        LOGGER.debug("loadNewNote() " + getGuid() + " / " + guid);
        // The intent and guid must be set before the note is marked unloaded and handleIntent
        // runs, since those steps read the new note's state.
        mIntent = intent;
        setGuid(guid);

        setNoteIsNotLoaded();

        mEditTextContent.onLoadNewNote();
        hideInfoCard();

        handleIntent();
    }

    public final String loadNoteTitle() {
        // The title is looked up once and cached in mScreenTitle. A failed or null lookup falls
        // back to the generic "note" string.
        if (mScreenTitle == null) {
            try {
                setScreenTitle(getAccount().notes().getNoteTitle(getGuid(), mIsLinked));
            } catch (Throwable e) {
                LOGGER.error(e, e);
            }
            if (mScreenTitle == null) {
                setScreenTitle(((EvernoteFragmentActivity) mActivity).getResources().getString(com.obnevio.everconnection.R.string.note));
            }
        }
        return mScreenTitle;
    }

    public final void loadTagInfoSettingsAsync() {
        SmartNotebookSettingsActivity.Settings.getAsync(((EvernoteFragmentActivity) mActivity).getAccount()).subscribe();
    }

}
