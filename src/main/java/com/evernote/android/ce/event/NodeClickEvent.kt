/*
 * Event holding an optional cut flag plus optional x, y and width numbers.
 */
package com.evernote.android.ce.event

class NodeClickEvent(
    val canCut: Boolean?,
    val x: Double?,
    val y: Double?,
    val width: Double?
) : CeEvent()
