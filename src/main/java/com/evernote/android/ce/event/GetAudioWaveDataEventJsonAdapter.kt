/*
 * Converts GetAudioWaveDataEvent to and from a JSON object with three required strings, hash, url
 * and reference, and a required integer count. One String adapter decodes all three strings and an
 * Int adapter decodes count. fromJson accepts the keys in any order and rejects an explicit null
 * at once. After the object closes, it reports the first missing key. toJson writes the four keys
 * in declaration order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetAudioWaveDataEventJsonAdapter(moshi: Moshi) : JsonAdapter<GetAudioWaveDataEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hash", "url", "reference",
      "count")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  /**
   * Decodes a JSON number into an Int. A value that is not a whole number within Int range fails
   * in this adapter rather than being rounded.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "count")

  override fun toString(): String = "GeneratedJsonAdapter(GetAudioWaveDataEvent)"

  override fun fromJson(reader: JsonReader): GetAudioWaveDataEvent {
    var hash: String? = null
    var url: String? = null
    var reference: String? = null
    var count: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> hash = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("hash", "hash", reader)
        // url shares the String adapter with hash and reference.
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        2 -> reference = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("reference", "reference", reader)
        // For {"count":null} this throws, and {"count":16} gives 16.
        3 -> count = intAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("count", "count", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // If several keys are missing, hash is reported first, because the checks below run in
    // argument order.
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return GetAudioWaveDataEvent(
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        reference = reference ?: throw Util.missingProperty("reference", "reference", reader),
        count = count ?: throw Util.missingProperty("count", "count", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: GetAudioWaveDataEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("reference")
    stringAdapter.toJson(writer, value_.reference)
    writer.name("count")
    intAdapter.toJson(writer, value_.count)
    writer.endObject()
  }
}
