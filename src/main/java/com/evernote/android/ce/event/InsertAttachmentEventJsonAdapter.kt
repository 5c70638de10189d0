/*
 * Maps InsertAttachmentEvent to and from JSON through Moshi. fromJson reads one object, drops all
 * of its entries and builds a new event. toJson writes "{}" for any non-null event.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class InsertAttachmentEventJsonAdapter(moshi: Moshi) : JsonAdapter<InsertAttachmentEvent>() {

    private val options: JsonReader.Options = JsonReader.Options.of()
    override fun toString(): String = "GeneratedJsonAdapter(InsertAttachmentEvent)"

    override fun fromJson(reader: JsonReader): InsertAttachmentEvent {
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Skipping both the name and its value keeps the reader on the next key or the
                    // closing brace.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return InsertAttachmentEvent(
        )
    }

    override fun toJson(writer: JsonWriter, value_: InsertAttachmentEvent?) {
        Objects.requireNonNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.endObject()
    }
}
