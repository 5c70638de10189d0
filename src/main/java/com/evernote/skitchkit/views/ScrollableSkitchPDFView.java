/*
 * Shows a PDF as vertically stacked PDFPageView children inside a horizontal scroll view and pairs
 * each page with an annotation document. Documents are numbered from one, while page views are
 * indexed from zero, so page index p maps to document p + 1. Transforms between this view's
 * coordinates and a page's document coordinates combine the vertical scroll, the horizontal
 * scroll, the centering padding and the page's own view-to-model matrix. Page documents missing
 * from the multipage document are built on demand from PDF page sizes. A pending fractional scroll
 * position is applied on layout and cancelled by any scroll.
 */
package com.evernote.skitchkit.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.caching.PoolableBitmap;
import com.evernote.pdf.views.ScrollablePDFView;
import com.evernote.skitchkit.graphics.SkitchDomAdjustedMatrix;
import com.evernote.skitchkit.models.SkitchDomDocument;
import com.evernote.skitchkit.models.SkitchDomDocumentImpl;
import com.evernote.skitchkit.models.SkitchDomNode;
import com.evernote.skitchkit.models.SkitchDomRect;
import com.evernote.skitchkit.models.SkitchMultipageDomDocument;
import com.evernote.skitchkit.stamps.StampPackLoader;

public class ScrollableSkitchPDFView extends ScrollablePDFView implements MultipageSkitchView
{

	public SkitchMultipageDomDocument mMultiPageDocument;

	/**
	 * Becomes true once any page bitmap has been delivered; it is never reset to false here.
	 */
	public boolean mIsTouchable;

	/**
	 * A fraction of the total page height to scroll to after layout, or null when nothing is
	 * pending.
	 */
	public Float mPendingScrollPosition;

	public StampPackLoader mStampPackLoader;




	public ScrollableSkitchPDFView(Context context) {
		super(context);
	}

	public ScrollableSkitchPDFView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollableSkitchPDFView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public PDFPageView createChildView(int width, int height)
	{
		PDFPageView view = new PDFPageView(getContext());

		view.setLayoutParams(new ViewGroup.LayoutParams(width, height));
		// Only page views created after the loader is set receive it; existing pages are not
		// updated.
		if(mStampPackLoader != null)
		{
			view.getViewState().setStampPackLoader(mStampPackLoader);
		}
		return view;
	}

	@Override
	public void adjustLinearLayoutToPageCount()
	{
		super.adjustLinearLayoutToPageCount();

		// Page views are rebuilt by the base class, so documents are attached again to the new
		// views.
		if(mMultiPageDocument != null)
		{
			setAllPages();
		}
	}

	@Override
	public boolean doesPageExistForPoint(PointF coord) {
		return doesPageExistForPoint(coord.x, coord.y);
	}

	@Override
	public void draw(Canvas canvas)
	{
        // The canvas state is restored after drawing, so any changes made while drawing do not
        // leak to the caller.
        canvas.save();
        super.draw(canvas);
        canvas.restore();

    }

    @Override
    public PDFPageView getPdfPage(int pageNumber) {
        return (PDFPageView)super.getPdfPage(pageNumber);
    }

    @Override
    public void fling(float velocityX, float velocityY) {
		// Vertical velocity goes to this view and horizontal velocity to the inner scroll view,
		// matching how scrollBy splits its offsets.
		fling((int)velocityY);
		mHorizontalScrollView.fling((int)velocityX);
	}

	@Override
	public SkitchDomDocument getDocumentForPage(int page) {
		SkitchDomDocument document = null;
		// Returns null when no multipage document is set; page index 0 looks up document page 1.
		if(mMultiPageDocument == null)
		{
			document = null;
		} else if(mMultiPageDocument.getPage(page + 1) != null)
		{
			document = mMultiPageDocument.getPage(page + 1);
		} else
		{
			// This page does not yet exist in this multipage document, so create it and then return it.
			document = createDocumentForPage(page);
			// A new document is both stored in the multipage document and attached to the page's
			// view state, so later lookups find it and the page draws it.
			if(document != null)
			{
				mMultiPageDocument.addPage(document);
				getPdfPage(page).getViewState().setDocument(document);
			}
		}

		return document;
	}

	public final SkitchDomDocument createDocumentForPage(int page)
	{
		PDFProducer producer = getProducer();

		try {
			PointF pageSize = producer.getPDFPageSize(page);
			// Document size equals the PDF page size, truncated to whole units.
			SkitchDomDocument document = new SkitchDomDocumentImpl((int)pageSize.x, (int)pageSize.y);
			document.setContentScaleFactor(0.66f);
			// Stored one-based, matching the +1 lookup above and the -1 in setAllPages.
			document.setPageNumber(page + 1);
			SkitchDomRect rect = new SkitchDomRect();
			rect.setX(0);
			rect.setY(0);
			rect.setHeight(pageSize.y);
			rect.setWidth(pageSize.x);
			document.setFrame(rect);
			return document;
		} catch (Exception e)
		{
			// Any failure to read the page size is logged and yields null, which callers treat as
			// no document.
			e.printStackTrace();
		}

		return null;
	}

	@Override
	public SkitchDomAdjustedMatrix getDocumentToViewTransformForPage(int page)
	{
		Matrix viewToDocument = getViewToDocumentTransformForPage(page);

		SkitchDomAdjustedMatrix ret = new SkitchDomAdjustedMatrix();
		// If the matrix cannot be inverted, Android's Matrix.invert leaves ret untouched, so the
		// identity is returned.
		viewToDocument.invert(ret);

		return ret;
	}

	@Override
	public SkitchMultipageDomDocument getMultipageDocument() {
		return mMultiPageDocument;
	}

	public StampPackLoader getStampPackLoader()
	{
		return mStampPackLoader;
	}

	@Override
	public SkitchDomAdjustedMatrix getViewToDocumentTransformForPage(int page) {
		SkitchDomAdjustedMatrix pageMatrix = getPdfPage(page).getViewState().getViewToModelTransform();
		int pageTop = getTopOfPage(page);
		int currentScroll = getScrollY();
		// Offset of the viewport from the page top; for example, a scrollY of 2500 with the page
		// top at 2000 gives 500.
		int dy = currentScroll - pageTop;

		SkitchDomAdjustedMatrix transform = new SkitchDomAdjustedMatrix();

		int dx = mHorizontalScrollView.getScrollX();

		// The dx is extra complicated because the horizontal scroll view gets involved, and if the page is smaller than
		// the container, then the skitchkit view will be centered on the page.  If this is the case, then the determination
		// of the dx will be incorrect.
		int pageWidth = getPdfPage(page).getMeasuredWidth();
		int containerWidth = this.getMeasuredWidth();
		// A 1000-pixel page in a 1200-pixel container is centered with 100 pixels of padding, so
		// at scrollX 0, dx becomes -100.
		int paddingLeft = (containerWidth - pageWidth) / 2;
		// A page wider than the container has no padding, and dx stays at the raw horizontal
		// scroll.
		if(paddingLeft < 0) {
			paddingLeft = 0;
		}
		dx = dx - paddingLeft;


		// The shift into page-local view coordinates comes first, and the page's own view-to-model
		// matrix is applied after it.
		transform.postTranslate(dx, dy);

		transform.postConcat(pageMatrix);


		return transform;
	}

	@Override
	public void goToPage(int page) {
		// Jumps to the page's top edge with horizontal position 0 in this view, then requests its
		// rendering.
		this.scrollTo(0,getTopOfPage( page));
		loadPageIfNeeded( page );
	}

	@Override
	public void invalidatePage(int page)
	{
		// An IllegalArgumentException from looking up the page is logged and the redraw is
		// skipped.
		try
		{
			getPdfPage(page).invalidateDocumentView();
		} catch (IllegalArgumentException e)
		{
			e.printStackTrace();
		}
	}

	public boolean isTouchable()
	{
		return mIsTouchable;
	}

	@Override
	public void onLayout(boolean changed, int left, int top, int right, int bottom)
	{
		super.onLayout(changed, left, top, right, bottom);

		try
		{
			if(mPendingScrollPosition != null)
			{
				// Total content height is the sum of the children's measured heights; for example,
				// three 1000-pixel pages with a pending 0.5 scroll to 1500.
				int totalHeight = 0;
				for(int j = 0; j < mPageViews.getChildCount(); j++)
				{
					totalHeight += mPageViews.getChildAt(j).getMeasuredHeight();
				}

				int scrollPositionY = (int)(mPendingScrollPosition * totalHeight);
				// If this moves the view, onScrollChanged clears the pending value, so it is
				// applied only once.
				scrollTo(0, scrollPositionY);
				loadPageIfNeeded(getPageForScreenPoint(0, scrollPositionY));
			}
		} catch (IllegalArgumentException e)
		{

		}
	}

	@Override
	public void onScrollChanged(int left, int top, int oldLeft, int oldTop)
	{
		// Any scroll, whether by the user or by code, cancels a pending load position.
		mPendingScrollPosition = null;
		super.onScrollChanged(left, top, oldLeft, oldTop);
	}

	@Override
	public void pageIsReady(int page, PoolableBitmap bmp)
	{
		super.pageIsReady(page, bmp);
		mIsTouchable = true;
	}

	@Override
	public void releasePages()
	{
		// The producer is finished before bitmaps are recycled; PDFPageView.onDraw skips recycled
		// bitmaps afterwards.
		if(getProducer() != null)
		{
			getProducer().finish();
		}


		for(int i = 0; i < getPageCount(); i++)
		{
			PDFPageView page = getPdfPage(i);
			if(page != null)
			{
				PoolableBitmap bmp = page.getPDFBitmap();

				if(bmp != null)
				{
					Bitmap bitmap = bmp.getBitmap();
					if(bitmap != null)
					{
						bitmap.recycle();
					}

				}

			}
		}
	}


	@Override
	public void scrollBy(int dx, int dy) {
		// Vertical scrolling happens on this view and horizontal scrolling on the inner scroll
		// view.
		super.scrollBy(0, dy);
		mHorizontalScrollView.scrollBy(dx, 0);
	}

	public void scrollToPositionOnLoad(float position)
	{
		// Takes a fraction of the total content height, applied in onLayout.
		mPendingScrollPosition = position;
	}

	public final void setAllPages()
	{
		SkitchDomNode multiPageDocument = mMultiPageDocument;
		if(multiPageDocument == null)
		{
			return;
		}

		// Document page n goes to page view n - 1; children without a page number are skipped, and
		// children that are not documents are logged.
		for(SkitchDomNode node : multiPageDocument.getChildren())
		{
            try
            {
                SkitchDomDocument document = (SkitchDomDocument)node;

                if(document.getPageNumber() == null)
                {
                    continue;
                }
                getPdfPage(document.getPageNumber() - 1).setDocument(document);
            } catch (ClassCastException exception)
            {
                exception.printStackTrace();
            }
		}
	}

	@Override
	public void setMultipageDocument(SkitchMultipageDomDocument document)
	{
		mMultiPageDocument = document;

		if(document != null)
		{
			LinearLayout pageViews = mPageViews;
			// Documents are attached only when there are enough page views; otherwise
			// adjustLinearLayoutToPageCount attaches them once the views exist.
			if(pageViews != null && pageViews.getChildCount() >= mMultiPageDocument.getNumberOfPages())
			{
				setAllPages();
			}
		}

	}


	public void setStampPackLoader(StampPackLoader stampPackLoader)
	{
		mStampPackLoader = stampPackLoader;
	}
}
