/*
 * Builds the file tree for the running process from the injected log-file map, or returns none
 * when that process has no file.
 */
package com.evernote.android.log

import com.evernote.android.arch.appstart.Process
import com.evernote.android.arch.log.FileTree
import java.io.File
import javax.inject.Inject
import javax.inject.Named
import javax.inject.Singleton

@Singleton
internal class DefaultFileTreeFactory @Inject constructor(
    private val process: Process,
    @param:Named("log files")
    private val logFiles: Map<Process, @JvmSuppressWildcards File?>
) :
    FileTreeFactory {
    override fun provideFileTree(): FileTree? {
        val file = logFiles[process] ?: return null

        // Sizes are in decimal megabytes: the main process may use 10,000,000 bytes and every
        // other process 3,000,000.
        val maxSize: Long = if (process == Process.MAIN) {
            10 * 1_000_000L // 10MB for main
        } else {
            3 * 1_000_000L // 3MB for other processes
        }
        return FileTree(file, maxSize)
    }
}
