// Stand-in for Timber's Tree (timber.log, the Kotlin-rewrite API), written from the app's callers.
package timber.log

/** A destination for log messages. Subclasses decide where messages go in [performLog]. */
abstract class Tree {
    /** Whether a message of [priority] with [tag] would be logged. Every message is by default. */
    open fun isLoggable(priority: Int, tag: String?): Boolean = true

    /** Logs the message if [isLoggable] allows it. */
    fun log(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        if (isLoggable(priority, tag)) {
            performLog(priority, tag, throwable, message)
        }
    }

    /** Logs without the tag, for trees that carry their own (see [Timber.tag]). */
    fun log(priority: Int, throwable: Throwable?, message: String?) {
        log(priority, null, throwable, message)
    }

    /** Logs without checking [isLoggable]: the caller has checked it already. */
    fun rawLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        performLog(priority, tag, throwable, message)
    }

    protected abstract fun performLog(priority: Int, tag: String?, throwable: Throwable?, message: String?)
}
