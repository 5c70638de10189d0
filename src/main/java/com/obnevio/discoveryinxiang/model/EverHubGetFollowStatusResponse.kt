package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import com.obnevio.retrofit.bean.cospace.CommonResponseBean

/**
 Fetch the user's follow status
 */

@Keep
data class EverHubGetFollowStatusResponse (
    val isFollowed: Boolean,
    val isFollowing: Boolean
) : CommonResponseBean() {
}
