/*
 * Sends each tracking call either straight to GATracker or across the IMarkupEvernoteAppService
 * binder, choosing by whether a service was given at construction. The choice never changes for an
 * instance, so MarkupEvernoteAppHelper swaps in a new helper when its binding changes.
 */
package com.evernote.markup.appservice;

import android.os.RemoteException;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.skitchkit.analytics.TrackerEvent;

/**
 * Sends markup tracking to the app's tracker: through the app service when one is connected
 * (markup running in another process), directly otherwise.
 */
public class MarkupTrackerHelper {

    public static final Logger LOGGER = Logger.getLogger("MarkupTrackerHelper");

    /**
     * Null selects direct GATracker calls; the field is final, so one instance always takes the
     * same route.
     */
    private final IMarkupEvernoteAppService mService;

    /**
     * @param service the connected app service, or null to track in this process
     */
    public MarkupTrackerHelper(IMarkupEvernoteAppService service) {
        mService = service;
    }

    /**
     * Unpacks the event into the four-argument form, so both routes get category, action, label
     * and value in that order.
     */
    public void trackEvent(TrackerEvent event) {
        trackEvent(event.getCategory(), event.getAction(), event.getLabel(), event.getValue());
    }

    public void trackEvent(String category, String action, String label, long value) {
        if (mService == null) {
            GATracker.trackEvent(category, action, label, value);
            return;
        }
        try {
            mService.trackEvent(category, action, label, value);
        } catch (RemoteException e) {
            // A failed remote call is logged and dropped: the event is lost, there is no retry or
            // fallback to GATracker, and the caller sees no error.
            LOGGER.error("trackEvent failed", e);
        }
    }

    public void trackDataWarehouseEvent(String category, String action, String label) {
        if (mService == null) {
            GATracker.trackDataWarehouseEvent(category, action, label);
            return;
        }
        try {
            mService.trackDataWarehouseEvent(category, action, label);
        } catch (RemoteException e) {
            LOGGER.error("trackDataWarehouseEvent failed", e);
        }
    }

    public void trackPageView(String pageName) {
        if (mService == null) {
            GATracker.trackPageView(pageName);
            return;
        }
        try {
            mService.trackPageView(pageName);
        } catch (RemoteException e) {
            LOGGER.error("trackPageView failed", e);
        }
    }
}
