/*
 * Row of ImageView dots that mirrors a ViewPager's pages, drawing the current page's dot with a
 * focus drawable. setViewPager must be called first: it makes this view the pager's page-change
 * listener. Later, notifyDataSetChanged and page selections go back to that pager, using
 * alignItems to match the dot count and showIndicator to move the highlight. mCurrentItem
 * remembers which dot is highlighted, so only that dot is reset on the next change. Page
 * selections are also passed on to an optional listener.
 */
package com.evernote.market.shopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnevio.everconnection.R;

public class ShopWindowViewPagerIndicator extends LinearLayout
  implements ViewPager.OnPageChangeListener
{
  /**
   * -1 means no dot is highlighted, as before the first sync or after the adapter reports zero
   * pages.
   */
  public int mCurrentItem = -1;
  public final Context mContext;
  public final int mIndicatorLength;
  public ViewPager.OnPageChangeListener mListener;
  public int mPageFocusIndicatorRes = R.drawable.carousel_page_indicator_focus;
  public int mPageIndicatorRes = R.drawable.carousel_page_indicator;
  public ViewPager mViewPager;

  public ShopWindowViewPagerIndicator(Context context)
  {
    this(context, null);
  }

  public ShopWindowViewPagerIndicator(Context context, AttributeSet attrs)
  {
    super(context, attrs);
    this.mContext = context;
    // Width of each dot in pixels, truncated from the dimension resource.
    this.mIndicatorLength = ((int)context.getResources().getDimension(R.dimen.carousel_page_indicator_width));
  }

  // Adds or removes indicator views until there is one per page; returns false when there are no pages
  public final boolean alignItems()
  {
    // Reads mViewPager, so this runs only after setViewPager has set it.
    PagerAdapter adapter = this.mViewPager.getAdapter();
    int pageCount;
    if (adapter != null)
      pageCount = adapter.getCount();
    else
      pageCount = 0;
    if (pageCount == 0)
    {
      this.mCurrentItem = -1;
      removeAllViews();
      return false;
    }
    // A positive difference adds views at the end, and a negative one removes views from the
    // front. For example, 5 pages and 3 children give difference = 2, so two views are added.
    int difference = pageCount - getChildCount();
    int count = difference;
    if (difference < 0)
      count = -difference;
    // One LayoutParams instance is shared by every dot added in this pass.
    LinearLayout.LayoutParams layoutParams = null;
    for (int k = 0; k < count; k++)
      if (difference > 0)
      {
        ImageView indicator = new ImageView(this.mContext);
        indicator.setImageResource(this.mPageIndicatorRes);
        if (layoutParams == null)
          layoutParams = new LinearLayout.LayoutParams(this.mIndicatorLength, LinearLayout.LayoutParams.MATCH_PARENT);
        addView(indicator, layoutParams);
      }
      else
      {
        // Removing index 0 each time shifts the remaining dots toward the front.
        removeViewAt(0);
      }
    return true;
  }

  public final void showIndicator()
  {
    int currentItem = this.mViewPager.getCurrentItem();
    // The null check covers an old index that is past the current child count after dots were
    // removed.
    if (this.mCurrentItem != -1)
    {
      View indicator = getChildAt(this.mCurrentItem);
      if (indicator != null)
        ((ImageView)indicator).setImageResource(this.mPageIndicatorRes);
    }
    // Assumes a dot exists at currentItem; alignItems having made one dot per page keeps the index
    // in range.
    if (currentItem >= 0)
      ((ImageView)getChildAt(currentItem)).setImageResource(this.mPageFocusIndicatorRes);
    this.mCurrentItem = currentItem;
  }

  /**
   * Call this after the adapter's page count changes; with zero pages every dot is removed and
   * none is highlighted.
   */
  public void notifyDataSetChanged()
  {
    if (alignItems())
      showIndicator();
  }

  /**
   * Scroll events are ignored and not passed on to mListener.
   */
  public void onPageScrollStateChanged(int state)
  {
  }

  public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
  {
  }

  public void onPageSelected(int position)
  {
    if (this.mListener != null)
      this.mListener.onPageSelected(position);
    showIndicator();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener)
  {
    this.mListener = listener;
  }

  public void setPageFocusIndicatorRes(int resId)
  {
    this.mPageFocusIndicatorRes = resId;
  }

  /**
   * Changing either drawable affects only dots that are created or reset afterwards; dots already
   * shown keep their image.
   */
  public void setPageIndicatorRes(int resId)
  {
    this.mPageIndicatorRes = resId;
  }

  public void setViewPager(ViewPager viewPager)
  {
    // Passing the same pager again does nothing, so no realignment happens.
    if (this.mViewPager == viewPager)
      return;
    if (this.mViewPager != null)
      this.mViewPager.setOnPageChangeListener(null);
    // A pager without an adapter is rejected before mViewPager is replaced.
    if (viewPager.getAdapter() == null)
      throw new IllegalStateException("no adapter set");
    this.mViewPager = viewPager;
    // This replaces any listener already set on the pager; use this view's setOnPageChangeListener
    // to still receive page selections.
    this.mViewPager.setOnPageChangeListener(this);
    if (alignItems())
      showIndicator();
  }
}
