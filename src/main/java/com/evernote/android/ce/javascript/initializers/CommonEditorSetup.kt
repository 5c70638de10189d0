package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep

/**
 * Setup passed to the common editor on initialization
 *
 * @property debug debug mode
 * @property async async
 * @property id id of the editor element
 * @property logging state of logging in the editor
 * @property multirange multirange
 * @property noNormalize noNormalize
 * @property lookup lookup
 * @property tasks are tasks enabled
 * @property analytics enabled / disable analytics events
 * @property rte real time edit settings
 * @property peso peso settings
 * @property env editor environment settings
 * @property templates editor template settings
 * @property user editor user settings
 * @property note editor note settings
 * @property preferredEditor preferred editor
 * @property lockEditor locked editor
 * @property darkmode dark mode enabled
 * @property enabledApps apps that are enabled for the user
 * @property defaultApp current editor
 * @property lockDefaultApp lock the default app
 * @property preview open editor in preview mode
 * @property keyboard platform specific keyboard settings
 * @property clipboard platform specific clipboard settings
 * @property stayInEditMode stay in edit mode
 * @property outlineModeEnabled outline mode enabled
 * @property find find fields to pass in via instantiation
 * @property accentuate accent feature
 * @property realtime real time editing config
 * @property theme editor theme
 */

@Keep data class CommonEditorSetup(
    val debug: Boolean,
    val async: Boolean = true,
    val id: String = "en-note",
    val logging: CommonEditorLogging = CommonEditorLogging(),
    val multirange: Boolean = false,
    val noNormalize: Boolean = false,
    val lookup: Int = 1,
    val tasks: Boolean = false,
    val analytics: Boolean = true,
    val rte: CommonEditorRealTimeEditSettings,
    val peso: CommonEditorPesoSettings = CommonEditorPesoSettings(),
    val env: CommonEditorEnvironment = CommonEditorEnvironment(),
    val templates: CommonEditorTemplateSettings,
    val user: CommonEditorUserSettings,
    val note: CommonEditorNoteSettings,
    val darkmode: Boolean = false,
    val preferredEditor: String? = null,
    val lockEditor: String? = null,
    val enabledApps: List<String>,
    val defaultApp: String,
    val platform: CommonEditorPlatformSettings = CommonEditorPlatformSettings(),
    val lockDefaultApp: Boolean = true,
    val preview: Boolean = false,
    val keyboard: CommonEditorKeyboardSettings = CommonEditorKeyboardSettings(),
    val clipboard: CommonEditorClipboardSettings = CommonEditorClipboardSettings(),
    val stayInEditMode: Boolean = false,
    val outlineModeEnabled: Boolean = false,
    val find: Map<String, String> = emptyMap(),
    val accentuate: CommonEditoraccentuateSettings = CommonEditoraccentuateSettings(),
    val realtime: RealTimeConfig? = RealTimeConfig(),
    var theme: String = "light"
)
