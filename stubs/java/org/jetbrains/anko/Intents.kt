// Stand-in for Anko Commons' intent helpers (org.jetbrains.anko).
@file:JvmName("Intents")

package org.jetbrains.anko

import android.content.Context
import android.content.Intent
import org.jetbrains.anko.internals.AnkoInternals

/** An intent for Activity [T] carrying [params] as extras. */
inline fun <reified T : Any> Context.intentFor(vararg params: Pair<String, Any?>): Intent =
    AnkoInternals.createIntent(this, T::class.java, params)

/** Starts Activity [T] with [params] as extras. */
inline fun <reified T : android.app.Activity> Context.startActivity(vararg params: Pair<String, Any?>) =
    startActivity(AnkoInternals.createIntent(this, T::class.java, params))
