/*
 * Runs as a transparent activity that acts on the incoming intent's action and then finishes
 * itself. App shortcut actions are tracked and re-sent, START_SYNC starts a manual sync, and
 * delayed note actions and note links run as background tasks behind a progress fragment. A
 * delayed action opens its target intent once the note is available locally, or after a sync ends
 * or a timeout runs out. Either onResult or the worker thread can try to open the target, and it
 * opens only while the activity is not finishing. The worker thread registers mReceiver and finish
 * unregisters it.
 */
package com.evernote.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StringRes;
import androidx.annotation.WorkerThread;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.asynctask.ProgressAsyncTask;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.client.SyncService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.error.EDAMErrorCode;
import com.evernote.edam.error.EDAMUserException;
import com.evernote.note.NoteIntent;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.publicinterface.NoteLinkHelper;
import com.evernote.publicinterface.PublicNoteUrl;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.helper.PermissionsHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.Global;
import com.evernote.util.SnackbarUtils;
import com.evernote.util.ThreadUtil;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executor;
import java.util.concurrent.TimeUnit;

public class ContractNoUiActivity extends EvernoteFragmentActivity implements ProgressAsyncTask.Callback {
    public static final Logger LOGGER = Logger.getLogger("ContractNoUiActivity");

    /**
     * Debug logging in this class runs only in non-public builds.
     */
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Set to a ProgressNoUiFragment only for delayed note actions and note links, before
     * super.onCreate; it stays null for every other action.
     */
    public EvernoteFragment mFragment;

    /**
     * Registered by doDelayedAction while it waits for a sync, and cleared by finish after
     * unregistering.
     */
    public BroadcastReceiver mReceiver = null;

    /**
     * Accepts web note links and short note links only; both onCreate and openNoteLink use it as a
     * gate.
     */
    public static boolean canHandleNoteLink(@Nullable Uri noteLink) {
        return NoteLinkHelper.isWebNoteLink(noteLink) || NoteLinkHelper.isShortNoteLink(noteLink);
    }

    @Override
    public EvernoteFragment createFragment() {
        // Returns null for actions that never create a progress fragment.
        return mFragment;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return "ContractNoUiActivity";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();

        // With no intent there is nothing to act on, so the user gets a not-found message and the
        // activity closes.
        if (intent == null) {
            SnackbarUtils.showSnackbar(R.string.note_not_found_helpful);
            LOGGER.error("Couldn't view note");
            finish();
            return;
        }

        // The theme is set before super.onCreate so the activity shows no visible window of its
        // own.
        setTheme(R.style.TransparentActivity);

        String action = intent.getAction();

        switch (action) {

            case "com.obnevio.everconnection.action.DELAYED_NOTE_ACTION": {
                final Intent targetIntent = intent.getParcelableExtra("DELAYED_INTENT");
                // The forwarded intent must resolve to an activity in this app's own package, or
                // the activity finishes without running anything.
                if (!isOwnActivityIntent(targetIntent)) {
                    LOGGER.error("DELAYED_NOTE_ACTION: No usable target intent found");
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }
                // The fragment hosts the progress indicator for startProgressTask and gets first
                // chance at key events.
                mFragment = ProgressNoUiFragment.newInstance(this);
                super.onCreate(savedInstanceState);
                // Runs on the shared thread pool with a 200 ms progress delay. The callable
                // returns null, so onResult receives null, and finish has already been called by
                // then, so onResult cannot start the target a second time.
                startProgressTask(AsyncTask.THREAD_POOL_EXECUTOR, new Callable<Boolean>() {
                    @Override
                    public Boolean call() throws Exception {
                        // A missing extra gives 60 * 1000 = 60000 ms, which is one minute of
                        // waiting for a sync.
                        long maxSyncWait = intent.getLongExtra("DELAYED_MAX_SYNC_WAIT", 60 * 1000);
                        doDelayedAction(targetIntent, maxSyncWait);
                        finish();
                        return null;
                    }
                }, 200, R.string.processing);
                break;
            }

            case "com.obnevio.everconnection.action.SEARCH":
            case "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT":
            case "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE":
            case "com.obnevio.everconnection.widget.action.CREATE_QUICK_NOTE":
            case "com.obnevio.everconnection.widget.action.WIDGET_OCR": {
                super.onCreate(savedInstanceState);
                GATracker.trackEvent("app_shortcut", getTrackActionName(action), null);
                // Clearing the explicit component makes startActivity resolve the intent by its
                // action, with the WIDGET_TYPE extra added.
                intent.setComponent(null);
                intent.putExtra("WIDGET_TYPE", "app_shortcut");
                startActivity(intent);
                finish();
                break;
            }

            case "com.obnevio.everconnection.action.OPEN_NOTE_LINK": {
                final Uri noteLink = intent.getData();
                if (!ContractNoUiActivity.canHandleNoteLink(noteLink)) {
                    LOGGER.error("OPEN_NOTE_LINK: couldn't parse link: " + noteLink);
                    super.onCreate(savedInstanceState);
                    finish();
                    return;
                }
                mFragment = ProgressNoUiFragment.newInstance(this);
                super.onCreate(savedInstanceState);
                // When no account is logged in, no link is opened and this branch does not call
                // finish.
                if (!getAccount().isLoggedIn()) {
                    return;
                }

                // Waits at least 400 ms before the progress indicator shows, on the shared thread
                // pool.
                openNoteLink(intent, noteLink, 400, AsyncTask.THREAD_POOL_EXECUTOR);
                break;
            }

            case "com.obnevio.everconnection.action.START_SYNC": {
                super.onCreate(savedInstanceState);
                // Uses the application context, so the sync request does not depend on this
                // short-lived activity.
                SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                        new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                        "ContractNoUiActivity: manual sync via START_SYNC");
                finish();
                break;
            }
            default:
                LOGGER.warn("UNKNOWN ACTION => " + action);
                super.onCreate(savedInstanceState);
                finish();
        }
    }

    @Override
    public void finish() {
        // Reading the field into a local and nulling it afterwards means the receiver is
        // unregistered once only. finish can run from both the worker and
        // startTargetIntentIfStillRunning, and unregistering twice throws
        // IllegalArgumentException.
        BroadcastReceiver receiver = mReceiver;
        if (receiver != null) {
            unregisterReceiver(receiver);
            mReceiver = null;
        }
        super.finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The fragment can consume key events first; when it is null or declines, the default
        // handling applies.
        if (mFragment != null) {
            if (mFragment.onKeyDown(keyCode, event)) {
                return true;
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Maps a shortcut action to its tracking label, for example NEW_SNAPSHOT gives "quick_camera".
     * Any other action yields null.
     */
    public final String getTrackActionName(String action) {
        String name = null;
        switch (action) {
            case "com.obnevio.everconnection.widget.action.CREATE_QUICK_NOTE":
                name = "quick_note";
                break;
            case "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT":
                name = "quick_camera";
                break;
            case "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE":
                name = "quick_audio";
                break;
            case "com.obnevio.everconnection.action.SEARCH":
                name = "search";
                break;
            case "com.obnevio.everconnection.widget.action.WIDGET_OCR":
                name = "click_ocr_btn";
                break;
        }
        return name;
    }

    /**
     * Picks the permission-denied message only for an EDAMUserException with PERMISSION_DENIED;
     * null and every other exception get the not-found message.
     */
    public void noteOpenError(@Nullable Exception e) {
        int messageId = R.string.note_not_found_helpful;
        if (e instanceof EDAMUserException) {
            if (((EDAMUserException) e).getErrorCode() == EDAMErrorCode.PERMISSION_DENIED) {
                messageId = R.string.permission_denied;
            }
        }

        ToastUtils.showToast(messageId);
        LOGGER.error("Couldn't view note");
    }

    /**
     * Runs on the worker thread. It asks for a local view intent for the guid, and if there is
     * none it downloads the single-note share and asks again. A download failure is logged and
     * rethrown. It returns false if there is still no intent or the app is no longer visible.
     */
    public boolean openNoteLink(AppAccount account, NoteLinkHelper.NoteLinkInfo noteLinkInfo) throws Exception {
        if (DEBUG) LOGGER.debug("openNoteAttachment():: " + noteLinkInfo.guid);
        Intent viewAttachmentIntent = account.notes().getViewNoteIntent(noteLinkInfo.guid, true);
        if (viewAttachmentIntent == null) {
            try {
                // Try to download the single note share
                account.singleNoteShareClient().updateLocalSingleNote(noteLinkInfo, false);
                viewAttachmentIntent = account.notes().getViewNoteIntent(noteLinkInfo.guid, true);
            } catch (Exception e) {
                LOGGER.error("Exception while trying to download single note share", e);
                throw e;
            }
        }
        if (viewAttachmentIntent == null) {
            return false;
        }
        // We check to make sure that the application is still active. If not,
        // then we don't start the new activity.
        if (!Global.visibility().isApplicationVisible()) {
            return false;
        }
        // Tags the intent with the account; openNoteLink reads the same tag back through
        // getAccount(intent).
        Global.accountManager().putAccount(viewAttachmentIntent, account);
        startActivity(viewAttachmentIntent);
        return true;
    }

    /**
     * Run a task in the background while showing a progress indicator.
     */
    public void startProgressTask(Executor executor, final Callable<Boolean> callable,
                                  long delayMillis, @StringRes int progressMessageID) {

        // Any exception from the callable is logged and becomes Boolean.FALSE, so the task always
        // completes with a result.
        new ProgressAsyncTask<Void, Void, Boolean>(mFragment, delayMillis, progressMessageID) {
            @Override
            public Boolean doInBackground(Void... params) {
                try {
                    return callable.call();
                } catch (Exception e) {
                    ProgressAsyncTask.LOGGER.error("error running task", e);
                    return Boolean.FALSE;
                }
            }

            @Override
            public boolean showCancelButton() {
                return true;
            }
        }.executeOnExecutor(executor, new Void[0]);
    }

    @Override
    public void onResult(Object result, boolean cancelled) {
        LOGGER.debug("onResult(): result=" + result + " cancelled=" + cancelled);
        // Only delayed note actions carry DELAYED_INTENT, so note-link results reach the warning
        // branch.
        final Intent targetIntent = getIntent().getParcelableExtra("DELAYED_INTENT");
        if (isOwnActivityIntent(targetIntent)) {
            startTargetIntentIfStillRunning(targetIntent);
        } else {
            LOGGER.warn("No target intent found");
        }
    }

    /**
     * Synchronized because the worker thread's finally block and onResult can both call it. The
     * first caller finishes the activity, so the isFinishing check stops a second launch. It
     * finishes even when the target fails validation.
     */
    public final synchronized void startTargetIntentIfStillRunning(@NonNull Intent targetIntent) {
        if (!isFinishing()) {
            if (isOwnActivityIntent(targetIntent)) {
                targetIntent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
                startActivity(targetIntent);
            }
            finish();
        }
    }

    /**
     * Resolves the target through the package manager and rejects it if nothing resolves or the
     * resolved activity belongs to another package. Accepted intents are changed in place: their
     * URI grant flags are removed, so forwarding them passes on no URI permissions.
     */
    private boolean isOwnActivityIntent(@Nullable Intent target) {
        if (target == null) {
            return false;
        }
        ComponentName component = target.resolveActivity(getPackageManager());
        if (component == null || !getPackageName().equals(component.getPackageName())) {
            return false;
        }
        target.removeFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION);
        return true;
    }

    /**
     * Blocks its thread while waiting for sync, so it must not run on the main thread. If no
     * account is logged in, it returns and nothing is launched.
     */
    @WorkerThread
    public final void doDelayedAction(@NonNull final Intent targetIntent, long maxSyncWait) {
        if (!getAccount().isLoggedIn()) {
            return;
        }

        NoteIntent noteIntent = NoteIntent.of(targetIntent);

        final String guid = EvernoteService.getUpdatedGuid(getAccount(), noteIntent.getNoteGuid(), 0);
        if (!TextUtils.isEmpty(guid)) {
            NotesHelper helper = NotesHelper.create(getAccount(), EvernoteContract.getBaseNoteUri(false,
                    noteIntent.isLinkedNotebook()), guid);

            // The note counts as present when the query for the guid is non-empty and its first
            // row has that guid. The target is then posted to the main thread at once, with no
            // sync.
            if (helper != null && !helper.isEmpty() && guid.equals(helper.getGuid(0))) {
                helper.clean();
                targetIntent.putExtra("NO_WAIT_GUID_AVAILABILITY", true);
                ThreadUtil.runOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        startActivity(targetIntent);
                    }
                });
                return;
            }
        }

        LOGGER.debug("DELAYED_NOTE_ACTION: guid is not available => wait for sync");

        // if a sync is running, wait until it's finished
        if (SyncService.isAccountSyncing(getAccount())) {
            SyncService.waitUntilSyncFinished();
        }

        // The receiver counts the latch down once, and the worker waits on it with a timeout.
        final CountDownLatch syncLatch = new CountDownLatch(1);

        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only SYNC_DONE and METADATA_DONE release the wait; METADATA_DONE is in the
                // filter only when a guid is known.
                switch (intent.getAction()) {
                    case "com.obnevio.everconnection.action.SYNC_DONE":
                    case "com.obnevio.everconnection.action.METADATA_DONE":
                        syncLatch.countDown();
                        LOGGER.debug("ContractNoUiActivity: delayedNoteAction sync" +
                                " wait ended for action: " +
                                intent.getAction());
                        break;
                }
            }
        };

        IntentFilter filter = new IntentFilter();
        filter.addAction("com.obnevio.everconnection.action.SYNC_DONE");
        if (!TextUtils.isEmpty(guid)) {
            filter.addAction("com.obnevio.everconnection.action.METADATA_DONE");
        }
        // Registered before the sync starts, so a completion broadcast that arrives quickly is not
        // missed.
        registerReceiver(mReceiver, new IntentFilter(filter));

        try {
            if (DEBUG) LOGGER.debug("ContractNoUiActivity: before manual startSync()");
            SyncService.startSync(this,
                    new SyncService.SyncOptions(false, SyncService.SyncType.MANUAL),
                    "ContractNoUiActivity: delayedNoteAction for target: " + targetIntent.getAction());

            // wait until the sync finishes or the timeout expires
            if (DEBUG) LOGGER.debug("ContractNoUiActivity: before syncLatch.await()");
            // The await result is ignored, so a timeout is handled the same as a finished sync.
            // With the default, the worker waits at most 60000 ms.
            syncLatch.await(maxSyncWait, TimeUnit.MILLISECONDS);
            if (DEBUG) LOGGER.debug("ContractNoUiActivity: after syncLatch.await()");
        } catch (InterruptedException e) {
            LOGGER.warn("ContractNoUiActivity: interrupted syncLatch.await()");
        } finally {
            // Whether the sync finishes, times out or is interrupted, the target is attempted and
            // the activity finishes unless it is already finishing.
            startTargetIntentIfStillRunning(targetIntent);
        }
    }

    /**
     * Open a note link in a background task.
     *
     * @param intent the original Intent that triggered this call so any needed extras can be forwarded
     * @param link the url of the note to open
     * @param delayMillis Minimum number of milliseconds to show the progress indicator
     * @param executor Executor to run the task on
     */
    public void openNoteLink(@NonNull final Intent intent, @NonNull final Uri link, long delayMillis, Executor executor) {
        if (!ContractNoUiActivity.canHandleNoteLink(link)) {
            return;
        }

        final NoteLinkHelper.NoteLinkInfo noteLinkInfo;
        // Web links are parsed against the current account. Short links are wrapped as their raw
        // string and resolved inside the task.
        if (NoteLinkHelper.isWebNoteLink(link)) {
            noteLinkInfo = NoteLinkHelper.getNoteLinkInfo(getAccount(), link);
        } else if (NoteLinkHelper.isShortNoteLink(link)) {
            noteLinkInfo = new NoteLinkHelper.NoteLinkInfo(link.toString());
        } else {
            return;
        }

        startProgressTask(executor, new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                boolean result = false;
                Exception existingNoteException = null;
                try {
                    // Check if the note exists publicly
                    if (noteLinkInfo.noteStoreUrl == null) {
                        Uri targetUri = NoteLinkHelper.getTargetUriFromShortened(Uri.parse(noteLinkInfo.shortenedUrl));
                        if (PublicNoteUrl.isValid(targetUri)) {
                            Intent viewIntent = new Intent(intent);
                            viewIntent.setAction(Intent.ACTION_VIEW);
                            viewIntent.setData(targetUri);
                            viewIntent.setClass(ContractNoUiActivity.this, NavigationManager.NoteView.getAloneActivityClass());
                            startActivity(viewIntent);
                            result = true;
                            return true;
                        }
                    }

                    // if there is no store URL, there is nothing we can do
                    if (noteLinkInfo.noteStoreUrl != null) {

                        AppAccount target;
                        // Prefers an account tagged on the incoming intent. Otherwise it blocks on
                        // the worker for the account with the best permissions for this guid, and
                        // falls back to the current account on error.
                        target = Global.accountManager().getAccount(intent);
                        if (target == null) {
                            target = PermissionsHelper.emitAccountWithBestPermissions(noteLinkInfo.guid, getAccount()).
                                    onErrorReturnItem(getAccount()).blockingGet();
                        }

                        try {
                            result = openNoteLink(target, noteLinkInfo);
                        } catch (Exception e) {
                            // The exception is kept so noteOpenError can choose the matching
                            // message.
                            existingNoteException = e;
                        }
                    }

                    // The error toast appears only when nothing opened and the app is still
                    // visible.
                    if (!result && Global.visibility().isApplicationVisible()) {
                        noteOpenError(existingNoteException);
                    }
                } finally {
                    // The activity finishes on every outcome, including the early return for
                    // public notes and thrown exceptions.
                    finish();
                }
                return result;
            }
        }, delayMillis, R.string.opening_note);
    }
}
