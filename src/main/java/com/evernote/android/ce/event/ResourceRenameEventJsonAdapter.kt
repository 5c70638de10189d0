/*
 * Converts ResourceRenameEvent to and from a JSON object with three required string keys: hash,
 * url and newname. One String adapter decodes all of them. fromJson gathers them in any order and
 * throws as soon as one is null. After the object closes, it reports the first missing key in the
 * order hash, url, newname. toJson writes the keys back in that order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ResourceRenameEventJsonAdapter(moshi: Moshi) : JsonAdapter<ResourceRenameEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("hash", "url", "newname")

  /**
   * Labelled with hash but shared by url and newname, which also hold plain strings.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "hash")

  override fun toString(): String = "GeneratedJsonAdapter(ResourceRenameEvent)"

  override fun fromJson(reader: JsonReader): ResourceRenameEvent {
    var hash: String? = null
    var url: String? = null
    var newname: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> hash = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("hash", "hash", reader)
        1 -> url = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("url", "url", reader)
        // For {"hash":"h","url":"u"} the loop ends with newname still null, so construction below
        // fails on newname.
        2 -> newname = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("newname", "newname", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return ResourceRenameEvent(
        hash = hash ?: throw Util.missingProperty("hash", "hash", reader),
        url = url ?: throw Util.missingProperty("url", "url", reader),
        newname = newname ?: throw Util.missingProperty("newname", "newname", reader)
    )
  }

  /**
   * The output key order is fixed and does not depend on the input order.
   */
  override fun toJson(writer: JsonWriter, value_: ResourceRenameEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("hash")
    stringAdapter.toJson(writer, value_.hash)
    writer.name("url")
    stringAdapter.toJson(writer, value_.url)
    writer.name("newname")
    stringAdapter.toJson(writer, value_.newname)
    writer.endObject()
  }
}
