/*
 * Dagger qualifier selecting the Schedulers.io() binding from RxJavaSchedulerModule.
 */
package com.evernote.android.arch.rx.scheduler

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class IoScheduler
