/*
 * Reads and writes CloseSuperTemplateEvent as a JSON object; with no properties, every input key
 * is skipped and output is always an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CloseSuperTemplateEventJsonAdapter(moshi: Moshi) : JsonAdapter<CloseSuperTemplateEvent>() {
  /**
   * Empty, so selectName returns -1 for every key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(CloseSuperTemplateEvent)"

  override fun fromJson(reader: JsonReader): CloseSuperTemplateEvent {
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
    return CloseSuperTemplateEvent()
  }

  override fun toJson(writer: JsonWriter, value_: CloseSuperTemplateEvent?) {
    // Null values are rejected; callers needing null must wrap this adapter.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.endObject()
  }
}
