/*
 * Converts ContentChangedCeEvent to and from a JSON object with the keys module, isEmpty and
 * version. fromJson reads the fields in any order into nullable locals. It rejects an explicit
 * JSON null as soon as it meets one, but reports an absent key only after the object closes.
 * toJson writes the three keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class ContentChangedCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<ContentChangedCeEvent>() {
  /**
   * Each name's position here is the index that selectName returns, matched by the 0, 1 and 2
   * branches in fromJson, so reordering these names needs matching edits there.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("module", "isEmpty", "version")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
      emptySet(), "module")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isEmpty")

  override fun toString(): String = "GeneratedJsonAdapter(ContentChangedCeEvent)"

  override fun fromJson(reader: JsonReader): ContentChangedCeEvent {
    var module: String? = null
    var isEmpty: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // A key repeated in the input overwrites the earlier value, and an unknown key returns -1
      // and is skipped together with its value.
      when (reader.selectName(options)) {
        0 -> module = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("module",
            "module", reader)
        1 -> isEmpty = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isEmpty",
            "isEmpty", reader)
        2 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Missing properties are reported only here, after endObject, so the whole object has been
    // consumed before the first absent key throws.
    return ContentChangedCeEvent(
        module = module ?: throw Util.missingProperty("module", "module", reader),
        isEmpty = isEmpty ?: throw Util.missingProperty("isEmpty", "isEmpty", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ContentChangedCeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("module")
    stringAdapter.toJson(writer, value_.module)
    writer.name("isEmpty")
    booleanAdapter.toJson(writer, value_.isEmpty)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
