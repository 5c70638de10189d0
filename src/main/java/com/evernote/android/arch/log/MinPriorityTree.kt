/*
 * Wraps another tree and forwards only entries whose priority is at least minPriority, ignoring
 * the tag; with WARN as the minimum, a DEBUG entry is dropped and an ERROR entry passes.
 */
package com.evernote.android.arch.log

import timber.log.Tree

internal class MinPriorityTree(
    private val minPriority: Int,
    private val tree: Tree
) : Tree() {
    override fun isLoggable(priority: Int, tag: String?): Boolean {
        return priority >= minPriority
    }

    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        if (isLoggable(priority, tag)) {
            tree.log(priority, tag, t, message)
        }
    }
}
