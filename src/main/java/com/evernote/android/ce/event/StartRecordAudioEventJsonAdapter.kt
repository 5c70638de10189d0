/*
 * Moshi JSON adapter for the field-less StartRecordAudioEvent: reading consumes and ignores every
 * name and value in the object, and writing emits an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class StartRecordAudioEventJsonAdapter(moshi: Moshi) : JsonAdapter<StartRecordAudioEvent>() {
  /**
   * The options are empty, so selectName returns -1 for every name and each one is skipped.
   */
  private val options: JsonReader.Options = JsonReader.Options.of()

  override fun toString(): String = buildString(44) {
      append("GeneratedJsonAdapter(").append("StartRecordAudioEvent").append(')')
    }

  override fun fromJson(reader: JsonReader): StartRecordAudioEvent {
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
    return StartRecordAudioEvent()
  }

  override fun toJson(writer: JsonWriter, value_: StartRecordAudioEvent?) {
    // A null value throws here; it must be wrapped with nullSafe() to be written.
    Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.endObject()
  }
}
