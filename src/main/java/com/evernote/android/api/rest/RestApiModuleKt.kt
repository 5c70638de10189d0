@file:JvmName("RestApiModuleKt")

package com.evernote.android.api.rest

/**
 *  Default CONNECTION_TIMEOUT
 */
internal const val CONNECTION_TIMEOUT = 10_000L
