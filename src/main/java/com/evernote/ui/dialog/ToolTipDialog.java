/*
 * A focusable, content-sized popup wraps the given view, is dismissed by a touch outside it, and
 * draws a dark-gray tooltip background.
 */
package com.evernote.ui.dialog;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.obnevio.everconnection.R;

public class ToolTipDialog extends PopupWindow {

	public ToolTipDialog(Context context, View contentView) {
		super(contentView);

		setWindowLayoutMode(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		Drawable bg = context.getResources().getDrawable(R.drawable.bg_tooltip_dark_gray);
		setBackgroundDrawable(bg);

		contentView.bringToFront();
		// Pushes these settings to the popup if it is already showing.
		update();
	}
}
