/*
 * Moshi-serializable event holding a position, a list of CodeBlockLanguage entries and an index.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class ShowLanguageSelectMenuEvent(
    val pos: Int, val languages: List<CodeBlockLanguage>,
    val index: Int,
) : CeEvent()
