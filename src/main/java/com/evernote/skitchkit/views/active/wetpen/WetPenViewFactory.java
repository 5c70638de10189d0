package com.evernote.skitchkit.views.active.wetpen;

import com.evernote.skitchkit.views.state.SkitchViewState;

import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

/**
 * This holds at most one WetPenView at a time; createPenView keeps returning it until resetPenView
 * clears it.
 */
public class WetPenViewFactory {
    public static WetPenViewFactory singleton = null;
    
    /**
     * The lock so multithreading with a null mPenView doesn't break.
     */
    public Lock lock = new ReentrantLock();
    
    /**
     * The WetPenView that this factory "produces"
     */
    public WetPenView mPenView;

    /**
     * Retrieves the WetPenViewFactory that's tracking the current
     * currently-being-drawn WetPenView.
     */
    public static synchronized WetPenViewFactory getInstance() {
        // getInstance is synchronized, so two threads cannot create separate instances.
        if(singleton == null) {
            singleton = new WetPenViewFactory();
        }
        return singleton;
    }
    
    /**
     * Creates a WetPenView if there isn't one loaded, or
     * retrieves the one that currently exists
     */
    public WetPenView createPenView(SkitchViewState viewState) {
        // The lock makes the null check and the creation one step, so concurrent callers get the
        // same view.
        lock.lock();
        try {
            if(mPenView == null) {
                mPenView = new WetPenView(viewState);
            }
            return mPenView;
        } finally {
            lock.unlock();
        }
    }
    
    public WetPenView getPenView() {
        // This read does not take the lock and returns null after a reset.
        return mPenView;
    }
    
    public void resetPenView() {
        lock.lock();
        mPenView = null;
        lock.unlock();
    }
}
