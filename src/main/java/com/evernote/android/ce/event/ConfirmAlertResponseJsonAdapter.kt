/*
 * Converts ConfirmAlertResponse to and from a JSON object holding a correlationId string and a
 * result. The result is converted by the adapter Moshi supplies for ConfirmAlertResult. fromJson
 * accepts the keys in any order, gathers them into locals and builds the response only after the
 * object closes, so both keys are required and neither may be null. toJson writes them back in a
 * fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertResult
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ConfirmAlertResponseJsonAdapter(moshi: Moshi) : JsonAdapter<ConfirmAlertResponse>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "result")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  private val confirmAlertResultAdapter: JsonAdapter<ConfirmAlertResult> =
      moshi.adapter(ConfirmAlertResult::class.java, emptySet(), "result")

  override fun toString(): String = "GeneratedJsonAdapter(ConfirmAlertResponse)"

  override fun fromJson(reader: JsonReader): ConfirmAlertResponse {
    var correlationId: String? = null
    var result: ConfirmAlertResult? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null throws here at once, unlike an absent key, which fails only after endObject.
        // If the key repeats, the last value is kept.
        0 -> correlationId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("correlationId", "correlationId", reader)
        1 -> result = confirmAlertResultAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("result", "result", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Without skipValue the reader would stop on the unknown value, and the next selectName
          // would fail.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return ConfirmAlertResponse(
        correlationId = correlationId ?:
            throw Util.missingProperty("correlationId", "correlationId", reader),
        result = result ?: throw Util.missingProperty("result", "result", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConfirmAlertResponse?) {
    if (value_ == null) {
      // A null response is refused rather than written as JSON null.
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("result")
    confirmAlertResultAdapter.toJson(writer, value_.result)
    writer.endObject()
  }
}
