/*
 * Converts AddContactEvent, which carries no data, to and from JSON for Moshi. Reading accepts any
 * JSON object, drops each member and returns a new AddContactEvent. Writing always produces an
 * empty object.
 */
package com.obnevio.everconnection.quicknote.editor

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

internal class AddContactEventJsonAdapter(moshi: Moshi) : JsonAdapter<AddContactEvent>() {
  /**
   * The event has no properties: every key is unknown, so selectName always returns -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = "GeneratedJsonAdapter(AddContactEvent)"

  /**
   * Input that is not an object makes beginObject throw. Nested values under any key are consumed
   * whole by skipValue, so the reader ends just past the closing brace.
   */
  override fun fromJson(reader: JsonReader): AddContactEvent {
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
    return AddContactEvent()
  }

  override fun toJson(writer: JsonWriter, value_: AddContactEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.endObject()
  }
}
