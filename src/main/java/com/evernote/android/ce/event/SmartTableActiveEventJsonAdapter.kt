/*
 * Converts SmartTableActiveEvent to and from a JSON object with the keys pos and statisticState.
 * Reading accepts the keys in any order, skips unknown keys, and fails if either field is null or
 * absent. Writing emits both keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.util.Objects

class SmartTableActiveEventJsonAdapter(moshi: Moshi) : JsonAdapter<SmartTableActiveEvent>() {
    /**
     * selectName returns 0 for pos and 1 for statisticState, matching the when branches below, and
     * returns -1 for any other key.
     */
    private val options = JsonReader.Options.of("pos", "statisticState")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "pos")
    private val booleanAdapter: JsonAdapter<Boolean> =
        moshi.adapter(Boolean::class.java, emptySet(), "statisticState")

    override fun fromJson(reader: JsonReader): SmartTableActiveEvent {
        var pos: Int? = null
        var statisticState: Boolean? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // A JSON null fails here immediately rather than being treated as a missing key.
                0 -> pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("pos", "pos", reader)
                1 -> statisticState = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("statisticState", "statisticState", reader)
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // For {"pos":2}, statisticState stays null, so construction throws a missing-property
        // error for it.
        return SmartTableActiveEvent(
            pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
            statisticState = statisticState ?: throw Util.missingProperty("statisticState", "statisticState", reader),
        )
    }

    override fun toJson(writer: JsonWriter, value_: SmartTableActiveEvent?) {
        // A null event throws a NullPointerException, so the !! below cannot fail after this
        // check.
        Objects.requireNonNull<SmartTableActiveEvent?>(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value_!!.pos)
        writer.name("statisticState")
        booleanAdapter.toJson(writer, value_.statisticState)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(SmartTableActiveEvent)"
    }
}
