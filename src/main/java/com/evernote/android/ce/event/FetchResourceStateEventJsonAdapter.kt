/*
 * Serializes FetchResourceStateEvent as a JSON object with a single required string key, hash, and
 * parses it back. Keys other than hash are consumed and dropped. The event is constructed only
 * after the closing brace.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class FetchResourceStateEventJsonAdapter(moshi: Moshi) : JsonAdapter<FetchResourceStateEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hash")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  override fun toString(): String = "GeneratedJsonAdapter(FetchResourceStateEvent)"

  override fun fromJson(reader: JsonReader): FetchResourceStateEvent {
    var hash: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // Example: {"hash":"x","hash":"y"} yields hash "y", because each match overwrites the
        // local.
        0 -> hash = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("hash", "hash", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // At this point hash is non-null only if the key appeared with a string value.
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return FetchResourceStateEvent(
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader)
    )
  }

  /**
   * Writes exactly one name-value pair inside an object.
   */
  override fun toJson(writer: JsonWriter, value_: FetchResourceStateEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.endObject()
  }
}
