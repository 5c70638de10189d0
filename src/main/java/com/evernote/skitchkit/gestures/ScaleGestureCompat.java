/*
 * Defines what a two-finger gesture detector reports after MotionEvents are fed to onTouchEvent:
 * focus point, scale factor, rotation, scroll distances, spans and timing. It also defines a
 * listener that the detector calls as a gesture begins, updates and ends.
 */
package com.evernote.skitchkit.gestures;

import android.view.MotionEvent;

public interface ScaleGestureCompat {
	
	
	public boolean onTouchEvent(MotionEvent event);

	public boolean isInProgress();

	public float getFocusX();

	public float getFocusY();

	public float getScaleFactor();

	public float getRotation();
	
	public float getScrollDistanceX();

	public float getScrollDistanceY();

	public long getTimeDelta();

	public long getEventTime();

	public float getCurrentSpan();

	public float getPreviousSpan();

	interface OnScaleGestureListener {
		public boolean onScale(ScaleGestureCompat detector);

		public boolean onScaleBegin(ScaleGestureCompat detector);
		
		public void onScaleEnd(ScaleGestureCompat detector);
	}
	
	public static class SimpleOnScaleGestureListener implements 
					ScaleGestureCompat.OnScaleGestureListener {
		

		@Override
		public boolean onScale(ScaleGestureCompat detector) {
			return false;
		}

		@Override
		public boolean onScaleBegin(ScaleGestureCompat detector) {
			// The default returns true here and false from onScale, so subclasses override only
			// the callbacks they need.
			return true;
		}

		@Override
		public void onScaleEnd(ScaleGestureCompat detector) {
		}	
	}
}
