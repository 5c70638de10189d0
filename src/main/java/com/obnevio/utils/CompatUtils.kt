/*
 * Adjusts PendingIntent flags by API level. Below M the flag is returned unchanged. From M,
 * immutable adds FLAG_IMMUTABLE, and mutable adds FLAG_MUTABLE only from S.
 */
package com.obnevio.utils

import android.app.PendingIntent
import android.os.Build

object CompatUtils {
    /**
     * [PendingIntent.FLAG_MUTABLE] is only available on API level 31+
     */
    @JvmStatic
    fun compatMutableFlag(flag: Int, isMutable: Boolean): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return flag
        }
        return if (isMutable) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) flag else flag or PendingIntent.FLAG_MUTABLE
        } else {
            flag or PendingIntent.FLAG_IMMUTABLE
        }
    }
}
