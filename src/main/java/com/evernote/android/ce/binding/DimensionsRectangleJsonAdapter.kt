/*
 * Converts DimensionsRectangle to and from a JSON object whose keys top, left, bottom and right
 * are all required. fromJson reads the keys once through the options table and keeps each float in
 * a nullable local, then builds the rectangle after the object ends. toJson writes the four keys
 * in a fixed order through one shared float adapter.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.io.IOException

class DimensionsRectangleJsonAdapter(moshi: Moshi) : JsonAdapter<DimensionsRectangle>() {
    /**
     * The order of keys here sets the index that selectName returns: 0 is top, 1 is left, 2 is
     * bottom and 3 is right.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("top", "left", "bottom", "right")

    /**
     * One Float adapter serves all four fields, and the name passed last only labels error
     * messages.
     */
    private val floatAdapter: JsonAdapter<Float> =
        moshi.adapter<Float>(Float::class.java, emptySet(), "top")

    override fun toString(): String {
        return "GeneratedJsonAdapter(DimensionsRectangle)"
    }

    override fun fromJson(reader: JsonReader): DimensionsRectangle {
        reader.beginObject()
        // A null means the key has not been seen yet, so the code can tell after the loop which
        // keys were missing.
        var top: Float? = null
        var left: Float? = null
        var bottom: Float? = null
        var right: Float? = null
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                // An explicit JSON null throws at once with unexpectedNull, while an absent key
                // throws only after the loop. If a key is repeated, its later value replaces the
                // earlier one.
                0 -> top =
                    floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("top", "top", reader)
                1 -> left =
                    floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("left", "left", reader)
                2 -> bottom =
                    floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bottom", "bottom", reader)
                3 -> right =
                    floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("right", "right", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // If any key is absent, missingProperty throws; for example, an object with only top, left
        // and bottom fails on right.
        return DimensionsRectangle(
            top = top ?: throw Util.missingProperty("top", "top", reader),
            left = left ?: throw Util.missingProperty("left", "left", reader),
            bottom = bottom ?: throw Util.missingProperty("bottom", "bottom", reader),
            right = right ?: throw Util.missingProperty("right", "right", reader)
        )
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value: DimensionsRectangle?) {
        // A null rectangle is refused here, and only wrapping this adapter with nullSafe lets a
        // JSON null be written.
        val value_ = value
            ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("top")
        floatAdapter.toJson(writer, value_.top)
        writer.name("left")
        floatAdapter.toJson(writer, value_.left)
        writer.name("bottom")
        floatAdapter.toJson(writer, value_.bottom)
        writer.name("right")
        floatAdapter.toJson(writer, value_.right)
        writer.endObject()
    }
}
