/*
 * Starts logging as each process starts by finding any registered LogComponent and calling
 * setup(); a second call in the same process only warns.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.appstart.ProcessStartedReceiver
import com.evernote.android.arch.dagger.component.Components

internal class LogSetupReceiver : ProcessStartedReceiver() {
    override fun onProcessStarted(context: Context, process: Process) {
        Components.findAny(context, LogComponent::class.java).logSetup().setup()
    }
}
