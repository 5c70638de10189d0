package com.obnevio.clipper.bean

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * @param title 标题
 * @param content code
 * @param baseURL 正文再缓存web-page 中的链接
 */
@Keep
data class ClipBean(
    @SerializedName("title")
    val title: String = "",
    @SerializedName("content")
    val content: String = "",
    @SerializedName("baseURL")
    val baseURL: String = "",
    @SerializedName("imageSources")
    val imageSources: List<String>? = null
)
