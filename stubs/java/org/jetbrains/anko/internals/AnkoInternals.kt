// Stand-in for Anko Commons' AnkoInternals (org.jetbrains.anko.internals).
package org.jetbrains.anko.internals

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import java.io.Serializable

object AnkoInternals {
    /** An intent for [clazz] with each pair of [params] put as an extra of the matching type. */
    @JvmStatic
    fun <T> createIntent(ctx: Context, clazz: Class<out T>, params: Array<out Pair<String, Any?>>): Intent {
        val intent = Intent(ctx, clazz)
        if (params.isNotEmpty()) fillIntentArguments(intent, params)
        return intent
    }

    @Suppress("UNCHECKED_CAST")
    private fun fillIntentArguments(intent: Intent, params: Array<out Pair<String, Any?>>) {
        params.forEach {
            // Anko also takes FloatArray, DoubleArray, CharArray, ShortArray and CharSequence
            // arrays and throws its AnkoException for other types; here those arrays reach the
            // throwing branches, which throw IllegalArgumentException.
            when (val value = it.second) {
                null -> intent.putExtra(it.first, null as Serializable?)
                is Int -> intent.putExtra(it.first, value)
                is Long -> intent.putExtra(it.first, value)
                is CharSequence -> intent.putExtra(it.first, value)
                is String -> intent.putExtra(it.first, value)
                is Float -> intent.putExtra(it.first, value)
                is Double -> intent.putExtra(it.first, value)
                is Char -> intent.putExtra(it.first, value)
                is Short -> intent.putExtra(it.first, value)
                is Boolean -> intent.putExtra(it.first, value)
                is Bundle -> intent.putExtra(it.first, value)
                is Parcelable -> intent.putExtra(it.first, value)
                is Serializable -> intent.putExtra(it.first, value)
                is IntArray -> intent.putExtra(it.first, value)
                is LongArray -> intent.putExtra(it.first, value)
                is BooleanArray -> intent.putExtra(it.first, value)
                is ByteArray -> intent.putExtra(it.first, value)
                is Array<*> -> when {
                    value.isArrayOf<String>() -> intent.putExtra(it.first, value as Array<String?>)
                    value.isArrayOf<Parcelable>() -> intent.putExtra(it.first, value as Array<Parcelable?>)
                    else -> throw IllegalArgumentException("Intent extra ${it.first} has wrong type ${value.javaClass.name}")
                }
                else -> throw IllegalArgumentException("Intent extra ${it.first} has wrong type ${value.javaClass.name}")
            }
        }
    }
}
