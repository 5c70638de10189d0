/*
 * Takes each broadcast it receives and does the work on one shared background handler thread
 * instead of the receiver's calling thread. When a sync starts or ends, it asks EvernoteService to
 * stop or restart offline search indexing. A saved note updates that note's search index directly,
 * and storage or database failures open SDCardChangedActivity. The account comes from the
 * broadcast or is the active one, and it is put on the service intent before any branch runs. Only
 * sync start, done, error and unmatched actions reach the final sync status parse.
 */
package com.evernote.ui.helper;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Process;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.EvernoteService;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.ui.SDCardChangedActivity;
import com.evernote.util.Global;
import com.evernote.util.SearchUtil;

/**
 * Receives sync and storage broadcasts on a background thread: keeps the offline search index up to date,
 * shows storage problems and parses the sync status.
 */
public class SyncNotification extends BroadcastReceiver {

    public static final Logger LOGGER = Logger.getLogger("SyncNotification");

    /**
     * One handler thread, started in the static initializer, serves every receiver instance, so
     * broadcasts are processed one at a time in the order they were posted.
     */
    public final static Handler sHandler;

    static {
        // Background priority keeps this indexing and status work below the UI thread in
        // scheduling.
        HandlerThread handlerThread = new HandlerThread("SyncNotification", Process.THREAD_PRIORITY_BACKGROUND);
        handlerThread.start();
        sHandler = new Handler(handlerThread.getLooper());
    }

    /**
     * Handles the received sync message on the background handler thread
     */
    @Override
    public void onReceive(final Context receivedContext, final Intent receivedIntent) {
        // Posting lets onReceive return at once; the context and intent are captured by the
        // runnable and read later on the handler thread.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                LOGGER.debug("::::::::SyncNotification::" + receivedIntent.getAction() + "::::::::::::::::");

                final String action = receivedIntent.getAction();
                final Intent evernoteServiceIntent = new Intent();
                evernoteServiceIntent.setClass(receivedContext, EvernoteService.class);
                final AppAccount appAccount = Global.accountManager().getAccountOrActive(receivedIntent);

                // The service intent is given the same account as the broadcast, so any enqueued
                // indexing request targets that account.
                Global.accountManager().putAccount(evernoteServiceIntent, appAccount);

                if ("com.obnevio.everconnection.action.SYNC_STARTED".equals(action)) {
                    // Indexing is paused while a sync runs, but only when offline search is turned
                    // on.
                    if (SearchUtil.isOfflineSearchActivated()) {
                        evernoteServiceIntent.setAction("com.obnevio.everconnection.action.STOP_SEARCH_INDEXING");
                        EvernoteService.enqueue(evernoteServiceIntent);
                    }
                } else if (("com.obnevio.everconnection.action.SYNC_DONE".equals(action) ||
                        "com.obnevio.everconnection.action.SYNC_ERROR".equals(action))) {
                    if (SearchUtil.isOfflineSearchActivated()) {
                        // The forced-run flag copies the broadcast's offline-searchable-changes
                        // flag and defaults to false when the broadcast lacks it.
                        evernoteServiceIntent.setAction("com.obnevio.everconnection.action.START_SEARCH_INDEXING")
                                .putExtra("EXTRA_DELAY", true)
                                .putExtra("EXTRA_FORCED_RUN",
                                        receivedIntent.getBooleanExtra(
                                                "EXTRA_SYNC_OFFLINE_SEARCHABLE_CHANGES",
                                                false /*defaultValue*/));
                        EvernoteService.enqueue(evernoteServiceIntent);
                    }
                } else if ("com.obnevio.everconnection.action.SAVE_NOTE_DONE".equals(action)) {
                    // Outdated searches are cleared on every save, even when offline search is
                    // off.
                    OfflineSearchUtil.removeOutdatedSearches(appAccount, OfflineSearchUtil.Clean.ALL, null);
                    if (SearchUtil.isOfflineSearchActivated()) {
                        final String guid = receivedIntent.getStringExtra("note_guid");
                        // note_type: 1 = new, 2 = updated, 3 = deleted
                        int noteType = receivedIntent.getIntExtra("note_type", 1);
                        // A missing note_type counts as 1, so the note gets a new index entry; any
                        // value other than 1, 2 or 3 leaves the index unchanged.
                        if (noteType == 2) {
                            OfflineSearchUtil.updateNoteSearchIndex(appAccount, guid);
                        } else if (noteType == 1) {
                            OfflineSearchUtil.createNoteSearchIndex(appAccount, guid);
                        } else if (noteType == 3) {
                            OfflineSearchUtil.deleteNote(appAccount, guid);
                        }
                    }
                    // Returning here skips the sync status parse below, as the storage and
                    // database branches also do.
                    return;
                } else if ("com.obnevio.everconnection.action.SDCARD_CHANGED".equals(action)) {
                    LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++SDCARD_CHANGED");
                    SDCardChangedActivity.show(receivedContext, appAccount, "com.obnevio.everconnection.action.SDCARD_CHANGED", null);
                    return;
                } else if ("com.obnevio.everconnection.action.DB_READ_ONLY".equals(action)) {
                    LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_READ_ONLY");
                    SDCardChangedActivity.show(receivedContext, appAccount, "com.obnevio.everconnection.action.DB_READ_ONLY", null);
                    return;
                } else if ("com.obnevio.everconnection.action.DB_OPEN_CREATION_FAILED".equals(action)) {
                    LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_OPEN_CREATION_FAILED");
                    // Of the storage cases, only the creation failure passes the broadcast's
                    // EXTRA_TEXT on to the activity.
                    SDCardChangedActivity.show(receivedContext, appAccount, "com.obnevio.everconnection.action.DB_OPEN_CREATION_FAILED", receivedIntent.getStringExtra(Intent.EXTRA_TEXT));
                    return;
                } else if ("com.obnevio.everconnection.action.DB_CORRUPTED".equals(action)) {
                    LOGGER.debug("++++++++++++++++++++++++++++++++++++++++++++++++++DB_CORRUPTED");
                    SDCardChangedActivity.show(receivedContext, appAccount, "com.obnevio.everconnection.action.DB_CORRUPTED", null);
                    return;
                }
                // Any exception from parsing is caught and logged, so it cannot escape the
                // runnable on the shared handler thread.
                try {
                    Utils.parseSyncStatus(receivedIntent);
                } catch (Exception e) {
                    LOGGER.error("Exception parsing sync status", e);
                }
            }
        });
    }
}
