/*
 * Picks the concrete FormDialogElement class from the JSON "type" field and delegates to that
 * class's own Moshi adapter, choosing by runtime class when writing.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class FormDialogElementJsonAdapter(private val moshi: Moshi) :
    JsonAdapter<FormDialogElement?>() {
  override fun fromJson(reader: JsonReader): FormDialogElement? {
    // The whole value is read into maps and lists first so type can be inspected before an adapter
    // is chosen; a non-object yields null.
    val formDialogElementMap = reader.readJsonValue() as? Map<*, *> ?: return null

    // A missing or non-string type, or one outside the four known names, also gives null rather
    // than an error.
    return when (formDialogElementMap["type"] as? String ?: return null) {
      "textInput" -> moshi.adapter(FormDialogElementTextInput::class.java)
        .fromJsonValue(formDialogElementMap)
      "warningText" -> moshi.adapter(FormDialogElementWarningText::class.java)
        .fromJsonValue(formDialogElementMap)
      "radioInput" -> moshi.adapter(FormDialogElementRadioInput::class.java)
        .fromJsonValue(formDialogElementMap)
      "infoText" -> moshi.adapter(FormDialogElementInfoText::class.java)
        .fromJsonValue(formDialogElementMap)
      else -> null
    }
  }

  override fun toJson(writer: JsonWriter, value: FormDialogElement?) {
    when (value) {
      is FormDialogElementTextInput -> moshi.adapter(FormDialogElementTextInput::class.java)
        .toJson(writer, value)
      is FormDialogElementInfoText -> moshi.adapter(FormDialogElementInfoText::class.java)
        .toJson(writer, value)
      is FormDialogElementWarningText -> moshi.adapter(FormDialogElementWarningText::class.java)
        .toJson(writer, value)
      is FormDialogElementRadioInput -> moshi.adapter(FormDialogElementRadioInput::class.java)
        .toJson(writer, value)
      // A null value returns without writing anything.
      null -> return
    }
  }
}
