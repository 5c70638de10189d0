// Stand-in for Timber's Timber object (timber.log, the Kotlin-rewrite API), written from the app's callers.
package timber.log

import android.util.Log
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList

/** Passes log calls on to every planted [Tree]. With no tree planted nothing is loggable. */
object Timber {
    private val forest = CopyOnWriteArrayList<Tree>()

    /** Adds [tree] to the trees that receive log calls. */
    @JvmStatic
    fun plant(tree: Tree) {
        forest.add(tree)
    }

    /** True when at least one planted tree would log a message of [priority] and [tag]. */
    @JvmStatic
    @JvmOverloads
    fun isLoggable(priority: Int, tag: String? = null): Boolean = forest.any { it.isLoggable(priority, tag) }

    /** Hands the message to each tree that accepts it, without a global check first. */
    @JvmStatic
    fun rawLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        forest.forEach { it.log(priority, tag, throwable, message) }
    }

    /** Logs the message to each tree whose [Tree.isLoggable] accepts it. */
    @JvmStatic
    fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        forest.forEach { it.log(priority, tag, throwable, message) }
    }

    /** A tree that logs through [Timber] with the fixed [tag]. */
    @JvmStatic
    fun tagged(tag: String): Tree = TaggedTree(tag)

    /** Same as [tagged]. */
    @JvmStatic
    fun tag(tag: String): Tree = tagged(tag)

    /** Logs at [priority] a message built only when some planted tree will log it. */
    inline fun log(priority: Int, throwable: Throwable? = null, message: () -> String) = logLazy(priority, throwable, message)

    inline fun v(throwable: Throwable? = null, message: () -> String) = logLazy(Log.VERBOSE, throwable, message)
    inline fun d(throwable: Throwable? = null, message: () -> String) = logLazy(Log.DEBUG, throwable, message)
    inline fun i(throwable: Throwable? = null, message: () -> String) = logLazy(Log.INFO, throwable, message)
    inline fun w(throwable: Throwable? = null, message: () -> String) = logLazy(Log.WARN, throwable, message)
    inline fun e(throwable: Throwable? = null, message: () -> String) = logLazy(Log.ERROR, throwable, message)

    @JvmStatic fun v(message: String, vararg args: Any?) = logFormatted(Log.VERBOSE, null, message, args)
    @JvmStatic fun d(message: String, vararg args: Any?) = logFormatted(Log.DEBUG, null, message, args)
    @JvmStatic fun i(message: String, vararg args: Any?) = logFormatted(Log.INFO, null, message, args)
    @JvmStatic fun w(message: String, vararg args: Any?) = logFormatted(Log.WARN, null, message, args)
    @JvmStatic fun e(message: String, vararg args: Any?) = logFormatted(Log.ERROR, null, message, args)

    @JvmStatic fun d(throwable: Throwable) = log(Log.DEBUG, null, throwable, null)
    @JvmStatic fun e(throwable: Throwable) = log(Log.ERROR, null, throwable, null)

    @JvmStatic fun e(throwable: Throwable, message: String, vararg args: Any?) = logFormatted(Log.ERROR, throwable, message, args)

    /** Builds the message only when some tree will log it. */
    inline fun logLazy(priority: Int, throwable: Throwable?, message: () -> String) {
        if (isLoggable(priority, null)) {
            rawLog(priority, null, throwable, message())
        }
    }

    private fun logFormatted(priority: Int, throwable: Throwable?, message: String, args: Array<out Any?>) {
        if (isLoggable(priority, null)) {
            rawLog(priority, null, throwable, if (args.isEmpty()) message else String.format(Locale.US, message, *args))
        }
    }

    private class TaggedTree(private val fixedTag: String) : Tree() {
        override fun isLoggable(priority: Int, tag: String?): Boolean = Timber.isLoggable(priority, fixedTag)

        override fun performLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
            Timber.rawLog(priority, fixedTag, throwable, message)
        }
    }
}
