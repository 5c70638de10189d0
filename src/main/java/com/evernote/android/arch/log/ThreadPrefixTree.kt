/*
 * Wraps another tree and prefixes each message with the current thread's name in braces: "hi" on
 * thread main becomes "{main} - hi", and a null message becomes just "{main}".
 */
package com.evernote.android.arch.log

import timber.log.Tree

internal class ThreadPrefixTree(private val tree: Tree) : Tree() {
    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        val threadPrefix = "{${Thread.currentThread().name}}"
        val realMessage = when (message) {
            null -> threadPrefix
            else -> "$threadPrefix - $message"
        }
        tree.log(priority, tag, t, realMessage)
    }
}
