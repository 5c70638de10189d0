package com.obnevio.everconnection.entity.rsp

import androidx.annotation.Keep

/**
 * 绑定用户实名身份信息
 *
 */
@Keep
class BindUserRealNameIdentityResponse
