/*
 * Converts Element to and from a JSON object with the single key value. The field is nullable, so
 * a missing key and an explicit null both give Element(null), and any other key is skipped.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

import java.io.IOException

class ElementJsonAdapter(moshi: Moshi) : JsonAdapter<Element>() {

    private val options: JsonReader.Options = JsonReader.Options.of("value")

    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "value")

    override fun toString(): String {
        return "GeneratedJsonAdapter(Element)"
    }

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Element {
        reader.beginObject()
        // If the key never appears, this stays null and no error is raised.
        var value: String? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null is accepted as it is, and when the key is repeated the last value
                // wins.
                0 ->
                    value = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return Element(value = value)
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: Element?) {
        // Writing a null Element throws, and wrapping the adapter with nullSafe is the way to
        // allow it.
        val value_ = value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }
}
