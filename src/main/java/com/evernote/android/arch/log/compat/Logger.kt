/*
 * Routes messages at Android log priorities into a Timber-style logging API. Each Logger instance
 * holds a tree tagged with its own name, and its level methods check loggability before turning
 * the message into a string. Companion static methods log through Timber with a null tag and apply
 * printf-style arguments in Locale.US, but only once the level passes. The companion also
 * describes caller frames from the current stack trace.
 */
package com.evernote.android.arch.log.compat

import android.util.Log
import java.util.Locale
import timber.log.Timber
import timber.log.Tree

// Priorities follow android.util.Log: 2 verbose, 3 debug, 4 info, 5 warn, 6 error, 7 assert (fatal).
class Logger private constructor(
    @JvmField val tag: String
) {

    /**
     * Built once per instance from the tag, and shared by every instance level method and log.
     */
    @JvmField
    val tree: Tree = Timber.tagged(tag)

    @JvmOverloads
    fun debug(message: Any?, throwable: Throwable? = null) {
        if (tree.isLoggable(Log.DEBUG, null)) {
            tree.rawLog(Log.DEBUG, null, throwable, message.toString())
        }
    }

    /**
     * Same pattern as debug, at priority 4.
     */
    @JvmOverloads
    fun info(message: Any?, throwable: Throwable? = null) {
        if (tree.isLoggable(Log.INFO, null)) {
            tree.rawLog(Log.INFO, null, throwable, message.toString())
        }
    }

    /**
     * Same pattern at priority 5.
     */
    @JvmOverloads
    fun warn(message: Any?, throwable: Throwable? = null) {
        if (tree.isLoggable(Log.WARN, null)) {
            tree.rawLog(Log.WARN, null, throwable, message.toString())
        }
    }

    /**
     * Same pattern at priority 6.
     */
    @JvmOverloads
    fun error(message: Any?, throwable: Throwable? = null) {
        if (tree.isLoggable(Log.ERROR, null)) {
            tree.rawLog(Log.ERROR, null, throwable, message.toString())
        }
    }

    /**
     * Maps to Log.ASSERT (7), the highest priority.
     */
    @JvmOverloads
    fun fatal(message: Any?, throwable: Throwable? = null) {
        if (tree.isLoggable(Log.ASSERT, null)) {
            tree.rawLog(Log.ASSERT, null, throwable, message.toString())
        }
    }

    /**
     * Unlike the level methods, this has no isLoggable guard and passes the logger's tag
     * explicitly; the priority is taken as given.
     */
    fun log(priority: Int, message: String) {
        tree.log(priority, tag, null, message)
    }

    companion object {

        /**
         * Each call builds a new Logger, so loggers with equal tags are separate objects.
         */
        @JvmStatic
        fun getLogger(tag: String): Logger = Logger(tag)

        /**
         * Uses the simple name, so same-named classes in different packages get the same tag.
         */
        @JvmStatic
        fun getLogger(clazz: Class<*>): Logger = Logger(clazz.simpleName)

        /**
         * Names the callers of the function that calls this: [depth] 1 starts at its direct
         * caller, and up to [count] frames follow, outermost last, as "Class.method:line" joined
         * by " <- ". Frames past the bottom of the stack are left out.
         */
        @JvmStatic
        fun getCurrentFunctionCaller(depth: Int, count: Int): String {
            // Frames of this class (the Java static bridge, the companion) come first; the next
            // one is the function asking for its callers.
            val stack = Throwable().stackTrace
            // substringBefore('$') folds Logger$Companion into Logger's own name. Example: with
            // frames [Companion, static bridge, Foo.bar, Baz.qux, Main.run], asking is 2, so depth
            // 1 starts at Baz.qux.
            val asking = stack.indexOfFirst { it.className.substringBefore('$') != Logger::class.java.name }
            val start = asking + depth
            // minOf clips the range at the stack's end; a count of 0 or less yields an empty
            // string.
            return (start until minOf(start + count, stack.size)).joinToString(" <- ") {
                val frame = stack[it]
                "${frame.className.substringAfterLast('.')}.${frame.methodName}:${frame.lineNumber}"
            }
        }

        /**
         * Throwable-only forms pass a null message and skip any isLoggable check, leaving
         * filtering to Timber.log.
         */
        @JvmStatic
        fun v(throwable: Throwable) {
            Timber.log(Log.VERBOSE, null, throwable, null)
        }

        @JvmStatic
        fun d(throwable: Throwable) {
            Timber.log(Log.DEBUG, null, throwable, null)
        }

        @JvmStatic
        fun i(throwable: Throwable) {
            Timber.log(Log.INFO, null, throwable, null)
        }

        @JvmStatic
        fun w(throwable: Throwable) {
            Timber.log(Log.WARN, null, throwable, null)
        }

        @JvmStatic
        fun e(throwable: Throwable) {
            Timber.log(Log.ERROR, null, throwable, null)
        }

        /**
         * Formatting waits until the level is loggable, so a bad format string only throws when
         * verbose is enabled. Locale.US keeps output stable across devices: "%.1f" with 1.5 gives
         * "1.5", never "1,5".
         */
        @JvmStatic
        fun v(message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.VERBOSE, null)) {
                Timber.rawLog(Log.VERBOSE, null, null, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun d(message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, null, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun i(message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, null, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun w(message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, null, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun e(message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, null, String.format(Locale.US, message, *args))
            }
        }

        /**
         * Same as the message-only form, with the throwable passed to rawLog.
         */
        @JvmStatic
        fun v(throwable: Throwable, message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.VERBOSE, null)) {
                Timber.rawLog(Log.VERBOSE, null, throwable, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun d(throwable: Throwable, message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.DEBUG, null)) {
                Timber.rawLog(Log.DEBUG, null, throwable, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun i(throwable: Throwable, message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.INFO, null)) {
                Timber.rawLog(Log.INFO, null, throwable, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun w(throwable: Throwable, message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.WARN, null)) {
                Timber.rawLog(Log.WARN, null, throwable, String.format(Locale.US, message, *args))
            }
        }

        @JvmStatic
        fun e(throwable: Throwable, message: String, vararg args: Any) {
            if (Timber.isLoggable(Log.ERROR, null)) {
                Timber.rawLog(Log.ERROR, null, throwable, String.format(Locale.US, message, *args))
            }
        }
    }
}
