/*
 * ViewModelProvider factory that builds the main screen's presenter.
 */
package com.obnevio.main.presenter

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

/**
 * Creates the [MainPresenter] of the main screen for ViewModelProviders.
 */
class MainPresenterFactory : ViewModelProvider.Factory {

    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // True when modelClass is MainPresenter or a supertype of it, such as ViewModel; a new
        // MainPresenter is returned each time. Any other class throws IllegalArgumentException.
        if (modelClass.isAssignableFrom(MainPresenter::class.java)) {
            return MainPresenter() as T
        }
        throw IllegalArgumentException("Unknown presenter class: ${modelClass.name}")
    }
}
