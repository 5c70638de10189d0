package com.evernote.android.account.dagger

import javax.inject.Scope

import kotlin.annotation.AnnotationRetention

/**
 * This [Scope] ends when the related [AccountComponent] is released.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class AccountScope
