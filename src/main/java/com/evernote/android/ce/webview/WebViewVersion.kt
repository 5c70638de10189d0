/*
 * Pairs a WebView version string with its major number; major 0 marks an unknown version.
 */
package com.evernote.android.ce.webview

data class WebViewVersion(val version: String, val majorVersion: Int) {

    fun isInvalidVersion() = majorVersion == INVALID_VERSION

    fun supportsCommonEditorUno(): Boolean {
        // Unknown versions count as supported: major 0 passes, as does 46 or above, while 45
        // fails.
        return majorVersion >= 46 || isInvalidVersion()
    }

    companion object {
        private const val INVALID_VERSION = 0

        val INVALID_WEB_VIEW_VERSION = WebViewVersion("", INVALID_VERSION)

        /**
         * Returns [WebViewVersion] that indicates an invalid WebView version from the device
         */
        fun invalid(): WebViewVersion = INVALID_WEB_VIEW_VERSION
    }
}
