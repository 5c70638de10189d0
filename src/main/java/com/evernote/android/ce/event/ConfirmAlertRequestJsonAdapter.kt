/*
 * Converts ConfirmAlertRequest to and from JSON objects with Moshi, using a String adapter and a
 * ConfirmAlertType adapter taken from the Moshi instance at construction. fromJson reads the keys
 * in any order through a name table and records in a bit mask whether confirmType appeared. That
 * mask chooses between the plain constructor and a reflective constructor that applies defaults,
 * which is cached in constructorRef. toJson writes all six fields in a fixed order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.io.IOException
import java.lang.reflect.Constructor

class ConfirmAlertRequestJsonAdapter(
        moshi: Moshi
) : JsonAdapter<ConfirmAlertRequest>() {
    /**
     * Positions in this list are the indices that selectName returns, so any reordering must be
     * matched in the when branches of fromJson.
     */
    private val options = JsonReader.Options.of(
            "correlationId",
            "titleText",
            "bodyText",
            "confirmText",
            "confirmType",
            "cancelText")

    /**
     * One adapter serves all five text fields, and fromJson rejects a null result for any of them
     * with unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
            "correlationId")
    private val confirmAlertTypeAdapter: JsonAdapter<ConfirmAlertType> = moshi.adapter(ConfirmAlertType::class.java, emptySet(),
            "confirmType")

    // Cached synthetic constructor used when default values have to be applied.
    @Volatile
    private var constructorRef: Constructor<ConfirmAlertRequest>? = null

    override fun toString(): String = "GeneratedJsonAdapter(ConfirmAlertRequest)"

    override fun fromJson(reader: JsonReader): ConfirmAlertRequest {
        reader.beginObject()
        var correlationId: String? = null
        var titleText: String? = null
        var bodyText: String? = null
        var confirmText: String? = null
        var confirmType: ConfirmAlertType? = null
        var cancelText: String? = null
        // All bits start set, so every parameter that has a default uses it until it is seen; only
        // bit 4 (confirmType, the fifth parameter) is ever cleared.
        var mask0 = -1
        // Keys may arrive in any order, and a repeated key overwrites the earlier value.
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                0 -> correlationId = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("correlationId", "correlationId", reader)
                1 -> titleText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("titleText", "titleText", reader)
                2 -> bodyText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("bodyText", "bodyText", reader)
                3 -> confirmText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("confirmText", "confirmText", reader)
                4 -> {
                    confirmType = confirmAlertTypeAdapter.fromJson(reader) ?:
                            throw Util.unexpectedNull("confirmType", "confirmType", reader)
                    // Clears bit 4, so -1 and 0xffffffef gives -17, the value tested after the
                    // loop.
                    mask0 = mask0 and 0xffffffef.toInt()
                }
                5 -> cancelText = stringAdapter.fromJson(reader) ?:
                        throw Util.unexpectedNull("cancelText", "cancelText", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A mask of -17 means confirmType was read, so the regular constructor gets every
        // argument; JSON without confirmType leaves mask0 at -1 and takes the else branch.
        if (mask0 == -17) {
            @Suppress("UNCHECKED_CAST")
            return ConfirmAlertRequest(
                    correlationId = correlationId ?:
                            throw Util.missingProperty("correlationId", "correlationId", reader),
                    titleText = titleText ?:
                            throw Util.missingProperty("titleText", "titleText", reader),
                    bodyText = bodyText ?:
                            throw Util.missingProperty("bodyText", "bodyText", reader),
                    confirmText = confirmText ?:
                            throw Util.missingProperty("confirmText", "confirmText", reader),
                    confirmType = confirmType as ConfirmAlertType,
                    cancelText = cancelText ?:
                            throw Util.missingProperty("cancelText", "cancelText", reader)
            )
        } else {
            // The constructor taking a trailing Int mask and a marker applies defaults for the set
            // bits. It is looked up once and cached, and a race between threads at most repeats
            // the lookup.
            val localConstructor: Constructor<ConfirmAlertRequest> = this.constructorRef
                    ?: ConfirmAlertRequest::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, String::class.java,
                    ConfirmAlertType::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Passes confirmType as null with mask0 still -1, so the constructor substitutes
            // ConfirmAlertType.NORMAL; missing required strings still throw missingProperty first.
            return localConstructor.newInstance(
                    correlationId ?:
                            throw Util.missingProperty("correlationId", "correlationId", reader),
                    titleText ?:
                            throw Util.missingProperty("titleText", "titleText", reader),
                    bodyText ?:
                            throw Util.missingProperty("bodyText", "bodyText", reader),
                    confirmText ?:
                            throw Util.missingProperty("confirmText", "confirmText", reader),
                    confirmType,
                    cancelText ?:
                            throw Util.missingProperty("cancelText", "cancelText", reader),
                    mask0,
                    null)

        }
    }

    @Throws(IOException::class)
    override fun toJson(writer: JsonWriter, value_: ConfirmAlertRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Writes confirmType even when it equals the default, so every output object has six keys
        // in the order of the options table.
        writer.beginObject()
        writer.name("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.name("titleText")
        stringAdapter.toJson(writer, value_.titleText)
        writer.name("bodyText")
        stringAdapter.toJson(writer, value_.bodyText)
        writer.name("confirmText")
        stringAdapter.toJson(writer, value_.confirmText)
        writer.name("confirmType")
        confirmAlertTypeAdapter.toJson(writer, value_.confirmType)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value_.cancelText)
        writer.endObject()
    }
}
