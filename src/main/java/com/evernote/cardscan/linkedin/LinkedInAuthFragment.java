/*
 * Hosts a WebView that runs the LinkedIn OAuth sign-in page and reports the outcome to the hosting
 * activity. The page URL comes from LinkedInAPIWrapper.linkedInAuthURL(). The WebViewClient
 * watches each navigation, and when one hits the redirect prefix it checks the state query
 * parameter and reports either the code or an error through AuthCodeCallback. The activity must
 * implement that interface, since the fragment casts it. The WebView is rebuilt on every
 * onCreateView and destroyed in onDestroy.
 */
package com.evernote.cardscan.linkedin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Fragment;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.cardscan.R;

import net.vrallev.android.cat.Cat;

public class LinkedInAuthFragment extends Fragment {

    @Nullable
    public WebView mWebView;
    /**
     * Cleared in onDestroyView, so getWebView returns null between view teardown and the WebView's
     * destruction.
     */
    public boolean mIsWebViewAvailable;
    public AuthCodeCallback mCallback;

    /**
     * Returning true for a redirect URL stops the WebView from loading it. Every other URL, and
     * every URL while no callback is set, returns false and loads normally.
     */
    public WebViewClient mWebViewClient = new WebViewClient() {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Cat.i("Received new url %s", url);
            if (mCallback == null) {
                Cat.w("mCallback is null");
                return false;
            }
            if (url.startsWith("https://www.redirect.example")) {
                Uri uri = Uri.parse(url);
                String state = uri.getQueryParameter("state");
                // Only a redirect whose state equals the expected constant counts as a success; a
                // missing or different state sends the full URL to onAuthError.
                if (state != null && state.equals("EkvAsG3qLRnJ9AJMqsrkC")) {
                    // The code may be null when the parameter is absent, which matches the
                    // @Nullable parameter of onAuthCode.
                    String authCode = uri.getQueryParameter("code");
                    mCallback.onAuthCode(authCode);
                } else {
                    mCallback.onAuthError(url);
                }

                return true;
            }
            return false;
        }
    };

    @Override
    public void onActivityCreated(final Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The cast throws ClassCastException if the host activity does not implement
        // AuthCodeCallback. The same assignment appears in onAttach and onCreate, so the callback
        // is set whichever of these runs first.
        mCallback = (AuthCodeCallback) getActivity();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mCallback = (AuthCodeCallback) getActivity();
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mCallback = (AuthCodeCallback) getActivity();
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Tears down the WebView of any earlier view before a new one is inflated, so at most one
        // instance exists.
        destroyWebView();

        View v = inflater.inflate(R.layout.cardscan_fragment_linkedin_auth, container, false);
        mWebView = (WebView) v.findViewById(R.id.webview_linkedin_auth);
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        mWebView.setWebViewClient(mWebViewClient);

        String url = LinkedInAPIWrapper.linkedInAuthURL();
        mWebView.loadUrl(url);
        mIsWebViewAvailable = true;

        return v;
    }

    @Override
    public void onDestroy() {
        destroyWebView();
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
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

    /**
     * Detaches the WebView from its parent before destroying it, and nulls the field so a second
     * call does nothing.
     */
    public final void destroyWebView() {
        if (mWebView != null) {
            ((ViewGroup) mWebView.getParent()).removeView(mWebView);
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Get the Web View that is part of this LinkedInAuthFragment
     *
     * @return The LinkedInAuthFragment's webview if it is available or null if it is not
     */
    public WebView getWebView() {
        return mIsWebViewAvailable ? mWebView : null;
    }

    public interface AuthCodeCallback {
        void onAuthCode(@Nullable String code);

        void onAuthError(@NonNull String url);
    }
}
