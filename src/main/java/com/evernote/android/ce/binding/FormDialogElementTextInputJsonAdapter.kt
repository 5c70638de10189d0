/*
 * Reads and writes FormDialogElementTextInput as a JSON object with five keys, using Moshi.
 * fromJson walks the object once, sending string keys to one shared String adapter and isRequired
 * to a Boolean adapter, while a bit mask tracks whether type appeared. If type appeared, the data
 * class constructor is called directly; otherwise a reflectively found defaults constructor fills
 * type with textInput. toJson emits the five keys in declaration order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementTextInputJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementTextInput>() {

    /**
     * Positions 0 to 4 are the indices selectName yields and must stay aligned with the when
     * branches below.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "label",
        "isRequired", "initialValue")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    /**
     * Used only for isRequired; a missing key is caught later by the missingProperty check,
     * because the local starts as null.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "isRequired")

    @Volatile
    private var constructorRef: Constructor<FormDialogElementTextInput>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "FormDialogElementTextInput" + ")"
    }

    override fun fromJson(reader: JsonReader): FormDialogElementTextInput {
        var type: String? = null
        var id: String? = null
        var label: String? = null
        var isRequired: Boolean? = null
        var initialValue: String? = null
        // Starts as -1 with all bits set; bit 0 stands for type and is cleared only when that key
        // is read.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // Unknown keys get -1 and are skipped along with their values; a key seen twice keeps
            // its last value.
            when (reader.selectName(this.options)) {
                0 -> {
                    type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
                        reader)
                    mask0 = mask0 and 1.inv()
                }
                1 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id",
                    reader)
                2 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label",
                    "label", reader)
                3 -> isRequired = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isRequired",
                    "isRequired", reader)
                4 -> initialValue = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "initialValue", "initialValue", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Example: reading type turns -1 into 0xFFFFFFFE, so this branch runs; an object with only
        // id, label, isRequired and initialValue leaves the mask at -1 and takes the reflective
        // branch, which yields type textInput.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FormDialogElementTextInput(
                type = type as String,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                isRequired = isRequired ?: throw Util.missingProperty("isRequired", "isRequired",
                    reader),
                initialValue = initialValue ?: throw Util.missingProperty("initialValue",
                    "initialValue", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            FormDialogElementTextInput::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java, Boolean::class.javaPrimitiveType,
                String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // The argument order mirrors the declared constructor: five properties, then the mask,
            // then null for the marker; the four properties without defaults still throw when
            // missing.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                isRequired ?: throw Util.missingProperty("isRequired", "isRequired", reader),
                initialValue ?: throw Util.missingProperty("initialValue", "initialValue", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Writes every property, including type even when it equals textInput, so a round trip keeps
     * the key explicit.
     */
    override fun toJson(writer: JsonWriter, value_: FormDialogElementTextInput?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("type")
        stringAdapter.toJson(writer, value_.type)
        writer.name("id")
        stringAdapter.toJson(writer, value_.id)
        writer.name("label")
        stringAdapter.toJson(writer, value_.label)
        writer.name("isRequired")
        booleanAdapter.toJson(writer, value_.isRequired)
        writer.name("initialValue")
        stringAdapter.toJson(writer, value_.initialValue)
        writer.endObject()
    }
}
