package com.evernote.skitchkit.analytics;

import com.evernote.android.arch.log.compat.Logger;

/**
 * Measures the time a user spends in a singular markup session on an object,
 *      in milliseconds, for MarkupTracker to use during timing events
 */
public class MarkupTimer {

    public long mStart = 0;
    public long mStop = 0;

    public MarkupTimer(){

    }

    public void start(){
        mStart = System.currentTimeMillis();
    }

    public void stop(){
        mStop = System.currentTimeMillis();
    }

    /**
     * Returns 0 and logs unless start ran, then stop ran strictly later. Both calls in the same
     * millisecond also give 0.
     */
    public long getDuration(){
        if(mStart != 0 && mStop != 0 && mStart < mStop){
            return mStop - mStart;
        }
        Logger.v("Start must be called then Stop must be called");
        return 0;
    }

}
