/*
 * Reads and writes a CreateTaskSuccessEvent as a JSON object with the keys title, timeStamp and
 * guid. fromJson gathers each value into a nullable local while it walks the object and builds the
 * event only after the object ends, so key order in the input does not matter. toJson writes the
 * three keys back in a fixed order. One String adapter serves both title and guid.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

internal class CreateTaskSuccessEventJsonAdapter(moshi: Moshi) : JsonAdapter<CreateTaskSuccessEvent>() {
    /**
     * The position in this list is what selectName returns: 0 for title, 1 for timeStamp and 2 for
     * guid. The when branches below depend on that order.
     */
    private val options = JsonReader.Options.of("title",
        "timeStamp",
        "guid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "title")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.java, emptySet(), "timeStamp")

    override fun toString(): String = "GeneratedJsonAdapter(CreateTaskSuccessEvent)"

    override fun fromJson(reader: JsonReader): CreateTaskSuccessEvent {
        var title: String? = null
        var timeStamp: Long? = null
        var guid: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null for any of the three keys throws at once instead of
                    // leaving the local unset.
                    title = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("title",
                        "title", reader)
                }
                1 -> {
                    timeStamp = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("timeStamp",
                        "timeStamp", reader)
                }
                2 -> {
                    guid = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("guid",
                        "guid", reader)
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that is absent leaves its local null and throws here. For example,
        // {"title":"a","guid":"b"} fails on timeStamp.
        return CreateTaskSuccessEvent(
            title = title ?: throw Util.missingProperty("title", "title", reader),
            timeStamp = timeStamp ?: throw Util.missingProperty("timeStamp", "timeStamp", reader),
            guid = guid ?: throw Util.missingProperty("guid", "guid", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: CreateTaskSuccessEvent?) {
        value_ ?: throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("title")
        stringAdapter.toJson(writer, value_.title)
        writer.name("timeStamp")
        longAdapter.toJson(writer, value_.timeStamp)
        writer.name("guid")
        stringAdapter.toJson(writer, value_.guid)
        writer.endObject()
    }
}
