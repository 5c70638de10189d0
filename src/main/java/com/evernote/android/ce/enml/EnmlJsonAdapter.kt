/*
 * Converts Enml to and from JSON with Moshi. Reading matches each key against a prebuilt Options
 * table and delegates the value to an adapter built once in the constructor. Unknown keys are
 * skipped, and success must be present and non-null. Writing emits all three keys in a fixed
 * order, with null for absent crypt info or value.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.util.Objects

/**
 * @Description 格式化json
 */
class EnmlJsonAdapter(moshi: Moshi) : JsonAdapter<Enml>() {

    /**
     * The index order here must match the when branches 0, 1 and 2 in fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("success", "cryptInfo", "value")
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "success")
    private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> = moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java), emptySet(), "cryptInfo")
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java, emptySet(), "value")

    @Throws(IOException::class)
    override fun fromJson(reader: JsonReader): Enml {
        var success: Boolean? = null
        var cryptInfo: List<CryptInfo>? = null
        var value: String? = null
        reader.beginObject()
        while (reader.hasNext()) {
            // A repeated key overwrites the earlier value, so the last occurrence wins.
            when (reader.selectName(options)) {
                0 -> {
                    success = booleanAdapter.fromJson(reader)
                    // An explicit JSON null for success fails here, before the object is finished.
                    if (success == null) throw Util.unexpectedNull("success", "success", reader)
                }
                1 -> {
                    cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
                }
                2 -> {
                    value = nullableStringAdapter.fromJson(reader)
                }
                -1 -> {
                    // selectName returns -1 without consuming the unmatched name, so both the name
                    // and its value must be skipped; {"success":true,"x":1} reads as success=true.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A missing key throws here; for example {"value":"a"} fails, while {"success":false}
        // yields nulls for the other two fields.
        return Enml(success ?: throw Util.missingProperty("success", "success", reader), cryptInfo, value)
    }

    override fun toJson(writer: JsonWriter, value_: Enml?) {
        Objects.requireNonNull(value_, "value_ was null! Wrap in .nullSafe() to write nullable values.")
        writer.beginObject()
        writer.name("success")
        booleanAdapter.toJson(writer, value_!!.success)
        writer.name("cryptInfo")
        nullableListOfCryptInfoAdapter.toJson(writer, value_.cryptInfo)
        writer.name("value")
        nullableStringAdapter.toJson(writer, value_.value)
        writer.endObject()
    }

    override fun toString(): String = "GeneratedJsonAdapter(Enml)"
}
