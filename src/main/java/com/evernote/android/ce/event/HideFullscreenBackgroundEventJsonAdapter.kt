/*
 * Converts HideFullscreenBackgroundEvent to and from JSON with Moshi's streaming reader and
 * writer. Reading consumes one object and discards every key in it, since the event has no
 * properties. Writing emits an empty object, and a null value is rejected.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import java.util.Objects

class HideFullscreenBackgroundEventJsonAdapter(moshi: Moshi) : JsonAdapter<HideFullscreenBackgroundEvent>() {

    /**
     * The name list is empty, so selectName returns -1 for every key and the loop only skips.
     */
    private val options: JsonReader.Options = JsonReader.Options.of()
    override fun toString(): String = "GeneratedJsonAdapter(HideFullscreenBackgroundEvent)"

    override fun fromJson(reader: JsonReader): HideFullscreenBackgroundEvent {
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
        return HideFullscreenBackgroundEvent(
        )
    }

    override fun toJson(writer: JsonWriter, value_: HideFullscreenBackgroundEvent?) {
        Objects.requireNonNull(value_) { "value_ was null! Wrap in .nullSafe() to write nullable values." }
        writer.beginObject()
        writer.endObject()
    }
}
