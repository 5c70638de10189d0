/*
 * Answers two intent actions. For AUTHORIZE, it presets a cancelled result, then checks that the
 * authorization_url extra is https and names one of three fixed hosts, finishing early otherwise.
 * When the user is logged in, createFragment supplies a WebView fragment that loads that url; for
 * non-sandbox hosts, the account's auth token is first written as a cookie. When the page
 * navigates to a url with the en-oauth scheme, that url becomes the OK result and the activity
 * finishes. For GET_BOOTSTRAP_PROFILE_NAME, it returns the profile name at once and finishes
 * without any UI.
 */
package com.evernote.ui.landing;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.edam.userstore.BootstrapProfile;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.ui.helper.Login;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.obnevio.everconnection.R;

public class AuthorizeThirdPartyAppActivity extends EvernoteFragmentActivity
{
    /**
     * Any navigation in the WebView to a url with this exact scheme ends the flow and is returned
     * to the caller.
     */
    public static final String CALLBACK_SCHEME = "en-oauth";
    public final static Logger LOGGER = Logger.getLogger(AuthorizeThirdPartyAppActivity.class);
    /**
     * The only hosts onAuthorizeIntent accepts, compared ignoring case. The sandbox host also
     * switches the fragment to its sandbox mode.
     */
    public static final String HOST_EVERNOTE = "www.evernote.com";
    public static final String HOST_SANDBOX = "sandbox.evernote.com";
    public static final String HOST_CHINA = "app.obnevio.com";

    @Override
    public String getGAName()
    {
        return "AuthorizeThirdPartyAppActivity";
    }

    @Override
    public boolean isPinLockable()
    {
        return false;
    }

    @Override
    public int getLayoutId()
    {
        return R.layout.fragment_shell;
    }

    @Override
    public EvernoteFragment createFragment()
    {
        // A fragment is created only for the AUTHORIZE action and only while an account is logged
        // in; otherwise this returns null.
        if ("com.obnevio.everconnection.action.AUTHORIZE".equals(getIntent().getAction())
                && Global.accountManager().isLoggedIn()) {
            return AuthorizeThirdPartyAppFragment.createInstance();
        }
        return null;
    }

    public void setResultUri(String uri) {
        Intent intent = new Intent();
        intent.putExtra("oauth_callback_url", uri);
        // A null or empty uri gives RESULT_CANCELED and anything else gives RESULT_OK. The extra
        // is attached in both cases, even when it is null.
        setResult(TextUtils.isEmpty(uri)?Activity.RESULT_CANCELED:Activity.RESULT_OK, intent);
    }

    public final void onAuthorizeIntent()
    {
        // Presets a cancelled result, so finishing at any point before the callback url arrives
        // reports a cancel.
        setResultUri(null);

        String uriStr = getIntent().getStringExtra("authorization_url");
        if (TextUtils.isEmpty(uriStr)) {
            LOGGER.warn("no uri passed, return cancelled");
            finish();
            return;
        }

        Uri uri = Uri.parse(uriStr);
        if (!"https".equalsIgnoreCase(uri.getScheme())) {
            LOGGER.warn("https required, return cancelled");
            finish();
            return;
        }

        String host = uri.getHost();
        // The host must equal one of the three hosts exactly, so a subdomain of an allowed host is
        // rejected. Passing every check simply returns; the page itself is loaded by the fragment.
        if (!(HOST_EVERNOTE.equalsIgnoreCase(host)
                || HOST_SANDBOX.equalsIgnoreCase(host)
                || HOST_CHINA.equalsIgnoreCase(host))) {
            LOGGER.warn("unacceptable host, return cancelled");
            finish();
            return;
        }
    }

    public final void onGetBootstrapProfileName()
    {
        String profileName = getBootstrapProfileName();
        // An empty or null name finishes with RESULT_CANCELED and no data.
        if (TextUtils.isEmpty(profileName)) {
            LOGGER.warn("onGetBootstrapProfileName - name is empty, abort!");
            setResult(Activity.RESULT_CANCELED);
        } else {
             Intent data = new Intent();
             data.putExtra("bootstrap_profile_name", profileName);
             setResult(Activity.RESULT_OK, data);
        }
        finish();
    }

    public final String getBootstrapProfileName()
    {
        // When account info exists, its profile name is returned even if that name is null; the
        // Login fallback is used only when the info itself is null.
        if (getAccount().info() != null) {
            return getAccount().info().getBootstrapProfileName();
        }
        final BootstrapProfile bootstrapProfile = Login.getInstance().getSelectedBootstrapProfile();
        if (bootstrapProfile != null) {
            return bootstrapProfile.getName();
        }
        return null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        String action = getIntent().getAction();
        // Without an action there is nothing to handle, so the activity finishes with the default
        // result.
        if (action == null) {
            LOGGER.warn("action is null");
            finish();
            return;
        }

        if (action.equals("com.obnevio.everconnection.action.AUTHORIZE")) {
            onAuthorizeIntent();
        } else if (action.equals("com.obnevio.everconnection.action.GET_BOOTSTRAP_PROFILE_NAME")) {
            onGetBootstrapProfileName();
        } else {
            LOGGER.warn("action not supported " + action);
            finish();
        }
    }

    public static Intent createIntent(Context context, String uri)
    {
        // Only the url extra is set here. The caller must also set the action, because onCreate
        // finishes when no action is present.
        Intent intent = new Intent(context, AuthorizeThirdPartyAppActivity.class);
        intent.putExtra("authorization_url", uri);
        return intent;
    }

    public static class AuthorizeThirdPartyAppFragment extends EvernoteFragment
    {
        public final static String GA_NAME = "AuthorizeThirdPartyApp";
        public final static String INTENT_KEY = "IntentKey";

        public WebView mWebView;
        /**
         * True between onCreateView and onDestroyView. getWebView returns null outside that window
         * even while mWebView is still set.
         */
        public boolean mIsWebViewAvailable;
        public String mUrl;
        /**
         * Set in onAttach when the url's host is the sandbox host. The sandbox page loads
         * directly, without the auth-token cookie.
         */
        public boolean mSandbox;

        public RenderAwareWebViewClient mWebViewClient = new RenderAwareWebViewClient()
        {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url)
            {
                // On the callback scheme, hand the url back as result and finish.
                Uri uri = Uri.parse(url);
                if (CALLBACK_SCHEME.equals(uri.getScheme())) {
                    ((AuthorizeThirdPartyAppActivity)mActivity).setResultUri(url);
                    mActivity.finish();
                    return true;
                }
                // Every other url goes to the base client's handling.
                return super.shouldOverrideUrlLoading(view, url);
            }
        };

        public static AuthorizeThirdPartyAppFragment createInstance()
        {
            AuthorizeThirdPartyAppFragment fragment = new AuthorizeThirdPartyAppFragment();
            // The instance is retained across configuration changes, so mUrl and mSandbox survive,
            // while onCreateView builds a new WebView each time.
            fragment.setRetainInstance(true);
            return fragment;
        }

        public final void destroyWebView()
        {
            if (mWebView != null) {
                // Detaching the view from its parent first keeps the layout from holding a
                // destroyed WebView.
                ViewGroup parent = (ViewGroup) mWebView.getParent();
                if (parent != null) {
                    parent.removeView(mWebView);
                }
                mWebView.destroy();
                mWebView = null;
            }
        }

        public WebView getWebView()
        {
            return mIsWebViewAvailable ? mWebView : null;
        }

        @Override
        public void onAttach(Activity activity)
        {
            // The fragment may only be attached to this activity: the cast in the WebView client
            // depends on it, and any other host throws before super.onAttach runs.
            if(!(activity instanceof AuthorizeThirdPartyAppActivity))
            {
                throw new IllegalArgumentException();
            }
            super.onAttach(activity);
            if (mActivity == null && activity instanceof EvernoteFragmentActivity) {
                mActivity = (EvernoteFragmentActivity) activity;
            }

            Intent intent = mActivity != null ? mActivity.getIntent() : null;
            mUrl = intent != null ? intent.getStringExtra("authorization_url") : null;
            mSandbox = !TextUtils.isEmpty(mUrl) && Uri.parse(mUrl).getHost().equalsIgnoreCase(HOST_SANDBOX);

            if (mSandbox) {
                setScreenTitle("Sandbox");
            } else {
                setScreenTitle(mActivity != null ? mActivity.getString(R.string.authorize_app) : activity.getString(R.string.authorize_app));
            }
        }

        @SuppressLint("SetJavaScriptEnabled")
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
        {
            // A retained instance can still hold the WebView from an earlier view, so that one is
            // removed and destroyed before a new one is made.
            destroyWebView();
            mWebView = new WebView(mActivity);
            mWebView.setWebViewClient(mWebViewClient);
            mWebView.getSettings().setJavaScriptEnabled(true);
            // The previous view was destroyed above, so the url loads into every new one.
            if (mSandbox) {
                mWebView.loadUrl(mUrl);
            } else if (!TextUtils.isEmpty(mUrl)) {
                // For a non-sandbox url, the cookie is written first and the page loads
                // afterwards. An empty url loads nothing.
                syncAuthTokenAndLoadUrl();
            }
            // This is set before the background cookie task completes; onPostExecute relies on it
            // through getWebView.
            mIsWebViewAvailable = true;
            return mWebView;
        }

        @Override
        public void onDestroy()
        {
            destroyWebView();
            super.onDestroy();
        }

        @Override
        public void onDestroyView()
        {
            mIsWebViewAvailable = false;
            super.onDestroyView();
        }

        @Override
        public void onPause() {
            super.onPause();
            mWebView.onPause();
        }

        @Override
        public void onResume() {
            mWebView.onResume();
            super.onResume();
        }

        public void syncAuthToken(String authToken) {
            // The cookie host comes from the account's service url, not from the authorization
            // url. If that url has no host, no cookie is written.
            String host = Uri.parse(getAccount().info().getServiceUrl()).getHost();
            if (host == null) {
                return;
            }

            // With a token of abc, the cookie string is auth="abc";.
            String auth = "auth=\"" + authToken + "\";";
            // API 21 and later write through CookieManager.flush; older versions go through
            // CookieSyncManager.
            if (SystemUtils.isLollipopOrGreater()) {
                syncCookie21(host, auth);
            } else {
                syncCookie14(host, auth);
            }
        }

        public final void syncAuthTokenAndLoadUrl() {
            // The cookie is written on a background thread. The url then loads on the main thread,
            // and only if the fragment is still attached and its view is still available.
            new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    syncAuthToken(getAccount().info().getAuthToken());
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    WebView webView = getWebView();
                    if (isAttachedToActivity() && mActivity != null && webView != null) {
                        webView.loadUrl(mUrl);
                    }
                }
            }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

        @SuppressWarnings("deprecation")
        public final void syncCookie14(String host, String cookie)
        {
            // On these older versions, CookieSyncManager must be created before getInstance is
            // called and before sync runs.
            CookieSyncManager.createInstance(mActivity);
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(host, cookie);
            CookieSyncManager.getInstance().sync();
        }

        @TargetApi(21)
        public final void syncCookie21(String host, String cookie)
        {
            CookieManager cookieManager = CookieManager.getInstance();
            cookieManager.setCookie(host, cookie);
            // flush makes the cookie available to later requests without waiting for the next
            // automatic save.
            cookieManager.flush();
        }

        @Override
        public String getFragmentName() {
            return "AuthorizeThirdPartyAppFragment";
        }

        @Override
        public String getGAName()
        {
            return GA_NAME;
        }

        @Override
        public int getDialogId() {
            return -1;
        }
    }
}
