/*
 * Serves as the base for editor wrappers: it holds the editor and its configuration, builds the
 * shared storage root, and checks whether a URL's host is a numeric IPv4 address.
 */
package com.evernote.android.ce.dynamicEditor

import android.text.TextUtils
import com.evernote.android.ce.Editor
import java.io.FileNotFoundException
import java.net.URI
import timber.log.Timber

abstract class EditorWrapper(
    val editor: Editor,
    val dynamicEditorData: DynamicEditorConfiguration
): IExternalEditor
{
    // Resolves to <external path>/externalEditor. It can throw whatever the configuration throws.
    @get:Throws(FileNotFoundException::class)
    open val editorBaseStoragePath: String
        get() = "${dynamicEditorData.getEvernoteExternalPath()}/${DynamicEditorConstant.FOLDER_EXTERNAL_EDITOR}"

    abstract fun fetchDynamicEditor(callback: DownloadEditorCallback)

    abstract fun isEnableExternalEditor(): Boolean

    abstract fun getInternalEditorFileUrl(): String





    fun isInternalDevEditorDownloadUrl(urlString: String):Boolean {
        if (TextUtils.isEmpty(urlString))return false
        return try {
            var regex = "^(?:[0-9]{1,3}\\.){3}[0-9]{1,3}\$".toRegex(RegexOption.IGNORE_CASE)
            var uri = URI(urlString)
            var isUrlStartsWithHttp = urlString.startsWith("http",true)
            return   isUrlStartsWithHttp && regex.containsMatchIn(uri.host)
        } catch (e: Exception) {
            Timber.e(e)
            false
        }
    }
}
