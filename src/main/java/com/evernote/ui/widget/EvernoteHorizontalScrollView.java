package com.evernote.ui.widget;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;

import com.obnevio.everconnection.R;

/**
 * Horizontal scroll view that shows a shadow indicator on each side when there is content on that side.
 * The shadow is conditionally shown or hidden if the view can or cannot scroll in that direction.
 */
public class EvernoteHorizontalScrollView extends ObservableHorizontalScrollView {
  public static final int INDICATOR_LEFT = 0;
  public static final int INDICATOR_RIGHT = 1;

  /**
   * Both arrays are indexed by INDICATOR_LEFT (0) and INDICATOR_RIGHT (1), which are the only
   * valid indices.
   */
  public final boolean[] mIndicatorEnabled = new boolean[2];
  public final Drawable[] mIndicator = new Drawable[2];
  public final Rect mContainer = new Rect();
  public final Rect mBounds = new Rect();

  public EvernoteHorizontalScrollView(Context context) {
    super(context);
    init();
  }

  public EvernoteHorizontalScrollView(Context context, AttributeSet attrs) {
    super(context, attrs);
    init();
  }

  public EvernoteHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
    init();
  }

  @Override
  public void onLayout(boolean changed, int l, int t, int r, int b) {
    super.onLayout(changed, l, t, r, b);
    // Bounds are recomputed after every layout, because a size change alters both the drawing rect
    // and whether the view can scroll.
    updateIndicators();
  }

  @Override
  public void dispatchDraw(Canvas canvas) {
    // Indicators are drawn after the children so the shadows sit on top of the content.
    super.dispatchDraw(canvas);

    // Draw indicators
    if (mIndicatorEnabled[INDICATOR_LEFT]) {
      mIndicator[INDICATOR_LEFT].draw(canvas);
    }
    if (mIndicatorEnabled[INDICATOR_RIGHT]) {
      mIndicator[INDICATOR_RIGHT].draw(canvas);
    }
  }

  @Override
  public void onScrollChanged(int l, int t, int oldl, int oldt) {
    super.onScrollChanged(l, t, oldl, oldt);
    // The drawing rect includes the scroll offset, so bounds must follow each scroll to keep the
    // shadows pinned to the visible edges.
    updateIndicators();
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
      // Drawables are reloaded for the new configuration. Until the next layout or scroll, each
      // enabled flag only reflects whether its drawable loaded.
      init();
  }

  /**
   * Set left and right edge drawables
   */
  public final void init() {
    // Set the left and right edge drawables for indication if scrolling can be made
      setIndicatorDrawable(INDICATOR_LEFT, R.drawable.bg_action_shadow_left);
      setIndicatorDrawable(INDICATOR_RIGHT, R.drawable.bg_action_shadow_right);
  }

  /**
   * Set the drawable references.
   *
   * @param indicator - One of {@link #INDICATOR_LEFT} or {@link #INDICATOR_RIGHT}
   * @param resId - the resource id of the indicator that is required
   */
  public final void setIndicatorDrawable(int indicator, int resId) {
    mIndicator[indicator] = getResources().getDrawable(resId);
    // At this point "enabled" only means the drawable is loaded. updateIndicators narrows it by
    // scroll direction.
    mIndicatorEnabled[indicator] = (mIndicator[indicator] != null);
  }

  /**
   * Based on how the ScrollView or each subclass can scroll, change where and how it looks.
   */
  public final void updateIndicators() {
    mIndicatorEnabled[INDICATOR_LEFT] = (mIndicator[INDICATOR_LEFT] != null && canScrollHorizontally(-1));
    mIndicatorEnabled[INDICATOR_RIGHT] = (mIndicator[INDICATOR_RIGHT] != null && canScrollHorizontally(1));

    // Set the indicator bounds
    getDrawingRect(mContainer);

    if (mIndicatorEnabled[INDICATOR_LEFT]) {
      // Example: with scrollX 120 and a 400x100 view, a 16x40 shadow gets bounds (120,30,136,70)
      // on the left and (504,30,520,70) on the right. setBounds copies the rect, so mBounds can be
      // reused.
      Gravity.apply(Gravity.LEFT | Gravity.CENTER_VERTICAL,
          mIndicator[INDICATOR_LEFT].getIntrinsicWidth(),
          mIndicator[INDICATOR_LEFT].getIntrinsicHeight(),
          mContainer,
          mBounds);
      mIndicator[INDICATOR_LEFT].setBounds(mBounds);
    }
    if (mIndicatorEnabled[INDICATOR_RIGHT]) {
      Gravity.apply(Gravity.RIGHT | Gravity.CENTER_VERTICAL,
          mIndicator[INDICATOR_RIGHT].getIntrinsicWidth(),
          mIndicator[INDICATOR_RIGHT].getIntrinsicHeight(),
          mContainer,
          mBounds);
      mIndicator[INDICATOR_RIGHT].setBounds(mBounds);
    }
  }
}
