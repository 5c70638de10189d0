/*
 * Adds SharedWithMeViewModel to the class-keyed view-model map, so the factory from
 * ViewModelFactoryModule can build it for the fragment's viewModel delegate.
 */
package com.evernote.messaging.notesoverview

import androidx.lifecycle.ViewModel
import com.evernote.android.arch.mvvm.dagger.ViewModelFactoryModule
import com.evernote.android.arch.mvvm.dagger.ViewModelKey
import dagger.Binds
import dagger.Module
import dagger.multibindings.IntoMap

@Module(includes = [ViewModelFactoryModule::class])
abstract class SharedWithMeModule {

    @Binds
    @IntoMap
    @ViewModelKey(SharedWithMeViewModel::class)
    abstract fun bindSharedWithMeViewModel(sharedWithMeViewModel: SharedWithMeViewModel): ViewModel
}
