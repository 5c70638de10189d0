/*
 * Puts the view model into the class-keyed map that the included ViewModelFactoryModule uses to
 * build view models. It also provides the request from the activity's intent and the view
 * converter for injection.
 */
package com.evernote.android.ce.formdialogrequest

import androidx.lifecycle.ViewModel

import com.evernote.android.arch.mvvm.dagger.ViewModelFactoryModule
import com.evernote.android.arch.mvvm.dagger.ViewModelKey
import com.evernote.android.ce.event.FormDialogRequest

import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

@Module(includes = [ViewModelFactoryModule::class])
abstract class FormDialogRequestActivityModule {

    @Binds
    @ViewModelKey(FormDialogRequestViewModel::class)
    @IntoMap
    abstract fun bindFormDialogRequestViewModel(viewModel: FormDialogRequestViewModel): ViewModel

    @Module
    companion object {

        @JvmStatic
        @Provides
        fun provideFormDialogRequest(activity: FormDialogRequestActivity): FormDialogRequest {
            // Throws IllegalArgumentException during inject if the activity was started without
            // the request extra.
            return requireNotNull(activity.intent.formDialogRequest)
        }

        @JvmStatic
        @Provides
        fun provideFormDialogViewConverter(): FormDialogViewConverter {
            // The converter is a Kotlin object, so every injection receives that same instance.
            return FormDialogViewConverter
        }
    }
}
