/*
 * Extends the swipe-refresh listener with a refresh hook and an end position that implementers
 * report and reset.
 */
package com.evernote.ui;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

public interface PullToRefreshSupport extends SwipeRefreshLayout.OnRefreshListener {
    int PULL_TO_REFRESH_AUTO_DISMISS_DELAY = 5000;

    int getPullToRefreshEndPosition();

    void onPullToRefresh();

    void resetPullToRefreshEndPosition();
}
