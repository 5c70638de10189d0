/*
 * Converts FormDialogResponse to and from a JSON object with three keys: a required correlationId
 * string, a required result handled by the FormSubmitResult adapter, and an optional values object
 * mapping string keys to Element values. fromJson gathers the three into locals in any key order
 * and builds the response once the object closes. Only values may be absent or null. toJson writes
 * the keys in the order correlationId, result, values.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.Element
import com.evernote.android.ce.binding.FormSubmitResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDialogResponseJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogResponse>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "result",
      "values")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  private val formSubmitResultAdapter: JsonAdapter<FormSubmitResult> =
      moshi.adapter(FormSubmitResult::class.java, emptySet(), "result")

  /**
   * Built from a parameterized Map<String, Element> type, so Moshi supplies a map adapter that
   * decodes each entry with the Element adapter.
   */
  private val nullableMapOfStringElementAdapter: JsonAdapter<Map<String, Element>?> =
      moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
      Element::class.java), emptySet(), "values")

  override fun toString(): String = "GeneratedJsonAdapter(FormDialogResponse)"

  override fun fromJson(reader: JsonReader): FormDialogResponse {
    var correlationId: String? = null
    var result: FormSubmitResult? = null
    var values: Map<String, Element>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A null correlationId fails here. An absent one fails after endObject.
        0 -> correlationId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("correlationId", "correlationId", reader)
        1 -> result = formSubmitResultAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("result", "result", reader)
        // There is no null check here, so an absent values key and {"values":null} both leave
        // values null.
        2 -> values = nullableMapOfStringElementAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return FormDialogResponse(
        correlationId = correlationId ?:
            throw Util.missingProperty("correlationId", "correlationId", reader),
        result = result ?: throw Util.missingProperty("result", "result", reader),
        values = values
    )
  }

  override fun toJson(writer: JsonWriter, value_: FormDialogResponse?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("result")
    formSubmitResultAdapter.toJson(writer, value_.result)
    writer.name("values")
    // A null map is handed to the writer as null. Whether the name is kept depends on the writer's
    // serializeNulls setting.
    nullableMapOfStringElementAdapter.toJson(writer, value_.values)
    writer.endObject()
  }
}
