/*
 * Keeps the item list, the Uri pipeline and the id counter in memory and mirrors each change into
 * one private SharedPreferences file. Construction loads all three; items and Uris are
 * deduplicated, and items are sorted by id. Each interface method first calls
 * worker.checkWorkerThread, then changes the in-memory list and rewrites the whole list under its
 * key with apply, which writes asynchronously. Items are stored as a Gson JSON array and Uris as
 * one pipe-joined string. Field initializers run in declaration order, so prefs must stay above
 * the fields that read it.
 */
package com.evernote.android.media.processor

import android.content.Context
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import timber.log.Timber

class MediaProcessorStoragePrefs(
        context: Context,
        @JvmField val worker: MediaProcessorWorker
) : MediaProcessorStorage {

    @JvmField
    val prefs: SharedPreferences = context.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE)

    @JvmField
    val uriPipeline = getUris(prefs, URIS_IN_PIPELINE).distinct().toMutableList()

    @JvmField
    val items = getItems(prefs, ITEMS).distinct().toMutableList().apply {
        sort()
    }

    @JvmField
    var idCounter = prefs.getInt(IMAGE_ID_COUNTER, 0)

    override fun addItem(item: MediaProcessorItem) {
        worker.checkWorkerThread()

        items += item

        // Cap of ITEM_THRESHOLD (100): the new item sits at the end, so with 101 entries the lowest
        // existing id is dropped, not the new one.
        while (items.size > MediaProcessor.ITEM_THRESHOLD) {
            items.removeAt(0)
        }
        // Re-sort so the appended item moves into id order; the next trim relies on index 0
        // holding the lowest id.
        items.sort()
        prefs.edit().putItems(ITEMS, items).apply()

        // Guard so the log message is only built when DEBUG logging is enabled.
        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Added item $item")
        }
    }

    override fun addUrisToPipeline(uris: List<Uri>) {
        worker.checkWorkerThread()

        uriPipeline.addAll(uris)

        // Unlike items, the pipeline is not sorted, so trimming drops the oldest Uris: 98 queued
        // plus 5 added gives 103, and the first 3 are removed.
        while (uriPipeline.size > 100) {
            uriPipeline.removeAt(0)
        }
        prefs.edit().putUris(URIS_IN_PIPELINE, uriPipeline).apply()

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Added uri to pipeline ${uris.size}")
        }
    }

    override fun clear() {
        worker.checkWorkerThread()

        uriPipeline.clear()
        items.clear()
        // Shares the monitor with createUniqueId; clearing the file also drops IMAGE_ID_COUNTER,
        // so the next id handed out is 1.
        synchronized(this) {
            idCounter = 0
            prefs.edit().clear().apply()
        }

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Cleared storage")
        }
    }

    override fun clearPipeline() {
        worker.checkWorkerThread()

        uriPipeline.clear()
        prefs.edit().putUris(URIS_IN_PIPELINE, uriPipeline).apply()

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Cleared uris in pipeline")
        }
    }

    override fun createUniqueId(): Int {
        worker.checkWorkerThread()

        synchronized(this) {
            // Increment before returning: with an empty file the counter starts at 0, so the first
            // id is 1.
            idCounter += 1
            prefs.edit().putInt(IMAGE_ID_COUNTER, idCounter).apply()
            return idCounter
        }
    }

    override fun getItems(): MutableList<MediaProcessorItem> {
        worker.checkWorkerThread()

        // Returns a copy; changes to it do not reach the stored list.
        return ArrayList(items)
    }

    override fun getUrisInPipeline(): MutableList<Uri> {
        worker.checkWorkerThread()

        return ArrayList(uriPipeline)
    }

    override fun removeItem(item: MediaProcessorItem) {
        worker.checkWorkerThread()

        // remove uses data-class equality, so the argument must match in every field, not just id;
        // the list is rewritten even when nothing was removed.
        items.remove(item)
        prefs.edit().putItems(ITEMS, items).apply()

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Removed item $item")
        }
    }

    override fun removeUriFromPipeline(uri: Uri) {
        worker.checkWorkerThread()

        uriPipeline.remove(uri)
        prefs.edit().putUris(URIS_IN_PIPELINE, uriPipeline).apply()

        if (Timber.isLoggable(Log.DEBUG, null)) {
            Timber.rawLog(Log.DEBUG, null, null, "Removed uri from pipeline $uri")
        }
    }

    override fun updateItem(item: MediaProcessorItem) {
        worker.checkWorkerThread()

        // Matches by id only, so a changed title or decision replaces the entry in place and the
        // list stays sorted; unknown ids are ignored and nothing is written.
        val index = items.indexOfFirst { it.id == item.id }
        if (index >= 0) {
            items[index] = item
            prefs.edit().putItems(ITEMS, items).apply()

            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, "Updated item $item")
            }
        }
    }

    fun getItems(prefs: SharedPreferences, key: String): MutableList<MediaProcessorItem> {
        // A missing key or an empty string yields an empty list; otherwise the stored Gson array
        // is parsed.
        val storedItems = prefs.getString(key, null) ?: return ArrayList()
        if (storedItems.isEmpty()) {
            return ArrayList()
        }
        return MediaProcessorItem.arrayFromPersistableString(storedItems).toMutableList()
    }

    // Uris are stored as a single '|'-separated string.
    fun getUris(prefs: SharedPreferences, key: String): MutableList<Uri> {
        val storedUris = prefs.getString(key, null) ?: return ArrayList()
        if (storedUris.isEmpty()) {
            return ArrayList()
        }
        // Empty segments are dropped, so "a|b" gives two Uris.
        return storedUris.split("|").filter { it.isNotEmpty() }.map { Uri.parse(it) }.toMutableList()
    }

    fun SharedPreferences.Editor.putItems(
            key: String,
            items: List<MediaProcessorItem>
    ): SharedPreferences.Editor {
        return putString(key, MediaProcessorItem.arrayToPersistableString(items.toTypedArray()))
    }

    fun SharedPreferences.Editor.putUris(
            key: String,
            items: List<Uri>
    ): SharedPreferences.Editor {
        val builder = StringBuilder()
        items.forEach {
            builder.append(it)
            builder.append('|')
        }
        // Drops the trailing separator, so [a, b] builds "a|b|" and stores "a|b"; an empty list
        // stores "", which getUris reads back as an empty list.
        return putString(key, if (builder.isNotEmpty()) {
            builder.substring(0, builder.length - 1)
        } else {
            ""
        })
    }
}
