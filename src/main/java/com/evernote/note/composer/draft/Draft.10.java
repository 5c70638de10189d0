package com.evernote.note.composer.draft;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.util.LogUtil;
import com.evernote.util.Objects;
import com.evernote.validation.ValidationResult;
import java.io.IOException;
import java.util.concurrent.CountDownLatch;

/**
 * Holds the state of a note being composed and runs save, done and discard work on its own looper
 * thread, one message at a time.
 */
public class Draft {
    public static final Logger LOGGER = Logger.getLogger("Draft");

    @NonNull
    public MetaInfo mMetaInfo = new MetaInfo();
    public int mUSN = 0;
    public boolean mbIsNewNote = false;
    public boolean mbRegenerateThumbnail = false;
    public boolean mbIsSimpleRichText = true;
    public boolean mbIsInited = false;
    public boolean mbIsAutoSaveEnabled = false;
    public boolean mbIsExited = false;
    public boolean mIsForNoteCreatingFromUI = false;
    public String mDraftPath = null;
    public String yDocPath = null;
    public String coSpaceId = null;
    public String mContent = null;
    public int mNumHolders = 0;
    public int mMsgAfterAllActionsFinished = -1;
    public final Object mHolderLock = new Object();
    public boolean hasSpecialBlock = false;
    public DraftSaveInterface mSaveInf = null;
    public AppAccount mAccount = null;
    public DraftLooperThread mLooper = null;
    public boolean isSuperNote = false;
    public boolean mbIsNoteInserted = false;
    public final Context mContext;

    public Draft(
            Context context,
            String notebookGuid,
            boolean useProvidedNotebookGuid,
            boolean isForNoteCreatingFromUI,
            DraftSaveInterface draftSaveInterface,
            AppAccount account,
            String coSpaceId,
            boolean isSuperNote) throws Exception {
        mSaveInf = draftSaveInterface;
        mAccount = account;
        mIsForNoteCreatingFromUI = isForNoteCreatingFromUI;
        mContext = context;
        this.coSpaceId = coSpaceId;
        this.isSuperNote = isSuperNote;
        mbIsAutoSaveEnabled = true;
        mMetaInfo.setTargetNotebook(notebookGuid, useProvidedNotebookGuid);

        mLooper = new DraftLooperThread(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                CountDownLatch latch = null;
                SaveCallback callback = null;

                try {
                    // Only senders that attach SaveMsgParams get a callback or a latch; for any
                    // other message both stay null.
                    if (msg.obj instanceof SaveMsgParams) {
                        SaveMsgParams params = ((SaveMsgParams) msg.obj);
                        latch = params.latch;
                        callback = params.callback;
                    }

                    // 1: save, 2: sync save without validation, 3: done, 4: discard, 5: sync save, 6: save RTE content
                    switch (msg.what) {
                        case 1:
                            // A positive arg1 turns on the same flag that case 2 always sets.
                            saveIntermediateInternal(mContext, false, msg.arg1 > 0, true, callback);
                            break;
                        case 2:
                            saveIntermediateInternal(mContext, true, true, true, callback);
                            break;
                        case 3:
                            doneInternal(mContext, true, callback);
                            break;
                        case 4:
                            discardInternal(mContext);
                            break;
                        case 5:
                            saveIntermediateInternal(mContext, true, false, true, callback);
                            break;
                        case 6:
                            saveRteNoteContent(mContext);
                            break;
                        default:
                            break;
                    }
                } catch (Exception e) {
                    LOGGER.debug("mWorkerHandler()::error=" + e.toString(), e);
                } finally {
                    // Released in finally, so a caller blocked on the latch is freed even when the
                    // save throws.
                    if (latch != null) {
                        latch.countDown();
                    }
                }

                // Returning true marks the message as handled here, so the Handler does no further
                // handling of it.
                return true;
            }
        });
        mLooper.start();

        try {
            while (!mLooper.isInit()) {
                wait();
            }
        } catch (InterruptedException e) {
            LOGGER.error("error" + e.toString(), e);
        }
    }

    public Uri getEditableHTML(Context context) throws IOException {
        return null;
    }

    public void initFromSavedNote() throws IOException {
    }

    public static final class RepairInfo {
        public String mFile;
        public boolean mValidationError;
    }

    public static class SaveMsgParams {
        public SaveCallback callback;
        public CountDownLatch latch;
    }

    /**
     * Empty defaults let subclasses override only the events they need. onBgSyncStarted is the one
     * real step: it listens for the end of the background sync.
     */
    public abstract static class BgSyncSaveCallbackExtended implements SaveCallbackExtended {
        public Context mContext;
        public String localGuid;

        public BgSyncSaveCallbackExtended(Context context, String localGuid) {
            mContext = context;
            this.localGuid = localGuid;
        }

        @Override
        public void onSaveAborted(@Nullable ValidationResult result) {
        }

        @Override
        public void onSaveSkipped() {
        }

        @Override
        public void onSyncFinished() {
        }

        @Override
        public void onBgSyncStarted(String newGuid) {
            // Stored before the receiver is built, so incoming broadcasts are matched against the
            // guid passed to this call.
            localGuid = newGuid;
            LOGGER.debug("SaveCallbackExtended::onBgSyncStarted registering BroadcastReceiver");
            IntentFilter filter = new IntentFilter("com.obnevio.everconnection.action.NOTE_UPLOADED");
            filter.addAction("com.obnevio.everconnection.action.SYNC_CANCELLED");
            filter.addAction("com.obnevio.everconnection.action.SYNC_DONE");
            filter.addAction("com.obnevio.everconnection.action.SYNC_ERROR");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LOGGER.debug("SaveCallbackExtended::onReceive " + LogUtil.prettyPrint(intent));
                    // this will be called whenever upload has successfully finished, or sync has aborted
                    if ("com.obnevio.everconnection.action.NOTE_UPLOADED".equals(intent.getAction())) {
                        // An upload counts if it is reported under either the current guid or the
                        // previous one. Uploads of other notes are ignored and the receiver stays
                        // registered.
                        if (Objects.equals(BgSyncSaveCallbackExtended.this.localGuid, intent.getStringExtra("guid"))
                                || Objects.equals(BgSyncSaveCallbackExtended.this.localGuid, intent.getStringExtra("old_guid"))) {
                            BgSyncSaveCallbackExtended.this.onBgSyncFinished(intent);
                            BgSyncSaveCallbackExtended.this.mContext.unregisterReceiver(this);
                        }
                    } else {
                        // Cancelled, done and error all end the wait as an abort, whatever note
                        // they refer to. A SYNC_DONE that arrives before a matching NOTE_UPLOADED
                        // is therefore reported as aborted.
                        BgSyncSaveCallbackExtended.this.onBgSyncAborted();
                        // The receiver unregisters itself after its first matching result. Each
                        // call to onBgSyncStarted registers a new receiver.
                        BgSyncSaveCallbackExtended.this.mContext.unregisterReceiver(this);
                    }
                }
            };
            // From API 33 an export flag can be passed; RECEIVER_NOT_EXPORTED keeps broadcasts
            // from other apps out of this receiver.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                mContext.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                mContext.registerReceiver(receiver, filter);
            }
        }

        @Override
        public void onBgSyncAborted() {
        }

        @Override
        public void onBgSyncFinished(Intent intent) {
        }
    }

    public interface CloseListener {
        void onClose(Draft draft);
    }

    public interface SaveCallbackExtended extends SaveCallback {
        void onBgSyncAborted();

        void onBgSyncFinished(Intent intent);

        void onBgSyncStarted(String localGuid);

        void onSaveAborted(@Nullable ValidationResult result);

        void onSaveSkipped();

        void onSyncFinished();
    }

    public interface SaveCallback {
        void onSaveFinish();
    }

    public enum ConflictResolution {
        NO_RESPONSE,
        MOVED_LOCAL_TO_NEW_NOTE,
        TAKE_LOCAL,
        LOCAL_DISCARDED,
        OVERWRITE_WITH_LATEST,
        UPDATE_EDITOR_WITH_SERVER_COPY
    }
}
