/*
 * Binds EditorJsInitializer as the JsInitializer, so any dependency on JsInitializer in this graph
 * receives it.
 */
package com.evernote.android.ce.javascript.editor

import com.evernote.android.ce.javascript.JsInitializer
import com.evernote.android.ce.javascript.initializers.EditorJsInitializer

import dagger.Binds
import dagger.Module

@Module
abstract class EditorJsModule {

    @Binds
    abstract fun bindsJsInitializer(ceJsInitializer: EditorJsInitializer): JsInitializer
}
