/*
 * A WebViewClient that logs and reports a lost WebView render process, telling a crash apart from
 * a kill by the system to reclaim memory.
 */
package com.evernote.ui;

import android.annotation.TargetApi;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.SystemUtils;

public class RenderAwareWebViewClient extends WebViewClient {

    public static final Logger LOGGER = Logger.getLogger(RenderAwareWebViewClient.class);

    /**
     * Returning false leaves the crash unhandled, and the platform then ends the app.
     */
    public boolean handleRenderCrash() {
        LOGGER.error("The WebView rendering process crashed!. " + this.getClass().getName());
        SystemUtils.reportException(new Exception("WebView " +
                SystemUtils.getWebViewVersionString(Evernote.getEvernoteApplicationContext()) +
                " Render CRASHED: " + this.getClass().getName()));
        return false;
    }

    /**
     * Returning true tells the platform the app handled the loss and keeps running; the affected
     * WebView can't be used again.
     */
    public boolean handleRenderGone() {
        LOGGER.error("System killed the WebView rendering process to reclaim memory. " + this.getClass().getName());
        SystemUtils.reportException(new Exception("WebView " +
                SystemUtils.getWebViewVersionString(Evernote.getEvernoteApplicationContext()) +
                " Render GONE: " + this.getClass().getName()));
        return true;
    }

    // handle render process crash and kill, requires API 26 (Android O)
    @TargetApi(26)
    @Override
    public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
        // didCrash is false when the system killed the renderer to free memory and true when it
        // crashed on its own.
        if (!detail.didCrash()) {
            return handleRenderGone();
        } else {
            return handleRenderCrash();
        }
    }
}
