/*
 * Sharing state of a note: shared only when url is non-blank; NOT_SHARED holds nulls and a -1
 * share time.
 */
package com.evernote.ui.helper

data class NoteSharingProperties(
    val title: String?,
    val shareDateMs: Long,
    val url: String?
) {

    val shared = !url.isNullOrBlank()

    companion object {

        @JvmField
        val NOT_SHARED = NoteSharingProperties(
            title = null,
            shareDateMs = -1,
            url = null
        )

        @JvmStatic
        fun notShared() = NOT_SHARED
    }
}
