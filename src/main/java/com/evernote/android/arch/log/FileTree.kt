/*
 * Appends formatted log lines to a file and keeps the newest lines in memory. performLog wraps
 * each call in a pooled LogMessage and pushes it into a serialized subject. The subject is
 * observed on one scheduler, which shrinks the file once when the first message arrives and then
 * writes each message and updates the cache. Flushing, cache reads and shutdown are also routed
 * through that scheduler. The sink is closed when the subject completes.
 */
package com.evernote.android.arch.log

import android.annotation.SuppressLint
import androidx.annotation.CheckResult
import androidx.annotation.VisibleForTesting
import androidx.core.util.Pools
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import io.reactivex.internal.functions.Functions
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject
import okio.BufferedSink
import okio.buffer
import okio.sink
import okio.source
import timber.log.Tree
import java.io.File
import java.util.LinkedList
import java.util.concurrent.Executors

/**
 * A thread safe implementation that writes logs to a file.
 *
 * The latest log messages are cached; [getCachedMessages] will get all the cached messages.
 */
@SuppressLint("CheckResult")
class FileTree(
    private val file: File,
    private val maxSizeInBytes: Long = 10_000_000,
    private val maxCachedMessages: Int = 20,
    private val scheduler: Scheduler = defaultScheduler("${file.name}-writer")
) : Tree() {

    /**
     * Opened in append mode on first use. The first message's write comes after the one-time
     * shrink, so a sink first opened there targets the shrunk file.
     */
    private val sink: BufferedSink by lazy {
        file.sink(true).buffer()
    }

    /**
     * Holds the newest formatted lines, oldest first, capped at maxCachedMessages by writeMessage.
     */
    private val cachedMessages: LinkedList<String> = LinkedList()

    /**
     * The fields are mutable so pooled instances can be refilled by obtain.
     */
    @VisibleForTesting
    data class LogMessage(
        var priority: Int,
        var tag: String?,
        var throwable: Throwable?,
        var message: String?,
        var time: Long,
        var threadName: String
    ) {
        // The androidx pool throws IllegalStateException when the instance is already in it. A
        // full pool simply drops the instance.
        fun release() {
            try {
                POOL.release(this)
            } catch (e: IllegalStateException) {
                // already in the pool
            }
        }

        companion object {
            val POOL: Pools.Pool<LogMessage> = Pools.SynchronizedPool(64)

            fun obtain(
                priority: Int,
                tag: String?,
                throwable: Throwable?,
                message: String?,
                time: Long,
                threadName: String
            ): LogMessage {
                // acquire returns null when the pool is empty. A reused instance still holds its
                // old values, so every field is set below.
                val logMessage = POOL.acquire() ?: LogMessage(
                    priority,
                    tag,
                    throwable,
                    message,
                    time,
                    threadName
                )
                logMessage.priority = priority
                logMessage.tag = tag
                logMessage.throwable = throwable
                logMessage.message = message
                logMessage.time = time
                logMessage.threadName = threadName
                return logMessage
            }
        }
    }

    private val logQueue: Subject<LogMessage>

    init {
        require(maxSizeInBytes >= 0) { "maxSizeBytes must be 0 or positive" }
        // Serializing lets performLog call onNext from several threads at once.
        logQueue = PublishSubject.create<LogMessage>().toSerialized()
        // publish shares one upstream. take(1) completes on the first message and runs shrinkFile
        // before the merged branch delivers that same message to writeMessage.
        logQueue.observeOn(scheduler)
            .publish {
                // shrink the file once, when the first message arrives
                it.take(1L)
                    .ignoreElements()
                    .doOnTerminate { shrinkFile() }
                    .onErrorComplete()
                    .toObservable<LogMessage>()
                    .mergeWith(it)
            }
            .subscribe({
                // Errors are ignored; on completion the sink is closed.
                writeMessage(it)
            }, Functions.emptyConsumer(), { sink.close() })
    }

    /**
     * The message goes back to the pool in finally, even when the write throws. For example, with
     * a cap of 20, the 21st line evicts the oldest.
     */
    fun writeMessage(logMessage: LogMessage) {
        try {
            val (priority, tag, throwable, message, time, threadName) = logMessage
            val pretty = LogMessageBeautifier.prettyMessage(priority, tag, throwable, message, time, threadName)
            sink.writeUtf8(pretty).writeUtf8("\n")
            cachedMessages.addLast(pretty)
            while (cachedMessages.size > maxCachedMessages) {
                cachedMessages.removeFirst()
            }
        } finally {
            logMessage.release()
        }
    }

    @CheckResult
    fun shutdown(): Completable {
        // Completes the subject, then moves completion onto the scheduler before shutting that
        // scheduler down.
        return Completable
            .fromAction { logQueue.onComplete() }
            .mergeWith(logQueue.ignoreElements())
            .observeOn(scheduler)
            .doOnComplete { scheduler.shutdown() }
    }

    @CheckResult
    fun flushMessagesAndGetFile(): Single<File> {
        return Single.fromCallable {
            sink.flush()
            file
        }.subscribeOn(scheduler)
    }

    fun getCachedMessages(): Single<List<String>> {
        // Copies the cache on the scheduler, so the caller gets a snapshot.
        return Single.fromCallable {
            cachedMessages.toList()
        }.subscribeOn(scheduler)
    }

    /**
     * Time and thread name are captured here, because the write happens later on the scheduler
     * thread.
     */
    override fun performLog(priority: Int, tag: String?, t: Throwable?, message: String?) {
        logQueue.onNext(
            LogMessage.obtain(
                priority = priority,
                tag = tag,
                throwable = t,
                message = message,
                time = System.currentTimeMillis(),
                threadName = Thread.currentThread().name
            )
        )
    }

    private fun shrinkFile() {
        // For example, a 10_500_000-byte file with a 10_000_000 limit gives 500_000, so lines are
        // skipped until 600_000 characters are counted. A file exactly at the limit still drops
        // about 9 characters' worth of lines.
        val sizeDiff = file.length() - maxSizeInBytes
        if (sizeDiff < 0) {
            return
        }

        val transferToFile = File(file.parentFile, file.name + ".copy")
        if (!transferToFile.exists()) {
            require(transferToFile.createNewFile())
        }

        file.source().buffer().use {
            transferToFile.sink().buffer().use { sink ->
                val clearLogsUntilIndex = (sizeDiff.coerceAtLeast(8).toDouble() * 1.2).toLong() // extra padding
                var clearedSize = 0L
                // skip lines covering 120% of the excess size
                while (clearedSize < clearLogsUntilIndex && it.readUtf8Line()?.let { clearedSize += it.length } != null) {
                }
                // copy the rest over
                while (true) {
                    val line = it.readUtf8Line() ?: break
                    sink.writeUtf8(line).writeUtf8("\n")
                }
            }
        }

        // require throws if either the delete or the rename fails.
        require(file.delete())
        require(transferToFile.renameTo(file))
    }

    companion object {
        /**
         * A single named thread runs the scheduled work one task at a time.
         */
        private fun defaultScheduler(name: String): Scheduler {
            return Schedulers.from(Executors.newSingleThreadExecutor { runnable ->
                val thread = Thread(runnable)
                thread.name = name
                thread
            })
        }
    }
}
