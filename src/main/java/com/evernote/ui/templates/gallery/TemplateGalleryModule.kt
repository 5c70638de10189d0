/*
 * Supplies the gallery subcomponent's bindings. TemplateGalleryViewModel goes into the ViewModel
 * map under its class key, which the included factory module uses to create it.
 */
package com.evernote.ui.templates.gallery

import androidx.lifecycle.ViewModel
import com.evernote.android.arch.mvvm.dagger.ViewModelFactoryModule
import com.evernote.android.arch.mvvm.dagger.ViewModelKey
import com.evernote.android.ce.event.CeOpenLinkParser
import com.squareup.moshi.Moshi
import dagger.Binds
import dagger.Module
import dagger.Provides
import dagger.multibindings.IntoMap

@Module(includes = [ViewModelFactoryModule::class])
abstract class TemplateGalleryModule {

    @Binds
    @IntoMap
    @ViewModelKey(TemplateGalleryViewModel::class)
    abstract fun bindTemplateGalleryViewModel(templateGalleryViewModel: TemplateGalleryViewModel): ViewModel

    @Module
    companion object {
        /**
         * This binding is unscoped, so every injection site gets a new CeOpenLinkParser built from
         * the injected Moshi.
         */
        @Provides
        @JvmStatic
        fun provideCeOpenLinkParser(moshi: Moshi): CeOpenLinkParser = CeOpenLinkParser(moshi)
    }
}
