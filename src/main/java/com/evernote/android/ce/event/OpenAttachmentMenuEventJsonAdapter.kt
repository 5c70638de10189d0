/*
 * Converts OpenAttachmentMenuEvent to and from a JSON object with Moshi. fromJson looks up each
 * key's index in options, decodes the value with an int, string or nullable-string adapter, and
 * holds it in a nullable local. Once the object closes, it throws if a required key never
 * appeared, then builds the event. toJson writes all seven keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class OpenAttachmentMenuEventJsonAdapter(moshi: Moshi) : JsonAdapter<OpenAttachmentMenuEvent>() {

    /**
     * Key order here fixes the indices 0 to 6 that selectName returns in fromJson, so reordering
     * these names means renumbering the when branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("pos", "mime", "hash", "state", "url", "filename", "reference")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pos")

    private val stringAdapter: JsonAdapter<String> =
        moshi.adapter(String::class.java, emptySet(), "mime")

    /**
     * state alone may be null, so only its branch in fromJson skips the null check.
     */
    private val nullableStringAdapter: JsonAdapter<String?> =
        moshi.adapter(String::class.java, emptySet(), "state")

    override fun toString(): String = "GeneratedJsonAdapter(OpenAttachmentMenuEvent)"

    override fun fromJson(reader: JsonReader): OpenAttachmentMenuEvent {
        reader.beginObject()

        // Locals start null so that a null after the loop means the key never appeared, which is
        // distinct from an explicit JSON null; that case throws inside the loop.
        var pos: Int? = null

        var mime: String? = null

        var hash: String? = null

        var state: String? = null

        var url: String? = null

        var filename: String? = null

        var reference: String? = null

        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for a key not listed there.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown keys are dropped together with their values, so extra fields in the
                    // JSON are tolerated.
                    reader.skipName()
                    reader.skipValue()
                }

                0 -> {
                    pos = intAdapter.fromJson(reader)

                    // An explicit null for a required property fails at once via unexpectedNull,
                    // which names the property and the reader's position.
                    if (pos == null) {
                        throw Util.unexpectedNull("pos", "pos", reader)
                    }
                }

                1 -> {
                    mime = stringAdapter.fromJson(reader)

                    if (mime == null) {
                        throw Util.unexpectedNull("mime", "mime", reader)
                    }
                }

                2 -> {
                    hash = stringAdapter.fromJson(reader)

                    if (hash == null) {
                        throw Util.unexpectedNull("hash", "hash", reader)
                    }
                }

                3 -> {
                    // With no null check here, both a JSON null and an absent key leave state
                    // null.
                    state = nullableStringAdapter.fromJson(reader)
                }

                4 -> {
                    url = stringAdapter.fromJson(reader)

                    if (url == null) {
                        throw Util.unexpectedNull("url", "url", reader)
                    }
                }

                5 -> {
                    filename = stringAdapter.fromJson(reader)

                    if (filename == null) {
                        throw Util.unexpectedNull("filename", "filename", reader)
                    }
                }

                6 -> {
                    reference = stringAdapter.fromJson(reader)

                    if (reference == null) {
                        throw Util.unexpectedNull("reference", "reference", reader)
                    }
                }
            }
        }
        reader.endObject()
        // Required keys absent from the object are reported here in declaration order; for
        // example, {"pos":1} throws missingProperty for mime before the other missing keys are
        // checked.
        if (pos == null) {
            throw Util.missingProperty("pos", "pos", reader)
        }

        if (mime == null) {
            throw Util.missingProperty("mime", "mime", reader)
        }

        if (hash == null) {
            throw Util.missingProperty("hash", "hash", reader)
        }

        if (url == null) {
            throw Util.missingProperty("url", "url", reader)
        }

        if (filename == null) {
            throw Util.missingProperty("filename", "filename", reader)
        }

        if (reference == null) {
            throw Util.missingProperty("reference", "reference", reader)
        }

        return OpenAttachmentMenuEvent(
            pos = pos,
            mime = mime,
            hash = hash,
            state = state,
            url = url,
            filename = filename,
            reference = reference
        )
    }

    override fun toJson(writer: JsonWriter, value_: OpenAttachmentMenuEvent?) {
        // Null values are rejected, so callers needing null output must wrap the adapter with
        // nullSafe().
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value_.pos)

        writer.name("mime")
        stringAdapter.toJson(writer, value_.mime)

        writer.name("hash")
        stringAdapter.toJson(writer, value_.hash)

        // state is written even when null; whether it then appears as a JSON null depends on the
        // writer's serializeNulls setting.
        writer.name("state")
        nullableStringAdapter.toJson(writer, value_.state)

        writer.name("url")
        stringAdapter.toJson(writer, value_.url)

        writer.name("filename")
        stringAdapter.toJson(writer, value_.filename)

        writer.name("reference")
        stringAdapter.toJson(writer, value_.reference)

        writer.endObject()
    }
}
