/*
 * Coordinates one background indexing thread through a single enum instance. Requests arrive as
 * messages on a main-looper Handler, which starts or stops the thread, while direct synchronized
 * methods pause, resume, stop or clear it. The static msRunningSearchIndexStopped flag records
 * that indexing was halted or deferred, so a later startSearchIndex call with start false still
 * queues a start. Only the latest thread is held in mKeywordThread, and starting stops any live
 * previous one first.
 */
package com.evernote.offlineSearch;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.util.SearchUtil;

/**
 * This singleton class manages the thread that builds the offline search index.
 */

public enum KeywordThreadManager {

    INSTANCE;

    public static final int MSG_START_SEARCH_INDEX = 1;

    public static final int MSG_STOP_SEARCH_INDEX = 2;

    public static final Logger LOGGER = Logger.getLogger(KeywordThreadManager.class);

    private KeywordThread mKeywordThread;

    /**
     * Set by pause, stop, clear and a sync-deferred start; cleared by resume and whenever
     * startSearchIndex queues a start.
     */
    public static boolean msRunningSearchIndexStopped = false;

    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(final Message msg) {
            switch (msg.what) {
                case MSG_START_SEARCH_INDEX:
                    //make sure the sync services is not running.
                    if (!SyncService.isSyncing()) {
                        startSearchIndexThread(Evernote.getEvernoteApplicationContext());
                    } else {
                        // While a sync runs, the start is skipped and the flag is raised, so the
                        // next startSearchIndex call queues it again.
                        msRunningSearchIndexStopped = true;
                    }
                    break;
                case MSG_STOP_SEARCH_INDEX:
                    LOGGER.info("MSG_STOP_SEARCH_INDEX");
                    stopSearchIndexThread();
                    break;
            }
        }
    };

    public synchronized void cleanSearchDB(AppAccount account) {
        LOGGER.info("cleanSearchDB()");
        // Unlike stopSearchIndexThread this checks the thread directly, then wipes the account's
        // index data even if no thread existed.
        if (mKeywordThread != null && mKeywordThread.isAlive()) {
            LOGGER.info("stopSearchIndexThread()::stoping a running thread");
            mKeywordThread.interrupt();
            mKeywordThread = null;
        }

        OfflineSearchUtil.cleanSearchDB(account);
    }

    public synchronized void clearSearchIndex(AppAccount account) {
        LOGGER.info("clearSearchIndex()");
        // Pending start and stop messages are dropped first, so a queued start cannot run after
        // the data is wiped.
        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
        mHandler.removeMessages(MSG_START_SEARCH_INDEX);
        INSTANCE.cleanSearchDB(account);
        msRunningSearchIndexStopped = true;
    }

    public synchronized boolean isRunning() {

        final boolean isRunning = (mKeywordThread != null) && (mKeywordThread.isAlive());

        LOGGER.info("isRunning:" + isRunning);

        return isRunning;
    }

    public synchronized void pauseSearchIndexThread() {
        LOGGER.info("pauseSearchIndexThread()::pausing");

        if (isRunning()) {
            if (!mKeywordThread.isPaused()) {
                LOGGER.info("pauseSearchIndexThread()::Thread was running");
                mKeywordThread.pause();
            } else {
                LOGGER.info("pauseSearchIndexThread()::Thread was already paused");
            }
        } else {
            LOGGER.debug("pauseSearchIndexThread()::thread not running");
        }

        // The flag is set even when no thread exists, marking indexing as halted for
        // startSearchIndex.
        msRunningSearchIndexStopped = true;
    }

    public synchronized void resumeSearchIndexThread(Context context) {
        if (isRunning()) {
            if (mKeywordThread.isPaused()) {
                LOGGER.info("pauseSearchIndexThread()::resuming a paused thread");
                mKeywordThread.unpause();
            }

        } else {
            // With no live thread a new one is started directly, bypassing the Handler's sync
            // check.
            startSearchIndexThread(context);
        }

        msRunningSearchIndexStopped = false;
    }

    public synchronized void startSearchIndex(boolean withDelay, boolean start) {

        mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);

        // Example: with the flag false and start false nothing happens; otherwise a delayed
        // request queues a start 20000 ms later unless one is already pending, while an immediate
        // request replaces any pending start.
        if (msRunningSearchIndexStopped || start) {

            if (withDelay) {

                if (!mHandler.hasMessages(MSG_START_SEARCH_INDEX)) {

                    mHandler.sendEmptyMessageDelayed(MSG_START_SEARCH_INDEX, 1 * 1000 * 20);
                }

            } else {

                mHandler.removeMessages(MSG_START_SEARCH_INDEX);

                mHandler.sendEmptyMessage(MSG_START_SEARCH_INDEX);
            }

            msRunningSearchIndexStopped = false;
        }
    }

    public synchronized void startSearchIndexThread(Context context) {

        //if offline search is not activated return.
        if (!SearchUtil.isOfflineSearchActivated()) {

            return;
        }

        // Stops any live thread first so at most one is tracked.
        stopSearchIndexThread();

        mKeywordThread = new KeywordThread(context);

        mKeywordThread.start();
    }

    public synchronized void stopSearchIndex() {

        if (isRunning()) {

            msRunningSearchIndexStopped = true;
            LOGGER.info("stopSearchIndex(): stopping a running search");
            // The actual stop is posted to the main-looper Handler after clearing pending
            // messages, so a queued start cannot follow it.
            mHandler.removeMessages(MSG_START_SEARCH_INDEX);
            mHandler.removeMessages(MSG_STOP_SEARCH_INDEX);
            mHandler.sendEmptyMessage(MSG_STOP_SEARCH_INDEX);
        }
    }

    public synchronized void stopSearchIndexThread() {

        if (isRunning()) {

            LOGGER.info("stopSearchIndexThread()::stopping a running thread");

            // Interrupts the thread and drops the reference, so isRunning reports false right
            // away.
            mKeywordThread.interrupt();

            mKeywordThread = null;
        }
    }
}
