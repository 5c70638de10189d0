/*
 * Converts CreateSummaryCeEvent to and from a JSON object whose single key, summary, must be
 * present and hold a non-null string. fromJson ignores every other key and constructs the event
 * only after the closing brace. toJson writes just that one key.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CreateSummaryCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<CreateSummaryCeEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("summary")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "summary")

  override fun toString(): String = "GeneratedJsonAdapter(CreateSummaryCeEvent)"

  override fun fromJson(reader: JsonReader): CreateSummaryCeEvent {
    var summary: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For {"summary":null} this throws immediately. For {} the loop ends with summary still
        // null, and the missingProperty check fails instead.
        0 -> summary = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("summary", "summary", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Consuming the value keeps the reader positioned on the next name or on the end of the
          // object.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return CreateSummaryCeEvent(
        summary = summary ?: throw Util.missingProperty("summary", "summary", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateSummaryCeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("summary")
    stringAdapter.toJson(writer, value_.summary)
    writer.endObject()
  }
}
