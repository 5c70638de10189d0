/*
 * Converts OpenNodeLinkEvent to and from a JSON object with required type and url strings and an
 * optional title. fromJson collects the three into locals as their keys appear and builds the
 * event after the object closes. type and url must be present and non-null, while title may be
 * missing or null. toJson writes type, title and url in that order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OpenNodeLinkEventJsonAdapter(moshi: Moshi) : JsonAdapter<OpenNodeLinkEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "title", "url")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Kept separate from stringAdapter because it lets a JSON null through as a null title.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  override fun toString(): String = "GeneratedJsonAdapter(OpenNodeLinkEvent)"

  override fun fromJson(reader: JsonReader): OpenNodeLinkEvent {
    var type: String? = null
    var title: String? = null
    var url: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> type = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        // An absent title and {"title":null} both yield a null title, with no exception.
        1 -> title = nullableStringAdapter.fromJson(reader)
        2 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return OpenNodeLinkEvent(
        type = type ?: throw Util.missingProperty("type", "type", reader),
        title = title,
        url = url ?: throw Util.missingProperty("url", "url", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: OpenNodeLinkEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("title")
    // A null title reaches the writer as null. Whether its name is kept follows the writer's
    // serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.endObject()
  }
}
