/*
 * Tells Dagger to supply ViewModelFactory wherever a ViewModelProvider.Factory is injected.
 */
package com.evernote.android.arch.mvvm.dagger

import androidx.lifecycle.ViewModelProvider
import dagger.Binds
import dagger.Module

@Module
internal abstract class ViewModelFactoryModule {
  @Binds
  internal abstract fun bindViewModelFactory(viewModelFactory: ViewModelFactory): ViewModelProvider.Factory
}
