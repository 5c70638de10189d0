/*
 * Binds a singleton URL handler with a fixed test URL and exposes the reintroduce-cards duration
 * preference under a qualifier.
 */
package com.evernote

import com.evernote.android.ce.downloader.RemoteCeUrlHandler

import dagger.Module
import dagger.Provides

import javax.inject.Named
import javax.inject.Singleton

import kotlin.jvm.JvmStatic

@Module
abstract class PrefModule {

    @Module
    companion object {

        @Singleton
        @Provides
        @JvmStatic
        fun provideCeTestUrlHandler(): RemoteCeUrlHandler = object : RemoteCeUrlHandler {
            override val testUrl: String = ""
        }

        @Named("REINTRODUCE_CARDS_DURATION")
        @Provides
        @JvmStatic
        fun provideReintroduceCardsPref(): Pref.TimePref = Pref.REINTRODUCE_CARDS_DURATION
    }
}
