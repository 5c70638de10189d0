/*
 * Declares a Dagger qualifier, kept at runtime, that marks bindings as @Database ones.
 */
package com.evernote.android.room.scheduler

import javax.inject.Qualifier
import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
@Qualifier
annotation class Database
