/*
 * Shows a message's HTML in a WebView inside this layout and sizes the WebView to fit its content.
 * loadHtml must be called first. It records the activity and placement, binds the WebView once,
 * gives CARD and BANNER a fixed starting height, and loads the HTML. After each page finish, and
 * shortly after each configuration change, a javascript: URL asks the page for its body height.
 * The page returns it through WebViewResizer.processHeight, which resizes the WebView when the
 * height differs. Link taps go to EngineUrlHelper together with the stored activity and placement.
 */
package com.evernote.engine.comm;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.edam.communicationengine.typesv2.CommEnginePlacement;
import com.evernote.engine.CommonEngine;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.MaxWidthRelativeLayout;
import com.evernote.util.SystemUtils;
import com.evernote.util.ThreadUtil;
import com.obnevio.everconnection.R;

import java.lang.ref.WeakReference;

public class CommEngineEmbeddedView extends MaxWidthRelativeLayout {
  public static final Logger LOGGER = Logger.getLogger(CommEngineEmbeddedView.class);
  /**
   * True in non-public builds; it turns on WebView contents debugging in bindUI.
   */
  public static final boolean DEBUG = !Evernote.isPublicBuild();
  public AppAccount mAccount;
  public CommEnginePlacement mPlacement;
  /**
   * Held weakly so the view does not keep the activity alive. shouldOverrideUrlLoading passes a
   * null account when the reference has been cleared.
   */
  public WeakReference<EvernoteFragmentActivity> mActivityWeakRef;
  /**
   * Null until the first loadHtml binds the UI; loadResizeUrl and processHeight check for this.
   */
  public WebView mWebView;

  public CommEngineEmbeddedView(Context context) {
    super(context);
  }

  public CommEngineEmbeddedView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  public CommEngineEmbeddedView(Context context, AttributeSet attrs, int defStyle) {
    super(context, attrs, defStyle);
  }

  /**
   * Finds the WebView child and configures it once: JavaScript on, wide viewport, no drag
   * scrolling, scrollbars or long presses, the resizer bridge, and a client that triggers resizing
   * and routes URLs. If the child is missing or is not a WebView, this throws, and loadHtml turns
   * that into false.
   */
  @SuppressLint("ClickableViewAccessibility")
  @SuppressWarnings("all")
  @TargetApi(19)
  public final void bindUI() throws Exception {
    mWebView = (WebView) findViewById(R.id.comm_engine_embedded_web_view);

    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setUseWideViewPort(true);
    if (DEBUG && SystemUtils.isKitKatOrGreater()) {
      // This setting is static, so it applies to every WebView in the process, not just this one.
      WebView.setWebContentsDebuggingEnabled(true);
    }

    // disable scrolling
    mWebView.setOnTouchListener(new View.OnTouchListener() {
      @Override
      public boolean onTouch(View v, MotionEvent event) {
        // Consuming every ACTION_MOVE blocks drag scrolling, while down and up events still reach
        // the page as taps.
        return (event.getAction() == MotionEvent.ACTION_MOVE);
      }
    });

    // disable scrollbars
    mWebView.setVerticalScrollBarEnabled(false);
    mWebView.setHorizontalScrollBarEnabled(false);

    // disable long clicks
    mWebView.setOnLongClickListener(new View.OnLongClickListener() {
      public boolean onLongClick(View v) {
        // Returning true consumes the long press, so no selection or context menu appears.
        return true;
      }
    });
    mWebView.setLongClickable(false);

    // add JS processing for resizing WebView to match embedded HTML content
    mWebView.addJavascriptInterface(new WebViewResizer(), "WebViewResizer");
    mWebView.setWebViewClient(new RenderAwareWebViewClient() {

      @Override
      public void onPageFinished(WebView view, String url) {
        // Measures once loading finishes, so the reported height reflects the rendered body.
        loadResizeUrl("onPageFinished");
        super.onPageFinished(view, url);
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        BetterFragmentActivity activity = mActivityWeakRef.get();
        AppAccount account = null;
        if (activity != null) {
          account = activity.getAccount();
        }
        // The account is null if the activity has been collected. The helper's return value
        // decides whether the WebView loads the URL itself.
        return EngineUrlHelper.overrideUrlLoadingForCommEngine(
            "CommEngineEmbeddedView",
            account, mActivityWeakRef, mPlacement, url);
      }
    });
  }

  public boolean loadHtml(
      @NonNull EvernoteFragmentActivity activity,
      @NonNull CommEnginePlacement placement,
      @NonNull String html) {
    LOGGER.debug("loadHtml - called for placement = " + placement);

    // Each call replaces the activity and placement, so URL handling always uses the most recent
    // ones.
    mActivityWeakRef = new WeakReference<>(activity);
    mPlacement = placement;

    // do bindUI on first call
    if (mWebView == null) {
      try {
        bindUI();
      } catch (Exception e) {
        LOGGER.error("loadHtml - exception thrown: ", e);
        return false;
      }
    }

    // CARD and BANNER start at their fixed dimension heights. Other placements keep their layout
    // height until processHeight adjusts it.
    if (mPlacement.equals(CommEnginePlacement.CARD)) {
      setWebViewHeight(activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_card_height));
    } else if (mPlacement.equals(CommEnginePlacement.BANNER)) {
      setWebViewHeight(activity.getResources().getDimensionPixelSize(R.dimen.comm_engine_banner_height));
    }

    // The HTML is loaded with CommonEngine.COMM_ENGINE_BASE_URL as its base URL, so relative
    // references resolve against it.
    mWebView.loadDataWithBaseURL(CommonEngine.COMM_ENGINE_BASE_URL, html, "text/html", "UTF-8", null);
    return true;
  }

  public final void loadResizeUrl(String method) {
    LOGGER.debug("loadResizeCheckUrl - " + method + " - called");

    if (mWebView != null) {
      // The script passes body.offsetHeight to processHeight, where it arrives as a string.
      mWebView.loadUrl(
          "javascript:window.WebViewResizer.processHeight(document.querySelector('body').offsetHeight);");
    } else {
      LOGGER.warn("loadResizeCheckUrl - " + method + " - mWebView is null");
    }
  }

  @Override
  public void onConfigurationChanged(Configuration newConfig) {
    super.onConfigurationChanged(newConfig);

    // if the screen orientation changes, wait 400 msec for webview to redraw and then call resize
    ThreadUtil.runAfterDelay(400L, true, new Runnable() {
      public void run() {
        loadResizeUrl("onConfigurationChanged");
      }
    });
  }

  /**
   * Requires a bound mWebView with layout params; every caller runs after bindUI.
   */
  private void setWebViewHeight(int height){
    ViewGroup.LayoutParams layoutParams = mWebView.getLayoutParams();
    layoutParams.height = height;
    mWebView.setLayoutParams(layoutParams);
    mWebView.requestLayout();
  }

  @SuppressWarnings({"unused", "WeakerAccess"})
  public class WebViewResizer {
    private WebViewResizer() {}

    @JavascriptInterface
    public void processHeight(final String height) {
      if (mWebView == null) {
        LOGGER.warn("processHeight - mWebView is null; aborting");
        return;
      }

      LOGGER.debug("processHeight - called with unadjusted height = " + height);

      // If the converted height is positive and differs from the current layout height, a resize
      // is scheduled. For example, if "150" converts to 300 px and the height is already 300,
      // nothing changes. A non-numeric height throws, is logged, and leaves the height unchanged.
      boolean updateNeeded = false;
      try {
        // convert value from DIP to PX
        int resultHeight = Utils.convertToPx(Integer.parseInt(height));

        // Stash current height
        int currentHeight = mWebView.getLayoutParams().height;

        LOGGER.debug("processHeight - resultHeight = " + resultHeight + "; currentHeight = " +
            currentHeight);

        // compare size obtained from JS content against layout params for the WebView
        if (resultHeight > 0 && resultHeight != currentHeight) {
          updateNeeded = true;
        }
      } catch (Exception e) {
        LOGGER.error("processHeight - exception thrown: ", e);
      }

      if (updateNeeded) {
        ThreadUtil.runOnMainThread(new Runnable() {
          public void run() {
            try {
              // Converts again from the captured string instead of reusing resultHeight, which
              // gives the same value.
              setWebViewHeight(Utils.convertToPx(Integer.parseInt(height)));
            } catch (Exception e) {
              LOGGER.error("processHeight/run - exception thrown: ", e);
            }
          }
        });
      }
    }
  }
}
