// Stand-in for Timber's LogcatTree (timber.log): writes to android.util.Log.
package timber.log

import android.util.Log

/** Writes each message to logcat, under the message's tag or [defaultTag] when it has none. */
class LogcatTree @JvmOverloads constructor(private val defaultTag: String = "App") : Tree() {

    override fun performLog(priority: Int, tag: String?, throwable: Throwable?, message: String?) {
        val fullMessage = when {
            throwable == null -> message ?: ""
            message == null -> Log.getStackTraceString(throwable)
            else -> message + "\n" + Log.getStackTraceString(throwable)
        }
        val logTag = tag ?: defaultTag
        // logcat cuts entries at about 4 KB, so long messages go out in pieces
        var start = 0
        do {
            val end = minOf(fullMessage.length, start + MAX_LOG_LENGTH)
            Log.println(priority, logTag, fullMessage.substring(start, end))
            start = end
        } while (start < fullMessage.length)
    }

    private companion object {
        const val MAX_LOG_LENGTH = 4000
    }
}
