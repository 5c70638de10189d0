/*
 * Converts EditorModeEvent to and from a JSON object holding one required string, mode. fromJson
 * tolerates extra keys, keeps the last mode seen and builds the event after the object closes.
 * toJson writes mode alone.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class EditorModeEventJsonAdapter(moshi: Moshi) : JsonAdapter<EditorModeEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("mode")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "mode")

  override fun toString(): String = "GeneratedJsonAdapter(EditorModeEvent)"

  override fun fromJson(reader: JsonReader): EditorModeEvent {
    var mode: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // mode must be a JSON string. A null here throws with the key's name instead of waiting
        // for the end of the object.
        0 -> mode = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("mode", "mode", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // An unknown value may be a nested object or array, and skipValue steps over the whole
          // value.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return EditorModeEvent(
        mode = mode ?: throw Util.missingProperty("mode", "mode", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: EditorModeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("mode")
    stringAdapter.toJson(writer, value_.mode)
    writer.endObject()
  }
}
