/*
 * A LinearLayout that keeps every touch gesture for itself: onInterceptTouchEvent always returns
 * true, so touches go to this layout's own onTouchEvent and its children never receive them.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.evernote.android.arch.log.compat.Logger;

public class InterceptableLinearLayoutV2 extends LinearLayout {
    public static final Logger LOGGER;

    static {
        LOGGER = Logger.getLogger(InterceptableLinearLayoutV2.class);
    }

    public InterceptableLinearLayoutV2(Context context) {
        super(context);
    }

    public InterceptableLinearLayoutV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public InterceptableLinearLayoutV2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Returning true from the first down event means no child is ever given the gesture.
        return true;
    }
}
