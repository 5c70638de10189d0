/*
 * WebView that reports scroll changes to a listener, tells its client when content has been laid
 * out, sends touches through a scale gesture helper first, and reports framework long clicks as
 * unhandled so callers can run the default long click on demand. The helper exists only after the
 * custom setWebViewClient is called; until then every touch goes straight to the WebView.
 */
package com.evernote.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.helper.ScaleGestureHelper;

/**
 * EvernoteWebView adds a listener for scroll changes, and a way to support long-click on child elements.
 */
public class EvernoteWebView extends WebView {

    public interface ScrollListener {

        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    public static abstract class EvernoteWebViewClient extends RenderAwareWebViewClient {

        /**
         * Notifies the client that the webview has been laid out.
         */
        public abstract void onLayoutEvent();
    }

    public static final Logger LOGGER = Logger.getLogger(EvernoteWebView.class);

    public static final boolean DEBUG = false;
    public ScaleGestureHelper mScaleDetector;
    public ScrollListener mScrollListener;
    public EvernoteWebViewClient mWebClient;

    public boolean mTouchHandledByGesture = false;

    public EvernoteWebView(final Context context) {
        super(context);
    }

    public EvernoteWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
    }

    public EvernoteWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Once content height is positive, every measurement of the scroll extent notifies the client,
     * so onLayoutEvent can fire many times.
     */
    @Override
    public int computeVerticalScrollExtent() {
        // If contents of webview have been loaded, check layout
        if (getContentHeight() > 0 && mWebClient != null) {
            mWebClient.onLayoutEvent();
        }

        return super.computeVerticalScrollExtent();
    }

    @Override
    public int computeVerticalScrollRange() {
        return super.computeVerticalScrollRange();
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {

        // Negative vertical offsets are clamped to 0 before both the listener and the superclass
        // see them.
        if (t < 0) {
            t = 0;
        }

        if (mScrollListener != null) {
            mScrollListener.onScrollChanged(l, t, oldl, oldt);
        }
        super.onScrollChanged(l, t, oldl, oldt);
    }


    @Override
    public boolean onTouchEvent(final MotionEvent event) {

        boolean result = false;
        try {

            // The flag is reset before each event and read right after the helper handles it; when
            // set, the event counts as consumed and the WebView never sees it.
            mTouchHandledByGesture = false;

            if (mScaleDetector != null) {
                mScaleDetector.onTouchEvent(event);
                final boolean scaleOccurred = mTouchHandledByGesture;
                if (scaleOccurred) {
                    result = true;
                    return result;
                }
            }
            result = super.onTouchEvent(event);
            return result;
        } catch (Exception e) {
            LOGGER.error("onTouchEvent()::", e);
            return result;
        }

    }

    /**
     * Framework long clicks are always reported as unhandled; passOnLongClick runs the WebView's
     * own long-click handling when a caller asks for it, logging any exception.
     */
    @Override
    public boolean performLongClick() {
        return false;
    }

    public final void passOnLongClick() {
        try {
            super.performLongClick();
        } catch (Exception e) {
            LOGGER.error("passOnLongClick()::error", e);
            return;
        }
    }

    public void setOnScrollListener(ScrollListener listener) {
        mScrollListener = listener;
    }

    /**
     * Overloads rather than overrides the platform method, so a plain WebViewClient goes straight
     * to the superclass with no helper and no layer change. Each call creates a new scale helper
     * bound to this view; a Throwable from setLayerType is ignored, so the client is still stored.
     */
    public void setWebViewClient(EvernoteWebViewClient client) {
        mScaleDetector = new ScaleGestureHelper(getContext(), this);
        super.setWebViewClient(client);
        mWebClient = client;
        try {
            // render with a software layer
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        } catch (Throwable ignored) {
        }
    }

}
