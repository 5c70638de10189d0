/*
 * Reads and writes BookmarkEvent, an object of three required keys: the strings url and type and
 * the integer pos. fromJson collects the values over the keys, skips unknown ones and builds the
 * event after the object closes. toJson writes them back as url, type, pos.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class BookmarkEventJsonAdapter(moshi: Moshi) : JsonAdapter<BookmarkEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("url", "type", "pos")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "url")

  /**
   * Reads pos through Moshi's Int adapter, so a number with a fraction, such as 1.5, fails there.
   */
  private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pos")

  override fun toString(): String = "GeneratedJsonAdapter(BookmarkEvent)"

  override fun fromJson(reader: JsonReader): BookmarkEvent {
    var url: String? = null
    var type: String? = null
    var pos: Int? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any of the three keys fails at once; a repeated key keeps its last
        // value.
        0 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        1 -> type = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        2 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Example: {"url":"u","type":"t"} reads without error but fails just below on the missing pos.
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return BookmarkEvent(
        url = url ?: throw Util.missingProperty("url", "url", reader),
        type = type ?: throw Util.missingProperty("type", "type", reader),
        pos = pos ?: throw Util.missingProperty("pos", "pos", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: BookmarkEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("pos")
    intAdapter.toJson(writer, value_.pos)
    writer.endObject()
  }
}
