package com.evernote.market.shopwindow;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.obnevio.everconnection.R;

/**
 * Row of images with one per ViewPager page, where the current page uses the focus drawable. The
 * view takes the pager's page-change listener slot and forwards onPageSelected to mListener.
 */
public class ShopWindowViewPagerIndicator extends LinearLayout
  implements ViewPager.OnPageChangeListener
{
  /**
   * -1 means no indicator is highlighted.
   */
  public int mCurrentItem = -1;
  public final Context mContext;
  public final int mIndicatorLength;
  public ViewPager.OnPageChangeListener mListener;
  public int mPageFocusIndicatorRes = R.drawable.carousel_page_indicator_focus;
  public int mPageIndicatorRes = R.drawable.carousel_page_indicator;
  public ViewPager mViewPager;

  public ShopWindowViewPagerIndicator(Context paramContext)
  {
    this(paramContext, null);
  }

  public ShopWindowViewPagerIndicator(Context paramContext, AttributeSet paramAttributeSet)
  {
    super(paramContext, paramAttributeSet);
    this.mContext = paramContext;
    // Each indicator gets this fixed width. Its height is -1, which is MATCH_PARENT.
    this.mIndicatorLength = ((int)paramContext.getResources().getDimension(R.dimen.carousel_page_indicator_width));
  }

  // Adds or removes indicator views until there is one per page; returns false when there are no pages
  public final boolean alignItems()
  {
    PagerAdapter localPagerAdapter = this.mViewPager.getAdapter();
    int j;
    if (localPagerAdapter != null)
      j = localPagerAdapter.getCount();
    else
      j = 0;
    if (j == 0)
    {
      this.mCurrentItem = -1;
      removeAllViews();
      return false;
    }
    // A positive difference adds views at the end, and a negative one removes views from the
    // front. For example, 5 pages and 3 children give i = 2, so two views are added.
    int i = j - getChildCount();
    int n = i;
    if (i < 0)
      n = -i;
    LinearLayout.LayoutParams localLayoutParams = null;
    for (int k = 0; k < n; k++)
      if (i > 0)
      {
        ImageView localImageView = new ImageView(this.mContext);
        localImageView.setImageResource(this.mPageIndicatorRes);
        if (localLayoutParams == null)
          localLayoutParams = new LinearLayout.LayoutParams(this.mIndicatorLength, -1);
        addView(localImageView, localLayoutParams);
      }
      else
      {
        removeViewAt(0);
      }
    return true;
  }

  /**
   * Clears the old highlight, then highlights the pager's current page. After views are removed
   * the old index may be out of range, which is why getChildAt can return null.
   */
  public final void showIndicator()
  {
    int i = this.mViewPager.getCurrentItem();
    if (this.mCurrentItem != -1)
    {
      View localView = getChildAt(this.mCurrentItem);
      if (localView != null)
        ((ImageView)localView).setImageResource(this.mPageIndicatorRes);
    }
    // Expects a child at the current page index, so alignItems must have run first.
    if (i >= 0)
      ((ImageView)getChildAt(i)).setImageResource(this.mPageFocusIndicatorRes);
    this.mCurrentItem = i;
  }

  public void notifyDataSetChanged()
  {
    if (alignItems())
      showIndicator();
  }

  public void onPageScrollStateChanged(int paramInt)
  {
  }

  public void onPageScrolled(int paramInt1, float paramFloat, int paramInt2)
  {
  }

  public void onPageSelected(int paramInt)
  {
    // The pager's only listener slot is taken by this view, so other listeners are reached only
    // through mListener.
    if (this.mListener != null)
      this.mListener.onPageSelected(paramInt);
    showIndicator();
  }

  public void setOnPageChangeListener(ViewPager.OnPageChangeListener paramOnPageChangeListener)
  {
    this.mListener = paramOnPageChangeListener;
  }

  public void setPageFocusIndicatorRes(int paramInt)
  {
    this.mPageFocusIndicatorRes = paramInt;
  }

  public void setPageIndicatorRes(int paramInt)
  {
    this.mPageIndicatorRes = paramInt;
  }

  /**
   * Clears the listener on any previous pager before checking the new one. A pager without an
   * adapter throws IllegalStateException after that old pager is already detached.
   */
  public void setViewPager(ViewPager paramViewPager)
  {
    if (this.mViewPager == paramViewPager)
      return;
    if (this.mViewPager != null)
      this.mViewPager.setOnPageChangeListener(null);
    if (paramViewPager.getAdapter() == null)
      throw new IllegalStateException("no adapter set");
    this.mViewPager = paramViewPager;
    this.mViewPager.setOnPageChangeListener(this);
    if (alignItems())
      showIndicator();
  }
}
