/*
 * Saves a URI list as one pipe-separated string in a bundle and parses it back.
 */
@file:JvmName("CollectImagesJobKt")

package com.evernote.android.collect

import android.net.Uri
import com.evernote.android.job.util.support.PersistableBundleCompat

fun PersistableBundleCompat.getUris(key: String): List<Uri> {
    val stringList = getString(key, "")
    // A missing key gives "", which splits to [""]. The filter then turns that into an empty list.
    return stringList.split("|").filter { it.isNotEmpty() }.map { Uri.parse(it) }
}

fun PersistableBundleCompat.putUris(key: String, list: List<Uri>) {
    val stringBuilder = StringBuilder()
    list.forEach { stringBuilder.append(it).append("|") }
    // [a, b] is stored as "a|b", and an empty list is stored as "".
    putString(key, if (stringBuilder.isNotEmpty()) stringBuilder.substring(0, stringBuilder.length - 1) else "") // removes the last pipe
}
