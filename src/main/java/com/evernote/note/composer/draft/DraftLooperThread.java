/*
 * Runs an Android message loop on its own thread with a Handler feeding the given callback. run
 * prepares the Looper, creates mHandler, then wakes waiters via setInit; callers block on isInit
 * before using mHandler.
 */
package com.evernote.note.composer.draft;

import android.os.Handler;
import android.os.Looper;

import com.evernote.android.arch.log.compat.Logger;

public class DraftLooperThread extends Thread {

    public static final Logger LOGGER = Logger.getLogger("DraftLooperThread");
    public Handler.Callback mHandlerCallback = null;
    public Handler mHandler = null;
    public boolean mIsInited = false;

    public DraftLooperThread(Handler.Callback callback) {
        mHandlerCallback = callback;
    }

    public synchronized boolean isInit() {
        // Loops so that interrupts and spurious wakeups keep waiting; returns only once setInit
        // has run.
        while (!mIsInited) {
            try {
                wait();
            } catch (InterruptedException e) {
                //ignore
            }
        }
        return mIsInited;
    }

    @Override
    public void run() {
        LOGGER.debug("run()::started");
        Looper.prepare();
        mHandler = new Handler(mHandlerCallback);
        setInit();
        Looper.loop();
        LOGGER.debug("run()::loop called");
    }

    public synchronized void setInit() {
        mIsInited = true;
        notify();
    }

}
