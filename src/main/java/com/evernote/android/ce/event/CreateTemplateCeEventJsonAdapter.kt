/*
 * Maps CreateTemplateCeEvent to a JSON object with an optional title and a required boolean
 * isBusinessNote. fromJson collects both into locals as the keys appear and builds the event once
 * the object is closed. title may be absent or null, while isBusinessNote must be present and
 * non-null. toJson writes title first, then isBusinessNote.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CreateTemplateCeEventJsonAdapter(moshi: Moshi) : JsonAdapter<CreateTemplateCeEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("title", "isBusinessNote")

  /**
   * This is the nullable variant, so a JSON null title is passed through instead of rejected.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "title")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "isBusinessNote")

  override fun toString(): String = "GeneratedJsonAdapter(CreateTemplateCeEvent)"

  override fun fromJson(reader: JsonReader): CreateTemplateCeEvent {
    var title: String? = null
    var isBusinessNote: Boolean? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // There is no null check here, so both a missing title and {"title":null} leave title
        // null.
        0 -> title = nullableStringAdapter.fromJson(reader)
        1 -> isBusinessNote = booleanAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("isBusinessNote", "isBusinessNote", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return CreateTemplateCeEvent(
        title = title,
        isBusinessNote = isBusinessNote ?:
            throw Util.missingProperty("isBusinessNote", "isBusinessNote", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CreateTemplateCeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("title")
    // A null title reaches the writer as a null value. Whether its name appears in the output
    // depends on the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.title)
    writer.name("isBusinessNote")
    booleanAdapter.toJson(writer, value_.isBusinessNote)
    writer.endObject()
  }
}
