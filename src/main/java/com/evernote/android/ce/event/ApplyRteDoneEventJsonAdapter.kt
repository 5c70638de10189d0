/*
 * Converts ApplyRteDoneEvent to and from a JSON object with Moshi, one nullable field per key.
 * Reading matches each name against a prepared option table and passes its value to a Boolean or
 * String adapter. Writing emits the same four keys in a fixed order through those same adapters.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class ApplyRteDoneEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<ApplyRteDoneEvent>() {
    /**
     * The index order here is what selectName returns, so it must match the branches 0 to 3 in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("applyRteSuccess", "message",
        "yDocLocal", "yDocRemote")

    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "applyRteSuccess")

    /**
     * One String adapter serves message, yDocLocal and yDocRemote alike.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "message")


    /**
     * A key missing from the object leaves its field null, and a key given twice keeps its last
     * value.
     */
    override fun fromJson(reader: JsonReader): ApplyRteDoneEvent {
        var applyRteSuccess: Boolean? = null
        var message: String? = null
        var yDocLocal: String? = null
        var yDocRemote: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> applyRteSuccess = nullableBooleanAdapter.fromJson(reader)
                1 -> message = nullableStringAdapter.fromJson(reader)
                2 -> yDocLocal = nullableStringAdapter.fromJson(reader)
                3 -> yDocRemote = nullableStringAdapter.fromJson(reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Unknown keys such as {"extra":1} are dropped with their whole value, so
                    // extra keys do not fail the read.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        return ApplyRteDoneEvent(
            applyRteSuccess = applyRteSuccess,
            message = message,
            yDocLocal = yDocLocal,
            yDocRemote = yDocRemote
        )
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ApplyRteDoneEvent)"
    }

    override fun toJson(writer: JsonWriter, value_: ApplyRteDoneEvent?) {
        // Only a null event is rejected here; null fields are still passed on to the adapters.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("applyRteSuccess")
        nullableBooleanAdapter.toJson(writer, value_.applyRteSuccess)
        writer.name("message")
        nullableStringAdapter.toJson(writer, value_.message)
        writer.name("yDocLocal")
        nullableStringAdapter.toJson(writer, value_.yDocLocal)
        writer.name("yDocRemote")
        nullableStringAdapter.toJson(writer, value_.yDocRemote)
        writer.endObject()
    }
}
