package com.evernote.skitchkit.analytics;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.google.android.gms.analytics.GoogleAnalytics;

/**
 * All tracking/metrics for Skitch Markup should
 * be funneled through this class; it's the interface
 * to the outside world
 *
 */
public class MarkupTracker implements Trackable {

    public Context mContext;
    /**
     * Stays "non" until a login or premium state is set.
     */
    public String mLoggedInState = "non";
    public Boolean mIsPdfOwned;
    public String mVersionNumber;
    public String mPlatform;
    public boolean mDebuggable;

    public MarkupTracker(Context context, Boolean isPdfOwned, String platform){
        init(context, isPdfOwned, platform);
    }
    public MarkupTracker(Context context, String platform){
        init(context, null, platform);
    }

    public final void init(Context context, Boolean isPdfOwned, String platform){
    }

    public final void setVersionNumber(Context context){
    }

    public void startSession(Activity activity){
    }

    /**
     * Set the State this tracker is in i.e. Premium, Free, Non
     * @param loginState
     */
    public void setLoginState(boolean loginState){
        // Logging in sets "free" unless already premium. Passing false never lowers the state.
        if(loginState){
            if(!mLoggedInState.equalsIgnoreCase("premium")){
                mLoggedInState = "free";
            }
        }
    }
    /**
     * Premium wins over free. Passing false leaves the current state unchanged.
     */
    public void setPremiumState(boolean premiumState){
        if(premiumState)
            mLoggedInState = "premium";
    }

    public final void trackGenericCustoms(){
    }

    @Override
    public void trackEvent(TrackerEvent event) {}

    @Override
    public void trackTiming(TrackerTiming timing) {}

    @Override
    public void trackPageView(TrackerPage page) {}

    /**
     * Dispatches the local event queue through the analytics service
     */
    public void dispatch(){
        // Sends queued hits immediately instead of waiting for the library's own dispatch.
        GoogleAnalytics.getInstance(mContext).dispatchLocalHits();
    }

    /**
     * Writes nothing unless mDebuggable is set. A null message throws on toString.
     */
    public final void log(Object message){
        if(mDebuggable){
            Log.d(Trackable.TAG, "MarkupTracker");
            Log.i(Trackable.TAG, message.toString());
        }
    }
}
