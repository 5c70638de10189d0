/*
 * Installs logging once per process and serves its log files. setup() plants a Timber tree chain
 * around the file tree from FileTreeFactory and moves INITIALIZED to SETUP; shutdown() drains that
 * file tree and moves to SHUTDOWN. getLogFiles and sensitiveLogs read the same file tree, and
 * before setup they see none.
 */
package com.evernote.android.log

import android.content.Context
import android.util.Log
import com.evernote.android.arch.log.AutoTaggingTree
import com.evernote.android.arch.log.BroadcastTree
import com.evernote.android.arch.log.FileTree
import com.evernote.android.arch.log.MinPriorityTree
import com.evernote.android.arch.log.ThreadPrefixTree
import com.evernote.android.arch.releasetype.ReleaseType
import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.rx.scheduler.IoScheduler
import io.reactivex.Completable
import io.reactivex.Scheduler
import io.reactivex.Single
import java.io.File
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton
import timber.log.LogcatTree
import timber.log.Timber
import timber.log.Tree

@Singleton
class LogSetup @Inject constructor(
    private val context: Context,
    private val fileTreeFactory: FileTreeFactory,
    private val releaseType: ReleaseType,
    @param:Named("log files")
    private val logFiles: @JvmSuppressWildcards Map<Process, File?>,
    @param:IoScheduler private val ioScheduler: Scheduler
) {
    companion object {
        /**
         * Counted in characters via String.length: 75 * 1024 = 76,800.
         */
        private const val MAX_CRASH_LOG_SIZE_BYTES: Int = 75 * 1024
    }

    /**
     * Null before setup() and when the factory returns none; readers then skip flushing and
     * caching.
     */
    private var fileTree: FileTree? = null
    private var state = State.INITIALIZED

    fun getLogFiles(): Single<Map<Process, File>> {
        // Flushes first so the files hold all messages written so far, then drops processes whose
        // file is null.
        return (fileTree?.flushMessagesAndGetFile()?.ignoreElement() ?: Completable.complete())
            .andThen(Single.just(logFiles))
            .map { fileMap ->
                fileMap
                    // only interested with the process with an associated file
                    .mapNotNull { it.value?.let { nonNullPair -> it.key to nonNullPair } }
                    .toMap()
            }
    }

    val sensitiveLogs: Single<String>
        get() {
            return fileTree?.getCachedMessages()?.map {
                // Joins the messages with newlines and keeps the tail: a 100,000-character result
                // is cut to its last 76,800 characters.
                it.reduce { acc, message -> "$acc\n$message" }
                    .let { message ->
                        if (message.length <= MAX_CRASH_LOG_SIZE_BYTES) {
                            message
                        } else {
                            message.substring(message.length - MAX_CRASH_LOG_SIZE_BYTES)
                        }
                    }
            } ?: Single.just("")
        }

    private fun cleanUpOldLogs() {
        // Deletes the .logs folder, not logs, on the IO scheduler; errors are swallowed so setup
        // never fails here.
        Completable.fromAction { File(context.filesDir, ".logs").deleteRecursively() }
            .subscribeOn(ioScheduler)
            .onErrorComplete()
            .subscribe()
    }

    public fun setup() {
        synchronized(state) {
            when (state) {
                State.INITIALIZED -> {
                    fileTree = fileTreeFactory.provideFileTree()
                    val trees: MutableList<Tree> = mutableListOf()
                    // Logcat output with a thread prefix is added only for internal builds; other
                    // builds log to the file tree alone.
                    if (releaseType.isInternalBuild) {
                        trees.add(ThreadPrefixTree(LogcatTree("EN")))
                    }
                    fileTree?.let(trees::add)
                    val tree: Tree = BroadcastTree(*trees.toTypedArray())
                    val autoTaggingTree = AutoTaggingTree(tree)
                    // Internal builds keep VERBOSE and above, other builds DEBUG and above.
                    Timber.plant(
                        MinPriorityTree(
                            if (releaseType.isInternalBuild) {
                                Log.VERBOSE
                            } else {
                                Log.DEBUG
                            }, autoTaggingTree
                        )
                    )
                    cleanUpOldLogs()
                    state = State.SETUP
                }

                else -> {
                    // Any later call, including one after shutdown, only writes a warning.
                    if (Timber.isLoggable(Log.WARN, null)) {
                        Timber.rawLog(Log.WARN, null, null, "Calling setup() in the wrong state $state")
                    }
                }
            }
        }
    }

    fun shutdown() {
        synchronized(state) {
            when (state) {
                State.SETUP -> {
                    if (Timber.isLoggable(Log.WARN, null)) {
                        Timber.rawLog(Log.WARN, null, null, "Shutting down logging")
                    }
                    // Blocks for up to five seconds while the file tree stops; with no file tree,
                    // the state moves straight to SHUTDOWN.
                    fileTree?.shutdown()
                        ?.blockingAwait(5, TimeUnit.SECONDS)
                    state = State.SHUTDOWN
                }

                // A shutdown before setup only warns, so setup() can still run later; repeat calls
                // after SHUTDOWN are ignored.
                State.INITIALIZED -> {
                    if (Timber.isLoggable(Log.WARN, null)) {
                        Timber.rawLog(Log.WARN, null, null, "Calling shutdown() in the wrong state $state")
                    }
                }

                else -> Unit
            }
        }
    }

    /**
     * States only move forward.
     */
    private enum class State {
        INITIALIZED,
        SETUP,
        SHUTDOWN
    }
}
