/*
 * JSON-serializable event carrying a table column's position, name and text formatting.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonClass

/**
 * The four colour and alignment properties default to empty strings when they are absent from the
 * JSON.
 */
@JsonClass(generateAdapter = true)
data class EditTableColumnTitleEvent(
  var pos: Int,
  var column: Int,
  var currentName: String,
  var bold: Boolean,
  var italic: Boolean,
  var underline: Boolean,
  var strike: Boolean,
  var fontsize: Int,
  var forecolor: String = "",
  var highlight: String = "",
  var textalign: String = "",
  var backgroundcolor: String = ""
) : CeEvent()
