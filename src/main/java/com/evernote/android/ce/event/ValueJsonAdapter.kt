/*
 * Reads and writes Value as a JSON object holding a single guid string. fromJson skips unknown
 * keys and requires guid to be present and non-null, and toJson writes it back under the same key.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class ValueJsonAdapter(moshi: Moshi) : JsonAdapter<Value>() {
    private val options: JsonReader.Options = JsonReader.Options.of("guid")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "guid")

    override fun toString(): String = "GeneratedJsonAdapter(Value)"

    override fun fromJson(reader: JsonReader): Value {
        reader.beginObject()
        var localGuid: String? = null
        while (reader.hasNext()) {
            val selectName = reader.selectName(this.options)
            // Unknown keys are skipped as name and value together.
            if (selectName == -1) {
                reader.skipName()
                reader.skipValue()
                continue
            }
            if (selectName != 0) {
                continue
            }
            // A repeated guid key overwrites the earlier value, and an explicit null throws
            // unexpectedNull.
            localGuid = this.stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("guid", "guid", reader)
        }
        reader.endObject()
        // An absent guid throws missingProperty only after endObject, so the whole object has been
        // consumed first.
        return Value(guid = localGuid ?: throw Util.missingProperty("guid", "guid", reader))
    }

    override fun toJson(writer: JsonWriter, value_: Value?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("guid")
        this.stringAdapter.toJson(writer, value_.guid)
        writer.endObject()
    }
}
