/*
 * Exposes a lazily initialised network dispatcher that resolves to Dispatchers.IO.
 */
@file:JvmName("BaseRepositoryKt")

package com.obnevio.everconnection.nameauth.network.http

import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.Dispatchers

public val NET_DISPATCHER: CoroutineDispatcher by lazy {
    Dispatchers.IO
}
