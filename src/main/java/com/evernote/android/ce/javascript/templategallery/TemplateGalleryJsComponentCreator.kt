/*
 * Exposes the TemplateGalleryJsComponent builder so a parent component can create it.
 */
package com.evernote.android.ce.javascript.templategallery

import com.evernote.android.arch.dagger.SubComponentCreator

interface TemplateGalleryJsComponentCreator : SubComponentCreator {

    fun plusTemplateGalleryJsComponent(): TemplateGalleryJsComponent.Builder
}
