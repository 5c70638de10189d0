/*
 * Provides the current Process, preferring the value a ProcessNameProvider stored at startup. It
 * resolves it through LegacyProcessResolver only when that value is null, and Lazy avoids creating
 * the resolver otherwise.
 */
package com.evernote.android.arch.appstart

import dagger.Lazy
import dagger.Module
import dagger.Provides

@Module
internal object AppStartModule {

    @JvmStatic
    @JvmName("provideProcess\$app_start_release")
    @Provides
    internal fun provideProcess(legacyProcessResolver: Lazy<LegacyProcessResolver>): Process {
        // fallback if the ContentProvider was not called
        return Process.current ?: run {
            legacyProcessResolver.get().process ?: throw IllegalStateException("The process cannot be null")
        }
    }
}
