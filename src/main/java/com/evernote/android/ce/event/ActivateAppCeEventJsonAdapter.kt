/*
 * Reads and writes ActivateAppCeEvent, where app and version are required and payload is an
 * optional array of Payload. Values are gathered while looping over the keys, unknown keys are
 * skipped, and the event is built after the object is closed. toJson writes the three keys in the
 * order app, version, payload.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class ActivateAppCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<ActivateAppCeEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("app", "version", "payload")

  private val ceAppAdapter: JsonAdapter<CeApp> = moshi.adapter(CeApp::class.java, emptySet(), "app")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  /**
   * Types.arrayOf describes Payload[], so Moshi supplies an array adapter that reads a JSON array
   * element by element with the Payload adapter.
   */
  private val nullableArrayOfPayloadAdapter: JsonAdapter<Array<Payload>?> =
      moshi.adapter(Types.arrayOf(Payload::class.java), emptySet(), "payload")

  override fun toString(): String = "GeneratedJsonAdapter(ActivateAppCeEvent)"

  override fun fromJson(reader: JsonReader): ActivateAppCeEvent {
    var app: CeApp? = null
    var version: String? = null
    var payload: Array<Payload>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for app or version throws here, before the rest of the object is read.
        0 -> app = ceAppAdapter.fromJson(reader) ?: throw Util.unexpectedNull("app", "app", reader)
        1 -> version = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("version", "version", reader)
        // An explicit null and an absent payload both leave payload null; an empty JSON array
        // gives an empty array.
        2 -> payload = nullableArrayOfPayloadAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return ActivateAppCeEvent(
        app = app ?: throw Util.missingProperty("app", "app", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader),
        payload = payload
    )
  }

  override fun toJson(writer: JsonWriter, value_: ActivateAppCeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("app")
    ceAppAdapter.toJson(writer, value_.app)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.name("payload")
    nullableArrayOfPayloadAdapter.toJson(writer, value_.payload)
    writer.endObject()
  }
}
