/*
 * Single-method contract that receives a MotionEvent and returns a boolean from
 * onInterceptTouchEvent.
 */
package com.evernote.ui;

import android.view.MotionEvent;

public interface TouchInterceptor {

    public boolean onInterceptTouchEvent(MotionEvent ev);
}
