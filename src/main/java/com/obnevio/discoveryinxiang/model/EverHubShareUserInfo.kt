package com.obnevio.discoveryinxiang.model

import androidx.annotation.Keep
import java.io.Serializable

/**
 * Choose to share personal information
 *
 * @param userInfo User basic information
 * @param likeAndSaveCount Like and collect quantity
 * @param publishNoteCount Number of published notes
 */

@Keep
data class EverHubShareUserInfo (
    val userInfo: CommonUserInfo,
    val followedCount: Int,
    val followingCount: Int,
    val likeAndSaveCount: Int,
    val publishNoteCount: Int
): Serializable
