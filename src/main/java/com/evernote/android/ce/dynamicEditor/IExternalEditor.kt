package com.evernote.android.ce.dynamicEditor

/**
 * Every external editor ( superTemplate editor / MindMap editor/ Common editor) must have these information.
 */
interface IExternalEditor {
    fun getCachedUrlFileName(): String

    fun getEditorFolderName():String

    fun getZipFileName():String

    /**
     * Must name a file at the archive root, because unzip matches entry names exactly.
     */
    fun getNavigationFileName(): String

    fun getUnzipFolderName(): String

    /**
     * Compared with the cached URL file to decide whether to download again.
     */
    fun getEditorDownloadUrl(): String


}
