/*
 * Sets the horizontal padding of a search list so that, on tablets, the list never grows past a
 * maximum width and sits centred in wider windows. The tablet flag and both dimensions are read
 * once, in a static initializer, from the application context. The three lifecycle hooks all pass
 * the decor view's width to configureListViewPadding. That method does nothing outside
 * SearchActivity, on non-tablets, without a window or list, or when the width has not changed.
 */
package com.evernote.ui.search;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.SearchActivity;
import com.evernote.util.TabletUtil;
import com.obnevio.everconnection.R;

public class SearchBasePaddingDelegate {

    public static final Logger LOGGER = Logger.getLogger("SearchBasePaddingDelegate");

    public Activity mActivity;

    public View mListView;

    /**
     * Last width applied; it starts at 0, so a first call with width 0 is skipped as unchanged.
     */
    public int mContainerWidth;

    /**
     * Stays 0 on non-tablets, since only the tablet branch assigns it.
     */
    public static int sDefaultPadding;

    public static int sMaxListWidth;

    public static boolean sIsTablet;

    static {
        // An exception is logged instead of failing class initialisation; the static fields keep
        // whatever was assigned before the throw.
        try {
            Context context = Evernote.getEvernoteApplicationContext();

            sIsTablet = TabletUtil.isTablet();

            if (sIsTablet) {
                sMaxListWidth = (int) context.getResources().getDimension(R.dimen.max_general_list_width);
                sDefaultPadding = (int) context.getResources().getDimension(R.dimen.snippet_listview_margin);
            }
        } catch (Exception exception) {
            LOGGER.error("dimension check failed", exception);
        }
    }

    public SearchBasePaddingDelegate(Activity activity, View listView) {
        this.mActivity = activity;
        this.mListView = listView;
    }

    public void configureListViewPadding(int containerWidth) {
        if (!(mActivity instanceof SearchActivity)) {
            return;
        }
        final Window mainWindow = mActivity.getWindow();
        if (mainWindow == null) {
            return;
        }

        if (mListView != null && sIsTablet) {
            if (containerWidth == mContainerWidth) {
                return;
            }
            mContainerWidth = containerWidth;
            // Top and bottom padding are read back so that only left and right change.
            final int paddingTop = mListView.getPaddingTop();
            final int paddingBottom = mListView.getPaddingBottom();
            // Centre the list once the container is wider than the maximum list width
            int containerRightAndLeftPadding;
            if (mContainerWidth <= sMaxListWidth) {
                containerRightAndLeftPadding = sDefaultPadding;
            } else {
                // For example, a width of 1600 with a maximum of 1000 gives 300 on each side,
                // leaving the list 1000 wide.
                containerRightAndLeftPadding = (mContainerWidth - sMaxListWidth) / 2;
            }
            mListView.setPadding(containerRightAndLeftPadding, paddingTop,
                    containerRightAndLeftPadding, paddingBottom);
            // Makes the rows redraw at the new padding.
            if (mListView instanceof ListView) {
                ((ListView) mListView).invalidateViews();
            }
        }
    }

    public void onConfigurationChanged() {
        configureListViewPadding(mActivity.getWindow().getDecorView().getWidth());
    }

    /**
     * Runs after layout, when the decor view has its real width; earlier calls may pass 0.
     */
    public void onGlobalLayout() {
        configureListViewPadding(mActivity.getWindow().getDecorView().getWidth());
    }

    public void onResume() {
        configureListViewPadding(mActivity.getWindow().getDecorView().getWidth());
    }
}
