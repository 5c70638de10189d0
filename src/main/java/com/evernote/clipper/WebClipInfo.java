package com.evernote.clipper;

import android.text.TextUtils;
import android.webkit.WebView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.client.AppAccount;
import com.evernote.util.ossupport.AccessibilityHack;

/**
 * Clip source loaded from a URL. Tweet URLs are replaced by their internal URL first.
 */
public class WebClipInfo extends ClipInfo {

    public final String mUrl;
    public final String mHost;

    public WebClipInfo(@NonNull AppAccount account, @NonNull String locator, @Nullable String title,
                       @NonNull String serviceUrl, @NonNull ClipType type,
                       @Nullable String mSourceUrl) {
        super(account, locator, title, serviceUrl, type);
        String url;
        if (ClipperTweetUtil.isSourceTwitter(mSourceUrl)) {
            // Tweets are loaded through their internal url
            url = ClipperTweetUtil.getTweetInternalUrl(mSourceUrl);
        } else {
            url = mSourceUrl;
        }
        if (!TextUtils.isEmpty(url) && !url.startsWith("http")) {
            url = "http://" + url;
        }
        mUrl = AccessibilityHack.fixBadUrl(Evernote.getEvernoteApplicationContext(), url);
        // Host comes from the adjusted URL, so getHost and getUrl always agree.
        mHost = ClipperUtil.getHostFromUrl(mUrl);
    }

    /**
     * @return the host for this clip info
     */
    @Override
    public String getHost() {
        return mHost;
    }

    /**
     * @return the original url this clipinfo references
     */
    @Override
    public String getUrl() {
        return mUrl;
    }

    /**
     * @return returns the user agent for this clip info or null if the default user agent is intended to be used
     */
    @Override
    @Nullable
    public String getUserAgent() {
        return ClipperUtil.getRecommendedUserAgent(mUrl);
    }

    @Override
    public void load(WebView webView) {
        LOGGER.info("Loading into webview, url=" + mUrl);
        webView.loadUrl(mUrl);
    }
}
