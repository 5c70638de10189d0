/*
 * Converts a SuperTemplatePayWallEvent to and from a JSON object with three required string keys:
 * offer, serviceLevel and from. fromJson records each known key's value as it is met, skips the
 * rest, and constructs the event once endObject has consumed the closing brace. toJson writes
 * offer, serviceLevel and from in that order. All three fields share one String adapter from
 * Moshi.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuperTemplatePayWallEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<SuperTemplatePayWallEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("offer", "serviceLevel", "from")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "offer")

  override fun toString(): String = "GeneratedJsonAdapter(SuperTemplatePayWallEvent)"

  override fun fromJson(reader: JsonReader): SuperTemplatePayWallEvent {
    var offer: String? = null
    var serviceLevel: String? = null
    var from: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // For {"from":"x","offer":"y"} the loop takes branch 2 and then branch 0. serviceLevel
        // stays null, so construction below throws missingProperty for it.
        0 -> offer = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("offer", "offer", reader)
        1 -> serviceLevel = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("serviceLevel", "serviceLevel", reader)
        2 -> from = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("from", "from", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return SuperTemplatePayWallEvent(
        offer = offer ?: throw Util.missingProperty("offer", "offer", reader),
        serviceLevel = serviceLevel ?:
            throw Util.missingProperty("serviceLevel", "serviceLevel", reader),
        from = from ?: throw Util.missingProperty("from", "from", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuperTemplatePayWallEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("offer")
    stringAdapter.toJson(writer, value_.offer)
    writer.name("serviceLevel")
    stringAdapter.toJson(writer, value_.serviceLevel)
    writer.name("from")
    stringAdapter.toJson(writer, value_.from)
    writer.endObject()
  }
}
