/*
 * Serves ViewModelProvider requests from an injected map, keyed by ViewModel class, of providers;
 * the matching provider's get() result is returned.
 */
package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import javax.inject.Inject
import javax.inject.Provider

class ViewModelFactory @Inject constructor(private val viewModelsMap: Map<Class<out ViewModel>, @JvmSuppressWildcards Provider<ViewModel>>) :
    ViewModelProvider.Factory {
  /**
   * A class missing from the map throws IllegalArgumentException; the cast to T is unchecked.
   */
  @Suppress("UNCHECKED_CAST")
  override fun <T : ViewModel> create(modelClass: Class<T>): T = (viewModelsMap[modelClass]
      ?: throw IllegalArgumentException("Unknown model class $modelClass, did you forget to add the module?")).get() as T
}
