/*
 * Formats one log entry as a single string of timestamp, one-letter priority, tag, thread name and
 * message, with a throwable's stack trace appended to the message or used in its place.
 */
package com.evernote.android.arch.log

import android.util.Log
import androidx.annotation.CheckResult
import java.io.PrintWriter
import java.io.StringWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

object LogMessageBeautifier {

    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)
    /**
     * One Date object that prettyMessage overwrites with each timestamp before formatting, rather
     * than allocating a new one per call.
     */
    val date by lazy(LazyThreadSafetyMode.NONE) { Date() }

    fun getStackTraceString(tr: Throwable): String {
        val sw = StringWriter(256)
        val pw = PrintWriter(sw, false)
        tr.printStackTrace(pw)
        // The PrintWriter does not flush on its own, so this pushes the trace into sw before it is
        // read.
        pw.flush()
        return sw.toString()
    }

    @CheckResult
    fun prettyMessage(
        priority: Int,
        tag: String?,
        t: Throwable?,
        message: String?,
        timestamp: Long,
        threadName: String
    ): String {
        // Message and throwable give the message, a newline and the trace; a throwable alone gives
        // just the trace; neither gives the text empty.
        val realMessage: String = when {
            message != null && t != null -> "$message\n${getStackTraceString(t)}"
            message == null -> {
                when {
                    t != null -> getStackTraceString(t)
                    else -> "empty"
                }
            }
            else -> message
        }

        date.time = timestamp
        val priorityString = priorityToString(priority)
        // For example WARN, tag Net, thread main and message x give "<formatted time> W/Net:
        // {main} - x"; a null tag prints as null.
        return "${dateFormat.format(date)} $priorityString/$tag: {$threadName} - $realMessage"
    }

    /**
     * Any value other than the six Log constants throws IllegalArgumentException, and
     * prettyMessage lets that exception through.
     */
    fun priorityToString(priority: Int): String {
        return when (priority) {
            Log.VERBOSE -> "V"
            Log.DEBUG -> "D"
            Log.INFO -> "I"
            Log.WARN -> "W"
            Log.ERROR -> "E"
            Log.ASSERT -> "A"
            else -> throw IllegalArgumentException("Unknown priority $priority")
        }
    }
}
