/*
 * A bar shown as a popup, sized to the template drawable's intrinsic size and positioned against a
 * button's screen rectangle. showPopupOverButton stores that rectangle, runs calcPopupScreenRect,
 * then shows the bar at the result, so _template must be set before that call. The popup draws
 * only its template and consumes every touch.
 */
package com.evernote.eninkcontrol.bar;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.evernote.android.arch.log.compat.Logger;

public abstract class PopupBaseBar extends RiteTBar {
	
	public static final String TAG = "PopupBaseBar";
	
	public Drawable _template;
	public Rect _spacerRect;
	public Rect _popupRect = new Rect();
	public int _align;
	public Rect _baseButtonScreenRect;
	public int _popupOrientation;
	public int _buttonsLayout;

	public PopupBaseBar(View parentView, IRiteTBarListener owner, int flags) {
		super(parentView, owner, flags, null);
	}
	
	/**
	 * With _align 0 (centered), button (100,200,140,240) and an 80x60 template give left 120-40=80
	 * and top 220-30=190, so the popup is (80,190,160,250). With 1|0x10, the left edge is 100 and
	 * the bottom edge is 240.
	 */
	public void calcPopupScreenRect() {
		_popupRect.set(0,0,_template.getIntrinsicWidth(), _template.getIntrinsicHeight());
		// alignment flags: 1 = left, 2 = right, 8 = top, 0x10 = bottom; otherwise centered
		if ((_align & 1) != 0) {
			_popupRect.offsetTo(_baseButtonScreenRect.left, _popupRect.top);
		} else if ((_align & 2) != 0) {
			_popupRect.offsetTo(_baseButtonScreenRect.right - _popupRect.width(), _popupRect.top);			
		} else {
			_popupRect.offsetTo(_baseButtonScreenRect.centerX() - _popupRect.width()/2, _popupRect.top);
		}
		if ((_align & 8) != 0) {
			_popupRect.offsetTo(_popupRect.left, _baseButtonScreenRect.top);
		} else if ((_align & 0x10) != 0) {
			_popupRect.offsetTo(_popupRect.left, _baseButtonScreenRect.bottom - _popupRect.height());
		} else {
			_popupRect.offsetTo(_popupRect.left, _baseButtonScreenRect.centerY() - _popupRect.height() / 2);
		}
		
		// The template is bounded at the origin, not at the popup's screen position.
		_template.setBounds(0, 0, _popupRect.width(), _popupRect.height());
	}
	
	@Override
	public void onDraw(Canvas canvas) {
		_template.draw(canvas);
	}
	
	@Override
	public boolean onTouchEvent(RiteTBarView v, MotionEvent event) {
		// The base class still receives the event, but true is returned whatever it reports.
		super.onTouchEvent(v, event);
		return true;
	}
	
	public void showPopupOverButton(Rect baseButton) {
		Logger.v("======= showPopupOverButton baseButtonScreenRect=" + baseButton);

		_baseButtonScreenRect = baseButton;		
		calcPopupScreenRect();
		
		showPopupBar(_popupRect);
	}
	

}
