/*
 * A LinearLayout that hands its touch decisions to an optional TouchInterceptor. With none set, it
 * intercepts nothing and handles touches as a normal LinearLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

public class InterceptableLinearLayout extends LinearLayout
{

  public final static Logger LOGGER = Logger.getLogger(InterceptableRelativeLayout.class);

  public TouchInterceptor mInterceptor = null;

  public InterceptableLinearLayout(Context context)
  {
    super(context);
  }

  public InterceptableLinearLayout(Context context, AttributeSet attrs)
  {
    super(context, attrs);
  }

  public InterceptableLinearLayout(Context context, AttributeSet attrs, int defStyle)
  {
    super(context, attrs, defStyle);
  }

  @Override
  public boolean onInterceptTouchEvent(MotionEvent event) 
  {
    if (mInterceptor != null) {
      return mInterceptor.onInterceptTouchEvent(event);
    }
    return false;
  }
  
  @Override
  public boolean onTouchEvent(MotionEvent event) 
  {
      // While an interceptor is set, its onInterceptTouchEvent result also answers onTouchEvent,
      // and LinearLayout's own handling is skipped.
      if (mInterceptor != null) {
          return mInterceptor.onInterceptTouchEvent(event);
        }
    
    return super.onTouchEvent(event);
  }
  
  /**
   * Passing null restores the default touch handling.
   */
  public void setTouchInterceptor(
                @Nullable TouchInterceptor ti)
  {
    mInterceptor = ti;
  }
  
  
}
