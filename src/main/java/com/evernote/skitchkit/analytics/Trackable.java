package com.evernote.skitchkit.analytics;

/**
 * All Skitch Android Trackers adhere to this contract
 *
 */
public interface Trackable {
    /**
     * Log tag shared by every tracker; MarkupTracker.log writes under it.
     */
    String TAG = "Tracker";

    /**
     * The event has happened once
     *
     * @param event Event to be tracked
     */
    void trackEvent(TrackerEvent event);

    /**
     * Track a timing value
     *
     * @param timing
     */
    void trackTiming(TrackerTiming timing);

    /**
     * The user has View a screen: i.e. the onStart has happened
     *
     * @param page Page to be tracked
     */
    void trackPageView(TrackerPage page);


}
