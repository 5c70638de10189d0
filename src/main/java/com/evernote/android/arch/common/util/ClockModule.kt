/*
 * Dagger module that binds Clock to the DeviceClock object through a static companion provider.
 */
package com.evernote.android.arch.common.util

import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
abstract class ClockModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideClock(): Clock = DeviceClock
    }
}
