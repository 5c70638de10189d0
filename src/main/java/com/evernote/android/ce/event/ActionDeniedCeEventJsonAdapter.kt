/*
 * Reads and writes ActionDeniedCeEvent as a JSON object with the keys readOnly and version.
 * fromJson accepts the keys in any order, skips unknown names and rejects an explicit JSON null
 * for either key. After the object ends, it throws if either key never appeared, so both fields
 * are required. toJson writes both keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

public class ActionDeniedCeEventJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<ActionDeniedCeEvent>() {
  private val options: JsonReader.Options = JsonReader.Options.of("readOnly", "version")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "readOnly")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  override fun toString(): String = "GeneratedJsonAdapter(ActionDeniedCeEvent)"

  override fun fromJson(reader: JsonReader): ActionDeniedCeEvent {
    // Null here means the key has not been seen yet, which the missingProperty checks rely on
    // after the loop.
    var readOnly: Boolean? = null
    var version: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // An explicit null throws at once instead of being stored, because a stored null would
        // look the same as a missing key.
        0 -> readOnly = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("readOnly",
            "readOnly", reader)
        1 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return ActionDeniedCeEvent(
        readOnly = readOnly ?: throw Util.missingProperty("readOnly", "readOnly", reader),
        version = version ?: throw Util.missingProperty("version", "version", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: ActionDeniedCeEvent?) {
    // Callers that need to write null must wrap this adapter with nullSafe().
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("readOnly")
    booleanAdapter.toJson(writer, value_.readOnly)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }
}
