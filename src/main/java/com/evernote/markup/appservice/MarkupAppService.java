/*
 * Serves the remote calls inside this process. Pin lock start and stop go to a PinLockHandler
 * owned by this service, and each stop also grants the CAMERA_PROCESS bonus grace period. Tracking
 * calls go to GATracker.
 */
package com.evernote.markup.appservice;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.pinlock.PinLockHandler;
import com.evernote.ui.pinlock.PinLockHelper;

public class MarkupAppService extends MarkupEvernoteAppService {

    public static final Logger LOGGER = Logger.getLogger("MarkupAppService");

    /**
     * One handler per service instance, so start and stop calls are tracked against the same
     * state.
     */
    public PinLockHandler mPinLockHandler = new PinLockHandler();

    @Override
    public void pinLockOnStart(String sourceForAnalytics) {
        mPinLockHandler.onStart(this, sourceForAnalytics, true);
    }

    @Override
    public void pinLockOnStop(String sourceForAnalytics) {
        mPinLockHandler.onStop(sourceForAnalytics, true);
        PinLockHelper.addBonusGracePeriod(PinLockHelper.PinLockBonus.CAMERA_PROCESS);
    }

    @Override
    public void trackDataWarehouseEvent(String eventName, String val1, String val2) {
        // Tracker errors are logged and dropped, so the Stub writes a success reply and the remote
        // caller sees no exception.
        try {
            GATracker.trackDataWarehouseEvent(eventName, val1, val2);
        } catch (Exception e) {
            LOGGER.error("TrackerService:", e);
        }
    }

    @Override
    public void trackEvent(String eventCategory, String eventAction, String appName, long value) {
        try {
            GATracker.trackEvent(eventCategory, eventAction, appName, value);
        } catch (Exception e) {
            LOGGER.error("TrackerService:", e);
        }
    }

    @Override
    public void trackPageView(String pageName) {
        try {
            GATracker.trackPageView(pageName);
        } catch (Exception e) {
            LOGGER.error("TrackerService:", e);
        }
    }
}
