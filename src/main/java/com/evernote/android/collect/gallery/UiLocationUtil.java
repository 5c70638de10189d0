/*
 * Screen-coordinate helpers that test whether two visible views overlap and whether a touch lands
 * inside a view. Both checks read positions through getLocation, which fills one shared array, and
 * the overlap check builds its rects in two shared Rect buffers.
 */
package com.evernote.android.collect.gallery;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;

public final class UiLocationUtil {

	/**
	 * These buffers are reused by every call, so the array returned by getLocation is overwritten
	 * by the next call and must be read before then.
	 */
	public static final int[] LOCATION = new int[2];
	public static final Rect RECT_1 = new Rect();
	public static final Rect RECT_2 = new Rect();

	public static boolean doViewsOverlap(View view1, View view2) {
		if (view1.getVisibility() != View.VISIBLE || view2.getVisibility() != View.VISIBLE) {
			return false;
		}

		Rect r1 = RECT_1;
		getChildRect(view1, r1);
		Rect r2 = RECT_2;
		getChildRect(view2, r2);
		return Rect.intersects(r1, r2);
	}

	public static void getChildRect(View child, Rect out) {
		// A view waiting for layout or gone gets an empty rect, which Rect.intersects never
		// reports as overlapping.
		if (child.isLayoutRequested() || child.getVisibility() == View.GONE) {
			out.set(0, 0, 0, 0);
		} else {
			int[] location = getLocation(child);
			out.set(location[0], location[1], location[0] + child.getWidth(), location[1] + child.getHeight());
		}
	}

	public static int[] getLocation(View childView) {
		// The view's offset to screen is different than LayoutParams because view could be translated
		int[] location = LOCATION;
		childView.getLocationOnScreen(location);
		return location;
	}

	public static boolean isInBounds(View view, MotionEvent motionEvent) {
		int[] location = getLocation(view);
		float rawX = motionEvent.getRawX();
		float rawY = motionEvent.getRawY();
		// Bounds are half-open: a touch at exactly x + width is outside.
		return (rawX >= location[0] && rawX < (location[0] + view.getWidth())
				&& (rawY >= location[1] && rawY < (location[1] + view.getHeight())));
	}
}
