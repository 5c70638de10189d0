/*
 * Base content provider that records which app process is starting and notifies in-package
 * receivers about it. Its onCreate stores the subclass's process in Process.current, then finds
 * non-exported receivers for ACTION_PROCESS_STARTED and instantiates them reflectively in
 * descending order. It calls onProcessStarted on each, followed by onAppUpgraded or onAppInstalled
 * when the version code provider reports an upgrade or a fresh install.
 */
package com.evernote.android.arch.appstart

import android.content.ContentProvider
import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.database.Cursor
import android.net.Uri
import androidx.annotation.VisibleForTesting
import com.evernote.android.arch.dagger.component.Components

abstract class ProcessNameProvider : ContentProvider() {

    abstract val process: Process

    /**
     * No data is served, since the provider exists only for its onCreate, so every query, insert,
     * update, delete and type call throws.
     */
    override fun insert(uri: Uri, values: ContentValues?): Uri {
        throw UnsupportedOperationException()
    }

    override fun query(uri: Uri, projection: Array<out String>?, selection: String?, selectionArgs: Array<out String>?, sortOrder: String?): Cursor {
        throw UnsupportedOperationException()
    }

    override fun update(uri: Uri, values: ContentValues?, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun delete(uri: Uri, selection: String?, selectionArgs: Array<out String>?): Int {
        throw UnsupportedOperationException()
    }

    override fun getType(uri: Uri): String {
        throw UnsupportedOperationException()
    }

    final override fun onCreate(): Boolean {
        // check throws IllegalStateException if a provider already set the value in this process,
        // so a second ProcessNameProvider running onCreate in one process fails startup.
        check(Process.current == null) { "Process name was already set, this shouldn't happen" }
        Process.current = process
        // requireNotNull throws IllegalArgumentException if no context is attached yet.
        val context = requireNotNull(this.context)

        // Dispatch the process started event as early as possible
        dispatchProcessStartedEvent(
            context = context,
            process = process,
            versionCodeProvider = Components.findAny(context, AppStartComponent::class.java).versionCodeProvider()
        )

        // Returning true reports the provider as loaded successfully.
        return true
    }

    /**
     * Receivers without the order meta-data sort as 0, so one with order 5 runs before them and
     * one with -1 after. Ties keep the order returned by the package manager query.
     */
    @VisibleForTesting
    internal fun dispatchProcessStartedEvent(
        context: Context,
        process: Process,
        versionCodeProvider: VersionCodeProvider
    ) {
        /**
         * Receivers are dispatched in descending order of their "order" meta-data value
         */
        context.packageManager
            .queryBroadcastReceivers(
                Intent(ACTION_PROCESS_STARTED).setPackage(context.packageName),
                PackageManager.GET_META_DATA
            )
            .mapNotNull { it?.activityInfo }
            .filter { ai ->
                /**
                 * Only receivers that are not exported are dispatched.
                 */
                !ai.exported
            }
            .sortedByDescending { it.metaData?.getInt("order") ?: 0 }
            .asSequence()
            .mapNotNull { it.name }
            .mapNotNull { className ->
                try {
                    // Each class is loaded by name and built through its no-argument constructor.
                    // Any that fail to load or construct are skipped silently, and instances that
                    // are not ProcessStartedReceiver are dropped by the next filter.
                    val clazz = Class.forName(className)
                    clazz.newInstance()
                } catch (e: Exception) {
                    null
                }
            }
            .filterIsInstance<ProcessStartedReceiver>()
            .forEach {
                it.onProcessStarted(context = context, process = process)

                // Upgrade is checked first, so if both checks report true, only onAppUpgraded
                // runs. If neither is true, the receiver gets only onProcessStarted.
                when {
                    versionCodeProvider.isAppUpgrade() -> it.onAppUpgraded(
                        context = context,
                        process = process,
                        versionCodeProvider = versionCodeProvider
                    )
                    versionCodeProvider.isFreshInstall() -> it.onAppInstalled(
                        context = context,
                        process = process,
                        versionCodeProvider = versionCodeProvider
                    )
                }
            }
    }

    companion object {
        /**
         * Receivers must declare this action and belong to the app's own package to be found and
         * dispatched.
         */
        @VisibleForTesting
        internal const val ACTION_PROCESS_STARTED = "com.obnevio.everconnection.action.PROCESS_STARTED"
    }
}
