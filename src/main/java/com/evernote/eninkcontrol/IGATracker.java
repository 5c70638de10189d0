package com.evernote.eninkcontrol;

/**
 * Analytics sink. The fragment's setGATracker ignores the tracker it is given.
 */
public interface IGATracker {
	/**
	 * Sends a page view event
	 * 
	 * @param pageName
	 *            the page name
	 */
    void trackPageView(String pageName);

	/**
	 * Sends an event
	 * 
	 * @param category
	 *            event category
	 * @param action
	 *            event action
	 * @param label
	 *            event label
	 * @param value
	 *            the event value
	 */
	void trackEvent(String category, String action, String label, long value);
}
