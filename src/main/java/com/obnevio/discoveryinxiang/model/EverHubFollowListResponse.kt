package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.util.ArrayList

/**
 * @param follower Users in the follow list
 * @param pagination Paging information to be returned
 */
@Keep
data class EverHubFollowListResponse (
    val follower: ArrayList<EverHubFollowUser>?,
    val pagination : NotePagination?
)
