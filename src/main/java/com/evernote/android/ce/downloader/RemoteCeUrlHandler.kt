/*
 * Supplies a test URL that replaces the default CE location when it is valid HTTP.
 */
package com.evernote.android.ce.downloader

interface RemoteCeUrlHandler{
    val testUrl: String
}
