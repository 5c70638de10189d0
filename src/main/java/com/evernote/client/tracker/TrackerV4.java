package com.evernote.client.tracker;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Wraps the Google Analytics V4 tracker, adding session-wide custom dimensions to every hit.
 */
public class TrackerV4 extends HitBuilders {
    /**
     * Extending HitBuilders brings its nested builder types, such as ScreenViewBuilder, into scope
     * without qualification.
     */
    public final Tracker mTracker;

    public final AtomicBoolean mStartNewSession = new AtomicBoolean(false);

    public final Map<GoogleAnalyticsDimension, String> mSessionCustomDims = new HashMap<>();


    public TrackerV4(Tracker tracker) {
        mTracker = tracker;
        // Advertising ID collection is switched on for every hit this tracker sends.
        mTracker.enableAdvertisingIdCollection(true);
    }

    public synchronized void clearSession() {
        mSessionCustomDims.clear();
        mStartNewSession.set(true);
    }

    public void send(HitBuilder<?> hitBuilder) {
        // getAndSet makes only the first send after clearSession mark a new session, even with
        // concurrent senders.
        if (mStartNewSession.getAndSet(false)) {
            hitBuilder.setNewSession();
        }
        // Session dimensions are applied after the builder's own, so for the same index the
        // session value is set last.
        synchronized (this) {
            for (GoogleAnalyticsDimension dim : mSessionCustomDims.keySet()) {
                hitBuilder.setCustomDimension(dim.getIndex(), mSessionCustomDims.get(dim));
            }
        }
        mTracker.send(hitBuilder.build());
    }

    public synchronized void setCustomDimension(GoogleAnalyticsDimension dimension, String value) {
        mSessionCustomDims.put(dimension, value);
    }

    /**
     * Sets the user id both as the "&uid" field and as the user id custom dimension.
     */
    public synchronized void setUserIdCustomDimension(String uid) {
        mSessionCustomDims.put(GoogleAnalyticsDimension.USER_ID, uid);
        mTracker.set("&uid", uid);
    }

    public void trackScreenView(String screenName) {
        mTracker.setScreenName(screenName);
        send(new ScreenViewBuilder());
        // Reset the screen name so later hits don't carry it
        mTracker.setScreenName(null);
    }
    public void trackScreenView(String screenName, GoogleAnalyticsDimension dim, String value) {
        mTracker.setScreenName(screenName);
        send(new ScreenViewBuilder().setCustomDimension(dim.getIndex(), value));
        // Reset the screen name so later hits don't carry it
        mTracker.setScreenName(null);
    }
}
