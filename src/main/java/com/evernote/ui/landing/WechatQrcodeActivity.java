/*
 * Shows a WeChat login QR code page in a WebView and returns the scan outcome to the activity that
 * started it. startInstance launches it with the page URL and an isFromLanding flag under request
 * code 3001. init reads both extras, sets the title and description, attaches the WebView clients
 * and loads the URL. Once a page finishes without a load error, WechatLoginPresenter is asked to
 * poll for the scan, and the result finishes the activity with code 4001 plus the auth token, or
 * with 4002. Failed loads show a fail layout, and tapping it asks the presenter to restart the
 * WeChat SDK flow.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import androidx.annotation.RequiresApi;
import androidx.appcompat.widget.Toolbar;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.util.ActionBarUtil;
import com.obnevio.album.R;
import com.obnevio.everconnection.wxapi.WechatCommonActivity;
import com.obnevio.everconnection.wxapi.WechatLoginBasicUI;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatUtil;

public class WechatQrcodeActivity extends BetterFragmentActivity
    implements WechatCommonActivity {

  /**
   * Result extra key under which the auth token is returned with result code 4001.
   */
  public static final String EXTRA_AUTHTOKEN = "AUTHTOKEN";
  public String mUrl;
  public WebView mWebview;
  public View mLoadFailLayout;
  public Toolbar mToolbar;
  public WechatLoginPresenter mPresenter;

  @Override
  public Context getContext() {
    return this;
  }

  @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(com.obnevio.everconnection.R.layout.wechat_qrcode_activity);
    // The presenter is built without a view and bound to this activity before init loads the page,
    // because onPageFinished calls back into mPresenter.
    mPresenter = new WechatLoginPresenter(null);
    mPresenter.setActivity(this);
    init();
    WechatUtil.initWXAPI();
  }

  /**
   * Progress callbacks from the presenter are ignored on this screen.
   */
  @Override
  public void showProgress() {

  }

  @Override
  public void hideProgress() {

  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  public final void init() {
    mUrl = getIntent().getStringExtra("url");
    mToolbar = findViewById(R.id.toolbar);
    mLoadFailLayout = findViewById(com.obnevio.everconnection.R.id.qrcode_fail_layout);
    // Must follow the toolbar lookup, since setTitleAndText passes mToolbar to ActionBarUtil.
    setTitleAndText();
    mLoadFailLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        refreshQrcode();
      }
    });
    mWebview = findViewById(com.obnevio.everconnection.R.id.wechat_qrcode_webview);
    mWebview.getSettings().setJavaScriptEnabled(true);

    // 扩大比例的缩放
    mWebview.getSettings().setUseWideViewPort(true);
    // 自适应屏幕
    mWebview.getSettings().setLoadWithOverviewMode(true);
    mWebview.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
    mWebview.setWebViewClient(new WebViewClient() {

      // Per-load error flag: cleared in onPageStarted, set by either error callback, and read in
      // onPageFinished to choose between polling for the scan and showing the fail layout.
      public boolean loadError;

      @Override
      public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        if (!loadError) {
          mPresenter.beginQueryScanResult(new WechatQrcodeScanResult() {
            @Override
            public void qrcodeGotScannedBinded(String authToken) {
              Intent intent = new Intent();
              intent.putExtra(EXTRA_AUTHTOKEN, authToken);
              // 4001 means scanned and bound; the caller reads the token from EXTRA_AUTHTOKEN.
              setResult(4001, intent);
              finish();
            }

            @Override
            public void qrcodeGotScannedNotBinded() {
              // 4002 means scanned but not bound, so no data is attached.
              setResult(4002);
              finish();
            }
          });
        } else {
          showQrcodeFail(true);
        }
      }

      @Override
      public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        super.onPageStarted(webView, url, favicon);
        // A new load hides any earlier failure until an error callback sets the flag again.
        loadError = false;
        showQrcodeFail(false);
      }

      @Override
      public void onReceivedError(WebView webView, WebResourceRequest webResourceRequest,
                                  WebResourceError webResourceError) {
        loadError = true;
        if (mLoadFailLayout != null) {
          showQrcodeFail(true);
        }

      }

      @Override
      public void onReceivedHttpError(WebView webView, WebResourceRequest webResourceRequest,
                                      WebResourceResponse webResourceResponse) {
        super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
        // HTTP errors only set the flag; the fail layout appears when the page finishes.
        loadError = true;
      }

      @Override
      public boolean shouldOverrideUrlLoading(WebView webView, String url) {
        //当点击webview里的链接需要自己loadURL的情况，页面跳转使用前面定义的跳转方法
        webView.loadUrl(url);
        return false;
      }
    });
    mWebview.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);

        // A page whose title contains 404 is treated as a failure even if no error callback fires.
        if (title.contains("404")) {
          view.stopLoading();
          showQrcodeFail(true);
        }
      }
    });
    mWebview.loadUrl(mUrl);
  }

  public void loginWithAuthToken(String authToken) {

  }

  public void reloadUrl(String url) {
    mWebview.loadUrl(url);
  }

  public void setTitleAndText() {
    // Defaults to true, so callers that omit the extra get the login title and text; false selects
    // the bind strings.
    boolean isFromLanding = getIntent().getBooleanExtra("isFromLanding", true);
    int titleId = isFromLanding ? com.obnevio.everconnection.R.string.wechat_scan_qrcode_to_login_title
        : com.obnevio.everconnection.R.string.wechat_scan_qrcode_to_bind_title;
    int description = isFromLanding ? com.obnevio.everconnection.R.string.wechat_scan_qrcode_to_login
        : com.obnevio.everconnection.R.string.wechat_scan_qrcode_to_bind;
    ActionBarUtil.initGenericToolbar(this, mToolbar, titleId, new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        finish();
      }
    });
    TextView textView =  findViewById(com.obnevio.everconnection.R.id.wechat_bind_qrcode_description);
    textView.setText(description);
  }

  public final void showQrcodeFail(boolean flag) {
    mLoadFailLayout.setVisibility(flag ? View.VISIBLE : View.GONE);
  }

  public void refreshQrcode() {
    // Restarts the SDK flow through the presenter. This screen already shows the QR code, so the
    // request to open it does nothing here, and an error shows the fail layout and records a
    // tracking event.
    mPresenter.startInvokeWechatSDK(new WechatLoginBasicUI() {
      @Override
      public void startQrcodeActivityForResult(String url) {

      }

      @Override
      public WechatCommonActivity getTheActivity() {
        return WechatQrcodeActivity.this;
      }

      @Override
      public void showQrcodeError() {
        showQrcodeFail(true);
        GATracker.trackEvent("account_login", "show_wechat_login_dialog", "qr_code_failed");
      }
    });
  }

  /**
   * Callbacks passed to beginQueryScanResult; each one sets a result code and finishes the
   * activity.
   */
  public interface WechatQrcodeScanResult {
    void qrcodeGotScannedBinded(String authToken);
    void qrcodeGotScannedNotBinded();
  }

  /**
   * The caller receives request code 3001 in onActivityResult, together with one of the result
   * codes set above.
   */
  public static void startInstance(final Activity activity, String url, boolean isFromLanding) {
    Intent qrcodeIntent = new Intent(activity, WechatQrcodeActivity.class);
    qrcodeIntent.putExtra("url", url);
    qrcodeIntent.putExtra("isFromLanding", isFromLanding);
    activity.startActivityForResult(qrcodeIntent, 3001);
  }
}
