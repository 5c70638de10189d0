/*
 * A WebView that reports single taps as clicks through a GestureDetector and can be torn down in
 * one call. setOnClickListener installs a detector that calls the listener on each single tap, and
 * onTouchEvent feeds every touch to that detector before the WebView. shutdown stops loading,
 * drops clients and cached state, detaches the view from its parent and destroys it.
 */
package com.evernote.ui.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;

public class EnWebView extends WebView {

    public static final Logger LOGGER = Logger.getLogger(EnWebView.class);

    public GestureDetector gestureDetector;

    public EnWebView(Context context) {
        super(context);
    }

    public EnWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public EnWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // The detector's callbacks all return false, so the WebView's own touch handling still
        // runs for every event.
        return (gestureDetector != null && gestureDetector.onTouchEvent(ev)) || super.onTouchEvent(ev);
    }

    @Override
    public void setOnClickListener(final OnClickListener listener) {
        gestureDetector = new GestureDetector(getContext(), new DefaultOnGestureListener() {

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                listener.onClick(EnWebView.this);
                // Returning false keeps the tap flowing on to the WebView's own handling.
                return false;
            }
        });
        // Without long press the detector never enters long-press mode, so a touch that is held
        // and then released still reaches onSingleTapUp.
        gestureDetector.setIsLongpressEnabled(false);
    }

    public void shutdown() {
        LOGGER.info("Shuting down webview");
        stopLoading();
        setWebViewClient(null);
        setWebChromeClient(null);
        clearAnimation();
        clearFormData();
        clearDisappearingChildren();
        clearHistory();
        destroyDrawingCache();
        // Detaches the view before destroy(); a WebView with no parent skips this.
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
        }
        removeAllViews();
        destroy();
    }
}
