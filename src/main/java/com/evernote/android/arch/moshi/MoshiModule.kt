/*
 * Supplies a Dagger binding for a Moshi instance built with default settings, scoped as a
 * singleton.
 */
package com.evernote.android.arch.moshi

import com.squareup.moshi.Moshi
import dagger.Module
import dagger.Provides
import javax.inject.Singleton
import kotlin.jvm.JvmStatic

@Module
abstract class MoshiModule {

    @Module
    companion object {
        @Provides
        @Singleton
        @JvmStatic
        fun provideMoshi(): Moshi = Moshi.Builder().build()
    }
    
}
