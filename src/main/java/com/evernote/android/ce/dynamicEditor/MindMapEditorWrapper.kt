/*
 * Resolves the URL the mind map editor loads and hands it to a callback. It returns the bundled
 * internal file unless the external editor is enabled. In that case certain URLs are passed
 * straight back, and the rest go through DynamicEditorProcessor. The processor receives this
 * wrapper, so it can read the zip, folder, entry and cached-URL file names defined here.
 */
package com.evernote.android.ce.dynamicEditor

import android.text.TextUtils
import com.evernote.android.ce.Editor

class MindMapEditorWrapper(editor: Editor, dynamicEditorData: DynamicEditorConfiguration) : EditorWrapper(editor, dynamicEditorData) {

    override fun getZipFileName(): String = "mindMapEditor.zip"

    override fun getUnzipFolderName(): String = "mindMapEditor"

    override fun getEditorDownloadUrl(): String = externalEditorDownloadUrl

    /**
     * Read from the configuration on each access, so a changed setting takes effect without
     * creating a new wrapper.
     */
    val externalEditorDownloadUrl: String get() = dynamicEditorData.getExternalMindEditorDownloadUrl()

    override fun getNavigationFileName(): String = "index.html"

    override fun getEditorFolderName(): String = "mindMapEditor"

    override fun getCachedUrlFileName(): String = "CurrentMindMapEditorURL.txt"

    override fun getInternalEditorFileUrl(): String = Editor.getInternalFileUrl(Editor.MIND_MAP)

    override fun isEnableExternalEditor(): Boolean {
        val openExternalEditor = dynamicEditorData.isOpenExternalMindMapEditor()
        val editorUrl = externalEditorDownloadUrl
        // All three must hold; an empty URL alone is enough to fall back to the internal editor.
        return dynamicEditorData.isUserInternalBuild() && openExternalEditor && !TextUtils.isEmpty(editorUrl)
    }

    override fun fetchDynamicEditor(callback: DownloadEditorCallback) {
        if (isEnableExternalEditor()) {
            if (isInternalDevEditorDownloadUrl(dynamicEditorData.getExternalMindEditorDownloadUrl())) {
                callback.onSuccess(dynamicEditorData.getExternalMindEditorDownloadUrl())
            } else {
                DynamicEditorProcessor(dynamicEditorData).fetchDynamicEditor(this, callback)
            }
        } else {
            callback.onSuccess(getInternalEditorFileUrl())
        }
    }
}
