/*
 * Watches WebView console output and calls onCSPError for error-level messages that mention
 * Content Security Policy; here onCSPError does nothing, so subclasses override it.
 */
package com.evernote.clipper;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;

import com.evernote.android.arch.log.compat.Logger;

public class ClipChromeClient extends WebChromeClient {
    public static final Logger JS_LOGGER = Logger.getLogger("Javascript");

    @Override
    public boolean onConsoleMessage(@NonNull ConsoleMessage consoleMessage) {
        if (consoleMessage.messageLevel() == ConsoleMessage.MessageLevel.ERROR &&
                consoleMessage.message().contains("Content Security Policy")) {
            onCSPError();
        }
        // Returning true marks each console message as handled.
        return true;
    }

    public void onCSPError() {}
}
