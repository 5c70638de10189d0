/*
 * Counts started and resumed activities to turn per-activity callbacks into app-level start, stop,
 * resume and pause events for the listener. The started counter fires start on the first start and
 * stop when the last started activity stops. The resumed counter and transitionPossible tell a
 * switch between activities apart from leaving the app. It also tracks EverHub pages and the
 * current activity, and forwards start and stop to the Countly tracker when privacy consent is
 * given.
 */
package com.evernote;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.evernote.client.tracker.GATracker;
import com.obnevio.discoveryinxiang.util.EverHubPageManager;
import com.obnevio.privacy.PrivacyUtil;
import com.obnevio.utils.ActivityCurrentManager;

public class ActivityLifecycleHandler implements Application.ActivityLifecycleCallbacks {

    public LifecycleListener listener;
    public int started;
    public int resumed;
    public boolean transitionPossible;

    public ActivityLifecycleHandler(LifecycleListener listener) {
        this.listener = listener;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        EverHubPageManager.INSTANCE.addIfIsEverHubPage(activity);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        EverHubPageManager.INSTANCE.destroyEverHubPage(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Set on pause, so an activity resumed right afterwards counts as an in-app switch rather
        // than the app coming back.
        transitionPossible = true;
        resumed--;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        ActivityCurrentManager.Companion.getInstance().setCurrentActivity(activity);
        // Fires only when nothing is resumed and no pause is pending, e.g. the first resume after
        // a stop, since onActivityStopped clears the flag.
        if (resumed == 0 && !transitionPossible && listener != null) {
            listener.onApplicationResumed();
        }
        transitionPossible = false;
        resumed++;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (0 == started && listener != null) {
            listener.onApplicationStarted();
        }
        if (PrivacyUtil.checkIsAgree() && GATracker.getCountly() != null) {
            GATracker.getCountly().onStart(activity);
        }
        started++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // Read before the decrement, so 1 means this is the last started activity; a pending pause
        // with nothing resumed also reports app paused first.
        if (1 == started && listener != null) {
            if (transitionPossible && resumed == 0) {
                listener.onApplicationPaused();
            }
            listener.onApplicationStopped();
        }
        transitionPossible = false;
        if (PrivacyUtil.checkIsAgree() && GATracker.getCountly() != null) {
            GATracker.getCountly().onStop();
        }
        started--;
    }

    public interface LifecycleListener {
        void onApplicationStarted();

        void onApplicationStopped();

        void onApplicationResumed();

        void onApplicationPaused();
    }
}
