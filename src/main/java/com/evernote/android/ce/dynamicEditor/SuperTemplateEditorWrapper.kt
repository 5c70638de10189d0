/*
 * Resolves the URL of the super template editor. When the external editor is enabled, it first
 * fetches the common editor through a CommonEditorWrapper. Then, on success or error alike, it
 * resolves its own URL, either passing certain URLs straight back or downloading through
 * DynamicEditorProcessor. Otherwise it returns the bundled internal file. Its storage path points
 * at the common editor's directory.
 */
package com.evernote.android.ce.dynamicEditor

import android.text.TextUtils
import android.widget.Toast
import com.evernote.android.ce.Editor
import java.io.FileNotFoundException
import net.vrallev.android.context.AppContext

class SuperTemplateEditorWrapper(editor: Editor, dynamicEditorData: DynamicEditorConfiguration) : EditorWrapper(editor, dynamicEditorData) {

    override fun getZipFileName(): String = "superTemplate.zip"

    override fun getUnzipFolderName(): String = "superTemplate"

    override fun getEditorDownloadUrl(): String = dynamicEditorData.getExternalSuperTemplateEditorDownloadUrl()

    override fun getNavigationFileName(): String = "index.html"

    override fun getEditorFolderName(): String = "superTemplate"

    override fun getCachedUrlFileName(): String = "CurrentSuperTemplateEditorURL.txt"

    override fun getInternalEditorFileUrl(): String = Editor.getInternalFileUrl(Editor.SUPERNOTE_TEMPLATE)

    override fun isEnableExternalEditor(): Boolean {
        val openExternalEditor = dynamicEditorData.isOpenExternalSuperTemplateEditor()
        val editorUrl = dynamicEditorData.getExternalSuperTemplateEditorDownloadUrl()
        return dynamicEditorData.isUserInternalBuild() && openExternalEditor && !TextUtils.isEmpty(editorUrl)
    }

    // Stored alongside the common editor
    @get:Throws(FileNotFoundException::class)
    override val editorBaseStoragePath: String get() {
        val baseDir = dynamicEditorData.getEvernoteExternalPath()
        return baseDir + "/externalEditor/commonEditor"
    }

    override fun fetchDynamicEditor(callback: DownloadEditorCallback) {
        if (isEnableExternalEditor()) {
            // Local copy captured by the anonymous callback below, shadowing the property of the
            // same name.
            val dynamicEditorData = dynamicEditorData
            val dependWrapper = CommonEditorWrapper(editor, dynamicEditorData)
            // The template step runs only after the common editor returns, and runs on error too,
            // so a failed common-editor fetch never blocks the template editor.
            dependWrapper.fetchDynamicEditor(object : DownloadEditorCallback {
                override fun onSuccess(ceFileUrl: String) {
                    // Only the success path shows a toast; onError stays silent.
                    printToast(editor, dynamicEditorData, ceFileUrl, "成功")
                    handleSuperTemplateEditor(callback)
                }

                override fun onError() {
                    handleSuperTemplateEditor(callback)
                }
            })
        } else {
            callback.onSuccess(getInternalEditorFileUrl())
        }
    }

    /**
     * Called from both branches of the common-editor callback; the template URL is read again from
     * the configuration at this point.
     */
    fun handleSuperTemplateEditor(callback: DownloadEditorCallback) {
        val editorUrl = dynamicEditorData.getExternalSuperTemplateEditorDownloadUrl()
        if (isInternalDevEditorDownloadUrl(editorUrl)) {
            callback.onSuccess(editorUrl)
        } else {
            DynamicEditorProcessor(dynamicEditorData).fetchDynamicEditor(this, callback)
        }
    }

    fun printToast(editor: Editor, dynamicEditorData: DynamicEditorConfiguration, fileUrl: String?, msg: String) {
        //处理成功提示
        if (!TextUtils.isEmpty(fileUrl) && fileUrl != Editor.getInternalFileUrl(editor)) {
            // The message shows the configured common editor download URL, not the fileUrl that
            // was passed in.
            val commonEditorUrl = dynamicEditorData.getExternalCommonEditorDownloadUrl()
            // A plain message of the form "<editor>=<common editor URL>, 下载<msg>".
            val toastMessage = "${editor}=${commonEditorUrl}, 下载${msg}"
            Toast.makeText(AppContext.get(), toastMessage, Toast.LENGTH_SHORT).show()
        }
    }
}
