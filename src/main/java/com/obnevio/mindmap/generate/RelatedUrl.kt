/*
 * A plain value holding a link's type, address and title, which a Node can carry.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class RelatedUrl(
        val type: String,
        val url: String,
        val title: String
)
