/*
 * Ends the app: kills its own pid, then exits the JVM with status 10.
 */
package com.evernote.android.process

import android.os.Process

class EvernoteAppProcess : EvernoteProcess {
    override fun killProcess(): Void {
        Process.killProcess(Process.myPid())
        System.exit(10)
        // Gives the non-returning Void signature a terminating expression; normal execution never
        // gets here.
        throw AssertionError("shouldn't be reached")
    }
}
