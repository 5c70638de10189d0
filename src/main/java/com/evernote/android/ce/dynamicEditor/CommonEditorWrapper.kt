/*
 * Supplies the common editor's file names, folder and download URL to the shared download logic,
 * and decides where its page comes from. fetchDynamicEditor uses the bundled editor unless
 * external loading is enabled. An external URL whose host is a numeric IPv4 address goes straight
 * to the callback. Any other external URL goes through DynamicEditorProcessor, which downloads,
 * unpacks and caches it using the names returned here.
 */
package com.evernote.android.ce.dynamicEditor

import android.text.TextUtils
import com.evernote.android.ce.Editor

class CommonEditorWrapper(editor: Editor, dynamicEditorData: DynamicEditorConfiguration) :
    EditorWrapper(editor, dynamicEditorData) {

    /**
     * External loading needs all three conditions: an internal build, the configuration flag on,
     * and a non-empty download URL. If any one fails, fetchDynamicEditor falls back to the bundled
     * page.
     */
    override fun isEnableExternalEditor(): Boolean {
        val isOpenExternalCommonEditor =
            dynamicEditorData.isOpenExternalCommonEditor()
        val externalCommonEditorUrl = dynamicEditorData.getExternalCommonEditorDownloadUrl()
        return dynamicEditorData.isUserInternalBuild()
                && isOpenExternalCommonEditor && !TextUtils.isEmpty(externalCommonEditorUrl)
    }

    override fun getInternalEditorFileUrl(): String {
        return Editor.getInternalFileUrl(Editor.CE_UNO)
    }

    override fun getCachedUrlFileName(): String {
        return DynamicEditorConstant.FILE_NAME_CURR_COMMON_EDITOR_URL
    }

    override fun getEditorFolderName(): String {
        return DynamicEditorConstant.FOLDER_EXTERNAL_COMMON_EDITOR
    }

    override fun getNavigationFileName(): String {
        return DynamicEditorConstant.NAVIGATION_PAGE_COMMON_EDITOR
    }

    /**
     * Returns the same folder as getEditorFolderName. This keeps the place where the processor
     * looks for the index page on a cache hit equal to the place the archive was unpacked.
     */
    override fun getUnzipFolderName(): String {
        return DynamicEditorConstant.FOLDER_EXTERNAL_COMMON_EDITOR
    }

    override fun getZipFileName(): String {
        return DynamicEditorConstant.ZIP_COMMON_EDITOR
    }

    override fun getEditorDownloadUrl(): String {
        return dynamicEditorData.getExternalCommonEditorDownloadUrl()
    }

    override fun fetchDynamicEditor(callback: DownloadEditorCallback) {
        if (isEnableExternalEditor()) { //External Editors
            val externalCommonEditorUrl = dynamicEditorData.getExternalCommonEditorDownloadUrl()
            //If the URL is located on the Internal Dev Network, return the URL. Otherwise, download the editor.
            if (isInternalDevEditorDownloadUrl(externalCommonEditorUrl)) {
                callback.onSuccess(dynamicEditorData.getExternalCommonEditorDownloadUrl())
            } else {
                DynamicEditorProcessor(dynamicEditorData)
                    .fetchDynamicEditor(this, callback)
            }
        } else { //Internal Editors
            callback.onSuccess(getInternalEditorFileUrl())
        }
    }
}
