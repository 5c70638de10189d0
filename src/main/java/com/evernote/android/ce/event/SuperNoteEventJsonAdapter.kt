/*
 * Converts a SuperNoteEvent to and from a JSON object with one required boolean key, special.
 * fromJson skips every other key and builds the event once the object ends. toJson writes that
 * single key.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuperNoteEventJsonAdapter(moshi: Moshi) : JsonAdapter<SuperNoteEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("special")

  /**
   * Reads special through the reader's boolean parsing, so the value must be a JSON true or false.
   */
  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "special")

  override fun toString(): String = "GeneratedJsonAdapter(SuperNoteEvent)"

  override fun fromJson(reader: JsonReader): SuperNoteEvent {
    var special: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for special fails here and names the key. A value of false is valid and is
        // kept, because only null counts as missing, both here and in the check after the loop.
        0 -> special = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("special", "special", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return SuperNoteEvent(
        special = special ?: throw Util.missingProperty("special", "special", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuperNoteEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("special")
    booleanAdapter.toJson(writer, value_.special)
    writer.endObject()
  }
}
