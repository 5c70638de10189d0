package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

/**
 * the version of the snapshot
 *
 * @param snapshot snapshot version.
 * @param prevSnapshot previous snapshot version.
 */
@Keep
data class SnapVersion(
    val snapshot: String,
    val prevSnapshot: String
)
