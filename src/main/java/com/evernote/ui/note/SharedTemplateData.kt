/*
 * Holds the key and shard id of a shared template read from a URI; DEFAULT stands for any URI that
 * is not one.
 */
package com.evernote.ui.note

import android.net.Uri

data class SharedTemplateData(val sharedKey: String, val shardId: String, val isSharedTemplate: Boolean) {
    companion object {
        @JvmField
        val DEFAULT = SharedTemplateData("", "", false)

        @JvmStatic
        fun fromUri(uri: Uri?): SharedTemplateData {
            uri?.apply {
                // Matches only when displayMode is non-empty, the first path segment is shard and
                // a fifth segment is non-empty; for example, /shard/s1/x/y/k gives shardId s1 and
                // sharedKey k.
                val isSharedTemplate = getQueryParameter("displayMode")?.isNotEmpty() == true && pathSegments.getOrNull(0) == "shard" && pathSegments.getOrNull(4)?.isNotEmpty() == true
                if (isSharedTemplate) {
                    return SharedTemplateData(pathSegments.get(4), pathSegments.get(1), true)
                }
            }

            // Reached for a null URI or one that does not match.
            return DEFAULT
        }
    }
}
