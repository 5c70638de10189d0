/*
 * A ListView that changes only how the list behaves on resize.
 */
package com.evernote.messaging.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

// Keeps the last visible item in view when the list is resized.
public class MessagingListView extends ListView {

	public MessagingListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public MessagingListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MessagingListView(Context context) {
		super(context);
	}
	
	@Override
	public void onSizeChanged (int w, int h, int oldw, int oldh) {
		// The position is captured before super applies the new size, then reselected, e.g. so the
		// list stays scrolled to its end when the keyboard shrinks it.
		int scroll = getLastVisiblePosition();
		super.onSizeChanged(w, h, oldw, oldh);
		this.setSelection(scroll);
	}
}
