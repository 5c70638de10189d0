package com.evernote.skitchkit.gestures;

/**
 * An interface that can be used to listen for swipe gestures
 * that can happen within Skitch.
 */

public interface SwipeListener {

	/**
	 * A left to right swipe occurred
	 */
	void swipedLeftToRight();

}
