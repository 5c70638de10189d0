/*
 * Supplies five qualified Scheduler bindings to Dagger, one provider per qualifier annotation. The
 * providers are static companion functions, so no module instance is needed.
 */
package com.evernote.android.arch.rx.scheduler

import dagger.Module
import dagger.Provides
import io.reactivex.Scheduler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

@Module
abstract class RxJavaSchedulerModule {

    @Module
    companion object {
        @JvmStatic
        @Provides
        @MainThreadScheduler
        fun provideMainThreadScheduler(): Scheduler {
            return AndroidSchedulers.mainThread()
        }

        @JvmStatic
        @Provides
        @ImmediateMainThreadScheduler
        fun provideImmediateMainThreadScheduler(): Scheduler {
            // Unlike the plain main-thread binding, this scheduler runs undelayed tasks inline
            // when the caller is already on the main looper. It returns the same lazily created
            // instance on every call.
            return ImmediateHandlerScheduler.mainThread()
        }

        @JvmStatic
        @Provides
        @ComputationScheduler
        fun provideComputationScheduler(): Scheduler {
            return Schedulers.computation()
        }

        @JvmStatic
        @Provides
        @IoScheduler
        fun provideIoScheduler(): Scheduler {
            return Schedulers.io()
        }

        @JvmStatic
        @Provides
        @JavascriptScheduler
        fun provideJavascriptScheduler(): Scheduler {
            // This binding shares the io pool with the IoScheduler binding.
            return Schedulers.io()
        }
    }
}
