/*
 * Maps a ResponseStatus to a string resource, returning R.string.error for every status.
 */
@file:JvmName("ResponseJsonKt")

package com.obnevio.everconnection.nameauth.network.http

import androidx.annotation.StringRes
import com.obnevio.everconnection.R

@StringRes
public fun ResponseStatus.getCodeMsgResId(): Int {
    return R.string.error
}
