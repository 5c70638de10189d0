/*
 * Converts a SuperTemplateAnalytic to and from a JSON object with four required string keys:
 * category, action, label and event. fromJson reads them in any order, skips unknown keys, and
 * builds the analytic only after the object closes. As a result, a null value fails at once, but
 * an absent key fails at the end. toJson writes the four keys in a fixed order. One String
 * adapter, obtained from Moshi under the category name, serves all four fields.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class SuperTemplateAnalyticJsonAdapter(moshi: Moshi) : JsonAdapter<SuperTemplateAnalytic>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("category", "action", "label",
      "event")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "category")

  override fun toString(): String = "GeneratedJsonAdapter(SuperTemplateAnalytic)"

  override fun fromJson(reader: JsonReader): SuperTemplateAnalytic {
    var category: String? = null
    var action: String? = null
    var label: String? = null
    var event: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> category = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("category", "category", reader)
        1 -> action = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("action", "action", reader)
        2 -> label = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("label", "label", reader)
        3 -> event = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("event", "event", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return SuperTemplateAnalytic(
        category = category ?: throw Util.missingProperty("category", "category", reader),
        action = action ?: throw Util.missingProperty("action", "action", reader),
        label = label ?: throw Util.missingProperty("label", "label", reader),
        event = event ?: throw Util.missingProperty("event", "event", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: SuperTemplateAnalytic?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // The output order is always category, action, label, event, whatever order the object was
    // read in.
    writer.name("category")
    stringAdapter.toJson(writer, value_.category)
    writer.name("action")
    stringAdapter.toJson(writer, value_.action)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("event")
    stringAdapter.toJson(writer, value_.event)
    writer.endObject()
  }
}
