/*
 * AbsoluteLayout that forwards its touch handling and gesture settings to an ENGestureGenerator
 * built for this view in every constructor. The generator always answers onInterceptTouchEvent.
 * onTouchEvent goes to the generator only while its mbInterceptTouchEvents flag is set, and falls
 * back to the layout's own handling otherwise.
 */
package com.evernote.ui.gestureframework;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsoluteLayout;

/**
 * AbsoluteLayout is deprecated in the platform, so the warning is suppressed for the whole class.
 */
@SuppressWarnings("deprecation")
public class EAbsoluteLayout extends AbsoluteLayout {
    public static final boolean DEBUG = false;
    public static final String TAG = "EAbsoluteLayout";
    public ENGestureGenerator mENGestureGenerator;

    public EAbsoluteLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public EAbsoluteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public EAbsoluteLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * Final because all three constructors call it. Every setter and touch method dereferences the
     * generator, so it must exist before the view receives events.
     */
    public final void init (Context context) {
        mENGestureGenerator = new ENGestureGenerator(context, this);
    }

    public void setHizackTouchEvents(boolean bHijack) {
        mENGestureGenerator.setHizackTouchEvents(bHijack);
    }

    public boolean isHizackTouchEvents() {
        return mENGestureGenerator.isHizackTouchEvents();
    }

    public void setInterceptTouchEvent(boolean bHijack) {
        mENGestureGenerator.setInterceptTouchEvent(bHijack);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mENGestureGenerator.mbInterceptTouchEvents) {
            return mENGestureGenerator.onTouchEvent(event);
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean onInterceptTouchEvent (MotionEvent event) {
        return mENGestureGenerator.onInterceptTouchEventInternal(event);
    }

    public void setOnMoveListener (ENGesture moveListner) {
        mENGestureGenerator.setOnMoveListener(moveListner);
    }

    public void setEdgeOnlyTouchMode(boolean onlyFromSideEdge, boolean onlyFromBottomEdge) {
        mENGestureGenerator.setEdgeOnlyTouchMode(onlyFromSideEdge, onlyFromBottomEdge);
    }
}
