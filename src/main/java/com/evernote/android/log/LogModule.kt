/*
 * Dagger bindings for logging: DefaultFileTreeFactory serves as FileTreeFactory, and a singleton
 * map gives each Process its file under files/logs.
 */
package com.evernote.android.log

import android.content.Context
import com.evernote.android.arch.appstart.Process
import dagger.Binds
import dagger.Module
import dagger.Provides
import java.io.File
import java.util.Locale
import javax.inject.Named
import javax.inject.Singleton

@Module
internal abstract class LogModule {

    @Binds
    abstract fun bindDefaultFileTreeFactory(fileTreeFactory: DefaultFileTreeFactory): FileTreeFactory

    @Module
    companion object {
        fun logFileForProcess(context: Context, process: Process): File? {
            val logsDirectory = File(context.filesDir, "logs")
            if (!logsDirectory.exists()) {
                // The check is repeated under the lock so that concurrent callers agree the folder
                // exists; if mkdirs still fails, that process gets no file.
                synchronized(LogModule) {
                    if (!(logsDirectory.exists() || logsDirectory.mkdirs())) {
                        return null
                    }
                }
            }
            // Locale.US keeps the name the same on any device locale, so MAIN becomes
            // log_main.txt.
            return File(logsDirectory, "log_${process.name.lowercase(Locale.US)}.txt")
        }

        @Provides
        @Singleton
        @JvmStatic
        @Named("log files")
        fun provideLogFiles(context: Context): Map<Process, File?> {
            // Every Process value gets an entry, with null where its folder could not be made.
            return Process.values().associateWith { process -> logFileForProcess(context, process) }
        }
    }
}
