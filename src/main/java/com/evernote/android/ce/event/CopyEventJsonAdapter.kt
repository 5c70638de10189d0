/*
 * Maps CopyEvent to an empty JSON object and back. fromJson skips every key it finds, so any JSON
 * object yields a new CopyEvent, and toJson always writes an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class CopyEventJsonAdapter(moshi: Moshi) : JsonAdapter<CopyEvent>() {
  /**
   * With no names in this list, selectName can only return -1, so every key goes to the skip
   * branch.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(CopyEvent)"

  override fun fromJson(reader: JsonReader): CopyEvent {
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return CopyEvent(
    )
  }

  override fun toJson(writer: JsonWriter, value_: CopyEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
