/*
 * Moshi adapter for the field-less SelectTimeEvent. Parsing consumes a JSON object, skips every
 * member and builds a new event. Serialising writes an empty object for any non-null value.
 */
package com.obnevio.everconnection.quicknote.editor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SelectTimeEventJsonAdapter(moshi: Moshi) : JsonAdapter<SelectTimeEvent>() {
  /**
   * The event has no properties: every key is unknown, so selectName always returns -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(SelectTimeEvent)"

  /**
   * skipValue consumes a whole nested value, so deep objects under unknown keys do not disturb the
   * read. A top-level value that is not an object fails in beginObject.
   */
  override fun fromJson(reader: JsonReader): SelectTimeEvent {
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
    return SelectTimeEvent()
  }

  override fun toJson(writer: JsonWriter, value_: SelectTimeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
