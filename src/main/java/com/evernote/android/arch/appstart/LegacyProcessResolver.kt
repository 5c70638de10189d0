/*
 * Works out the current Process from the system's process lists when none was stored at startup.
 * It looks up this pid's name among running app processes, then among up to 100 running services,
 * and maps that name to a Process.
 */
package com.evernote.android.arch.appstart

import android.app.ActivityManager
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
internal class LegacyProcessResolver @Inject constructor(
    private val activityManager: ActivityManager
) {

    /**
     * Resolves the current process from the running app processes, falling back to the running services.
     */
    val process: Process?
        get() = (getProcessNameAppProcesses() ?: getProcessNameServices())?.let { getProcessFromName(it) }

    /**
     * A non-blank name without a colon means the main process. Otherwise the first forked entry
     * whose suffix ends the name wins, so a name ending in ":camera" gives CAMERA, while a blank
     * or unmatched name gives null.
     */
    fun getProcessFromName(processName: String) =
        if (processName.isNotBlank() && !processName.contains(":")) {
            Process.MAIN
        } else {
            Process.values().filter { it.forked }.firstOrNull { processName.endsWith(it.processName) }
        }

    fun getProcessNameAppProcesses(): String? {
        val myPid = myPid()
        val processes = activityManager.runningAppProcesses
        return processes?.firstOrNull { it.pid == myPid }?.processName
    }

    fun getProcessNameServices(): String? {
        val myPid = myPid()
        val services = activityManager.getRunningServices(100)
        return services?.firstOrNull { it.pid == myPid }?.process
    }

    fun myPid() = android.os.Process.myPid()
}
