/*
 * Nullable connection-check result: whether a connection exists, plus a full name.
 */
package com.obnevio.c2t.bean

import androidx.annotation.Keep

@Keep
data class C2tCheckConnectionDataBean(
    val hasConnection: Boolean?,
    val fullName: String?
)
