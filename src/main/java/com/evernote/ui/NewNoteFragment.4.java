package com.evernote.ui;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.view.ViewTreeObserver;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccountInfo;
import com.evernote.help.Tutorial;
import com.evernote.help.TutorialManager;
import com.evernote.note.composer.Attachment;
import com.evernote.note.composer.AutoTitle;
import com.evernote.note.composer.draft.Draft;
import com.evernote.note.composer.draft.DraftResource;
import com.evernote.note.composer.richtext.RichTextComposer;
import com.evernote.note.composer.richtext.ToolbarManager;
import com.evernote.ui.helper.MyLooper;
import com.evernote.ui.note.SingleNoteFragment;
import com.evernote.ui.pinlock.PinLockHelper;
import com.evernote.util.FileUtils;
import com.evernote.util.Global;
import com.evernote.util.IntentUtil;
import com.evernote.util.MimeUtil;
import com.evernote.util.StringUtils;
import com.evernote.util.ToastUtils;
import com.google.common.collect.Lists;
import com.obnevio.ocr.bean.OcrImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class NewNoteFragment<TextComposer extends RichTextComposer<?>> extends SingleNoteFragment implements RichTextComposer.SetRichTextCallback, Tutorial.TutorialHandler, ToolbarManager.ToolbarSwitcher, ViewTreeObserver.OnGlobalLayoutListener {
    public static final Logger LOGGER = Logger.getLogger("NewNoteFragment");
    public boolean mAskForAllPermissionsAfterReturn;
    public long mCurrentAttachmentSize;
    public long mCurrentContentSize;
    public long mCurrentImageAttachmentSize;
    public Context mContext = Evernote.getEvernoteApplicationContext();
    public Draft mDraftNote = null;
    public final Set<Runnable> mDraftActions = new HashSet(2);
    public final Object mDraftLock = new Object();
    public boolean mInsertFirstAudio;
    public boolean mIsFromImportAudio;
    public Intent mPendingAttachmentIntent;
    public ProgressDialog mNotelockProgressDlg;
    public ConcurrentHashMap<String, OcrImage> mOcrImageMap = new ConcurrentHashMap<>();
    public LinkedBlockingQueue<IntentUtil.UriAndMime> mOcrQueue = new LinkedBlockingQueue<>();
    public boolean mSkipLocationAndCalendarPermission;
    /**
     * Both latches start at one and cannot be re-armed; a new latch must be assigned to wait for
     * another load.
     */
    public CountDownLatch mNoteLoadedCountDownLatch = new CountDownLatch(1);
    public CountDownLatch mRichTextSuccessCountDownLatch = new CountDownLatch(1);
    /**
     * Work posted here runs one task at a time, in posting order, off the UI thread.
     */
    public Handler mWorkerHandler = new Handler(MyLooper.singleton());
    public boolean mbGenerateAutoTitle = false;
    public AutoTitle mAutoTitle = null;
    public boolean mIsHighlightingAttachFileFlow = false;

    public final void addAttachmentsFromAudioFile(Intent intent) {
        // Cleared first so a stale pending intent never outlives a call that gets past the
        // permission check.
        this.mPendingAttachmentIntent = null;
        if (isStoragePermissionRequired(intent)) {
            // The intent is kept while the storage permission request is outstanding, and nothing
            // is attached now.
            this.mPendingAttachmentIntent = intent;
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, this.mActivity);
            return;
        }
        Uri uri = intent.getData();
        long canAttachFileSize = FileUtils.canAttachFileSize(this.mContext, getAccount().info(), uri, this.mCurrentContentSize + this.mCurrentAttachmentSize, isSpaceMember());
        String format = MimeUtil.mimeTypeForUri(uri, Evernote.getEvernoteApplicationContext());
        Logger.d("addAttachmentsFromAudioFile = " + format);
        tryAddAttachment(uri, 6, format, canAttachFileSize);
        trySilentSave();
    }

    public final void addAttachmentsFromIntent(Intent intent) {
        LOGGER.debug("add attachments from intent");
        this.mPendingAttachmentIntent = null;
        if (isStoragePermissionRequired(intent)) {
            this.mPendingAttachmentIntent = intent;
            PermissionManager.instance().askForPermissionAsync(Permission.STORAGE, this.mActivity);
            return;
        }
        final List<IntentUtil.UriAndMime> uriAndMimes = IntentUtil.getUriAndMimes(intent);
        // VIEW is treated like the two SEND actions here.
        final boolean finalIsFromSend = Intent.ACTION_SEND.equals(intent.getAction()) || Intent.ACTION_SEND_MULTIPLE.equals(intent.getAction()) || Intent.ACTION_VIEW.equals(intent.getAction());
        this.mWorkerHandler.post(new Runnable() {
            public void run() {
                boolean z;
                for (IntentUtil.UriAndMime uriAndMime : uriAndMimes) {
                    Context context = NewNoteFragment.this.mContext;
                    AppAccountInfo info = NewNoteFragment.this.getAccount().info();
                    Uri uri = uriAndMime.uri;
                    NewNoteFragment newNoteFragment = NewNoteFragment.this;
                    // The sizes are read inside the loop, so each file's allowance sees any growth
                    // recorded by earlier files.
                    long canAttachFileSize = FileUtils.canAttachFileSize(context, info, uri, newNoteFragment.mCurrentContentSize + newNoteFragment.mCurrentAttachmentSize, NewNoteFragment.this.isSpaceMember());
                    NewNoteFragment.this.tryAddAttachment(uriAndMime.uri, 0, uriAndMime.mime, canAttachFileSize);
                    // Only the first entry can count, and only if it is audio; indexOf returns the
                    // first equal entry, so a later duplicate of it also counts.
                    if (uriAndMimes.indexOf(uriAndMime) != 0 || !MimeUtil.isAudio(uriAndMime.mime)) {
                        z = false;
                    } else {
                        z = true;
                    }
                    if (finalIsFromSend && z) {
                        NewNoteFragment.this.mIsFromImportAudio = true;
                    }
                    if (NewNoteFragment.this.mIsFromImportAudio && !NewNoteFragment.this.mInsertFirstAudio && z) {
                        NewNoteFragment newNoteFragment2 = NewNoteFragment.this;
                        newNoteFragment2.updateNoteTitle(FileUtils.getFileName(newNoteFragment2.mContext, uriAndMime.uri));
                    }
                }
            }
        });
        // Runs right after posting, so it can run before the worker has added any attachment.
        trySilentSave();
    }

    public final void addAttachmentsFromOCR(Intent intent) {
        this.mPendingAttachmentIntent = null;
        ArrayList parcelableArrayListExtra = intent.getParcelableArrayListExtra("EXTRA_OCR_IMAGES");
        // A null or empty list does nothing, and the map and queue keep their old contents.
        if (parcelableArrayListExtra != null && parcelableArrayListExtra.size() != 0) {
            this.mOcrImageMap.clear();
            ArrayList newArrayList = Lists.newArrayList();
            Iterator it = parcelableArrayListExtra.iterator();
            while (it.hasNext()) {
                OcrImage ocrImage = (OcrImage) it.next();
                IntentUtil.UriAndMime uriAndMime = new IntentUtil.UriAndMime();
                uriAndMime.uri = Uri.fromFile(new File(ocrImage.getImagePath()));
                uriAndMime.mime = MimeUtil.mimeTypeForFile(ocrImage.getImagePath());
                newArrayList.add(uriAndMime);
                // Keyed by the file Uri string, the same form later stored in the queue entry.
                this.mOcrImageMap.put(uriAndMime.uri.toString(), ocrImage);
            }
            // Appended rather than replacing, so entries still queued from an earlier call stay,
            // though their map entries were just cleared.
            this.mOcrQueue.addAll(newArrayList);
            this.mWorkerHandler.post(new Runnable() {
                public void run() {
                    NewNoteFragment.this.insertAttachmentAndTextSerially();
                }
            });
        }
    }

    public final void addBonusGracePeriod(PinLockHelper.PinLockBonus bonus) {
        BetterFragmentActivity activity = this.mActivity;
        // Only pin-lockable activities get the grace period; with no activity nothing happens.
        if (activity != null && ((EvernoteFragmentActivity) activity).isPinLockable()) {
            PinLockHelper.addBonusGracePeriod(bonus);
        }
    }

    public void addNoteAttachmentSize(String str, long j) {
        LOGGER.debug("addNoteAttachmentSize(): " + StringUtils.printLongTransform(getCurrentAttachmentSize(), j));
        addNoteAttachmentSizeInternal(str, j);
    }

    public final void addNoteAttachmentSizeInternal(String str, long j) {
        // The total includes images; the image size is a subset. Adding a 2000-byte image raises
        // both by 2000; a 500-byte PDF raises only the total.
        this.mCurrentAttachmentSize += j;
        if (MimeUtil.isImage(str)) {
            this.mCurrentImageAttachmentSize += j;
        }
    }

    public void addPostDraftLoadAction(Runnable runnable) {
        synchronized (this.mDraftLock) {
            // Checked under mDraftLock so an action added while the draft is being set is either
            // queued or posted, never lost.
            if (this.mDraftNote == null) {
                this.mDraftActions.add(runnable);
            } else {
                this.mHandler.post(runnable);
            }
        }
    }

    @Override
    public void addSyncIntentFilter(@NonNull IntentFilter intentFilter) {
        // The base actions are registered first, then these are added to the same filter.
        super.addSyncIntentFilter(intentFilter);
        intentFilter.addAction("com.obnevio.everconnection.action.MESSAGE_SYNC_DONE");
        intentFilter.addAction("com.obnevio.everconnection.action.NOTE_UPDATED_INTERNAL");
        intentFilter.addAction("com.obnevio.everconnection.action.THREAD_STATE_UPDATED");
        intentFilter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
    }

    @Override
    public boolean allowRichTextComposerOnActionMode() {
        // Read-only notes keep the composer out of action mode.
        return !isReadOnly();
    }

    public final void askForAllPermissions(@Nullable Intent intent) {
        // Reset on every call; a camera action defers the whole request until return.
        this.mAskForAllPermissionsAfterReturn = false;
        PermissionManager instance = PermissionManager.instance();
        if (isCameraAction(intent)) {
            this.mAskForAllPermissionsAfterReturn = true;
            return;
        }
        String str = null;
        if (this.mIsHighlightingAttachFileFlow) {
            LOGGER.debug("askForAllPermissions - mIsHighlightingAttachFileFlow is true so aborting asking for permissions");
            // The skip flag is only ever set in this method, never cleared, so once set it stays
            // set.
            this.mSkipLocationAndCalendarPermission = true;
        } else if (TutorialManager.INSTANCE.isInTutorial()) {
            LOGGER.debug("askForAllPermissions - isInTutorial() is true so aborting asking for permissions");
            this.mSkipLocationAndCalendarPermission = true;
        } else {
            // Accounts with fewer than three notes skip location and calendar prompts.
            if (getAccount().info().getNumberOfNotes() < 3) {
                this.mSkipLocationAndCalendarPermission = true;
            }
            if (intent != null) {
                str = intent.getAction();
            }
            if ("com.obnevio.everconnection.action.NEW_ATTACHMENT_NOTE".equals(str)) {
                // Returns before location updates start, deferring all of it until return.
                this.mAskForAllPermissionsAfterReturn = true;
                return;
            }
            if ("com.obnevio.everconnection.action.NEW_VOICE_NOTE".equals(str)) {
                if (Global.features().hasMicrophone(this.mContext)) {
                    Permission permission = Permission.MICROPHONE;
                    if (!instance.hasPermission(permission)) {
                        instance.askForPermissionAsync(permission, this.mActivity);
                        this.mSkipLocationAndCalendarPermission = true;
                    }
                }
            }
            // A pending storage request means the location and calendar prompts are skipped.
            if (intent != null && isStoragePermissionRequired(intent)) {
                this.mSkipLocationAndCalendarPermission = true;
            }
            if (Pref.GPS_ANDOR_NETWORK_LOCATION_ENABLED.getValue().booleanValue()) {
                // Location updates start whenever the preference is on, whether or not the skip
                // flag is set.
                initLocationUpdates();
            }
            if (this.mbGenerateAutoTitle && this.mAutoTitle != null && !this.mSkipLocationAndCalendarPermission) {
                Pref.BooleanPref booleanPref = Pref.ENABLE_AUTO_TITLE_CALENDAR;
                if (booleanPref.getValue().booleanValue()) {
                    instance.hasPermission(Permission.CALENDAR);
                }
                this.mHandler.sendEmptyMessage(207);
                if (booleanPref.getValue().booleanValue()) {
                    // The calendar is initialised only when the calendar preference is on.
                    this.mAutoTitle.initCalendar(this.mActivity);
                }
            }
        }
    }

    public void asyncReplaceAttachmentResultWhenReady() {
        this.mWorkerHandler.post(new Runnable() {
            public void run() {
                try {
                    NewNoteFragment.LOGGER.debug("handleReplaceAttachmentResultWhenReady() 1: Wait for note to load. countDown:" + NewNoteFragment.this.mNoteLoadedCountDownLatch.getCount() + "/" + NewNoteFragment.this.mRichTextSuccessCountDownLatch.getCount());
                    NewNoteFragment.this.mHandler.post(new Runnable() {
                        public void run() {
                            // Posted to the UI thread before the worker blocks, so the dialog
                            // shows during the wait.
                            NewNoteFragment.this.showProgressDialog(3386);
                        }
                    });
                    // Blocks this worker thread until the note is ready, so later posted worker
                    // tasks wait too.
                    NewNoteFragment.this.isNoteReadyForAttachment();
                    NewNoteFragment.LOGGER.debug("handleReplaceAttachmentResultWhenReady() 2: Wait for note to load. countDown:" + NewNoteFragment.this.mNoteLoadedCountDownLatch.getCount() + "/" + NewNoteFragment.this.mRichTextSuccessCountDownLatch.getCount());
                    NewNoteFragment.this.mHandler.post(new Runnable() {
                        public void run() {
                            int handleReplaceAttachmentResult = NewNoteFragment.this.handleReplaceAttachmentResult();
                            NewNoteFragment.this.hideProgressDialog();
                            // -1 means there is no message to show.
                            if (handleReplaceAttachmentResult != -1) {
                                ToastUtils.showToast(handleReplaceAttachmentResult, 0);
                            }
                        }
                    });
                } catch (Exception e) {
                    NewNoteFragment.LOGGER.error("handleReplaceAttachmentResultWhenReady(): error:", e);
                    ToastUtils.showToast(com.obnevio.everconnection.R.string.unknown_error, 1);
                }
            }
        });
    }

    public final boolean attachPdfFromCamera(String str) {
        File file = new File(str);
        if (!file.exists()) {
            LOGGER.error("NewNoteFragment:multishotcamera pdf file does not exist:" + str);
            return false;
        }
        Uri fromFile = Uri.fromFile(file);
        // Uses getNoteSize() as the current size rather than the content-plus-attachment sum used
        // elsewhere.
        long canAttachFileSize = FileUtils.canAttachFileSize(this.mContext, getAccount().info(), fromFile, getNoteSize(), isSpaceMember());
        // 0 means an empty file, -1 means the note would exceed its size limit, and -2 is rejected
        // without any UI.
        if (canAttachFileSize == 0) {
            LOGGER.error("NewNoteFragment:multishotcamera pdf file size == 0 , ignoring");
            return false;
        } else if (canAttachFileSize == -1) {
            showNoteSizeExceededUI(fromFile);
            return false;
        } else {
            String str3 = "application/pdf";
            if (canAttachFileSize == -2) {
                return false;
            }
            if (!canAttachImage(canAttachFileSize)) {
                betterShowDialog(3416);
                return false;
            }
            String name = file.getName();
            // The size is recorded before the attachment is added.
            addNoteAttachmentSize(str3, canAttachFileSize);
            addAttachment(fromFile, 10, name, str3, canAttachFileSize);
        }
        return true;
    }

    @Override
    public void betterRemoveDialog(int i) {
        super.betterRemoveDialog(i);
        if (i == 3379) {
            // Drops the reference once dialog 3379 is removed so it is not reused.
            this.mNotelockProgressDlg = null;
        }
    }

    public Map<String, Attachment> buildAttachmentMap(List<DraftResource> list) throws IOException {
        // Same as the two-argument form with true.
        return buildAttachmentMap(list, true);
    }
}
