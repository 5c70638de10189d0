/*
 * Moshi adapter for the property-free OpenSuperTemplateEvent: fromJson skips every key in the
 * object and returns a new instance, and toJson writes an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.util.Objects

class OpenSuperTemplateEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<OpenSuperTemplateEvent>() {

    /**
     * Empty options make selectName return -1 for every key, so each key is skipped.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()

    override fun toString(): String = "GeneratedJsonAdapter(OpenSuperTemplateEvent)"

    override fun fromJson(reader: JsonReader): OpenSuperTemplateEvent {
      reader.beginObject()

      while (reader.hasNext()) {
        when (reader.selectName(this.options)) {
          -1 -> {
            reader.skipName()
            reader.skipValue()
          }
        }
      }
      reader.endObject()

      return OpenSuperTemplateEvent()
    }

    override fun toJson(writer: JsonWriter, value_: OpenSuperTemplateEvent?) {
      // Throws NullPointerException on null input; wrap the adapter with nullSafe() to write
      // nullable values.
      Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")

      writer.beginObject()

      writer.endObject()
    }
}
