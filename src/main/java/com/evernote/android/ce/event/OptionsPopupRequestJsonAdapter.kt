/*
 * Converts OptionsPopupRequest to and from JSON with Moshi. fromJson reads the object's fields in
 * any order, skips unknown names and rejects explicit nulls. A bit mask records whether the one
 * defaulted parameter, version, was seen. When version is present it calls the primary constructor
 * directly. Otherwise it calls a cached reflective defaults constructor so the declared default
 * applies. toJson writes all six fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.DimensionsRectangle
import com.evernote.android.ce.binding.OptionsPopupOption
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class OptionsPopupRequestJsonAdapter(moshi: Moshi) : JsonAdapter<OptionsPopupRequest>() {
    /**
     * Name order matters: selectName returns the index in this list, which the when branches in
     * fromJson match as 0 to 5.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("correlationId",
            "bodyText",
            "options",
            "cancelText",
            "originationArea",
            "version")

    /**
     * One String adapter serves correlationId, bodyText, cancelText and version alike.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "correlationId")

    private val arrayOfOptionsPopupOptionAdapter: JsonAdapter<Array<OptionsPopupOption>> =
        moshi.adapter(Types.arrayOf(OptionsPopupOption::class.java), emptySet(), "options")

    private val dimensionsRectangleAdapter: JsonAdapter<DimensionsRectangle> =
        moshi.adapter(DimensionsRectangle::class.java, emptySet(), "originationArea")

    /**
     * Filled on the first fromJson that lacks version and reused after that; volatile so a
     * reference written on one thread is seen by others, though a race may look it up more than
     * once.
     */
    @Volatile
    private var constructorRef: Constructor<OptionsPopupRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(OptionsPopupRequest)"

    override fun fromJson(reader: JsonReader): OptionsPopupRequest {
        var correlationId: String? = null
        var bodyText: String? = null
        var options: Array<OptionsPopupOption>? = null
        var cancelText: String? = null
        var originationArea: DimensionsRectangle? = null
        var version: String? = null
        // All bits start set; bit 5 (value 32) stands for version, and clearing it means the value
        // was read from JSON.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Returns -1 for names outside the list, which are skipped along with their values.
            when (reader.selectName(this.options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
                // An explicit JSON null throws here; a field that never appears is caught after
                // the loop instead.
                0 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
                        "correlationId", reader)
                1 -> bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyText",
                        "bodyText", reader)
                2 -> options = arrayOfOptionsPopupOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull("options_",
                        "options", reader)
                3 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText",
                        "cancelText", reader)
                4 -> originationArea = dimensionsRectangleAdapter.fromJson(reader) ?: throw Util.unexpectedNull("originationArea",
                        "originationArea", reader)
                5 -> {
                    version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                            "version", reader)
                    // -1 and 0xffffffdf leaves every bit set except bit 5, giving -33.
                    mask0 = mask0 and 0xffffffdf.toInt()
                }
            }
        }
        reader.endObject()
        // Equality holds only if version was read, so the cast to String below cannot fail.
        if (mask0 == 0xffffffdf.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return OptionsPopupRequest(
                correlationId = correlationId ?: throw Util.missingProperty("correlationId",
                        "correlationId", reader),
                bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
                options = options ?: throw Util.missingProperty("options_", "options", reader),
                cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText",
                        reader),
                originationArea =
                    originationArea ?: throw Util.missingProperty("originationArea",
                            "originationArea", reader),
                version = version as String
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor: Constructor<OptionsPopupRequest> = this.constructorRef ?:
                OptionsPopupRequest::class.java.getDeclaredConstructor(String::class.java, String::class.java, Array<OptionsPopupOption>::class.java, String::class.java, DimensionsRectangle::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Each required field still null throws missingProperty. mask0 keeps bit 5 set, so the
            // synthetic constructor replaces the null version with its default, the empty string.
            // The trailing null fills the marker parameter.
            return localConstructor.newInstance(correlationId ?: throw Util.missingProperty("correlationId",
                    "correlationId", reader), bodyText ?: throw Util.missingProperty("bodyText",
                    "bodyText", reader), options ?: throw Util.missingProperty("options_", "options",
                    reader), cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
                originationArea ?: throw Util.missingProperty("originationArea", "originationArea",
                    reader), version, mask0, null)
        }
    }

    /**
     * A null value throws instead of writing JSON null, because this adapter is not wrapped with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: OptionsPopupRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.name("bodyText")
        stringAdapter.toJson(writer, value_.bodyText)
        writer.name("options")
        arrayOfOptionsPopupOptionAdapter.toJson(writer, value_.options)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value_.cancelText)
        writer.name("originationArea")
        dimensionsRectangleAdapter.toJson(writer, value_.originationArea)
        writer.name("version")
        // version is always written, even when it holds the empty default.
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
