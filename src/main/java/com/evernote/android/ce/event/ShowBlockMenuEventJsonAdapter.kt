/*
 * Converts a ShowBlockMenuEvent to and from a JSON object with a required string blockType and a
 * required integer pos. fromJson reads the keys in any order into nullable locals and builds the
 * event once the object ends. toJson writes blockType and then pos. Moshi supplies the String and
 * Int adapters at construction, and both are reused for every call.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShowBlockMenuEventJsonAdapter(moshi: Moshi) : JsonAdapter<ShowBlockMenuEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("blockType", "pos")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "blockType")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pos")

  override fun toString(): String = "GeneratedJsonAdapter(ShowBlockMenuEvent)"

  override fun fromJson(reader: JsonReader): ShowBlockMenuEvent {
    var blockType: String? = null
    var pos: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> blockType = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("blockType", "blockType", reader)
        // A JSON null for pos fails here, before the object is finished. For example,
        // {"blockType":"x","pos":null} throws unexpectedNull, whereas {"blockType":"x"} reads
        // through and fails only at construction below with missingProperty.
        1 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return ShowBlockMenuEvent(
        blockType = blockType ?: throw Util.missingProperty("blockType", "blockType", reader),
        pos = pos ?: throw Util.missingProperty("pos", "pos", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ShowBlockMenuEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("blockType")
    stringAdapter.toJson(writer, value_.blockType)
    writer.name("pos")
    intAdapter.toJson(writer, value_.pos)
    writer.endObject()
  }
}
