/*
 * Dagger module that provides the @Database-qualified Scheduler as RxJava's shared io() scheduler,
 * through a static companion-object provider method.
 */
package com.evernote.android.room.scheduler

import dagger.Module
import dagger.Provides
import io.reactivex.Scheduler
import io.reactivex.schedulers.Schedulers
import kotlin.jvm.JvmStatic

@Module
abstract class RoomSchedulerModule {

    @Module
    companion object {

        @Database
        @Provides
        @JvmStatic
        fun provideDatabaseScheduler(): Scheduler = Schedulers.io()
    }
}
