/*
 * Dagger map key naming the ViewModel class under which an annotated binding enters a provider
 * map.
 */
package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModel
import dagger.MapKey
import kotlin.annotation.AnnotationTarget
import kotlin.reflect.KClass

@Target(AnnotationTarget.FUNCTION, AnnotationTarget.PROPERTY_SETTER, AnnotationTarget.PROPERTY_GETTER)
@MapKey
annotation class ViewModelKey(val value: KClass<out ViewModel>)
