/*
 * Shows a promotion page in a full-screen WebView loaded from the "URL" intent extra, and watches
 * each navigation for result pages. When a page's last path segment names a success, congrats or
 * ineligible action, or a load fails, the activity finishes with RESULT_OK and a "URL_RESPONSE"
 * extra holding a PCodeManager.ActivateResponse ordinal. Landing pages are sent once through the
 * service's setAuthToken URL so the session's auth token comes along. A progress dialog with id
 * 828 is shown whenever a page starts and removed when it finishes. The back key asks for
 * confirmation and never navigates back through the page history.
 */
package com.evernote.help;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.EvernoteService;
import com.evernote.ui.EvernoteActivity;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.util.PCodeManager;
import com.obnevio.everconnection.R;

public class PromoWebActivity extends EvernoteActivity {
    public static final Logger LOGGER = Logger.getLogger(PromoWebActivity.class);

    /**
     * Id of the exit confirmation dialog; the loading dialog uses id 828.
     */
    public final int DLG_EXIT = 1;

    public WebView mWebView;
    public Activity mActivity;
    /**
     * The action names below are matched with contains() against the URL's last path segment.
     */
    public final String RESPONSE_CONGRATS = "Congrats.action";
    public final String RESPONSE_SUCCESS = "Success.action";
    public final String RESPONSE_FAILURE = "Ineligible.action";
    public final String RESPONSE_REDIRECT = "Landing.action";

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        mActivity = this;
        mWebView = new WebView(mActivity);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);
        // On re-creation the saved WebView history is restored, which skips clearing cookies and
        // the initial load.
        if (savedInstanceState != null) {
            mWebView.restoreState(savedInstanceState);
        } else {
            // init the web view
            CookieSyncManager.createInstance(this);
            // All cookies are removed before the first load, so the page starts without cookies
            // from earlier sessions.
            CookieManager.getInstance().removeAllCookie();
            WebSettings webSettings = mWebView.getSettings();

            // Pages are always fetched from the network, never from the WebView cache.
            webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            if (!getIntent().hasExtra("URL")) {
                mActivity.finish();
            }

            String url = getIntent().getStringExtra("URL");

            mWebView.loadUrl(url);
        }
        // The WebView is the whole content view.
        setContentView(mWebView);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }


    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // Loading dialog shown by onPageStarted; removeDialog discards it so the next
            // showDialog builds a new one.
            case 828:
                final ProgressDialog pd = new ProgressDialog(mActivity);
                pd.setMessage(getString(R.string.loading));
                return pd;
            case DLG_EXIT:
                return new AlertDialog.Builder(mActivity).setTitle(R.string.exit_promo_url_title)
                        .setMessage(R.string.exit_promo_url).setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        Intent data = new Intent();
                        // Answering yes returns the Retry ordinal with RESULT_OK, the same result
                        // a load error gives.
                        data.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Retry.ordinal());
                        mActivity.setResult(RESULT_OK, data);
                        mActivity.finish();
                    }
                }).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        /* User clicked Cancel */
                        dialog.cancel();
                    }
                }).create();
        }
        return super.onCreateDialog(id);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        // Saves the WebView history into the bundle that onCreate passes to restoreState.
        mWebView.saveState(bundle);
        super.onSaveInstanceState(bundle);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // Back is always consumed here, so the user leaves only through the confirmation
            // dialog.
            case KeyEvent.KEYCODE_BACK:
                showDialog(DLG_EXIT);
                return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Built as a field initializer, so the client exists before onCreate attaches it to the
     * WebView.
     */
    public RenderAwareWebViewClient mWebViewClient = new RenderAwareWebViewClient() {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri = Uri.parse(url);
            String action = uri.getLastPathSegment();
            String errorStr = uri.getQueryParameter("error");

            // A URL without a path, such as a bare host, has no last segment; the empty string
            // makes every contains() check below fail.
            if (action == null) {
                action = "";
            }
            Intent i = new Intent();

            // Example: path "/p/Landing.action" with query "code=X" gives redirectPath
            // "/p/Landing.action?code=X&app=android&appredirect=true", loaded as serviceUrl +
            // "/setAuthToken?auth=<encoded token>&redirect=<encoded path>". The appredirect=true
            // marker keeps the returning Landing page from being rewritten again.
            if (action.contains(RESPONSE_REDIRECT) && !url.contains("appredirect=true")) {
                try {
                    String authToken = EvernoteService.getSession(PromoWebActivity.this,
                            getAccount().info()).getAuthenticationToken();
                    String redirectPath = uri.getPath() + "?" + uri.getQuery() + "&app=android&appredirect=true";
                    String fixAuthUrl = getAccount().info().getServiceUrl()
                            + "/setAuthToken?auth=" + Uri.encode(authToken)
                            + "&redirect=" + Uri.encode(redirectPath);
                    mWebView.loadUrl(fixAuthUrl);
                    return true;
                } catch (Exception e) {
                    LOGGER.error("shouldOverrideUrlLoading() :: Cannot get auth session, e: ", e);
                    // When no session or token can be read, the activity ends with Retry.
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Retry.ordinal());
                    mActivity.setResult(RESULT_OK, i);
                    mActivity.removeDialog(828);
                    mActivity.finish();
                    mWebView.loadUrl(url);
                }
            } else if (action.contains(RESPONSE_SUCCESS) || action.contains(RESPONSE_CONGRATS)) {
                LOGGER.info("shouldOverrideUrlLoading() :: success");
                // Success and congrats pages both report Activated.
                i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Activated.ordinal());
                mActivity.removeDialog(828);
                mActivity.setResult(RESULT_OK, i);
                mActivity.finish();
            } else if (action.contains(RESPONSE_FAILURE)) {
                LOGGER.info("shouldOverrideUrlLoading() :: Failure, error: " + (errorStr != null ? errorStr : "unknown"));
                // Error mapping: none gives Retry, badurl and badhash give Invalid, otherused and
                // alreadyhas give InUse, groupleader gives Ineligible; any other value puts no
                // URL_RESPONSE extra in the result.
                if (errorStr == null) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Retry.ordinal());
                } else if (errorStr.equals("badurl")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Invalid.ordinal());
                } else if (errorStr.equals("otherused")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.InUse.ordinal());
                } else if (errorStr.equals("alreadyhas")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.InUse.ordinal());
                } else if (errorStr.equals("badhash")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Invalid.ordinal());
                } else if (errorStr.equals("groupleader")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Ineligible.ordinal());
                }
                mActivity.removeDialog(828);
                mActivity.setResult(RESULT_OK, i);
                mActivity.finish();
            } else {
                // Any other page is loaded in this same WebView.
                mWebView.loadUrl(url);
            }
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Loads started by loadUrl, including the first one and the rewritten setAuthToken
            // URL, do not pass through shouldOverrideUrlLoading, so the result checks are repeated
            // here. Nothing happens once the activity is finishing.
            if (mActivity == null || mActivity.isFinishing()) {
                return;
            }

            // Shown for every page start and removed in onPageFinished or when a result is
            // reached.
            mActivity.showDialog(828);
            Uri uri = Uri.parse(url);
            String action = uri.getLastPathSegment();
            String errorStr = uri.getQueryParameter("error");

            if (action == null) {
                action = "";
            }
            Intent i = new Intent();

            if (action.contains(RESPONSE_SUCCESS) || action.contains(RESPONSE_CONGRATS)) {
                LOGGER.info("shouldOverrideUrlLoading() :: success");
                i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Activated.ordinal());
                mActivity.removeDialog(828);
                mActivity.setResult(RESULT_OK, i);
                mActivity.finish();
            } else if (action.contains(RESPONSE_FAILURE)) {
                LOGGER.info("shouldOverrideUrlLoading() :: Failure, error: " + (errorStr != null ? errorStr : "unknown"));
                if (errorStr == null) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Retry.ordinal());
                } else if (errorStr.equals("badurl")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Invalid.ordinal());
                } else if (errorStr.equals("otherused")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.InUse.ordinal());
                } else if (errorStr.equals("alreadyhas")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.InUse.ordinal());
                } else if (errorStr.equals("badhash")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Invalid.ordinal());
                } else if (errorStr.equals("groupleader")) {
                    i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Ineligible.ordinal());
                }
                mActivity.removeDialog(828);
                mActivity.setResult(RESULT_OK, i);
                mActivity.finish();
            }
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            // Removes the loading dialog shown in onPageStarted for this page.
            mActivity.removeDialog(828);
            super.onPageFinished(view, url);
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Any load error ends the activity with Retry, whatever errorCode says.
            LOGGER.info("onReceivedError() :: Failure");
            mActivity.removeDialog(828);
            Intent i = new Intent();
            i.putExtra("URL_RESPONSE", PCodeManager.ActivateResponse.Retry.ordinal());
            PromoWebActivity.this.setResult(RESULT_OK, i);
            PromoWebActivity.this.finish();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }
    };
}
