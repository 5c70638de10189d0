/*
 * Bridge for a mind-map page. It passes every constructor argument unchanged to CeJavascriptBridge
 * and adds only onMindmapViewLoaded, which the page's JavaScript can call and which passes its own
 * name to setup.
 */
package com.evernote.note.composer.richtext.ce;

import android.app.Activity;
import android.os.Handler;
import android.webkit.JavascriptInterface;

import com.evernote.android.ce.event.CeJavascriptEventParser;
import com.evernote.android.firebase.GooglePlayServicesResolver;
import com.evernote.client.AppAccount;

public class MindJavascriptBridge extends CeJavascriptBridge {

    public MindJavascriptBridge(
            CeInterface ceInterface,
            CeJavascriptEventParser ceJavascriptEventParser,
            Handler handler,
            CeWebView ceWebView,
            ClipboardHandler clipboardHandler,
            Activity activity,
            AppAccount account,
            GooglePlayServicesResolver playServicesResolver) {

        super(ceInterface,
                ceJavascriptEventParser,
                handler,
                ceWebView,
                clipboardHandler,
                activity,
                account,
                playServicesResolver);
    }

    /**
     * The annotation makes this method callable from the page's JavaScript through the bridge
     * object; on current Android versions, methods without it are not exposed.
     */
    @JavascriptInterface
    public void onMindmapViewLoaded() {
        setup("onMindmapViewLoaded");
    }
}
