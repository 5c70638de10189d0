/*
 * A tree node with an optional parent id, an optional related link, and a child list that may be
 * null.
 */
package com.obnevio.mindmap.generate

import androidx.annotation.Keep

@Keep
data class Node(
        val id: String,
        val name: String,
        val parent: String? = null,
        val relatedUrl: RelatedUrl? = null,
        val children: MutableList<Node>? = null
)
