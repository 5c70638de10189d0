/*
 * Holds editor settings as an immutable data class. Most fields have defaults, and a null marks an
 * optional value as unset. The three tracking lists have no default, so every caller must supply
 * them.
 */
package com.evernote.android.ce.javascript.initializers

import androidx.annotation.Keep
import com.google.gson.JsonObject

/**
 * Keep stops code shrinking from removing or renaming this class, so reflection over its field
 * names still finds them.
 */
@Keep
data class CommonEditorRealTimeEditSettings(
    val smartEditMode: Boolean = true,
    val smartEnd: Boolean = true,
    val smartEndSelector: String = "div.en-note-container",
    val enml: String? = null,
    val resources: JsonObject? = null,
    val active: Boolean? = null,
    val imageConfig: CommonEditorImageConfig? = null,
    val showNoteHeader: Boolean = false,
    val trackStateChanges: List<String>,
    val trackValueChanges: List<String>,
    val trackEnabledChanges: List<String>,
    val typebehind: CommonEditorTypebehindConfig = CommonEditorTypebehindConfig(),
    val smartScroll: Boolean = true,
    val smartHeight: Boolean = true,
    val mutationObserver: Boolean = false,
    val cryptLegacy: Boolean = false,
    val cryptReadOnly: Boolean = false,
    val locale: String = "zh_CN",
    val richLinks: Boolean = true,
    val richLinkCaching: Boolean = true,
    val paywallInfo: SupernotePaywallInfo? = null,
    val mode: String? = null,
)
