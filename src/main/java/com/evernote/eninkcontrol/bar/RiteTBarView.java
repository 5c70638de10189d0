/*
 * A View that hands drawing, key, layout and touch events to the RiteTBar bound through
 * associateWithBar, and behaves as a plain View while no bar is bound; associateWithBar also
 * clears padding, turns focus off and makes the view clickable.
 */
package com.evernote.eninkcontrol.bar;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

public class RiteTBarView extends View {
	public static final String TAG = RiteTBarView.class.getSimpleName();

	public RiteTBar _toolbar;

	public RiteTBarView(Context context) {
		super(context);
	}

	public RiteTBarView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public RiteTBarView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void associateWithBar(RiteTBar toolbar) {
		_toolbar = toolbar;
		setPadding(0,0,0,0);
		setFocusable(false);
		setClickable(true);
	}
	// View.onDraw, etc. translated to RiteTBar
	@Override
	public void onDraw(Canvas canvas) {
		if (_toolbar != null)
			_toolbar.onDraw(canvas);
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent keyEvent) {
		// A bound bar that returns false makes this return true; a bar returning true, or no bar
		// at all, leaves the answer to the View default.
		return (_toolbar != null && !_toolbar.onKeyDown(keyCode, keyEvent))
				? true : super.onKeyDown(keyCode, keyEvent);
	}
	@Override
	public void onLayout (boolean bChanged, int left, int top, int right, int bottom){
		super.onLayout(bChanged, left, top, right, bottom);
		// Only a real size or position change refreshes the bar's cached screen rectangle.
		if (bChanged && _toolbar != null)
			_toolbar.resetViewRect();
	}
	@SuppressLint("ClickableViewAccessibility")
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (_toolbar == null) return super.onTouchEvent(event);
		// The View handler still runs so click and long-click listeners fire, but the bar's answer
		// decides whether the event counts as consumed.
		super.onTouchEvent(event);
		return _toolbar.onTouchEvent(this, event);
	}
}
