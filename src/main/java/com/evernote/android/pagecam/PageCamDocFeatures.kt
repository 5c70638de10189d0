/*
 * Holds a document's title and its confidence, query, text type, output format and blank-page
 * flag; DEFAULT leaves all null, zero, undefined, invalid or false.
 */
package com.evernote.android.pagecam

import kotlin.jvm.JvmField

data class PageCamDocFeatures(
        val title: String?,
        val titleConfidence: Int,
        val query: String?,
        val textType: PageCamTextType,
        val resFormat: PageCamOutputFormat,
        val blankPage: Boolean) {

    companion object {

        @JvmField
        internal val DEFAULT = PageCamDocFeatures(null, 0, null, PageCamTextType.UNDEFINED, PageCamOutputFormat.INVALID, false)
    }
}
