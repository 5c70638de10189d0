/*
 * Reads and writes MindMapPayWallEvent as a JSON object with one optional "type" key. fromJson
 * walks the object's keys, matches "type" by its index in options and hands its value to a
 * nullable String adapter taken from the Moshi instance. Any other key is skipped. toJson writes
 * the "type" key on every call, with the property's value or null.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class MindMapPayWallEventJsonAdapter(moshi: Moshi) : JsonAdapter<MindMapPayWallEvent>() {

    private val options: JsonReader.Options = JsonReader.Options.of("type")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "type")

    override fun toString(): String = "GeneratedJsonAdapter(MindMapPayWallEvent)"

    override fun fromJson(reader: JsonReader): MindMapPayWallEvent {
        reader.beginObject()
        var type: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // Index 0 is "type" in options. A missing key or an explicit JSON null both leave
                // type null, and a repeated key keeps the last value read.
                0 -> type = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return MindMapPayWallEvent(
            type
        )
    }

    override fun toJson(writer: JsonWriter, value_: MindMapPayWallEvent?) {
        Objects.requireNonNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.name("type")
        nullableStringAdapter.toJson(writer, value_?.type)
        writer.endObject()
    }
}
