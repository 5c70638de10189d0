/*
 * Maps InsertVideoEvent to and from JSON through Moshi. Since there are no properties, any
 * incoming keys are ignored and the output is always an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class InsertVideoEventJsonAdapter(moshi: Moshi) : JsonAdapter<InsertVideoEvent>() {

    private val options: JsonReader.Options = JsonReader.Options.of()
    override fun toString(): String = "GeneratedJsonAdapter(InsertVideoEvent)"

    override fun fromJson(reader: JsonReader): InsertVideoEvent {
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
        return InsertVideoEvent(
        )
    }

    override fun toJson(writer: JsonWriter, value_: InsertVideoEvent?) {
        // requireNonNull throws a NullPointerException with this message when given null, before
        // anything is written.
        Objects.requireNonNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.endObject()
    }
}
