/*
 * Converts LinkMenuEvent to and from a JSON object whose only recognized key, href, must hold a
 * non-null string. Unrecognized keys are dropped during reading. The event is built only after the
 * whole object has been consumed.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class LinkMenuEventJsonAdapter(moshi: Moshi) : JsonAdapter<LinkMenuEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("href")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "href")

  override fun toString(): String = "GeneratedJsonAdapter(LinkMenuEvent)"

  override fun fromJson(reader: JsonReader): LinkMenuEvent {
    var href: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // href is taken as a plain string; no URL parsing or checking happens here.
        0 -> href = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("href", "href", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Without this step, the unknown key's value would be read as the next name and parsing
          // would fail.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return LinkMenuEvent(
        href = href ?: throw Util.missingProperty("href", "href", reader)
    )
  }

  /**
   * The output holds only href, so unknown input keys are not carried through a read and write.
   */
  override fun toJson(writer: JsonWriter, value_: LinkMenuEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("href")
    stringAdapter.toJson(writer, value_.href)
    writer.endObject()
  }
}
