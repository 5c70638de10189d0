package com.evernote.ui;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.evernote.client.tracker.GATracker;

/**
 * Splits ListView positions into header, adapter and footer ranges, each re-based to start at
 * zero.
 */
public abstract class HeaderListClickListener implements AdapterView.OnItemClickListener {

    public ListView mListView;

    public HeaderListClickListener(ListView lv) {
        this.mListView = lv;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        int hcount = mListView.getHeaderViewsCount();
        int fcount = mListView.getFooterViewsCount();
        // Example: 2 headers, 1 footer and count 10 give acount 7. Positions 0-1 are headers, 2-8
        // are adapter items 0-6, and 9 is footer 0.
        int acount = mListView.getCount() - fcount - hcount;
        if (pos < hcount) {
            // pos is header
            onHeaderItemClick(parent, view, pos, id);
        } else if (pos >= hcount + acount) {
            // pos is footer
            onFooterItemClick(parent, view, pos - acount - hcount, id);
        } else {
            // pos is an adapter item
            onAdapterItemClick(parent, view, pos - hcount, id);
            // Only adapter item clicks are tracked.
            GATracker.trackEvent("homepage", "search", "result_click");
        }
    }

    /**
     * When item in header view of {@link ListView} is clicked.
     */
    public abstract void onHeaderItemClick(AdapterView<?> parent, View view, int pos, long id);

    /**
     * When item in the adapter of {@link ListView} is clicked.
     */
    public abstract void onAdapterItemClick(AdapterView<?> parent, View view, int pos, long id);

    /**
     * When item in the footer view of {@link ListView} is clicked.
     */
    public abstract void onFooterItemClick(AdapterView<?> parent, View view, int pos, long id);

}
