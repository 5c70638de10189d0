/*
 * Dagger subcomponent in JsScope that provides the CeJsBridgeAdapter for one editor. Its Builder
 * binds the web view, the bridge name provider and the init data as instances. EditorJsModule
 * supplies the JsInitializer.
 */
package com.evernote.android.ce.javascript.editor

import com.evernote.android.ce.javascript.JsScope
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider
import com.evernote.android.ce.javascript.initializers.JsInitData
import com.evernote.note.composer.richtext.ce.CeWebView

import dagger.BindsInstance
import dagger.Subcomponent

@JsScope
@Subcomponent(modules = [(EditorJsModule::class)])
interface EditorJsComponent {

    fun ceJsBridgeAdapter(): CeJsBridgeAdapter

    @Subcomponent.Builder
    interface Builder {
        @BindsInstance
        fun webView(webView: CeWebView): Builder

        @BindsInstance
        fun ceBridgeNameProvider(provider: TemplateJsInfoProvider): Builder

        @BindsInstance
        fun ceJsInitData(ceJsInitData: JsInitData): Builder

        fun build(): EditorJsComponent
    }
}
