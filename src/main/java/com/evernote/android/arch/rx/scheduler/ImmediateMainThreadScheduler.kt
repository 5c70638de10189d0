/*
 * Dagger qualifier for the main-looper ImmediateHandlerScheduler that RxJavaSchedulerModule
 * provides.
 */
package com.evernote.android.arch.rx.scheduler

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class ImmediateMainThreadScheduler
