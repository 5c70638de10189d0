/*
 * Registers the filter view model with Dagger so that the shared view model factory can build it
 * on request.
 */
package com.evernote.messaging.notesoverview.filter

import androidx.lifecycle.ViewModel
import com.evernote.android.arch.mvvm.dagger.ViewModelFactoryModule
import com.evernote.android.arch.mvvm.dagger.ViewModelKey
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module(includes = [ViewModelFactoryModule::class])
abstract class SharedWithMeFilterModule {

    /**
     * Keyed by the view model class, which is what ViewModelProvider passes to the factory.
     */
    @Binds
    @IntoMap
    @ViewModelKey(SharedWithMeFilterViewModel::class)
    abstract fun bindSharedWithMeFilterViewModel(sharedWithMeFilterViewModel: SharedWithMeFilterViewModel): ViewModel

}
