package com.evernote.ui.helper;

/**
 * Base class of the objects the app adds to its web views with addJavascriptInterface; each
 * subclass exposes its own methods marked with @JavascriptInterface.
 */
public abstract class EvernoteJavascriptInterface {
}
