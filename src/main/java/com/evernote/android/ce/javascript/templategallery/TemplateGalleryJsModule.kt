/*
 * Dagger module that binds TemplateGalleryJsInitializer as the JsInitializer, so the
 * subcomponent's graph gets that implementation.
 */
package com.evernote.android.ce.javascript.templategallery

import com.evernote.android.ce.javascript.JsInitializer
import com.evernote.android.ce.javascript.initializers.TemplateGalleryJsInitializer
import dagger.Binds
import dagger.Module

@Suppress("unused")
@Module
abstract class TemplateGalleryJsModule {

    @Binds
    abstract fun bindsJsInitializer(ceJsInitializer: TemplateGalleryJsInitializer): JsInitializer
}
