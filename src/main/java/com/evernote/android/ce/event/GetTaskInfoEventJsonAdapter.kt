/*
 * Reads and writes GetTaskInfoEvent as a JSON object with one required string key, guid. fromJson
 * skips any other key. A null guid is rejected as soon as it is read, and a missing one after the
 * object closes. toJson writes guid alone.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class GetTaskInfoEventJsonAdapter(moshi: Moshi) : JsonAdapter<GetTaskInfoEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("guid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "guid")

  override fun toString(): String = "GeneratedJsonAdapter(GetTaskInfoEvent)"

  override fun fromJson(reader: JsonReader): GetTaskInfoEvent {
    var guid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // If guid repeats, the last string wins, as each match reassigns the local.
        0 -> guid = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("guid", "guid", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consuming the unknown value keeps hasNext and selectName aligned on the next name.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return GetTaskInfoEvent(
        guid = guid ?: throw Util.missingProperty("guid", "guid", reader)
    )
  }

  /**
   * A non-null event always yields {"guid": ...} with no other keys.
   */
  override fun toJson(writer: JsonWriter, value_: GetTaskInfoEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("guid")
    stringAdapter.toJson(writer, value_.guid)
    writer.endObject()
  }
}
