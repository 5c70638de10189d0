/*
 * Converts a CutEvent to and from JSON. The event has no fields, so every key that is read gets
 * skipped and writing yields an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class CutEventJsonAdapter(moshi: Moshi) : JsonAdapter<CutEvent>() {
    /**
     * With no options, selectName returns -1 for every name, so only the skip branch ever runs.
     */
    private val options = JsonReader.Options.of()

    override fun toString(): String = "GeneratedJsonAdapter(CutEvent)"

    override fun fromJson(reader: JsonReader): CutEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Each read returns a new instance, whatever the object held.
        return CutEvent()
    }

    override fun toJson(writer: JsonWriter, value_: CutEvent?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.endObject()
    }
}
