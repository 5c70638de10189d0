package com.evernote.skitchkit.gestures;

import android.graphics.Point;
import android.graphics.RectF;

/**
 * An interface that can be used to listen for some advanced gesture detection
 * that can happen within Skitch.
 */

public interface SkitchGestureListener {

	/**
	 * A rectangle was swiped out.
	 */

	void rectangleWasGestured(RectF rect);

	/**
	 * An arrow was swiped out.
	 */
	void arrowWasGestured(Point start, Point end);

	/**
	 * A circle was swiped out.
	 */
	void circleWasGestured(RectF rect);
}
