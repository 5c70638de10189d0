package com.evernote.skitchkit.utils;

import com.evernote.android.arch.log.compat.Logger;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class ThreadMonitor {

    /**
     * Guarded by mLock; every access in this class takes it.
     */
    public Set<WatchedThread> mMonitoredThreads = new HashSet<WatchedThread>();
    public Lock mLock = new ReentrantLock();
    static public ThreadMonitor singleton;
    /**
     * synchronized, so concurrent first calls share one instance.
     */
    static public synchronized ThreadMonitor getInstance() {
        if (singleton == null) {
            singleton = new ThreadMonitor();
        }
        return singleton;
    }

    /**
     *  A thread that registers itself with the ThreadMonitor while it runs, so that
     *  it can be asked to stop through the ThreadMonitor.
     */
    public static abstract class WatchedThread extends Thread {

        public WatchedThread(String name) {
            super(name);
        }
        public WatchedThread(Runnable target) {
            super(target);
        }

        /**
         * Thread.run runs the Runnable given to the constructor. Subclasses built by name override
         * this instead of run.
         */
        public void runInternal() {
            super.run();
        }

        public abstract void requestToStop();

        /**
         * <b>Note:</b>
         * In order for the ThreadMonitor to be able to keep track of all of the running threads, this method
         * must be marked as final here in the WatchedThread so that derived classes cannot alter the behavior.
         *
         */
        @Override
        public final void run() {
            // Attaching to the monitored threads holds a strong reference...
            // ... to the thread. This will prevent the thread from being finalized
            // ... (garbage collected) until we remove it.
            ThreadMonitor.getInstance().addToMonitoring(this);
            runInternal();
            ThreadMonitor.getInstance().removeFromMonitoring(this);
        }
    }

    /**
     * add a thread to be monitored for clean shutdown/termination.
     */
    public void addToMonitoring(WatchedThread thread) {
        mLock.lock();
        try {
            mMonitoredThreads.add(thread);
        } finally {
            mLock.unlock();
        }
    }

    public void removeFromMonitoring(WatchedThread thread) {
        mLock.lock();
        try {
            mMonitoredThreads.remove(thread);
        } finally {
            mLock.unlock();
        }
    }

    /**
     * Stops and removes (from the monitored set) all threads currently being monitored.
     * This will not stop OS threads that are not being monitored by this ThreadMonitor.
     */
    public void stopAndRemoveAllThreads() {
        mLock.lock();
        try {
            Logger.v("============= stopAndRemoveAllThreads() =========== size=" + mMonitoredThreads.size());

            for (WatchedThread watchedThread : mMonitoredThreads) {
                // requestToStop runs with mLock held. The lock is reentrant, so calling
                // addToMonitoring or removeFromMonitoring from requestToStop won't block. If such
                // a call changes the set during this loop, the iteration throws
                // ConcurrentModificationException.
                watchedThread.requestToStop();
            }
            // The set is cleared whether or not the threads have ended. A stopped thread's later
            // removeFromMonitoring then finds nothing to remove.
            mMonitoredThreads.clear();
        } finally {
            mLock.unlock();
        }
    }

}
