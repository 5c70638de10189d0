/*
 * Reads and writes Payload as a JSON object whose execCommand is a string and whose value is
 * handled by the Value adapter from the same Moshi. Both fields are required: a JSON null for
 * either throws at once, and an absent one throws after the object closes. Writing emits both
 * names in fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class PayloadJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Payload>() {

    private val options = JsonReader.Options.of("execCommand", "value")

    private val stringAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "execCommand")

    private val valueAdapter =
        moshi.adapter<Value>(Value::class.java, emptySet(), "value")

    override fun fromJson(reader: JsonReader): Payload {
        var execCommand: String? = null
        var value: Value? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName gives the field's index in options or -1 for an unknown name. If a key
            // repeats, the last occurrence wins.
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // @formatter:off
                0 -> execCommand = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("execCommand", "execCommand", reader)
                1 -> value = valueAdapter.fromJson(reader) ?: throw Util.unexpectedNull("value__", "value", reader)
                // @formatter:on
            }
        }
        reader.endObject()
        // The missing-field checks run only after endObject, so the whole object has been consumed
        // before an absent field is reported.
        return Payload(
            execCommand = execCommand ?: throw Util.missingProperty("execCommand", "execCommand", reader),
            value = value ?: throw Util.missingProperty("value__", "value", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: Payload?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("execCommand")
        stringAdapter.toJson(writer, value_.execCommand)
        writer.name("value")
        valueAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(Payload)"
}
