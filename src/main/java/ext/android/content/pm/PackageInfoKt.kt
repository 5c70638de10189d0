/*
 * Returns the version code as a Long, using longVersionCode from API 28 and widening the
 * deprecated int field below that.
 */
@file:JvmName("PackageInfoKt")

package ext.android.content.pm

import android.annotation.TargetApi
import android.content.pm.PackageInfo
import android.os.Build

val PackageInfo.versionCode: Long
    @Suppress("DEPRECATION")
    @TargetApi(Build.VERSION_CODES.P)
    get() = when {
        Build.VERSION.SDK_INT >= Build.VERSION_CODES.P -> longVersionCode
        else -> versionCode.toLong()
    }
