/*
 * Lets a parent component hand out the template gallery fragment subcomponent builder.
 */
package com.evernote.ui.templates.gallery

import com.evernote.android.arch.dagger.SubComponentCreator

interface TemplateGalleryFragmentComponentCreator : SubComponentCreator {

    fun plusTemplateGalleryFragmentComponentBuilder() : TemplateGalleryFragmentComponent.Builder
}
