/*
 * Converts DecryptionRequest to and from a JSON object with four required string fields:
 * cipherText, cipher, hint and id. Reading matches each name against the fixed options list and
 * decodes every value through one shared string adapter. The object is built only after the
 * closing brace, so missing fields are reported there. Writing emits the same four names in a
 * fixed order.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DecryptionRequestJsonAdapter(moshi: Moshi) : JsonAdapter<DecryptionRequest>() {

    /**
     * Positions here are the indices that selectName returns, and the branches in fromJson depend
     * on this order.
     */
    private val options = JsonReader.Options.of(
        "cipherText",
        "cipher",
        "hint",
        "id")

    private val stringAdapter = moshi.adapter<String>(String::class.java,
        emptySet(), "cipherText")

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "DecryptionRequest" + ")"
    }

    override fun fromJson(reader: JsonReader): DecryptionRequest {
        var cipherText: String? = null
        var cipher: String? = null
        var hint: String? = null
        var id: String? = null

        reader.beginObject()
        while (reader.hasNext()) {
            // A JSON null for any known field throws at once. A repeated name overwrites the
            // earlier value, so the last one wins.
            when (reader.selectName(options)) {
                0 -> cipherText = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cipherText", "cipherText", reader)
                1 -> cipher = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("cipher", "cipher", reader)
                2 -> hint = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("hint", "hint", reader)
                3 -> id = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("id", "id", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Any field still null here was absent from the object; for example, an object without id
        // throws a missing-property error.
        return DecryptionRequest(
            cipherText = cipherText ?: throw Util.missingProperty("cipherText", "cipherText", reader),
            cipher = cipher ?: throw Util.missingProperty("cipher", "cipher", reader),
            hint = hint ?: throw Util.missingProperty("hint", "hint", reader),
            id = id ?: throw Util.missingProperty("id", "id", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: DecryptionRequest?) {
        // Null is rejected rather than written as JSON null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("cipherText")
        stringAdapter.toJson(writer, value_.cipherText)
        writer.name("cipher")
        stringAdapter.toJson(writer, value_.cipher)
        writer.name("hint")
        stringAdapter.toJson(writer, value_.hint)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.endObject()
    }
}
