package com.obnevio.everconnection.entity.rsp

import androidx.annotation.Keep

/**
 * 检查用户实名身份信息
 */
@Keep
data class CheckUserRealNameIdentityResponse(
    val code: Int,
    val message: String,
    val hasBound: Boolean,
    val bindCode: String
)
