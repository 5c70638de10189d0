/*
 * Caches the account's shortcuts as keys made of the type value, an underscore and an id, loaded
 * from one query of the shortcuts cache URI; cacheLock guards the map and the init flag.
 * initShortcutsCache loads only on its first call or when forceRefresh is true.
 * clearShortcutsCache empties the map and marks it unloaded, so the next init reloads. The getters
 * never load, so before init they see an empty map.
 */
package com.evernote.util

import com.evernote.android.room.types.ShortcutType
import com.evernote.client.AppAccount
import com.evernote.publicinterface.EvernoteContract

import java.util.HashMap

import timber.log.Timber

internal class ShortcutUtilsImpl(account: AppAccount) : ShortcutUtils() {
    private val cacheLock = Object()
    private var account: AppAccount
    private var shortcutsCache: MutableMap<String, Boolean> = HashMap()
    private var init = false

    init {
        this.account = account
    }

    override fun initShortcutsCache(forceRefresh: Boolean) {
        synchronized (cacheLock) {
            if (!init || forceRefresh) {
                shortcutsCache = HashMap()
                // Columns read: 0 is the shortcut type value, 1 the id, 2 the alternative id. A
                // null cursor leaves the cache empty yet still marks it loaded.
                val c = account.queryHelper.query(EvernoteContract.Shortcuts.CACHE_URI, null, null, null, null)
                c?.use {
                    if (c.moveToFirst()) {
                        do {
                            val shortcutType = ShortcutType.findByValue(c.getString(0))
                            var usefulId: String? = c.getString(1)
                            val altId: String? = c.getString(2)
                            if (shortcutType != null) {
                                // Notebook shortcuts are keyed by the alternative id when it is present
                                if (!altId.isNullOrBlank() && shortcutType == ShortcutType.NOTEBOOK) {
                                    usefulId = altId
                                }
                                // Example: a notebook row with alternative id A and id B yields
                                // the notebook type value followed by _A; a null id becomes the
                                // text null.
                                val shortcutKey = "${shortcutType.value}_${usefulId}"
                                shortcutsCache[shortcutKey] = true
                            }
                        } while (c.moveToNext())
                    }
                }
                init = true
            }
        }
    }

    override fun clearShortcutsCache() {
        synchronized(cacheLock) {
            // Clears the map in place, so maps returned earlier become empty too, while a forced
            // init swaps in a new map and leaves earlier ones intact.
            shortcutsCache.clear()
            init = false
        }
    }

    override fun getCurrentShortcutsMap(): Map<String, Boolean> {
        synchronized(cacheLock) {
            return shortcutsCache
        }
    }

    override fun getCurrentShortcutsSet(): Set<String>? {
        synchronized(cacheLock) {
            return shortcutsCache.keys
        }
    }

    override fun currentShortcutsMapContainsNoteGUID(noteGUID: String?): Boolean {
        if (TextUtil.isEmpty(noteGUID)) {
            Timber.w { "currentShortcutsMapContainsNoteGUID - called with empty GUID; returning false" }
            return false
        }
        val shortcutKey = "${ShortcutType.NOTE.value}_${noteGUID}"
        val currentShortcutsMap = getCurrentShortcutsMap()
        return when {
            currentShortcutsMap.contains(shortcutKey) -> currentShortcutsMap[shortcutKey] ?: false
            else -> false
        }
    }
}
