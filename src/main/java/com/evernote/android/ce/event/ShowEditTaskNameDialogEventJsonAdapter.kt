/*
 * Converts a ShowEditTaskNameDialogEvent to and from a JSON object whose taskName is a required
 * string and whose guid is an optional one. fromJson reads the keys in any order and builds the
 * event when the object closes. toJson writes taskName and then guid. The two adapters read the
 * same String type and differ only in whether they accept null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ShowEditTaskNameDialogEventJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ShowEditTaskNameDialogEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("taskName", "guid")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "taskName")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "guid")

  override fun toString(): String = "GeneratedJsonAdapter(ShowEditTaskNameDialogEvent)"

  override fun fromJson(reader: JsonReader): ShowEditTaskNameDialogEvent {
    var taskName: String? = null
    var guid: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> taskName = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("taskName", "taskName", reader)
        // A JSON null and an absent guid both end as null, so neither case fails.
        1 -> guid = nullableStringAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return ShowEditTaskNameDialogEvent(
        taskName = taskName ?: throw Util.missingProperty("taskName", "taskName", reader),
        guid = guid
    )
  }

  override fun toJson(writer: JsonWriter, value_: ShowEditTaskNameDialogEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("taskName")
    stringAdapter.toJson(writer, value_.taskName)
    // guid is written even when it is null. Whether it then appears as a JSON null or is left out
    // with its name depends on the writer's serializeNulls setting.
    writer.name("guid")
    nullableStringAdapter.toJson(writer, value_.guid)
    writer.endObject()
  }
}
