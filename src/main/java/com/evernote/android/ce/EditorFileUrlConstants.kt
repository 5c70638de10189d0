/*
 * Maps each editor variant to the page URL it loads from the app's bundled assets; CE_UNO and
 * CE_UNO_DOWNLOAD_LATEST point at the same page.
 */
package com.evernote.android.ce

enum class EditorFileUrlConstants(val value: String) {
    CE_UNO("file:///android_asset/ce/uno/android.html"),
    CE_CLASSIC("file:///android_asset/ce/classic/android.html"),
    NATIVE(""),
    CE_UNO_DOWNLOAD_LATEST("file:///android_asset/ce/uno/android.html"),
    MIND_MAP("file:///android_asset/ce/mindmap/index.html"),
    SUPERNOTE_TEMPLATE("file:///android_asset/ce/uno/superTemplate/index.html"),
    LIGHT_NOTE("file:///android_asset/lightnote/index.html");
}
