/*
 * Wraps the editor's callback-based JavaScript bridge in suspend functions. Each call builds a
 * command with an optional JSON payload, then waits on Dispatchers.IO for up to one second for the
 * Consumer callback to resume it. exec returns the integer reply, and query passes the reply
 * string through convert.
 */
package com.evernote.note.composer.richtext.ce

import android.util.Log
import com.evernote.note.composer.richtext.ce.CeJavascriptCommand.CeCommand
import com.evernote.util.function.Consumer
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull
import timber.log.Timber

/**
 * Strings pass through, numbers and booleans are parsed, and any other type is read as JSON by
 * Gson. A null reply gives null.
 */
inline fun <reified T> convert(it: String?): T? {
    return if (it == null) null else when (T::class.java) {
        String::class.java -> it
        java.lang.Boolean.TYPE -> it.toBoolean()
        java.lang.Integer.TYPE -> it.toInt()
        java.lang.Long.TYPE -> it.toLong()
        // Unlike the other parsers, a non-numeric string gives null here instead of throwing.
        java.lang.Float.TYPE -> it.toFloatOrNull()
        java.lang.Double.TYPE -> it.toDouble()
        else -> {
            val gson = Gson()
            // The anonymous TypeToken keeps T's full generic type because T is reified.
            val type = object : TypeToken<T>() {}.type
            gson.fromJson(it, type)
        }
    } as T
}

suspend fun CeJavascriptBridge.exec(
    cmd: CeCommand,
    params: ((MutableMap<String, Any?>) -> Unit)? = null,
    data: String? = null
): Int {
    val q = CeJavascriptCommand.Builder(cmd)
    if (params != null) {
        val map = hashMapOf<String, Any?>()
        // The caller fills the map in place, and Gson serializes it: setting "id" to 3 gives
        // {"id":3}.
        params.invoke(map)
        val json = Gson().toJson(map)
        q.encodedJsonData(json)
    }
    if (data != null) {
        q.encodedJsonData(data)
    }
    return withContext(Dispatchers.IO) {
        // Falls back to 0 when the editor doesn't answer within a second
        withTimeoutOrNull(1000) {
            suspendCancellableCoroutine<Int> { k ->
                execCommand(
                    q,
                    false,
                    Consumer { v ->
                        if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(Log.DEBUG, null, null, "queryCommandValue $cmd - $v")
                        }
                        // Resuming ends the one-second wait early.
                        k.resume(v)
                    }
                )
            }
        } ?: 0
    }
}

suspend inline fun <reified T> CeJavascriptBridge.query(
    cmd: CeCommand,
    noinline block: ((MutableMap<String, Any?>) -> Unit)? = null
): T? {
    val q = CeJavascriptCommand.Builder(cmd)
    if (block != null) {
        val map = hashMapOf<String, Any?>()
        block.invoke(map)
        val json = Gson().toJson(map)
        q.encodedJsonData(json)
    }
    return withContext(Dispatchers.IO) {
        // Unlike exec, a timeout here has no fallback, so query returns null.
        withTimeoutOrNull(1000) {
            val value = suspendCancellableCoroutine<String> { k ->
                queryCommandValue(
                    q,
                    false,
                    Consumer { v ->
                        if (Timber.isLoggable(Log.DEBUG, null)) {
                            Timber.rawLog(Log.DEBUG, null, null, "queryCommandValue $cmd - $v")
                        }
                        k.resume(v)
                    }
                )
            }
            convert<T>(value)
        }
    }
}
