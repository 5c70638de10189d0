package com.evernote.android.arch.log

import android.os.Build
import timber.log.Tree

/**
 * Wraps another tree and supplies a tag taken from the calling class whenever the caller passes
 * none.
 */
class AutoTaggingTree(private val tree: Tree) : Tree() {

    override fun performLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        tree.log(priority, tag ?: getTag(), throwable, message)
    }

    private fun createStackElementTag(element: StackTraceElement): String {
        // Drops the package and any nested part, so "com.a.Foo$Bar" becomes "Foo"; a name of three
        // characters or fewer gets the line, e.g. "Foo-42".
        var tag = element.className.substringBefore('$').substringAfterLast('.')
        // very short class names say little, so the line number is added to the tag
        if (tag.length <= 3) {
            // append the line number as a tag
            tag += "-${element.lineNumber}"
        } else if (tag.length > MAX_TAG_LENGTH && Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            // before Android N, tags are limited to 23 characters
            tag = tag.substring(0, MAX_TAG_LENGTH)
        }
        return tag
    }

    /**
     * Returns the first stack frame outside logging, thread and this package's classes, or null if
     * every frame is filtered.
     */
    private fun getTag(): String? {
        val firstRelevantElement: StackTraceElement? = Thread.currentThread().stackTrace
            .firstOrNull {
                val className = it.className
                val packageName = className.substringBeforeLast('.')

                !(className in FILTERED_CLASSES || packageName in FILTERED_PACKAGES)
            }
        return firstRelevantElement?.let {
            createStackElementTag(it)
        }
    }

    companion object {
        private const val MAX_TAG_LENGTH = 23
    }
}
