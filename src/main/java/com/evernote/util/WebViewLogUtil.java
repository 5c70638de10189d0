/*
 * Installs logging-only chrome and page clients on a WebView, so that console output, JavaScript
 * dialogs, load progress, navigation, resource loads and errors are written to one logger, each
 * line prefixed with the caller's tag. enableDebugLogging first logs an error if the build is not
 * internal. On KitKat and later internal builds it then turns on web contents debugging. Almost
 * every callback logs and then defers to the superclass, so default behaviour is kept; console
 * messages are consumed, and URL overriding goes to the caller's OverrideUrlLoadingInterface when
 * one is given. Calling it replaces whatever clients the view had before.
 */
package com.evernote.util;

import android.annotation.TargetApi;
import android.net.http.SslError;
import android.os.Message;
import android.view.KeyEvent;
import android.webkit.ClientCertRequest;
import android.webkit.ConsoleMessage;
import android.webkit.HttpAuthHandler;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.ui.RenderAwareWebViewClient;

/**
 *  contain static methods that provide debug logging capability for WebViews
 *
 */
public class WebViewLogUtil {

    /**
     * Single logger shared by every callback that the anonymous clients below install.
     */
    public static final Logger LOGGER = Logger.getLogger(WebViewLogUtil.class);

    /**
     * This method wraps a set of callback functions that would collect all kinds of logging information from {@link android.webkit.WebView}
     *
     * @param webview the web view that needs debug logging
     * @param tag the tag that shows up first for every single logging
     * @param overrideUrlLoadingInterface Instance of an interface that will receive the results of the
     *      {@link android.webkit.WebViewClient#shouldOverrideUrlLoading(WebView, String) callback}.
     */
    public static void enableDebugLogging(@NonNull WebView webview, @NonNull String tag, @NonNull OverrideUrlLoadingInterface overrideUrlLoadingInterface) {
        // this should only get used on an internal build
        if (!Global.features().isInternalBuild()) {
            // Only logs; execution continues, so the logging clients are still installed on
            // non-internal builds.
            LOGGER.error("enableDebugLogging - called on non-internal build!");
        }

        // setWebContentsDebuggingEnabled exists only from API 19, hence the version check; the
        // flag is static and applies to every WebView in the app process, not just this one.
        if (SystemUtils.isKitKatOrGreater() && Global.features().isInternalBuild()) {
            try {
                WebView.setWebContentsDebuggingEnabled(true);
            } catch (Exception e) {
                // A failure is logged with the tag and swallowed so that both clients below are
                // still installed.
                LOGGER.warn(tag + "/enableDebugLogging - exception thrown but offending code is only run on internal builds: ", e);
            }
        }

        webview.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                // Logs message text, line number and source id. Returning true marks the message
                // as handled, so the WebView does not also emit its own default console log for
                // it.
                LOGGER.debug(tag + "/onConsoleMessage - consoleMessage = "
                        + consoleMessage.message() + "; from line = " + consoleMessage.lineNumber() + " of " + consoleMessage.sourceId());
                return true;
            }

            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                LOGGER.debug(tag + "/onJsAlert - url = " + (url != null ? url : "null")
                        + "; message = " + (message != null ? message : "null") + "; result = " + result);
                // Deferring to super keeps the default dialog handling; the JsResult is only
                // printed through its toString and never confirmed or cancelled here.
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public boolean onJsBeforeUnload(WebView view, String url, String message, JsResult result) {
                LOGGER.debug(tag + "/onJsBeforeUnload - url = " + (url != null ? url : "null")
                        + "; message = " + (message != null ? message : "null") + "; result = " + result);
                return super.onJsBeforeUnload(view, url, message, result);
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                LOGGER.debug(tag + "/onJsConfirm - url = " + (url != null ? url : "null")
                        + "; message = " + (message != null ? message : "null") + "; result = " + result);
                return super.onJsConfirm(view, url, message, result);
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
                // Unlike the other dialog callbacks, this logs the default value instead of the
                // result object, which is passed to super untouched.
                LOGGER.debug(tag + "/onJsPrompt - url = " + (url != null ? url : "null") + "; message = " + (message != null ? message : "null") + "; defaultValue = " + (defaultValue != null ? defaultValue : "null"));
                return super.onJsPrompt(view, url, message, defaultValue, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Fires repeatedly during a load with values from 0 to 100, so one page can
                // produce many log lines.
                LOGGER.debug(tag + "/onProgressChanged - newProgress = " + newProgress);
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                LOGGER.debug(tag + "/onReceivedTitle - title = " + title);
                super.onReceivedTitle(view, title);
            }
        });

        // Replaces any existing WebViewClient with a RenderAwareWebViewClient subclass; each super
        // call below therefore runs that class's behaviour, not plain WebViewClient's.
        webview.setWebViewClient(new RenderAwareWebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // This line is the only one without the tag prefix.
                LOGGER.debug("shouldOverrideUrlLoading - url = " + url);
                // Null is still tolerated despite the annotation and falls back to the superclass
                // decision. Example: if the interface returns true for a URL, the WebView does not
                // load that URL itself.
                if (overrideUrlLoadingInterface != null) {
                    return overrideUrlLoadingInterface.shouldOverrideUrlLoading(view, url);
                }
                return super.shouldOverrideUrlLoading(view, url); // do this if not provided
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                // A null URL only suppresses the log line; super still runs.
                if (url != null) {
                    LOGGER.debug(tag + "/doUpdateVisitedHistory - url = " + url + "; isReload = " + isReload);
                }
                super.doUpdateVisitedHistory(view, url, isReload);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                // The two messages are logged independently; super alone decides which one is
                // sent.
                if (dontResend != null) {
                    LOGGER.debug(tag + "/onFormResubmission - dontResend = " + dontResend.toString());
                }

                if (resend != null) {
                    LOGGER.debug(tag + "/onFormResubmission - resend = " + resend.toString());
                }

                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                LOGGER.debug(tag + "/onLoadResource - url = " + url);
                super.onLoadResource(view, url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LOGGER.debug(tag + "/onPageFinished - url = " + url);
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedClientCertRequest(WebView view, ClientCertRequest request) {
                // ClientCertRequest's getters need API 21, so older devices skip the log but still
                // reach super for the default response.
                if (request != null && SystemUtils.isLollipopOrGreater()) {
                    LOGGER.debug(tag + "/onReceivedClientCertRequest - request = " + request.getHost() + ":" + request.getPort());
                }
                super.onReceivedClientCertRequest(view, request);
            }

            @Override
            @TargetApi(23)
            public void onReceivedError(WebView view, WebResourceRequest request,
                                        WebResourceError error) {
                // The request getters need API 21 while the error getters need API 23, hence two
                // separate gates; TargetApi(23) only silences lint for the method.
                if (request != null && SystemUtils.isLollipopOrGreater()) {
                    LOGGER.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; " + request.getRequestHeaders());
                }

                if (error != null && SystemUtils.isMarshmallowOrGreater()) {
                    LOGGER.debug(tag + "/onReceivedError - error = " + error.getErrorCode() + "; " + error.getDescription());
                }
                super.onReceivedError(view, request, error);
            }

            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request,
                                            WebResourceResponse errorResponse) {
                // Both log lines need API 21 getters; on older versions only the super call runs.
                if (SystemUtils.isLollipopOrGreater()) {
                    if (request != null) {
                        LOGGER.debug(tag + "/onReceivedError - request = " + request.getMethod() + "; " + request.getUrl() + "; " + request.getRequestHeaders());
                    }

                    if (errorResponse != null) {
                        LOGGER.debug(tag + "/onReceivedError - error = " + errorResponse.getStatusCode() + "; " + errorResponse.getReasonPhrase());
                    }
                }

                super.onReceivedHttpError(view, request, errorResponse);
            }

            @Override
            public void onReceivedHttpAuthRequest(WebView view, HttpAuthHandler handler, String host, String realm) {
                // Host and realm are each logged only when non-null; super handles the auth
                // handler.
                if (host != null) {
                    LOGGER.debug(tag + "/onReceivedHttpAuthRequest - host = " + host);
                }

                if (realm != null) {
                    LOGGER.debug(tag + "/onReceivedHttpAuthRequest - host = " + realm);
                }

                super.onReceivedHttpAuthRequest(view, handler, host, realm);
            }

            @Override
            public void onReceivedLoginRequest(WebView view, String realm, String account, String args) {
                // Each login parameter is logged only when present.
                if (realm != null) {
                    LOGGER.debug(tag + "/onReceivedLoginRequest - realm = " + realm);
                }

                if (account != null) {
                    LOGGER.debug(tag + "/onReceivedLoginRequest - account = " + account);
                }

                if (args != null) {
                    LOGGER.debug(tag + "/onReceivedLoginRequest - args = " + args);
                }

                super.onReceivedLoginRequest(view, realm, account, args);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Logging only; the handler is passed to super, whose default handling decides
                // whether the load continues.
                if (error != null) {
                    LOGGER.debug(tag + "/onReceivedSslError - error = " + error.toString());
                }
                super.onReceivedSslError(view, handler, error);
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                LOGGER.debug(tag + "/onScaleChanged - oldScale = " + oldScale + "; newScale = " + newScale);
                super.onScaleChanged(view, oldScale, newScale);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
                // Called off the UI thread for each resource request; returning super's result
                // lets the WebView fetch the resource normally.
                LOGGER.debug(tag + "/shouldInterceptRequest - url = " + url);
                return super.shouldInterceptRequest(view, url);
            }

            @Override
            public boolean shouldOverrideKeyEvent(WebView view, KeyEvent event) {
                // The event is logged through its toString; super's return value decides whether
                // the WebView handles the key.
                if (event != null) {
                    LOGGER.debug(tag + "/shouldOverrideKeyEvent - event = " + event.toString());
                }
                return super.shouldOverrideKeyEvent(view, event);
            }
        });
    }

    /**
     * Interface that mimics the WebViewClient override
     * {@link WebViewClient#shouldOverrideUrlLoading(android.webkit.WebView, String)}.
     */
    public interface OverrideUrlLoadingInterface {
        /**
         * Its return value becomes the client's shouldOverrideUrlLoading result: true stops the
         * WebView loading the URL itself, false lets it load.
         */
        boolean shouldOverrideUrlLoading(WebView webView, String url);
    }

}
