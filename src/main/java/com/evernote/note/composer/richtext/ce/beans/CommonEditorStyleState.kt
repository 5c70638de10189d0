/*
 * Holds one on/off flag per rich-text formatting command, which Gson maps to JSON keys named in
 * the SerializedName annotations, or to the property names where none is given. Because every
 * parameter has a default, keys missing from the JSON keep these defaults: every flag is false
 * except lineHeight, which is true.
 */
package com.evernote.note.composer.richtext.ce.beans

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * Keep stops code shrinking from removing or renaming these fields, which matters because Gson
 * matches unannotated fields such as bold and italic by field name.
 */
@Keep
data class CommonEditorStyleState(
  var bold: Boolean = false,
  var italic: Boolean = false,
  var underline: Boolean = false,
  var highlight: Boolean = false,
  var code: Boolean = false,
  @SerializedName("strikethrough") var strikeThrough: Boolean = false,
  @SerializedName("insertorderedlist") var insertOrderedList: Boolean = false,
  @SerializedName("insertunorderedlist") var insertUnorderedList: Boolean = false,
  @SerializedName("inserttodolist") var insertTodoList: Boolean = false,
  @SerializedName("inserttodo") var insertTodo: Boolean = false,
  @SerializedName("superscript") var superscript: Boolean = false,
  @SerializedName("subscript") var subscript: Boolean = false,
  // justify
  @SerializedName("justifyleft") var justifyLeft: Boolean = false,
  @SerializedName("justifyright") var justifyRight: Boolean = false,
  @SerializedName("justifycenter") var justifyCenter: Boolean = false,
  @SerializedName("justifyfull") var justifyFull: Boolean = false,
  // line-height
  @SerializedName("lineheight") var lineHeight: Boolean = true,
  @SerializedName("codeblock") var codeBlock: Boolean = false,
  @SerializedName("blockquote") var blockQuote: Boolean = false,
  @SerializedName("callout") var callOut: Boolean = false,
  @SerializedName("mergecells") var mergeCells: Boolean = false
)
