/*
 * Wraps a ScaleGestureDetectorActual, built in the constructor from the given context and
 * listener, and forwards each interface method to it. While mDetector is null, the numeric getters
 * return 0, and isInProgress and onTouchEvent return false. The nested listener types let callers
 * name the listener contract through this class.
 */
package com.evernote.skitchkit.gestures;

import android.content.Context;
import android.view.MotionEvent;

public class ScaleGestureDetector implements ScaleGestureCompat {
	
	/**
	 * The field is public and non-final, so outside code may reassign or clear it; each method
	 * below checks it for null before delegating.
	 */
	public ScaleGestureDetectorActual mDetector;
	
	public ScaleGestureDetector(Context context, OnScaleGestureListener listener){
		mDetector = new ScaleGestureDetectorActual(context, listener);

	}

	@Override
	public float getCurrentSpan() {
		if(mDetector != null)
			return mDetector.getCurrentSpan();
		else
			return 0;
	}

	@Override
	public long getEventTime() {
		if(mDetector != null)
			return mDetector.getEventTime();
		else
			return 0;
	}

	@Override
	public float getFocusX() {
		if(mDetector != null)
			return mDetector.getFocusX();
		else
			return 0;
	}

	@Override
	public float getFocusY() {
		if(mDetector != null)
			return mDetector.getFocusY();
		else
			return 0;
	}

	

	@Override
	public float getPreviousSpan() {
		if(mDetector != null)
			return mDetector.getPreviousSpan();
		else
			return 0;
	}

	@Override
	public float getRotation() {
		if(mDetector != null)
			return mDetector.getRotation();
		else
			return 0;
	}

	@Override
	public float getScaleFactor() {
		if(mDetector != null)
			return mDetector.getScaleFactor();
		else
			return 0;
	}

	@Override
	public float getScrollDistanceX() {
		if(mDetector != null)
			return mDetector.getScrollDistanceX();
		else
			return 0;
	}

	@Override
	public float getScrollDistanceY() {
		if(mDetector != null)
			return mDetector.getScrollDistanceY();
		else
			return 0;
	}

	@Override
	public long getTimeDelta() {
		if(mDetector != null)
			return mDetector.getTimeDelta();
		else
			return 0;
	}

	@Override
	public boolean isInProgress() {
		if(mDetector != null)
			return mDetector.isInProgress();
		else
			return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no detector set, the event is reported as not handled.
		if(mDetector != null)
			return mDetector.onTouchEvent(event);
		else
			return false;
	}	
	
	/**
	 * These subtypes are empty. The constructor takes this subinterface, so an object that
	 * implements only ScaleGestureCompat.OnScaleGestureListener cannot be passed to it directly.
	 */
	public static interface OnScaleGestureListener extends ScaleGestureCompat.OnScaleGestureListener {}
	public static class SimpleOnScaleGestureListener extends ScaleGestureCompat.SimpleOnScaleGestureListener 
	{}
}
