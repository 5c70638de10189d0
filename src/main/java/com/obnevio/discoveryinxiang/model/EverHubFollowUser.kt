/*
 * Holds one follow-list entry: an optional blog user plus three relationship flags.
 */
package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep

@Keep
data class EverHubFollowUser (
    val blogUser: BlogUser? = null,
    val isFollowed: Boolean,
    val isFollowing: Boolean,
    val isViewer: Boolean
)
