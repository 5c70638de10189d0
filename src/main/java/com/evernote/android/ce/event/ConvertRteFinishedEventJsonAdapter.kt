/*
 * Reads and writes ConvertRteFinishedEvent as a JSON object with the keys code and version.
 * fromJson collects the values into nullable locals and then builds the event. It throws on an
 * explicit null at once, but on a missing key only once the object has ended. toJson writes code,
 * then version.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ConvertRteFinishedEventJsonAdapter(moshi: Moshi) : JsonAdapter<ConvertRteFinishedEvent>() {
  /**
   * Each name's position in this list is the index that selectName returns, matching the 0 and 1
   * branches below.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("code", "version")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "code")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  override fun toString(): String = "GeneratedJsonAdapter(ConvertRteFinishedEvent)"

  override fun fromJson(reader: JsonReader): ConvertRteFinishedEvent {
    var code: Int? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for code comes back as null here and is thrown as an unexpected null rather
        // than treated as absent.
        0 -> code = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("code", "code",
            reader)
        1 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ConvertRteFinishedEvent(
        code = code ?: throw Util.missingProperty("code", "code", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ConvertRteFinishedEvent?) {
    // Null values are refused here, and wrapping the adapter with nullSafe makes it write a JSON
    // null instead.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("code")
    intAdapter.toJson(writer, value_.code)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
