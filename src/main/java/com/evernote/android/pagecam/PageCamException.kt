/*
 * Subclass of IllegalStateException, so handlers for that type also catch it.
 */
package com.evernote.android.pagecam

class PageCamException(message: String) : IllegalStateException(message)
