/*
 * Contract for persisting processed items, a queue of pending Uris and an incrementing id source;
 * MediaProcessorStoragePrefs implements it with SharedPreferences.
 */
package com.evernote.android.media.processor

import android.net.Uri

interface MediaProcessorStorage {
    fun addItem(item: MediaProcessorItem)
    fun addUrisToPipeline(uris: List<Uri>)
    fun clear()
    fun clearPipeline()
    fun createUniqueId(): Int
    fun getItems(): List<MediaProcessorItem>
    fun getUrisInPipeline(): List<Uri>
    fun removeItem(item: MediaProcessorItem)
    fun removeUriFromPipeline(uri: Uri)
    fun updateItem(item: MediaProcessorItem)
}
