/*
 * Converts between a JSON object and an UpdateTemplateFormDialogEvent using Moshi's streaming
 * reader and writer. The constructor gets one adapter per property type from the Moshi instance: a
 * Boolean adapter, one String adapter shared by all six string fields, and an array adapter for
 * the form elements. fromJson gathers each field into a nullable local and builds the event only
 * after the whole object is consumed. toJson writes all eight properties in a fixed order. Both
 * directions reject null property values.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class UpdateTemplateFormDialogEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<UpdateTemplateFormDialogEvent>() {
  /**
   * This is the name table for selectName. Each key's position is the index matched by the when
   * branches in fromJson, so reordering it means renumbering those branches.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("isModal", "titleText",
      "titleIcon", "formElements", "submitText", "cancelText", "correlationId", "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isModal")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "titleText")

  private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> =
      moshi.adapter(Types.arrayOf(FormDialogElement::class.java), emptySet(), "formElements")

  override fun fromJson(reader: JsonReader): UpdateTemplateFormDialogEvent {
    reader.beginObject()
    var isModal: Boolean? = null
    var titleText: String? = null
    var titleIcon: String? = null
    var formElements: Array<FormDialogElement>? = null
    var submitText: String? = null
    var cancelText: String? = null
    var correlationId: String? = null
    var version: String? = null
    // Keys may arrive in any order. A key missing from options yields -1, and its name and value
    // are skipped, so extra fields are ignored. A repeated key overwrites the earlier value.
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          reader.skipName()
          reader.skipValue()
        }
        // An explicit JSON null for a known key throws at once via Util.unexpectedNull instead of
        // leaving the local unset.
        0 -> isModal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isModal",
            "isModal", reader)
        1 -> titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText",
            "titleText", reader)
        2 -> titleIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleIcon",
            "titleIcon", reader)
        3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("formElements", "formElements", reader)
        4 -> submitText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("submitText",
            "submitText", reader)
        5 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText",
            "cancelText", reader)
        6 -> correlationId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("correlationId", "correlationId", reader)
        7 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
      }
    }
    reader.endObject()
    // Any of the eight keys absent from the object leaves its local null, which throws via
    // Util.missingProperty. For example, an object without "version" fails here even after every
    // other field parsed.
    return UpdateTemplateFormDialogEvent(
        isModal = isModal ?: throw Util.missingProperty("isModal", "isModal", reader),
        titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
        titleIcon = titleIcon ?: throw Util.missingProperty("titleIcon", "titleIcon", reader),
        formElements = formElements ?:
            throw Util.missingProperty("formElements", "formElements", reader),
        submitText = submitText ?: throw Util.missingProperty("submitText", "submitText", reader),
        cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
        correlationId = correlationId ?:
            throw Util.missingProperty("correlationId", "correlationId", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  /**
   * A null event is refused outright, so callers must wrap the adapter with nullSafe() to emit
   * JSON null.
   */
  override fun toJson(writer: JsonWriter, value_: UpdateTemplateFormDialogEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("isModal")
    booleanAdapter.toJson(writer, value_.isModal)
    writer.name("titleText")
    stringAdapter.toJson(writer, value_.titleText)
    writer.name("titleIcon")
    stringAdapter.toJson(writer, value_.titleIcon)
    writer.name("formElements")
    arrayOfFormDialogElementAdapter.toJson(writer, value_.formElements)
    writer.name("submitText")
    stringAdapter.toJson(writer, value_.submitText)
    writer.name("cancelText")
    stringAdapter.toJson(writer, value_.cancelText)
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  /**
   * Capacity 51 is the exact length of the result: 21 characters for the prefix, 29 for the class
   * name and 1 for the closing parenthesis.
   */
  override fun toString(): String = buildString(51) {
    append("GeneratedJsonAdapter(").append("UpdateTemplateFormDialogEvent").append(')')
  }
}
