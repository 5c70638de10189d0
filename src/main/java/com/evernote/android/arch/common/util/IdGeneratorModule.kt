/*
 * Dagger module that binds IdGenerator to the DeviceIdGenerator object through a static companion
 * provider.
 */
package com.evernote.android.arch.common.util

import dagger.Module
import dagger.Provides
import kotlin.jvm.JvmStatic

@Module
abstract class IdGeneratorModule {

    @Module
    companion object {

        @JvmStatic
        @Provides
        fun provideIdGenerator(): IdGenerator = DeviceIdGenerator
    }
}
