/*
 * Dagger module that pulls in the connectivity-checker and scheduler modules and binds the
 * RxApplication object; the static companion provider lets Dagger call it without a module
 * instance.
 */
package com.evernote.android.arch.rx

import com.evernote.android.arch.rx.binding.ConnectivityCheckerModule
import com.evernote.android.arch.rx.binding.RxApplication
import com.evernote.android.arch.rx.scheduler.RxJavaSchedulerModule
import dagger.Module
import dagger.Provides

/**
 * This module provides a RxApplication instance that's ready to go.
 */
@Module(includes = [ConnectivityCheckerModule::class, RxJavaSchedulerModule::class])
abstract class RxJavaModule {
    @Module
    companion object {
        @JvmStatic
        @Provides
        fun provideRxApplication() = RxApplication
    }
}
