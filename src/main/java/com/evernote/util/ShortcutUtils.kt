/*
 * Defines the per-account shortcut cache operations and chooses their implementation. create
 * returns a ShortcutUtilsImpl for a valid account and the shared NO_OP object otherwise, so
 * callers get a usable object either way. NO_OP logs a warning on every call and answers with
 * empty collections or false. dispatchShortcutsUpdatedBroadcastAndStartSync announces a change by
 * broadcast and then starts a sync.
 */
package com.evernote.util

import android.content.Context
import android.content.Intent

import com.evernote.client.AppAccount
import com.evernote.client.SyncService

import ext.android.content.sendEvernoteBroadcast

import java.util.HashMap
import java.util.HashSet

import kotlin.jvm.JvmStatic

import timber.log.Timber

abstract class ShortcutUtils {
    interface ShortcutModifiedListener {
        fun shortcutModificationComplete()
    }
    abstract fun initShortcutsCache(forceRefresh: Boolean)
    abstract fun clearShortcutsCache()
    abstract fun getCurrentShortcutsMap(): Map<String, Boolean>
    /**
     * Nullable in the signature, though both implementations here return a set.
     */
    abstract fun getCurrentShortcutsSet(): Set<String>?
    abstract fun currentShortcutsMapContainsNoteGUID(noteGUID: String?): Boolean

    companion object {
        const val GA_NAME = "ShortcutsFragment"

        @JvmStatic
        fun create(account: AppAccount): ShortcutUtils {
            return when {
                account.isValid -> ShortcutUtilsImpl(account)
                else -> NO_OP
            }
        }

        @JvmStatic
        fun dispatchShortcutsUpdatedBroadcastAndStartSync(context: Context, syncContext: String) {
            // Both calls are given the application context rather than the context passed in.
            context.applicationContext.sendEvernoteBroadcast(Intent("com.obnevio.everconnection.action.SHORTCUTS_UPDATED"))
            SyncService.startSync(context.applicationContext, null, syncContext)
        }

        /*
            A no-op implementation, used when the account is not valid.
         */
        @JvmField
        val NO_OP: ShortcutUtils = object : ShortcutUtils() {
            override fun initShortcutsCache(forceRefresh: Boolean) {
                Timber.w { "Called on no-op shortcut util" }
            }

            override fun clearShortcutsCache() {
                Timber.w { "Called on no-op shortcut util" }
            }

            override fun getCurrentShortcutsMap(): Map<String, Boolean> {
                Timber.w { "Called on no-op shortcut util" }
                // A new empty map on each call, so a caller that fills it changes nothing shared.
                return HashMap()
            }

            override fun getCurrentShortcutsSet(): Set<String>? {
                Timber.w { "Called on no-op shortcut util" }
                return HashSet()
            }

            override fun currentShortcutsMapContainsNoteGUID(noteGUID: String?): Boolean {
                Timber.w { "Called on no-op shortcut util" }
                return false
            }
        }
    }
}
