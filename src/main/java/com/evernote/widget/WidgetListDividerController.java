package com.evernote.widget;

import android.view.View;
import android.widget.RemoteViews;

import com.obnevio.everconnection.R;

/**
 * Decides whether a widget list row shows its divider line. The divider is hidden on the last row
 * and on any row directly followed by a group header, and shown otherwise. Example with five rows
 * and a header at position 3: rows 2 and 4 hide the divider, and rows 0, 1 and 3 show it.
 */
public class WidgetListDividerController {

    public EvernoteWidgetListFactory.Delegate mDelegate;

    public WidgetListDividerController(EvernoteWidgetListFactory.Delegate delegate) {
        mDelegate = delegate;
    }

    public void hideOrShowDivider(int position, RemoteViews viewAtPosition) {
        // A missing delegate or view, or an out-of-range position, leaves the row unchanged.
        if (mDelegate == null || viewAtPosition == null
                || position < 0 || position >= mDelegate.getCount()) {
            return;
        }

        if (position == mDelegate.getCount() - 1 || mDelegate.isGroupHeader(position + 1)) {
            viewAtPosition.setViewVisibility(R.id.widget_list_divider, View.GONE);
        } else {
            viewAtPosition.setViewVisibility(R.id.widget_list_divider, View.VISIBLE);
        }
    }
}
