/*
 * List of page thumbnails backed by a CachingPDFThumbnailAdapter that acts as its own click and
 * scroll listener. A click is mapped from list position to page number, through the adapter's
 * filtered list when filtering is on, then reported to the listener and highlighted. Flings pause
 * thumbnail loading in the adapter, and the visible rows are refreshed once scrolling settles.
 * getAdapter unwraps the header wrapper so the other methods can cast to the caching adapter.
 */
package com.evernote.pdf.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.adapters.CachingPDFThumbnailAdapter;

import java.io.IOException;

public class PDFThumbnailListView extends ListView implements AdapterView.OnItemClickListener,
        AbsListView.OnScrollListener {

    public interface PDFThumbnailListViewListener {
        void pageWasClicked(int pageNumber);
    }

    public PDFThumbnailListViewListener mListener;
    /**
     * Closed on detach. setPdfProducer hands its producer to a new adapter and does not assign
     * this field.
     */
    public PDFProducer mPdfProducer;

    public PDFThumbnailListView(final Context context) {
        super(context);
        setDivider(null);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    public PDFThumbnailListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDivider(null);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    public PDFThumbnailListView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setDivider(null);
        setOnItemClickListener(this);
        setOnScrollListener(this);
    }

    public PDFThumbnailListViewListener getListener() {
        return mListener;
    }

    public PDFProducer getPdfProducer() {
        return mPdfProducer;
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (mPdfProducer != null) {
            try {
                mPdfProducer.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (mListener != null) {
            // Header rows come first in the list, so subtracting their count gives the adapter
            // index; e.g. with one header, position 3 becomes index 2.
            final int headerViewPosition = position - getHeaderViewsCount();

            int pageNumberIncludingFilter = headerViewPosition;
            CachingPDFThumbnailAdapter adapter = (CachingPDFThumbnailAdapter) getAdapter();
            // When filtered, the index selects from the filtered page list: filtered [2, 5, 9]
            // with index 1 gives page 5.
            if (adapter.isFiltered()) {
                pageNumberIncludingFilter = (Integer) adapter.getFilteredList().get(headerViewPosition);
            }

            mListener.pageWasClicked(pageNumberIncludingFilter);
            setSelectedPage(pageNumberIncludingFilter);
        }
    }

    @Override
    public void onScroll(
            AbsListView absListView,
            int firstVisibleItem,
            int visibleItemCount,
            int totalItemCount) {
        /*
         * Don't want to do anything here, this is a stub.
         */
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        CachingPDFThumbnailAdapter adapter = (CachingPDFThumbnailAdapter) getAdapter();
        if (adapter == null) {
            return;
        }

        // During a fling no new thumbnails are loaded, so rows that only scroll past start no
        // work.
        if (scrollState == SCROLL_STATE_FLING) {
            adapter.setLoadNewThumbnails(false);
        } else {
            //if loading was paused during a fling, refresh the visible thumbnails
            if (!adapter.isLoadNewThumbnails()) {
                refreshThumbnails(adapter);
            }
            adapter.setLoadNewThumbnails(true);
        }
    }

    /**
     * Child i lines up with list position firstVisible + i. Positions inside the header count give
     * negative page numbers and are skipped; e.g. with one header and first visible position 0,
     * child 0 is left alone and child 1 is refreshed as page 0.
     */
    public final void refreshThumbnails(CachingPDFThumbnailAdapter adapter) {
        final int headerViewCount = getHeaderViewsCount();
        final int firstVisiblePosition = getFirstVisiblePosition();
        final int lastVisiblePosition = getLastVisiblePosition();
        int i = 0;
        for (int pos = firstVisiblePosition; pos <= lastVisiblePosition; pos++, i++) {
            View v = getChildAt(i);

            int pageNumber = pos - headerViewCount;
            if (pageNumber < 0) {
                continue;
            }
            adapter.refreshThumbnail(v, pageNumber);
        }
    }

    public final void setHighlight(int pageNumber, boolean highlight) {
        final int firstVisiblePosition = getFirstVisiblePosition();
        final int headerViewCount = getHeaderViewsCount();
        // Converts a page number into an index among the visible children: with first visible
        // position 5 and one header, page 4 is child 0. Pages outside the visible children are
        // left alone here.
        final int index = pageNumber - (firstVisiblePosition - headerViewCount);
        if (index >= 0 && index < getChildCount()) {
            View v = getChildAt(index);
            // Each row is expected to contain a view with android.R.id.content; the highlight sets
            // its background to black, and clearing sets it to transparent.
            View focus = v.findViewById(android.R.id.content);
            if (highlight) {
                focus.setBackgroundColor(getContext().getResources().getColor(android.R.color.black));
            } else {
                focus.setBackgroundColor(getContext().getResources().getColor(android.R.color
                        .transparent));
            }
        }
    }

    public void setListener(PDFThumbnailListViewListener listener) {
        mListener = listener;
    }

    /**
     * Builds a new caching adapter on every call, replacing the earlier adapter and whatever it
     * held.
     */
    public void setPdfProducer(PDFProducer pdfProducer) throws Exception {
        final CachingPDFThumbnailAdapter adapter = new CachingPDFThumbnailAdapter(getContext());
        adapter.setPdfProducer(pdfProducer);
        setAdapter(adapter);
    }

    public void setSelectedPage(int selectedPage) {
        CachingPDFThumbnailAdapter adapter = (CachingPDFThumbnailAdapter) getAdapter();
        if (adapter == null) {
            return;
        }
        // The previous page is read before the update so its row can be un-highlighted;
        // invalidateViews then redraws all rows.
        final int previousPage = adapter.getSelectedPage();
        adapter.setSelectedPage(selectedPage);

        setHighlight(previousPage, false);
        setHighlight(selectedPage, true);

        invalidateViews();
    }

    @Override
    public ListAdapter getAdapter() {
        // With header views present, ListView wraps the adapter in a HeaderViewListAdapter, so the
        // wrapped caching adapter is returned. When headers exist but no adapter is set, the
        // NullPointerException falls back to the raw superclass value.
        ListAdapter adapter = null;
        try {
            adapter = getHeaderViewsCount() == 0
                    ? (CachingPDFThumbnailAdapter) super.getAdapter()
                    : (CachingPDFThumbnailAdapter) ((HeaderViewListAdapter) super.getAdapter())
                    .getWrappedAdapter();
        } catch (NullPointerException e) {
            adapter = super.getAdapter();
        }
        return adapter;
    }
}
