package com.evernote.android.arch.appstart

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Handler
import android.os.Looper

/**
 * Receives callbacks when the application process has started, the app was installed or upgraded.
 */
abstract class ProcessStartedReceiver() : BroadcastReceiver() {
    /**
     * Final and empty, so subclasses react only through the open callbacks below, never the raw
     * broadcast.
     */
    final override fun onReceive(context: Context?, intent: Intent?) {}

    /**
     * All callbacks default to no-ops; override only the events needed.
     */
    open fun onProcessStarted(context: Context, process: Process) {}

    open fun onAppInstalled(context: Context, process: Process, versionCodeProvider: VersionCodeProvider) {}

    open fun onAppUpgraded(context: Context, process: Process, versionCodeProvider: VersionCodeProvider) {}

    // Posts the block to the main looper so it runs once the current main thread work is done.
    fun runAfterApplicationOnCreate(block: () -> Unit) {
        Handler(Looper.getMainLooper()).post { block() }
    }
}
