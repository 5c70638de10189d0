/*
 * Shows the explore cards from MessageManager in a vertical staggered grid with one or two
 * columns. onCreateView builds the recycler view, the adapter and the layout manager.
 * onActivityCreated picks the column count and attaches the layout manager. onStart reloads the
 * cards each time the fragment becomes visible. A configuration change recomputes the columns and
 * scrolls back to the top. Activity results are passed to GoogleDrive before the base class
 * handles them.
 */
package com.evernote.messages;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Rect;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.note.composer.GoogleDrive;
import com.evernote.ui.EvernoteFragment;
import com.obnevio.everconnection.R;

import java.util.List;

public class ExploreEvernoteFragment extends EvernoteFragment {

    public static final String GA_NAME = "ExploreEvernote";

    public static final Logger LOGGER = Logger.getLogger(ExploreEvernoteFragment.class);

    public RecyclerView mRecyclerView;
    public MessageCardAdapter mAdapter;
    public StaggeredGridLayoutManager mStaggeredLayoutManager;
    public int mMinColumnWidth;

    @Override
    public int getDialogId() {
        return 3675;
    }

    @Override
    public String getFragmentName() {
        return "ExploreEvernoteFragment";
    }

    @Override
    public String getGAName() {
        return GA_NAME;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        setupGridColumns();
    }

    public final void loadCards() {
        // Cards are fetched again on every call and the whole adapter is refreshed, rather than
        // updating single items.
        List<MessageCard> cards = MessageManager.getInstance().getExploreEvernoteCards(mActivity, getAccount());
        mAdapter.setData(getAccount().info(), cards);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LOGGER.d("onActivityResult - requestCode = " + requestCode + "; resultCode = " + resultCode);
        GoogleDrive.onActivityResult(mActivity, requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // When device changes from portrait and landscape or back, recompute the number of grid columns
        setupGridColumns();
        // The positions from the old layout no longer apply, so the grid jumps back to its first
        // item.
        mRecyclerView.scrollToPosition(0);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.explore_evernote_activity, container, false);
        final Toolbar toolbar = (Toolbar) rootView.findViewById(com.obnevio.album.R.id.toolbar);
        setToolbar(toolbar);
        updateScreenTitle(mActivity.getString(R.string.explore_evernote));

        final Resources res = mActivity.getResources();
        // Stored for setupGridColumns, which compares the screen width against twice this value.
        mMinColumnWidth = res.getDimensionPixelSize(R.dimen.message_card_min_width);
        int messageMarginTop = res.getDimensionPixelSize(R.dimen.message_card_margin_top);
        int messageMarginSide = res.getDimensionPixelSize(R.dimen.message_card_margin_sides);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.scroll_view);
        mRecyclerView.setBackgroundResource(R.drawable.card_grey_divider);
        // Padding is set only on the left and top. The item decoration adds the right and bottom
        // gap to every card. With a side margin of 8 px, the left edge gets 8 px of padding, each
        // gap between columns gets 8 px from the card on its left, and the right edge gets 8 px
        // from the last card.
        mRecyclerView.setPadding(messageMarginSide, messageMarginTop, 0, 0);
        // With no item animator, the full refresh in loadCards redraws the cards without
        // animation.
        mRecyclerView.setItemAnimator(null);
        mRecyclerView.addItemDecoration(new StaggeredDividerItemDecoration(messageMarginSide, messageMarginTop));

        // The span count of 1 is provisional. setupGridColumns sets the real count and is also
        // where the layout manager is first attached to the recycler view.
        mStaggeredLayoutManager = new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);

        mAdapter = new MessageCardAdapter(mActivity);
        mRecyclerView.setAdapter(mAdapter);

        GATracker.trackPageView("/exploreEvernote");

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();

        loadCards();
    }

    public final void setupGridColumns() {
        // Does nothing until onCreateView has built the recycler view.
        if (mRecyclerView != null) {
            final DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
            // Two columns only when the screen is wider than two minimum card widths. For example,
            // with a 300 px minimum, a width of 600 gives 1 column and a width of 601 gives 2.
            int columns = dm.widthPixels <= mMinColumnWidth * 2 ? 1 : 2;

            mStaggeredLayoutManager.setSpanCount(columns);
            // Setting the layout manager again applies the new span count. The first call is also
            // the one that attaches it.
            mRecyclerView.setLayoutManager(mStaggeredLayoutManager);
        }
    }

    public class StaggeredDividerItemDecoration extends RecyclerView.ItemDecoration {

        public int leftRight;
        public int topBottom;

        public StaggeredDividerItemDecoration(int leftRight, int topBottom) {
            this.leftRight = leftRight;
            this.topBottom = topBottom;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            // Offsets only the right and bottom; the left and top come from the recycler view's
            // padding.
            outRect.right = leftRight;
            outRect.bottom = topBottom;
        }
    }
}
