/*
 * Defines a fragment-scoped Dagger subcomponent. It is built by binding the
 * TemplateGalleryFragment and its NoteData as instances, and inject then fills the fragment's
 * fields. It also serves as a TemplateGalleryJsComponentCreator.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.arch.dagger.scope.FragmentScope
import com.evernote.android.ce.javascript.initializers.NoteData
import com.evernote.android.ce.javascript.templategallery.TemplateGalleryJsComponentCreator
import dagger.BindsInstance
import dagger.Subcomponent

@Subcomponent(modules = [TemplateGalleryModule::class])
@FragmentScope
interface TemplateGalleryFragmentComponent : TemplateGalleryJsComponentCreator {

    @Subcomponent.Builder
    interface Builder {

        /**
         * Both bound instances must be supplied before build(); Dagger's build() throws if either
         * is unset.
         */
        @BindsInstance
        fun fragment(fragment: TemplateGalleryFragment): Builder

        @BindsInstance
        fun noteData(templateNoteData: NoteData): Builder

        fun build(): TemplateGalleryFragmentComponent
    }

    fun inject(fragment: TemplateGalleryFragment)
}
