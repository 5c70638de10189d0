/*
 * Supplies the editor configuration to the graph as an anonymous object whose getters read global
 * file paths, feature flags and test preferences.
 */
package com.evernote

import com.evernote.android.ce.dynamicEditor.DynamicEditorConfiguration
import com.evernote.util.Global

import dagger.Module
import dagger.Provides

import kotlin.jvm.JvmStatic

@Module
abstract class DynamicEditorModule {

    @Module
    companion object {

        @Provides
        @JvmStatic
        fun provideDynamicEditorData(): DynamicEditorConfiguration {
            // Each getter reads its source when called, not when the object is created, so later
            // changes to these preferences show up without re-injection.
            return object : DynamicEditorConfiguration {
                override fun getEvernoteExternalPath(): String = Global.file().evernoteExternalPath

                override fun isUserInternalBuild(): Boolean = Global.features().isUserInternalBuild

                override fun isForceReportSpacyClient(): Boolean = Pref.Test.FORCE_REPORT_SPACY_CLIENT.value

                override fun isOpenExternalCommonEditor(): Boolean = Pref.Test.KEY_USE_EXTERNAL_COMMON_EDITOR.value

                override fun isOpenExternalMindMapEditor(): Boolean = Pref.Test.KEY_USE_EXTERNAL_MINDMAP_EDITOR.value

                override fun isOpenExternalSuperTemplateEditor(): Boolean = Pref.Test.KEY_USE_EXTERNAL_SUPER_TEMPLATE_EDITOR.value

                override fun getExternalSuperTemplateEditorDownloadUrl(): String = Pref.Test.EXTERNAL_SUPER_TEMPLATE_EDITOR_URL.value

                override fun getExternalCommonEditorDownloadUrl(): String = Pref.Test.EXTERNAL_COMMON_EDITOR_URL.value

                override fun getExternalMindEditorDownloadUrl(): String = Pref.Test.EXTERNAL_MINDMAP_EDITOR_URL.value
            }
        }
    }
}
