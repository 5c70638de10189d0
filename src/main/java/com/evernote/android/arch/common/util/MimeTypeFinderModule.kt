/*
 * Dagger module binding MimeTypeFinder to the DeviceMimeTypeFinder object, so injected finders use
 * Android's MimeTypeMap.
 */
package com.evernote.android.arch.common.util

import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
abstract class MimeTypeFinderModule {

    @Module
    companion object {

        @JvmStatic
        @Provides
        fun provideMimeTypeFinder(): MimeTypeFinder = DeviceMimeTypeFinder
    }
}
