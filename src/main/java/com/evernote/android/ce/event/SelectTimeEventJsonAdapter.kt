/*
 * Maps SelectTimeEvent to and from an empty JSON object. The event has no fields, so the options
 * list is empty and every name in the input is skipped along with its value before a fresh
 * instance is returned. Writing emits an empty object and rejects null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class SelectTimeEventJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<SelectTimeEvent>() {

    private val options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): SelectTimeEvent {
        // Input that is not a JSON object fails here, even though its contents are never used.
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return SelectTimeEvent()
    }

    override fun toJson(writer: JsonWriter, value_: SelectTimeEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(SelectTimeEvent)"
}
