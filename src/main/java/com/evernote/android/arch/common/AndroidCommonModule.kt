/*
 * Dagger module that pulls in the id generator, clock and MIME type finder modules and provides
 * the default main thread finder and the app's default shared preferences.
 */
package com.evernote.android.arch.common

import android.content.Context
import android.content.SharedPreferences
import com.evernote.android.arch.common.util.ClockModule
import com.evernote.android.arch.common.util.IdGeneratorModule
import com.evernote.android.arch.common.util.MimeTypeFinderModule
import dagger.Module
import dagger.Provides

@Module(includes = [
    IdGeneratorModule::class,
    ClockModule::class,
    MimeTypeFinderModule::class
])
abstract class AndroidCommonModule {

    @Module
    companion object {
        @Provides
        @JvmStatic
        fun provideMainThreadFinder(): MainThreadFinder = DefaultMainThreadFinder

        @Provides
        @JvmStatic
        fun providesSharedPreferences(
                context: Context
        ): SharedPreferences {
            // This is the same file VersionCodeProvider falls back to for the legacy version_code
            // key.
            return context
                    .getSharedPreferences(context.packageName + "_preferences", Context.MODE_PRIVATE)
        }
    }


}
