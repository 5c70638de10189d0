/*
 * Property delegates that lazily get an ObservableViewModel from ViewModelProviders for a Fragment
 * or a FragmentActivity and tie it to that owner's lifecycle. On the first read, the delegate
 * invokes the factory provider, fetches the view model by its reified class and registers an
 * ObservableViewModelInstructor on the owner's lifecycle. It then caches the result, so later
 * reads return the same object.
 */
package com.evernote.android.arch.mvvm

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import kotlin.properties.ReadOnlyProperty
import kotlin.reflect.KProperty

inline fun <reified T : ObservableViewModel<*, *>> viewModel(noinline factoryProvider: () -> ViewModelProvider.Factory):
        ReadOnlyProperty<Fragment, T> {

    return object : ReadOnlyProperty<Fragment, T> {

        /**
         * Holds the view model after the first read, so later reads skip the factory call and the
         * observer registration.
         */
        var instance: T? = null

        override fun getValue(thisRef: Fragment, property: KProperty<*>): T {
            if (instance == null) {
                val factory = factoryProvider.invoke()
                val viewModel = ViewModelProviders.of(thisRef, factory).get(T::class.java)
                // Adding the observer after the owner has already moved on makes the lifecycle
                // replay the missed events, so create and start still reach the view model.
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(viewModel))
                instance = viewModel
            }
            return instance!!
        }
    }
}

inline fun <reified T : ObservableViewModel<*, *>> viewModelActivity(noinline factoryProvider: () -> ViewModelProvider.Factory):
        ReadOnlyProperty<FragmentActivity, T> {

    return object : ReadOnlyProperty<FragmentActivity, T> {

        var instance: T? = null

        override fun getValue(thisRef: FragmentActivity, property: KProperty<*>): T {
            if (instance == null) {
                val factory = factoryProvider.invoke()
                val viewModel = ViewModelProviders.of(thisRef, factory).get(T::class.java)
                thisRef.lifecycle.addObserver(ObservableViewModelInstructor(viewModel))
                instance = viewModel
            }
            return instance!!
        }
    }
}
