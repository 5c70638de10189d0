/*
 * Converts OptionsPopupResponse to and from a JSON object with two string fields, writing both in
 * fixed order and skipping unknown names on read. While reading, a bit mask records whether result
 * appeared. If it did, the primary constructor is called directly. If not, a defaults-aware
 * constructor is looked up once by reflection, cached, and handed the mask so the class's own
 * default for result is used. A JSON null in either field throws, and so does a missing
 * correlationId.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionsPopupResponseJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<OptionsPopupResponse>() {

    private val options = JsonReader.Options.of("correlationId", "result")

    private val stringAdapter =
        moshi.adapter<String>(String::class.java, emptySet(), "correlationId")

    @Volatile
    private var constructorRef: Constructor<OptionsPopupResponse>? = null

    override fun fromJson(reader: JsonReader): OptionsPopupResponse {
        var correlationId: String? = null
        var result: String? = null
        // All bits set means every parameter still needs its default, and bit value 2 stands for
        // result: reading result turns -1 into -1 and 0xfffffffd, which is -3.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                // @formatter:off
                0 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> {
                    result = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("result", "result", reader)
                    // Result was read, so its default value is not needed
                    mask0 = mask0 and 0xfffffffd.toInt()
                }
                // @formatter:on
            }
        }
        reader.endObject()

        // Only -3 means result was read. Any other mask, here still -1, sends construction through
        // the defaults path.
        return when (mask0) {
            -3 ->
                OptionsPopupResponse(
                    correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
                    result = result as String,
                )
            else -> {
                // The lookup runs on the first read that lacks result, and later reads reuse the
                // cached reference. Two threads racing here only repeat the lookup.
                var constructor = constructorRef
                if (constructor == null) {
                    constructor =
                        OptionsPopupResponse::class.java.getDeclaredConstructor(
                            String::class.java,
                            String::class.java,
                            Int::class.java,
                            Util.DEFAULT_CONSTRUCTOR_MARKER,
                        )
                    constructorRef = constructor
                }
                // result is passed as null when absent, and the mask bit tells the constructor to
                // substitute its default. The trailing null fills the marker parameter.
                return constructor!!.newInstance(
                    correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
                    result,
                    mask0,
                    null,
                )
            }
        }
    }

    override fun toJson(writer: JsonWriter, value_: OptionsPopupResponse?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.name("result")
        stringAdapter.toJson(writer, value_.result)
        writer.endObject()
    }

    override fun toString() = "GeneratedJsonAdapter(OptionsPopupResponse)"
}
