package com.evernote.note.composer.richtext.ce;

import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.note.composer.richtext.RichTextComposerCe;
import com.evernote.publicinterface.EvernoteContract;
import com.evernote.ui.RenderAwareWebViewClient;
import com.evernote.util.Global;
import com.evernote.util.TextUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Map;

public class CeWebViewClient extends RenderAwareWebViewClient {

    public static final Logger LOGGER = Logger.getLogger(CeWebViewClient.class);
    /**
     * Attached only to responses proxied from ceWebBase, so pages from any origin may read them.
     */
    final        public Map<String, String> responseHeaders = Collections.singletonMap("Access-Control-Allow-Origin", "*");
    /**
     * Base URL of the server that android.local requests are redirected to; while it is null the
     * proxy branch is skipped. Only its protocol, host and port are used.
     */
    public       URL  ceWebBase;
    @NonNull
    public RichTextComposerCe mRichTextComposerCe;

    public CeWebViewClient(@NonNull RichTextComposerCe richTextComposerCe) {
        mRichTextComposerCe = richTextComposerCe;
    }

    public final String SVG_CONTENT_TYPE = "image/svg+xml";

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final WebResourceRequest request) {
        return getWebResourceResponse(request.getUrl(), 2);
    }

    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final WebResourceRequest request) {
        LOGGER.debug(String.format("shouldOverrideUrlLoading %s", request));
        return super.shouldOverrideUrlLoading(view, request);
    }

    @Override
    public WebResourceResponse shouldInterceptRequest(final WebView view, final String url) {
        return getWebResourceResponse(Uri.parse(url), 2);
    }

    /**
     * Only URLs whose scheme starts with "file" return false, so the WebView loads them; every
     * other URL returns true and is blocked. A URL without a scheme gives a null scheme,
     * startsWith then throws the caught NullPointerException, and that URL is blocked too.
     */
    @Override
    public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
        LOGGER.debug(String.format("shouldOverrideUrlLoading %s", url));
        String urlLower = "";
        try {
            urlLower = Uri.parse(url).getScheme();
            if (urlLower.startsWith("file")) {
                return false;
            }
        } catch (NullPointerException p) {
            p.printStackTrace();
        }
        return true;
    }

    /**
     * Returns null for unmatched URLs and after any caught failure, which lets the WebView fetch
     * the URL normally. retries counts connection attempts in the proxy branch only.
     */
    public final WebResourceResponse getWebResourceResponse(final Uri uri, int retries) {
        if (uri != null && uri.toString().startsWith(LOCAL_KEY)) {
            try {
                String url = uri.toString().replace("http://androidrescontent", "content:");
                Uri u = Uri.parse(url);
                String[] list = u.getPath().split("/");
                if (list != null && list.length == PATH_SIZE) { //android 需要7个
                    Uri uri1 = EvernoteContract.ResourceDataUris.data(Integer.parseInt(list[2]), TextUtil.equals(list[3], "linkednotes"), list[4], list[6]);
                    // The MIME type and the stream both come from the content resolver for the
                    // built URI. A non-numeric third piece or a failed open goes to the catch
                    // below, and the method returns null.
                    return new WebResourceResponse(Evernote.getEvernoteApplicationContext().getContentResolver().getType(uri1), "UTF-8", Evernote.getEvernoteApplicationContext().getContentResolver().openInputStream(uri1));
                } else {
                    return null;
                }
            } catch (Exception e) {
                LOGGER.error("Can't load resource for uri: " + uri.toString(), e);
            }
        } else if (uri != null && uri.toString().startsWith("resourceid://")) {
            try {
                LOGGER.debug("###### getWebResourceResponse  url = " + uri.getPath() + ",,,,,,,," + uri.toString());
                // The first two "/"-separated pieces of the path are read as the resource id and
                // the hash. A path with fewer pieces throws into the catch, which logs at info
                // level and returns null.
                String url = uri.getPath().replace("resourceid://", "");

                String[] list = url.split("/");
                String resourceLocalId = list[0];
                String hash = list[1];

                String noteLocalId = mRichTextComposerCe.getNoteGuid();
                int userid = Global.accountManager().getAccount().getUserId();
                LOGGER.debug("###### getWebResourceResponse" + "  resourceId noteGuid = " + noteLocalId + ",,,,resGuid = " + resourceLocalId + ",,,,hash = " + hash);
                // Only the hash, the composer's note GUID and the current account's user id go
                // into the content URI; the resource id is used only for logging.
                Uri requestedNoteUri = EvernoteContract.buildFromUserUri(userid).appendPath("notes").appendPath(noteLocalId).appendPath("hash").appendPath(hash).appendPath("resources").appendPath(noteLocalId).build();
                InputStream inputStream = Evernote.getEvernoteApplicationContext().getContentResolver().openInputStream(requestedNoteUri);
                WebResourceResponse webResourceResponse = new WebResourceResponse(Evernote.getEvernoteApplicationContext().getContentResolver().getType(requestedNoteUri),
                        "UTF-8", inputStream);
                return webResourceResponse;
            } catch (Exception e) {
                LOGGER.info("###### getWebResourceResponse error = " + e.getMessage());

            }
        } else if (ceWebBase != null && uri.getScheme().equals("http") && uri.getHost().equals("android.local")) {
            // Each attempt rebuilds the URL from ceWebBase's protocol, host and port plus the
            // request's path, so the query is not carried over. An IOException is logged and the
            // next attempt runs. After the last failure the method falls through and returns null,
            // so a retries value of 2 means at most two connections.
            for (int attempt = 0; attempt < retries; attempt++) {
                if (attempt > 0) {
                    LOGGER.info("Retrying");
                }
                try {
                    URL url = new URL(ceWebBase.getProtocol(), ceWebBase.getHost(), ceWebBase.getPort(), uri.getPath());
                    if (Global.features().isUserInternalBuild()) {
                        LOGGER.debug("getWebResourceResponse(): " + uri + " -> " + url.toString());
                    }
                    URLConnection urlConnection = url.openConnection();

                    // drop any parameters after the SVG content type
                    String contentInfo = urlConnection.getContentType();
                    // A content type such as "image/svg+xml; charset=utf-8" is passed on as
                    // exactly "image/svg+xml".
                    if (contentInfo != null && contentInfo.startsWith(SVG_CONTENT_TYPE)) {
                        LOGGER.debug("getWebResourceResponse(): shortening " + contentInfo + " -> " + SVG_CONTENT_TYPE);
                        contentInfo = SVG_CONTENT_TYPE;
                    }

                    WebResourceResponse response = new WebResourceResponse(contentInfo, urlConnection.getContentEncoding(), urlConnection.getInputStream());
                    response.setResponseHeaders(this.responseHeaders);
                    return response;
                } catch (IOException e) {
                    LOGGER.error("Can't redirect to web server", e);
                }
            }
        } else if (Global.features().isUserInternalBuild()) {
            LOGGER.debug("getWebResourceResponse(): " + uri);
        }
        return null;
    }

    /**
     * Runs the parent's handling first and then has the composer react to the render error;
     * handleRenderGone does the same.
     */
    @Override
    public boolean handleRenderCrash() {
        super.handleRenderCrash();
        mRichTextComposerCe.handleRenderError();
        return true;
    }

    @Override
    public boolean handleRenderGone() {
        super.handleRenderGone();
        mRichTextComposerCe.handleRenderError();
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        LOGGER.debug("Page did finish loading");
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LOGGER.error(String.format("Error occurred: %s", description));
    }

    /**
     * Passes both scales to the CeWebView and does not call the parent. A view of any other class
     * throws ClassCastException.
     */
    @Override
    public void onScaleChanged(WebView view, float oldScale, float newScale) {
        ((CeWebView)view).setCurrentScale(oldScale, newScale);
    }

    public final String LOCAL_KEY = "http://androidres";
    public final int PATH_SIZE = 7;

}
