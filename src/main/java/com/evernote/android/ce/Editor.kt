/*
 * Maps each editor to the URL of the page it loads. The bundled URL stays available through
 * getInternalFileUrl even after fileUrl is changed, and getVersion reads that editor's version
 * from the assets next to the bundled URL.
 */
package com.evernote.android.ce

import net.vrallev.android.context.AppContext

/**
 * The editors a note can be shown in. [fileUrl] starts as the bundled page of the editor (see
 * [EditorFileUrlConstants]) and is replaced by the URL of a downloaded editor when one is used.
 */
enum class Editor(var fileUrl: String) {
    /**
     * Each entry starts with the constant of the same name, so fileUrl equals getInternalFileUrl
     * until it is reassigned; as a property of an enum entry it is shared by the whole process.
     */
    CE_UNO(EditorFileUrlConstants.CE_UNO.value),
    CE_CLASSIC(EditorFileUrlConstants.CE_CLASSIC.value),
    NATIVE(EditorFileUrlConstants.NATIVE.value),
    CE_UNO_DOWNLOAD_LATEST(EditorFileUrlConstants.CE_UNO_DOWNLOAD_LATEST.value),
    MIND_MAP(EditorFileUrlConstants.MIND_MAP.value),
    SUPERNOTE_TEMPLATE(EditorFileUrlConstants.SUPERNOTE_TEMPLATE.value),
    LIGHT_NOTE(EditorFileUrlConstants.LIGHT_NOTE.value);

    /** True for the Uno common editor, bundled or downloaded. */
    fun isUno(): Boolean = this == CE_UNO || this == CE_UNO_DOWNLOAD_LATEST

    /** True for every editor that runs as a web page in the common editor's WebView: all but NATIVE. */
    val isCe: Boolean get() = this != NATIVE

    /**
     * The version of the bundled editor: the first line of the file `version.txt` next to its page in
     * the assets, or null if the editor has no such file.
     */
    fun getVersion(): String? {
        val internalUrl = getInternalFileUrl(this)
        if (!internalUrl.startsWith(ASSET_PREFIX)) {
            return null
        }
        val versionPath = internalUrl.removePrefix(ASSET_PREFIX).substringBeforeLast('/') + "/version.txt"
        return try {
            // An empty file gives null from readLine, and any failure, such as a missing file,
            // also gives null.
            AppContext.get().assets.open(versionPath).bufferedReader().use { it.readLine()?.trim() }
        } catch (e: Exception) {
            null
        }
    }

    companion object {
        private const val ASSET_PREFIX = "file:///android_asset/"

        val DEFAULT = CE_UNO

        /** The URL of the editor's bundled page, whatever [fileUrl] is now. */
        @JvmStatic
        fun getInternalFileUrl(editor: Editor): String = EditorFileUrlConstants.valueOf(editor.name).value
    }
}
