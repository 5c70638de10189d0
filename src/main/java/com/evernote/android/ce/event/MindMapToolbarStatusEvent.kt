/*
 * Moshi-serializable event made of nullable mind-map toolbar flags, such as undo, redo, indent and
 * delete permissions, plus an optional nested link event.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class MindMapToolbarStatusEvent(
    val hidden: Boolean?,
    val canAddChild: Boolean?,
    val canAddSibling: Boolean?,
    val canDeleteNode: Boolean?,
    val canEditLink: Boolean?,
    val undo: Boolean?,
    val redo: Boolean?,
    val canIncreaseIndent: Boolean?,
    val canDecreaseIndent: Boolean?,
    val relatedUrl: OpenNodeLinkEvent?
) : CeEvent()
