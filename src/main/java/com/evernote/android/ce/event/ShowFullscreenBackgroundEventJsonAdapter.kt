/*
 * Converts ShowFullscreenBackgroundEvent to and from JSON. Because the event has no fields,
 * reading skips every key it finds, and writing emits an empty object.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class ShowFullscreenBackgroundEventJsonAdapter(moshi: Moshi) : JsonAdapter<ShowFullscreenBackgroundEvent>() {
    /**
     * No names are listed, so selectName returns -1 for every key and each key goes to the skip
     * branch.
     */
    private val options = JsonReader.Options.of()

    override fun fromJson(reader: JsonReader): ShowFullscreenBackgroundEvent {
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
        return ShowFullscreenBackgroundEvent()
    }

    /**
     * A null value is rejected with a NullPointerException, so callers that need to write null
     * must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: ShowFullscreenBackgroundEvent?) {
        Objects.requireNonNull<ShowFullscreenBackgroundEvent>(
            value_,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ShowFullscreenBackgroundEvent)"
    }
}
