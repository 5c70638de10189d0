package com.evernote.pdf.views;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.pdf.PDFListener;
import com.evernote.pdf.PDFProducer;
import com.evernote.pdf.caching.PoolableBitmap;
import com.evernote.skitchkit.utils.BitmapUtil;
import com.jakewharton.snooker.Pool;
import com.jakewharton.snooker.PoolableManager;
import com.jakewharton.snooker.Pools;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/*
 * This class shows the pages of a PDF in a vertically scrolling view and loads / unloads
 * the page bitmaps as the user scrolls.
 */

public class ScrollablePDFView extends ScrollView implements PDFListener, PoolableManager<PoolableBitmap> {
  /**
   * Value is Integer.MIN_VALUE, so no real page index can equal it.
   */
  public static final int INVALID_PAGE = Integer.MIN_VALUE;
  public static final int DEFAULT_MAX_PAGE_SIZE = 2048;
  /**
   * Bitmaps get a twentieth of the large memory class: 512 MB becomes 512 / 20 = 25 MB, using
   * integer division.
   */
  public static final int HEAP_DIVISOR = 20;
  public static final int MINIMUM_PAGES_TO_LOAD = 3;
  public static final int DEFAULT_MAX_ZOOM = 3;
  /**
   * Used twice for a megabyte: 1024 * 1024 bytes.
   */
  public static final int BYTES_PER_KILO_AND_MEGA = 1024;
  /**
   * Page memory estimates assume 4 bytes per pixel.
   */
  public static final int BYTES_PER_PIXEL = 4;

  public PDFProducer mProducer;

  public int mMaxPageSize;
  public int mMaxZoomMultiple;
  public int mNumOfPagesToLoadAtOnce;
  public int mNumTimesCalled;

  public int mPageCount;
  public LinearLayout mPageViews;
  // the following set are used to keep track of which pages are loaded and
  // which pages may need to be unloaded while they are being loaded
  public Set<Integer> mPagesLoaded;
  /**
   * Pages whose unload was asked for before their bitmap arrived; pageIsReady releases them once
   * it does.
   */
  public Set<Integer> mPagesUnloadedWhileLoading;

  public Pool<PoolableBitmap> mBitmapPool;
  public HorizontalScrollView mHorizontalScrollView;

  /**
   * Scroll offsets from zoomBy that wait for the next layout; null means nothing is pending.
   */
  public Integer mScrollCorrectionX;
  public Integer mScrollCorrectionY;
  public boolean scrollingEnabled = true;

  /**
   * Widest width and tallest height over all pages, which may come from different pages, shrunk to
   * fit memory. Every pooled bitmap has this size.
   */
  public Point mBiggestPage;

  public ScrollablePDFView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public ScrollablePDFView(Context context) {
    super(context);
    init();
  }

  public ScrollablePDFView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  /**
   * Sets the producer for this view to be used. Producers load the pdf pages and give
   * them to the view.
   *
   * @param pdfProducer
   */
  public void setPdfProducer(PDFProducer pdfProducer) throws IOException {
    if (null != mProducer) {
      // The old producer is closed before being replaced, so only one stays open.
      mProducer.close();
    }
    mProducer = pdfProducer;
    mProducer.setMaxViewWidth(mMaxPageSize);
    mProducer.setListener(this);
    // Must run before loadIfYouCan, which reads mBiggestPage and relies on the pool being set on
    // the producer.
    setupPool();
    loadIfYouCan();
  }

  public void setScrollingEnabled(boolean scrollingEnabled) {
    this.scrollingEnabled = scrollingEnabled;
  }

  public boolean isScrollingEnabled() {
    return scrollingEnabled;
  }

  //region Listener

  public void pdfHasLoaded() {

  }

  public void pdfCouldNotBeLoaded() {

  }

  public void pageIsReady(final int page, final PoolableBitmap loadedBitmap) {
    //put the new bitmap on the page
    getPdfPage(page).setPDFBitmap(loadedBitmap);
    // The bitmap is set first so that unloadPage now finds it and returns it to the pool.
    if (mPagesUnloadedWhileLoading.contains(page)) {
      unloadPage(page);
      mPagesUnloadedWhileLoading.remove(page);
    }
  }

  public void pageCouldNotBeLoaded(final int page) {
  }

  //region Diagnostic

  /**
   * @return the maximum width a page can be shown at
   */
  public float getMaxPageSize() {
    return mMaxPageSize;
  }

  public void setMaxPageSize(float maxPageSize) {
    mMaxPageSize = (int) maxPageSize;
  }

  /**
   * @return the maximum amount this can be zoomed
   */
  public int getMaxZoomMultiple() {
    return mMaxZoomMultiple;
  }

  public void setMaxZoomMultiple(int maxZoomMultiple) {
    this.mMaxZoomMultiple = maxZoomMultiple;
  }

  /**
   * @return Return total pages in the pdf
   */
  public int getPageCount() {
    return mPageCount;
  }

  /**
   * @param x
   * @param y
   * @return the index of the page under the given screen point
   */
  public int getPageForScreenPoint(float x, float y) throws IllegalArgumentException {
    // Only y is used. Page heights are taken off in order: with heights 800 and 800, scrollY 1000
    // and y 0, 1000 - 800 = 200 and 200 - 800 < 0, so page 1.
    float yRelativeToScrollable = y + getScrollY();
    for (int i = 0; i < mPageCount; i++) {
      yRelativeToScrollable -= getPageHeight(i);
      if (yRelativeToScrollable < 0) return i;
    }
    throw new IllegalArgumentException("Touch is not on a page, Use doesPageExistForPoint first to make sure that the point has a page");
  }

  /**
   * Returns the height of the given page
   *
   * @param page page to check
   * @return page Height
   */
  public int getPageHeight(int page) {
    return mPageViews.getChildAt(page).getMeasuredHeight();
  }

  /**
   * Gets Page Width
   *
   * @param page page to check
   * @return Page Width
   */
  public int getPageWidth(int page) {
    return mPageViews.getChildAt(page).getMeasuredWidth();
  }

  /**
   * @return Return total pages to load at once
   */
  public int getPagesToLoadAtOnce() {
    // Getting Activity Manager
    ActivityManager activityManager = (ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE);

    //get the largest possible memory class in megs.
    final float availableMegs = activityManager.getLargeMemoryClass() / HEAP_DIVISOR;

    getContext().getResources().getDisplayMetrics();
    // A 1000 x 1400 page needs 1000 * 1400 * 4 = 5,600,000 bytes, about 5.34 MB.
    final float screenSizeMb = getBytesForEntireScreenBitmaps() / (float)(BYTES_PER_KILO_AND_MEGA * BYTES_PER_KILO_AND_MEGA);

    // A page bitmap without any size can't be used to compute how many pages fit
    if (screenSizeMb == 0) {
      // Reached when there are no pages or the largest size is zero, so setupPool throws for such
      // a document.
      throw new IllegalStateException("Cannot have a bytesForEntireScreenBitmaps  equal to 0. ");
    }

    // If you can't load at least MINIMUM_PAGES_TO_LOAD then get as many as possible;
    return Math.max(MINIMUM_PAGES_TO_LOAD, (int)Math.floor(availableMegs / screenSizeMb));
  }

  private float getBytesForEntireScreenBitmaps() {
    return mBiggestPage.x * mBiggestPage.y * BYTES_PER_PIXEL;
  }

  /**
   * @param page Page to check
   * @return The PDFView for the given page
   */
  public PDFView getPdfPage(int page) {
    if (page < mPageCount) {
      return (PDFView)mPageViews.getChildAt(page);
    }
    throw new IllegalArgumentException("Can not get a page that doesn't exist");
  }

  /**
   * @return the producer
   */
  public PDFProducer getProducer() {
    return mProducer;
  }

  // same as getProducer()
  public PDFProducer getPdfProducer() {
    return mProducer;
  }

  public final void setupPool() {
    // mBiggestPage must be set before the pool size is computed and before the pool creates any
    // bitmap.
    setLargestPageSize();
    mNumOfPagesToLoadAtOnce = getPagesToLoadAtOnce();
    // Pool holds at most as many bitmaps as pages loaded at once. It is wrapped so acquire and
    // release share one lock.
    mBitmapPool = Pools.synchronizedPool(Pools.finitePool(this, mNumOfPagesToLoadAtOnce));
    if (mProducer != null) {
      mProducer.setBitmapPool(mBitmapPool);
    }
  }

  public final void setLargestPageSize() {
    ActivityManager.MemoryInfo memInfo = new ActivityManager.MemoryInfo();
    ((ActivityManager) getContext().getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memInfo);

    final long deviceMemory = memInfo.availMem;
    // mProducer must already be set.
    int pages = mProducer.getPageCount();

    int largestPageWidth = 0;
    int largestPageHeight = 0;

    //get the largest page size
    for (int i = 0; i < pages; i++) {
      Point pageSize = mProducer.getScaledPageSize(i);
      if (pageSize.x > largestPageWidth) {
        largestPageWidth = pageSize.x;
      }
      if (pageSize.y > largestPageHeight) {
        largestPageHeight = pageSize.y;
      }
    }

    mBiggestPage = new Point(largestPageWidth, largestPageHeight);

    // Fewer than three pages lowers the target, so a one-page document needs room for one bitmap
    // only.
    int pagesToLoadAtOnce = Math.min(MINIMUM_PAGES_TO_LOAD, pages);

    final float allowedMemoryForBitmaps = (float)(deviceMemory / 2);
    double numberOfLoadableBitmapsInAllowableMemory = Math.ceil(allowedMemoryForBitmaps / (getBytesForEntireScreenBitmaps()));
    if (numberOfLoadableBitmapsInAllowableMemory < pagesToLoadAtOnce) {
      // Shrink the page size so that pagesToLoadAtOnce pages fit in the allowed memory
      final float percentToLoadAllInMemory = allowedMemoryForBitmaps / (getBytesForEntireScreenBitmaps() * pagesToLoadAtOnce);
      mBiggestPage.x *= percentToLoadAllInMemory;
      mBiggestPage.y *= percentToLoadAllInMemory;
      mProducer.setMaxViewWidth(mBiggestPage.x);
    }
  }

  //endregion

  //region Zooming

  /**
   * Scales the pages by the given factors while keeping the focus point in place
   *
   * @param dY height scale factor
   * @param dX width scale factor
   * @param x  horizontal focus point
   * @param y  vertical focus point
   */
  public void zoomBy(float dY, float dX, float x, float y) {
    //don't adjust anything if there aren't any pages
    if (mPageViews.getChildAt(0) == null) {
      return;
    }

    // Correction applied to keep the pages within min / max width; the last correction
    // that was computed is also used to correct the scroll scale
    float averageScale = 1f;

    for (int i = 0; i < mPageViews.getChildCount(); i++) {
      View pageView = mPageViews.getChildAt(i);
      ViewGroup.LayoutParams pageParams = pageView.getLayoutParams();

      // Pages may grow up to the view's width times mMaxZoomMultiple: 1000 * 3 = 3000.
      final float maxZoomScale = getMeasuredWidth() * mMaxZoomMultiple;
      pageParams.height *= dY;
      pageParams.width *= dX;

      //also check min / max before assigning
      if (pageParams.width < getMinWidthForZoom()) {
        averageScale = getMinWidthForZoom() / (float)pageParams.width;
      } else if (pageParams.width > maxZoomScale) {
        averageScale = maxZoomScale / (float)pageParams.width;
      }

      // Width and height take the same factor, so each page keeps its aspect ratio. A 4000 wide
      // page gets 3000 / 4000 = 0.75.
      pageParams.width *= averageScale;
      pageParams.height *= averageScale;
    }

    // Modify scrollview in order to maintain the same focus when changing zoom level
    float dYScrollview = dY * averageScale;
    float dXScrollview = dX * averageScale;
    float xScrollBy = 0.0f;
    float yScrollBy = 0.0f;

    final View firstPageView = mPageViews.getChildAt(0);

    xScrollBy = getFocusShift(x, mHorizontalScrollView.getScrollX(), firstPageView.getWidth(), dYScrollview);
    if (getVerticleScrollFromScale(dXScrollview) > 0) {
      final View currentPage = getCurrentPage().getView();
      final int halfView = currentPage.getHeight();
      yScrollBy = getFocusShift(y, getScrollY(), halfView + getScrollY(), dXScrollview);
    }

    // Corrections add up, so several zooms before one layout are all applied.
    if (mScrollCorrectionX == null) {
      mScrollCorrectionX = (int) xScrollBy;
    } else {
      mScrollCorrectionX += (int) xScrollBy;
    }

    if (mScrollCorrectionY == null) {
      mScrollCorrectionY = (int) yScrollBy;
    } else {
      mScrollCorrectionY += (int) yScrollBy;
    }

    requestLayout();
  }

  public final float getFocusShift(float pointOfView, float scrollValue, float range, float multiplier) {
    // Point 100 with scroll 300 over range 1000 sits at 0.4; at twice the range it moves to 800,
    // so the shift is 800 - 400 = 400.
    final float numberOfPagesScrolledToFocus = (pointOfView + scrollValue) / range;
    final float newRange = range * multiplier;
    final float scrollBy = newRange * numberOfPagesScrolledToFocus;
    return scrollBy - (scrollValue + pointOfView);
  }

  public final float getVerticleScrollFromScale(float dXScrollview) {
    // Positive only when the scaled content extends below the bottom of the visible area.
    return ((mHorizontalScrollView.getMeasuredHeight() * dXScrollview) - (getScrollY() + getMeasuredHeight()));
  }

  private float getMinWidthForZoom() {
    // The smaller of the view width and the max page size.
    return getMeasuredWidth() < getMaxPageSize() ? getMeasuredWidth() : getMaxPageSize();
  }

  //endregion

  //region Init and Loading / Unloading

  private void init() {
    mMaxPageSize = DEFAULT_MAX_PAGE_SIZE;

    mMaxZoomMultiple = DEFAULT_MAX_ZOOM;

    mHorizontalScrollView = new HorizontalScrollView(getContext());

    mPagesLoaded = new HashSet<Integer>();
    mPagesUnloadedWhileLoading = new HashSet<Integer>();

    mPageViews = new LinearLayout(getContext());
    LinearLayout.LayoutParams childParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    mPageViews.setGravity(Gravity.CENTER_HORIZONTAL);
    mPageViews.setOrientation(LinearLayout.VERTICAL);
    mPageViews.setLayoutParams(childParams);

    // Nesting a horizontal scroller in this vertical one lets zoomed pages pan both ways.
    addView(mHorizontalScrollView);
    mHorizontalScrollView.addView(mPageViews);
  }

  @Override
  public void onDetachedFromWindow() {
    super.onDetachedFromWindow();
    if (mProducer != null) {
      try {
        mProducer.close();
      } catch (IOException e) {
        e.printStackTrace();
      }
    }
  }

  @Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    // The max page size we can use for zooming would be the max page size or the max zoom times the measured width
    mMaxPageSize = Math.min(mMaxPageSize, getMeasuredWidth() * mMaxZoomMultiple);
    loadIfYouCan();
    // Minimum width equal to the view keeps narrow pages centred by the layout gravity.
    mPageViews.setMinimumWidth(MeasureSpec.getSize(widthMeasureSpec));
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Applied after layout so the scroll ranges already match the new page sizes. Cleared so each
    // is applied once.
    if (mScrollCorrectionX != null) {
      mHorizontalScrollView.scrollBy(mScrollCorrectionX, 0);
      mScrollCorrectionX = null;
    }

    if (mScrollCorrectionY != null) {
      scrollBy(0, mScrollCorrectionY);
      mScrollCorrectionY = null;
    }
  }

  @SuppressLint("ClickableViewAccessibility")
  @Override
  public boolean onTouchEvent(MotionEvent ev) {
    // Events reach super only when enabled; when disabled, false leaves them to the parents.
    if (isScrollingEnabled()) {
      return super.onTouchEvent(ev);
    }
    return false;
  }

  public void loadIfYouCan() {
    // Page sizes come from the measured width, so nothing is built before the first measure.
    if (mProducer != null && getMeasuredHeight() != 0 && getMeasuredWidth() != 0) {
      try {
        // This needs to be the largest page we will display for the large memory calcs to work properly
        mProducer.setMaxViewWidth(mBiggestPage.x);
        mPageCount = mProducer.getPageCount();
        adjustLinearLayoutToPageCount();
        // Only the first load starts here; after that, scrolling drives loadPages.
        if (mPagesLoaded.size() == 0) {
          loadPages(0);
        }
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  public void adjustLinearLayoutToPageCount() {
    //don't bother adding any views if we already have the correct number
    if (mPageViews.getChildCount() < mPageCount) {

      for (int i = mPageViews.getChildCount(); i < mPageCount; i++) {
        //get the page size so we can assign the correct size to the PDFView
        PointF pageSize;
        try {
          pageSize = mProducer.getPDFPageSize(i);
        } catch (Exception e) {
          e.printStackTrace();
          continue;
        }

        // A 612 x 792 page at width 1080 becomes 1080 x 1397.
        final float pageAspectRatio = pageSize.y / pageSize.x;

        final int fittedPageWidth = getMeasuredWidth();

        final int fittedPageHeight = (int)(pageAspectRatio * fittedPageWidth);

        //if we are bigger than the max scale then we need to update our size fields
        float scaleRatio = 1;
        // Pages wider than mMaxPageSize are shrunk: 3000 wide with max 2048 gives a ratio of
        // 0.683.
        if (fittedPageWidth > mMaxPageSize) {
          scaleRatio = mMaxPageSize / (float) fittedPageWidth;
        }

        final int initialPageWidth = (int)(fittedPageWidth * scaleRatio);
        final int initialPageHeight = (int)(fittedPageHeight * scaleRatio);

        mPageViews.addView(createChildView(initialPageWidth, initialPageHeight).getView());
      }
    }
    //tell the linearlayout that we need a different size
    mPageViews.requestLayout();
  }

  public PDFView createChildView(int initialPageWidth, int initialPageHeight) {
    PDFImageView returnChild = new PDFImageView(getContext());
    returnChild.setLayoutParams(new ViewGroup.LayoutParams(initialPageWidth, initialPageHeight));
    return returnChild;
  }

  public PDFView getCurrentPage() {
    return getPdfPage(getPageForScreenPoint(0, 0));
  }

  public boolean doesPageExistForPoint(float x, float y) {
    try {
      getPageForScreenPoint(x, y);
      return true;
    } catch (Exception e) {
      return false;
    }
  }

  public int getTopOfPage(int page){
    int t = 0;
    for(int i = 0; i < page; i++){
      t+= getPageHeight(i);
    }
    return t;
  }

  public float getScrolledPercentage(){
    return (getScrollY() * 1f / (computeVerticalScrollRange() * 1f));
  }

  //make sure the pages surrounding start page also load.
  //don't load more than num of pages to load at once
  public void loadPages(int startPage){
    // With 4 pages at once, 2 each way. At startPage 0 this becomes 2 + 2 - 0 = 4, so pages 0 to 4
    // load.
    int pagesEachDirection = mNumOfPagesToLoadAtOnce / 2;
    //correct for trying to load too early
    if((startPage - pagesEachDirection) < 0){
      pagesEachDirection +=  pagesEachDirection - startPage;
    }
    for(int i = 0; i <= pagesEachDirection; i++){
      if((startPage + i) < mPageCount) loadPageIfNeeded(startPage + i);
      if((startPage - i) > -1) loadPageIfNeeded(startPage - i);
    }

    // Only the two pages one step outside the window are released. At startPage 5 with 2 each way,
    // these are 2 and 8.
    int classOfpagesToUnload = pagesEachDirection + 1;
    unloadPage(startPage - classOfpagesToUnload);
    unloadPage(startPage + classOfpagesToUnload);
  }

  public void loadPageIfNeeded(int pagenum) {
    try {
      if(!mPagesLoaded.contains(pagenum) && pagenum < mPageCount && pagenum >= 0) {
        // Marked before the request, so repeated calls during a load do not request the page
        // again.
        mPagesLoaded.add(pagenum);
        mProducer.loadPage(pagenum);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Remove Pages
   */
  public void unloadPage(int page) {
    if(mPagesLoaded.contains(page) && page >= 0 && page < mPageCount){
      PDFView v = getPdfPage(page);
      PoolableBitmap recycleThis = v.getPDFBitmap();
      v.setPDFBitmap(null);
      mPagesLoaded.remove(page);
      if(recycleThis != null )
      {
        mBitmapPool.release(recycleThis);
      } else {
        // Kept marked as loaded so it is not requested again while its load is still pending.
        mPagesLoaded.add(page); //the bitmap wasn't there to recycle yet.  Try again when it finishes loading
        mPagesUnloadedWhileLoading.add(page);
      }
    }
  }

  //endregion

  //region UI Events

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);

    // When the top edge is past every page, the window is centred one past the last page, so the
    // final pages load.
    int pageToLoad = getPageCount();
    try{
      pageToLoad = getPageForScreenPoint(0, 0);
    }
    //there aren't any pages to load so page to load doesn't change
    catch(IllegalArgumentException e){
      Logger.v(e.getMessage(), e);
    }
    loadPages(pageToLoad);
  }

  //endregion

  //region PoolableManager

  @Override
  public void onAcquired(final PoolableBitmap element) {

  }

  public PoolableBitmap newInstance() {
    PoolableBitmap poolableBitmap = new PoolableBitmap();
    // Sized to mBiggestPage so any page fits in a pooled bitmap.
    poolableBitmap.setBitmap(BitmapUtil.loadBitmap(ScrollablePDFView.class.getSimpleName(), mBiggestPage.x, mBiggestPage.y, BitmapUtil.getBitmapConfig()));
    return poolableBitmap;
  }

  @Override
  public void onReleased(final PoolableBitmap poolableBitmap) {
    if (poolableBitmap != null) {
      // Clear bitmap for reuse
      if (poolableBitmap.getBitmap() != null && !poolableBitmap.getBitmap().isRecycled()) {
        poolableBitmap.getBitmap().eraseColor(Color.TRANSPARENT);
      }
    }
  }

  //endregion
}
