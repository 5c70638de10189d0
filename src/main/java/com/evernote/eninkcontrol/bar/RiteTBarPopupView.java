/*
 * A toolbar view for popup mode: constructing it binds it to the given bar, and its measured size
 * is taken from the bar's _rectToShow, which showPopupBar sets before creating it.
 */
package com.evernote.eninkcontrol.bar;

import android.annotation.SuppressLint;
import android.content.Context;

/**
 * View that shows the popup toolbar.
 */
@SuppressLint("ViewConstructor")
public class RiteTBarPopupView extends RiteTBarView {
	public static final String TAG = RiteTBarPopupView.class.getSimpleName();

	public RiteTBarPopupView(RiteTBar _tBar, Context context) {
		super(context);
		if (_tBar != null) _tBar.associateWithView(this);
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		setMeasuredDimension(_toolbar._rectToShow.width(), _toolbar._rectToShow.height());
	}

}
