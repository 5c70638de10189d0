/*
 * Thin Timber wrappers that add a LightNote prefix to messages, logged at info or warn level.
 */
package com.obnevio.everconnection.quicknote.editor

import timber.log.Timber

fun logLightNote(msg: String){
    Timber.i("LightNote$msg")
}

fun logwLightNote(msg: String, throwable: Throwable? = null){
    Timber.w("LightNote$msg")
}
