/*
 * Sends each log call to every wrapped tree in order, with priority, tag, throwable and message
 * unchanged.
 */
package com.evernote.android.arch.log

import timber.log.Tree

class BroadcastTree(private vararg val trees: Tree) : Tree() {

    override fun performLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        trees.forEach { it.log(priority, tag, throwable, message) }
    }
}
