/*
 * Runs a lambda as a prioritized runnable, printing and swallowing any Exception.
 */
package com.obnevio.foundation.threading

class RunnableBlock(priority: ThreadPriority, private val block: () -> Unit)
    : YXRunnable(priority) {
    override fun run() {
        try {
            block()
        } catch (t: Exception) {
            t.printStackTrace()
        }
    }
}
