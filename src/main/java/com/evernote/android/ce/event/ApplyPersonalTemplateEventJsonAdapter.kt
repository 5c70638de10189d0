/*
 * Reads and writes ApplyPersonalTemplateEvent, whose only required key is content; version, title
 * and source may be absent or null. fromJson gathers the values over the keys, skips unknown ones
 * and builds the event after the object closes. toJson writes all four keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ApplyPersonalTemplateEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ApplyPersonalTemplateEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("version", "title", "content",
      "source")

  /**
   * Shared by the three optional keys, and it accepts a JSON null.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "content")

  override fun toString(): String = "GeneratedJsonAdapter(ApplyPersonalTemplateEvent)"

  override fun fromJson(reader: JsonReader): ApplyPersonalTemplateEvent {
    var version: String? = null
    var title: String? = null
    var content: String? = null
    var source: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An absent key and an explicit null both end as null, which is passed straight to the
        // constructor.
        0 -> version = nullableStringAdapter.fromJson(reader)
        1 -> title = nullableStringAdapter.fromJson(reader)
        // Only content rejects an explicit null, which fails at once with a JsonDataException.
        2 -> content = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("content", "content", reader)
        3 -> source = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Example: {"content":"c","extra":1} gives an event with content c and the other three fields
    // null, and the extra key is skipped.
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return ApplyPersonalTemplateEvent(
        version = version,
        title = title,
        content = content ?: throw Util.missingProperty("content", "content", reader),
        source = source
    )
  }

  override fun toJson(writer: JsonWriter, value_: ApplyPersonalTemplateEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("version")
    // Null fields reach the writer as JSON nulls; whether their keys are kept depends on the
    // writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.version)
    writer.name("title")
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.name("source")
    nullableStringAdapter.toJson(writer, value_.source)
    writer.endObject()
  }
}
