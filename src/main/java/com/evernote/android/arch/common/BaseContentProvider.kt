/*
 * A subclass only needs to implement query. The three write methods throw for every uri, and their
 * messages name the concrete subclass, so an error shows which provider refused.
 */
package com.evernote.android.arch.common

import android.content.ContentProvider
import android.content.ContentValues
import android.net.Uri

/**
 * Base of the app's read-only content providers: they need nothing set up in [onCreate], have no MIME
 * types unless they say so, and refuse every change of their data ([accessDenied] refuses a read).
 */
abstract class BaseContentProvider : ContentProvider() {

    /**
     * Returning true reports a successful start without preparing anything, so subclasses set up
     * their state lazily or by overriding this method.
     */
    override fun onCreate(): Boolean = true

    override fun getType(uri: Uri): String? = null

    override fun insert(uri: Uri, values: ContentValues?): Uri? =
        throw UnsupportedOperationException("insert is not supported by ${javaClass.simpleName}")

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("delete is not supported by ${javaClass.simpleName}")

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<String>?): Int =
        throw UnsupportedOperationException("update is not supported by ${javaClass.simpleName}")

    /** Refuses access to [uri]; never returns. */
    protected fun accessDenied(uri: Uri): Nothing =
        throw SecurityException("${javaClass.simpleName} denies access to $uri")
}
