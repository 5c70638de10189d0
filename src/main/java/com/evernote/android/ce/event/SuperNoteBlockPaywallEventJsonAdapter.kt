/*
 * Converts a SuperNoteBlockPaywallEvent to and from a JSON object holding one required string key,
 * code. fromJson skips every other key and fails when code is null or absent. toJson writes an
 * object with code alone.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuperNoteBlockPaywallEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SuperNoteBlockPaywallEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "code")

  override fun toString(): String = "GeneratedJsonAdapter(SuperNoteBlockPaywallEvent)"

  override fun fromJson(reader: JsonReader): SuperNoteBlockPaywallEvent {
    var code: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here at once, and an absent code fails only after endObject. If code
        // appears twice, the later value wins: {"code":"a","code":"b"} gives "b".
        0 -> code = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("code", "code", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return SuperNoteBlockPaywallEvent(
        code = code ?: throw Util.missingProperty("code", "code", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuperNoteBlockPaywallEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    stringAdapter.toJson(writer, value_.code)
    writer.endObject()
  }
}
