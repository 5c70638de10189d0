package com.evernote.android.ce.dynamicEditor

/**
 * Callbacks from a download are delivered on the main thread.
 */
interface DownloadEditorCallback {
    /**
     * Invoked with the URL of the editor page once it is available.
     */
    fun onSuccess(fileUrl: String)

    /**
     * Invoked when a network exception occurred talking to the server or when an unexpected exception
     * occurred creating the request or processing the response.
     */
    fun onError()
}
