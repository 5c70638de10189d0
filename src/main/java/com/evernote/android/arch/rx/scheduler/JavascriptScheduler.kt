/*
 * Dagger qualifier that RxJavaSchedulerModule binds to the same Schedulers.io() pool.
 */
package com.evernote.android.arch.rx.scheduler

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class JavascriptScheduler
