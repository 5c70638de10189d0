/*
 * One shared Gson instance, exposed to Java as a static field.
 */
@file:JvmName("MediaProcessorItemKt")

package com.evernote.android.media.processor

import com.google.gson.Gson

@JvmField
val GSON = Gson()
