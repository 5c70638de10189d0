package com.obnevio.utils

import android.util.Base64

/**
 * support data url , format:
 * data: image / png / application / octet - stream / text / palin / text / html / text / plain;charset = HZGB -2313
 * url 解析工具类
 */
object DataUrlUtils {
    fun isDataUrl(url: String): Boolean = url.startsWith("data:", true)

    /**
     * 解析格式 data:image/jpeg;extension=jpg;base64,...
     * @return Pair<媒体类型(:与第一个;之间的内容), 文件字节数组>
     */
    fun parseImageDataURL(url: String): Pair<String, ByteArray>? {
        // 找到第一个;，媒体类型在:与;之间
        val end = url.indexOf(';')
        // With no ';' there is no media type, so the result is null.
        if (end < 0) return null
        return try {
            val start = url.indexOf(':')
            // 去除左右的:和;，保留中间的媒体类型
            val extension = url.substring(start + 1..end - 1)
            // Everything after the first ',' is treated as Base64. With no ',', the whole string
            // is decoded.
            val base64Str = url.substring(url.indexOf(',') + 1)
            val byteArray = Base64.decode(base64Str, Base64.DEFAULT)
            extension to byteArray
        } catch (e: Exception) {
            // error() rethrows failures as IllegalStateException, so only a missing ';' yields
            // null.
            error { e }
        }
    }
}
