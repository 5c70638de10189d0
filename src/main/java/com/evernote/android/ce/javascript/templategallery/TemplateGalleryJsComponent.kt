/*
 * Dagger subcomponent in JsScope that exposes a CeJsBridgeAdapter for the template gallery. Its
 * builder binds the setup data, info provider and web view as instances before build().
 * TemplateGalleryJsModule adds the JsInitializer binding.
 */
package com.evernote.android.ce.javascript.templategallery

import com.evernote.android.ce.javascript.JsScope
import com.evernote.android.ce.javascript.bridge.CeJsBridgeAdapter
import com.evernote.android.ce.javascript.bridge.TemplateJsInfoProvider
import com.evernote.android.ce.javascript.initializers.CommonEditorSetup
import com.evernote.note.composer.richtext.ce.CeWebView
import dagger.BindsInstance
import dagger.Subcomponent

@JsScope
@Subcomponent(
        modules = [(TemplateGalleryJsModule::class)]
)
interface TemplateGalleryJsComponent {

    /**
     * Entry point; the adapter is resolved from this subcomponent's graph.
     */
    fun ceJsBridgeAdapter(): CeJsBridgeAdapter

    @Subcomponent.Builder
    interface Builder {

        fun build(): TemplateGalleryJsComponent

        @BindsInstance
        fun ceSetupData(setupData: CommonEditorSetup): Builder

        @BindsInstance
        fun infoProvider(provider: TemplateJsInfoProvider): Builder

        @BindsInstance
        fun webView(webView: CeWebView): Builder
    }
}
