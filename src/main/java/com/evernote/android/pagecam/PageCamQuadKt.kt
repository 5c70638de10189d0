/*
 * Thread-safe pool holding at most 20 released quads for reuse.
 */
@file:JvmName("PageCamQuadKt")

package com.evernote.android.pagecam

import androidx.core.util.Pools

@JvmField
val POOL_QUAD = Pools.SynchronizedPool<PageCamQuad>(20)
