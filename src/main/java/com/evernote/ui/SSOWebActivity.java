/*
 * Provides the shared WebView shell for single sign-on pages. onCreate clears cookies, sets up the
 * WebView and its clients, and then calls the subclass's loadWebView. Each URL the page navigates
 * to goes through the subclass's handleUrlRedirect, which can intercept it. Page errors lead to an
 * error dialog, and failed logins to a retry dialog, both built in onCreateDialog. mLock and the
 * inherited exited flag keep callbacks that arrive late from touching the UI after destruction.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;

public abstract class SSOWebActivity extends BetterFragmentActivity {

    public static final Logger LOGGER = Logger.getLogger(SSOWebActivity.class);

    /**
     * Dialog ids understood by onCreateDialog: DLG_ERROR for page load failures, DLG_LOGIN_FAILED
     * for a rejected sign-in.
     */
    public static final int DLG_ERROR = 2;
    public static final int DLG_LOGIN_FAILED = 3;
    /**
     * Redirect targets that subclasses match in handleUrlRedirect to learn the sign-in outcome.
     */
    public static final String LOGIN_SUCCESS = "evernote://business/auth/success";
    public static final String LOGIN_FAILED = "evernote://business/auth/failure";

    public WebView mWebView;
    public ProgressBar mProgressBar;
    /**
     * Bound to the main looper so background threads can post UI updates through it.
     */
    public Handler mHandler = new Handler(Looper.getMainLooper());

    /**
     * Guards checks of the exited flag against onDestroy, which holds the same lock.
     */
    public final Object mLock = new Object();

    /**
     * Called from the WebViewClient error callbacks; does nothing once the activity has exited.
     */
    public final void handleError() {
        synchronized (mLock) {
            if (!mbIsExited) {
                mProgressBar.setVisibility(View.GONE);
                betterShowDialog(DLG_ERROR);
            }
        }
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public String getGAName() {
        return null;
    }

    @Override
    public Dialog buildDialog(int mDialogId) {
        // Routes the base class's dialog creation to onCreateDialog below.
        return onCreateDialog(mDialogId);
    }

    @Override
    public void onBackPressed() {
        boolean handledBack = false;

        if (mWebView.canGoBack()) {
            WebBackForwardList bfList = mWebView.copyBackForwardList();
            int currentPosition = bfList.getCurrentIndex();
            // Index 0 has no earlier entry, so there is nothing to go back to.
            if (currentPosition > 0) { // index starts at 0
                int previousPosition = currentPosition - 1;
                String previousUrlString = bfList.getItemAtIndex(previousPosition).getUrl();
                BootstrapProfile profile = Login.getInstance().getSelectedBootstrapProfile();
                // With no selected bootstrap profile the WebView never goes back, and the
                // activity's normal back handling runs instead.
                if (profile != null) {
                    String previousUrlHost = Uri.parse(previousUrlString).getHost();
                    // Steps back only to a page on the profile's service host; a previous page on
                    // any other host makes back leave the activity.
                    if (TextUtils.equals(previousUrlHost, profile.getSettings().getServiceHost())) {
                        handledBack = true;
                        mWebView.goBack();
                    }
                }
            }
        }

        if (!handledBack) {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cookie sync manager must exist before onPause and onResume call getInstance on it.
        CookieSyncManager.createInstance(this);
        CookieManager cookieManager = CookieManager.getInstance();

        // Clear any existing cookies before loading the login page.
        cookieManager.removeSessionCookie();
        cookieManager.removeAllCookie();

        setContentView(R.layout.web_activity);
        mWebView = (WebView) findViewById(R.id.web_view);
        mProgressBar = (ProgressBar) findViewById(R.id.load_progress);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        // Skips the HTTP cache so login pages are always fetched fresh.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        mWebView.setWebViewClient(new RenderAwareWebViewClient() {
            @Override
            public void onPageFinished(final WebView view, String url) {
                synchronized (mLock) {
                    if (!mbIsExited) {
                        mProgressBar.setVisibility(View.GONE);
                    }
                }
                super.onPageFinished(view, url);

                // After 500 ms the WebView is laid out and redrawn again, unless the activity has
                // exited by then.
                view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (!mbIsExited) {
                            view.requestLayout();   // Force a relayout in case the content wasn't laid out correctly.
                            view.invalidate();
                        }
                    }
                }, 500);
            }

            // Called on API 23 and later, also for failed sub-resources; only a failing main frame
            // shows the error dialog. Older versions call the overload below.
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                RenderAwareWebViewClient.LOGGER.error("WebActivity:onReceivedError errorCode = " + rerr.getErrorCode()
                        + " description = " + rerr.getDescription() + " failingUrl = " + req.getUrl());
                // A failing image or script still logs above, but only a main-page failure ends in
                // the error dialog.
                if (req.isForMainFrame()) {
                    SSOWebActivity.this.handleError();
                }
                super.onReceivedError(view, req, rerr);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                RenderAwareWebViewClient.LOGGER.debug("shouldOverrideUrlLoading()::url=" + url);
                // True means the subclass handled the URL and the WebView does not load it.
                return SSOWebActivity.this.handleUrlRedirect(url);
            }
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                RenderAwareWebViewClient.LOGGER.error("WebActivity:onReceivedError errorCode = " + errorCode + " description = "
                        + description + " failingUrl = " + failingUrl);
                // Unlike the newer overload, this one has no main-frame check, so every reported
                // error shows the dialog.
                handleError();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        mWebView.setWebChromeClient(mWebChromeClient);

        // Runs last so subclasses can use mWebView and mProgressBar, which are set above.
        loadWebView();  // Loads the appropriate URL for the desired sub-class activity
    }

    /**
     * Starts the page load; called from onCreate and again from the Try again button of the
     * login-failed dialog.
     */
    public abstract void loadWebView();

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            case DLG_ERROR:
                return new ENAlertDialogBuilder(this)
                        .setTitle(R.string.page_load_error)
                        .setMessage(Utils.isNetworkUnreachable(this) ?
                                R.string.network_is_unreachable : R.string.page_load_error_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(DLG_ERROR);
                                // Both confirming and cancelling the page error close the
                                // activity.
                                SSOWebActivity.this.finish();
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                betterRemoveDialog(DLG_ERROR);
                                SSOWebActivity.this.finish();
                            }
                        })
                        .create();
            case DLG_LOGIN_FAILED:
                return new ENAlertDialogBuilder(this)
                       .setTitle(R.string.sso_unable_to_access_title)
                       .setMessage(R.string.sso_unable_to_access_mesg)
                       .setPositiveButton(R.string.try_again, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dlg, int sumthin) {
                               betterRemoveDialog(DLG_LOGIN_FAILED);
                               // Retrying reloads the login page in place without recreating the
                               // activity.
                               loadWebView();
                           }
                       })
                       .setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {
                           @Override
                           public void onClick(DialogInterface dlg, int sumthin) {
                               betterRemoveDialog(DLG_LOGIN_FAILED);
                               SSOWebActivity.this.finish();
                           }
                       })
                       .setOnCancelListener(new DialogInterface.OnCancelListener() {
                           @Override
                           public void onCancel(DialogInterface dlg) {
                               betterRemoveDialog(DLG_LOGIN_FAILED);
                               SSOWebActivity.this.finish();
                           }
                       })
                       .create();
            default:
                // Unknown ids yield no dialog.
                return null;
        }
    }

    @Override
    public void onDestroy() {
        // Held across the WebView teardown and the base destroy so posted callbacks that check the
        // exited flag under this lock cannot interleave with it.
        synchronized (mLock) {
            mWebView.stopLoading();
            mWebView.clearView();
            super.onDestroy();
        }
    }

    @Override
    public void onPause() {
        // Paired with startSync in onResume so cookie syncing runs only while the activity is in
        // the foreground.
        CookieSyncManager.getInstance().stopSync();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        CookieSyncManager.getInstance().startSync();
    }

    public abstract boolean handleUrlRedirect(String url);

    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            try {
                LOGGER.debug("onProgressChanged()" + newProgress);

                super.onProgressChanged(view, newProgress);
                // Hides the bar once loading reaches 100 and otherwise shows the current
                // percentage.
                if (newProgress >= 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setVisibility(View.VISIBLE);
                    mProgressBar.setProgress(newProgress);
                }
            } catch (Exception ex) {
                // Errors while updating the bar are logged and not rethrown from the callback.
                LOGGER.error("onProgressChanged", ex);
            }
        }
    };
}
