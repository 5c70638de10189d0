/*
 * Runs a lambda as a prioritized callable; any Exception is printed and yields null.
 */
package com.obnevio.foundation.threading

class CallableBlock<T>(priority: ThreadPriority, private val block:()->T)
    : YXCallable<T>(priority) {
    override fun call(): T? {
        return try {
            block()
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }
}
