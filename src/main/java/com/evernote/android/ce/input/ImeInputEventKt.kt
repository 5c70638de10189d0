/*
 * Shares one synchronized pool of up to 32 events, plus a helper that releases a whole collection.
 */
@file:JvmName("ImeInputEventKt")

package com.evernote.android.ce.input

import androidx.core.util.Pools

@JvmField
val POOL: Pools.Pool<ImeInputEvent> = Pools.SynchronizedPool<ImeInputEvent>(32)

internal fun Collection<ImeInputEvent>.releaseAll() {
  forEach { it.release() }
}
