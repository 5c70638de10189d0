/*
 * Supplies the storage location, build and feature flags, and per-editor download URLs that the
 * wrappers and processor read.
 */
package com.evernote.android.ce.dynamicEditor

import java.io.FileNotFoundException

interface DynamicEditorConfiguration {
    /**
     * This exception propagates through editorBaseStoragePath, and fetchDynamicEditor turns it
     * into onError.
     */
    @Throws(FileNotFoundException::class)
    fun getEvernoteExternalPath(): String
    fun isUserInternalBuild(): Boolean

    fun isOpenExternalCommonEditor(): Boolean

    fun getExternalCommonEditorDownloadUrl(): String

    fun isForceReportSpacyClient(): Boolean

    fun isOpenExternalMindMapEditor():Boolean
    fun getExternalMindEditorDownloadUrl():String

    fun isOpenExternalSuperTemplateEditor():Boolean
    fun getExternalSuperTemplateEditorDownloadUrl():String
}
