/*
 * Dagger qualifier selecting AndroidSchedulers.mainThread(), which posts work to the main looper.
 */
package com.evernote.android.arch.rx.scheduler

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention

@Qualifier
@Retention(AnnotationRetention.RUNTIME)
annotation class MainThreadScheduler
