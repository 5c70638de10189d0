/*
 * Converts a SetupDoneCeEvent to and from a JSON object with two required string keys, module and
 * version. fromJson stores each key's value in a local as the key appears, in any order, and
 * builds the event only after the closing brace. toJson always writes both keys, module first.
 * Both directions use the one String adapter taken from the Moshi instance at construction.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SetupDoneCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<SetupDoneCeEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("module", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "module")

  override fun toString(): String = "GeneratedJsonAdapter(SetupDoneCeEvent)"

  override fun fromJson(reader: JsonReader): SetupDoneCeEvent {
    var module: String? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails here at once and names the key, while an absent key fails only after
        // the loop. If a key is repeated, its last value is kept.
        0 -> module = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("module", "module", reader)
        1 -> version = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("version", "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return SetupDoneCeEvent(
        module = module ?: throw Util.missingProperty("module", "module", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SetupDoneCeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("module")
    stringAdapter.toJson(writer, value_.module)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
