/*
 * Identifies the device maker by lowercasing Build.BRAND and comparing it against fixed brand
 * names.
 */
package com.obnevio.everconnection.util

import android.os.Build
import java.util.Locale

/**
 * 获取机器rom信息的工具类
 *
 */
object RomUtils {

    const val OPPO = "oppo"
    const val VIVO = "vivo"


    /**
     * 获取rom厂商
     */
    fun getDeviceBrand(): String {
        // Lowercasing with the default locale lets "OPPO" or "Vivo" match the lowercase constants.
        return Build.BRAND.toString().lowercase(Locale.getDefault())
    }

    /**
     * 是否是oppo
     */
    fun isOppo(): Boolean {
        return getDeviceBrand() == OPPO
    }

    /**
     * 是否是vivo
     */
    fun isVivo(): Boolean {
        return getDeviceBrand() == VIVO
    }
}
