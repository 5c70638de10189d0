/*
 * A RelativeLayout that can hand its touch handling to an external TouchInterceptor and report
 * size changes to a listener. When an interceptor is set, its onInterceptTouchEvent decides both
 * whether to take events from the children and whether this layout consumes its own touches. With
 * none set, touches behave as in a plain RelativeLayout.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;

/**
 * A relative layout where you can set a touch interceptor to handle
 * touch events.
 */

public class InterceptableRelativeLayout extends RelativeLayout {
    public static final Logger LOGGER = Logger.getLogger(InterceptableRelativeLayout.class);
    public TouchInterceptor mInterceptor = null;
    public @Nullable SizeChangedListener mSizeChangedListener;

    public InterceptableRelativeLayout(Context context) {
        super(context);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Read into a local once so the null check and the call use the same listener.
        SizeChangedListener l = mSizeChangedListener;
        if (l != null) {
            l.onSizeChanged(w, h, oldw, oldh);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (null != mInterceptor) {
            // The interceptor's answer decides whether this layout keeps receiving the rest of the
            // gesture.
            return mInterceptor.onInterceptTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (null != mInterceptor) {
            return mInterceptor.onInterceptTouchEvent(event);
        } else {
            // False leaves events to the children, which is the ViewGroup default.
            return false;
        }
    }

    public void setSizeChangedListener(@Nullable SizeChangedListener listener) {
        mSizeChangedListener = listener;
    }

    public void setTouchInterceptor(@Nullable TouchInterceptor pDelegate) {
        mInterceptor = pDelegate;
    }

    /**
     * Listener to trigger events when layout size changes.
     */
    public interface SizeChangedListener {

        void onSizeChanged(int w, int h, int oldw, int oldh);
    }
}
