/*
 * Registers a theme change receiver when a process starts, giving it that process and the
 * visibility tracker from the global component, so dark theme broadcasts sent with
 * notifyDarkThemeChange reach this process.
 */
package com.evernote.android.arch.appstart.theming

import android.content.Context
import android.content.IntentFilter
import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.common.globals.GlobalComponent
import com.evernote.android.arch.dagger.component.Components

class ThemeProcessStartListener : ProcessStartedReceiver() {

    override fun onProcessStarted(context: Context, process: Process) {
        context.registerReceiver(
            ThemeChangeBroadcastReceiver(
                process,
                Components.findAny(context, GlobalComponent::class.java).visibilityTracker()
            ),
            IntentFilter(INTENT_FILTER_ACTION)
        )
    }
}
