/*
 * Response envelope whose data field carries the connection-check payload, extending
 * CommonResponseBean.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

import com.obnevio.retrofit.bean.cospace.CommonResponseBean

@Keep
data class C2tCheckConnectionResponseBean(
    val data: C2tCheckConnectionDataBean
) : CommonResponseBean()
