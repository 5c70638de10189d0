package com.evernote.android.arch.dagger.scope

import javax.inject.Scope
import kotlin.annotation.AnnotationRetention

/**
 * Scope for objects that will be valid for the duration of a child fragment.
 */
@Scope
@Retention(AnnotationRetention.RUNTIME)
annotation class ChildFragmentScope
