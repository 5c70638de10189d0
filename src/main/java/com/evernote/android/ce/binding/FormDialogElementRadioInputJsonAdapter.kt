/*
 * Converts between JSON objects and FormDialogElementRadioInput values using Moshi's streaming
 * reader and writer. fromJson matches each key against a fixed name table and passes the value to
 * a shared String adapter or an Option-array adapter. It also records in a bit mask whether type
 * was seen, and that mask picks between the plain constructor and a cached reflective defaults
 * constructor. toJson writes the same four keys back in a fixed order.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementRadioInputJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogElementRadioInput>() {

    /**
     * The index order here is what selectName returns, so it must match the 0 to 3 branches in
     * fromJson.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("type", "id", "label", "options")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "type")

    private val arrayOfOptionAdapter: JsonAdapter<Array<FormDialogElementRadioInput.Option>> =
        moshi.adapter(Types.arrayOf(FormDialogElementRadioInput.Option::class.java), emptySet(), "options")

    /**
     * The defaults constructor is found by reflection when first needed and then reused;
     * concurrent first calls may each look it up before one of them stores it.
     */
    @Volatile
    private var constructorRef: Constructor<FormDialogElementRadioInput>? = null

    override fun toString(): String {
        return "GeneratedJsonAdapter(" + "FormDialogElementRadioInput" + ")"
    }

    override fun fromJson(reader: JsonReader): FormDialogElementRadioInput {
        var type: String? = null
        var id: String? = null
        var label: String? = null
        var options: Array<FormDialogElementRadioInput.Option>? = null
        // Every bit starts set (-1); reading type clears bit 0, so a bit 0 that is still set tells
        // the defaults constructor to use type's default value.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // The local options array shadows the name-table field, which is why this.options is
            // needed here; a repeated key overwrites the earlier value.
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
                3 -> options = arrayOfOptionAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                    "options_", "options", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // Worked case: with type present, -1 and 1.inv() gives 0xFFFFFFFE and the direct call
        // runs; without type the mask stays -1 and the reflective path supplies the default.
        if (mask0 == 0xFFFFFFFE.toInt()) {
            // All parameters with defaults are set, invoke the constructor directly
            return FormDialogElementRadioInput(
                type = type as String,
                id = id ?: throw Util.missingProperty("id", "id", reader),
                label = label ?: throw Util.missingProperty("label", "label", reader),
                options = options ?: throw Util.missingProperty("options_", "options", reader)
            )
        } else {
            // Reflectively invoke the synthetic defaults constructor
            @Suppress("UNCHECKED_CAST")
            val localConstructor = this.constructorRef ?:
            FormDialogElementRadioInput::class.java.getDeclaredConstructor(String::class.java,
                String::class.java, String::class.java,
                Array<FormDialogElementRadioInput.Option>::class.java,
                Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
                .also { this.constructorRef = it }
            // id, label and options have no default, so a missing one still throws; the trailing
            // null fills the marker parameter.
            return localConstructor.newInstance(
                type,
                id ?: throw Util.missingProperty("id", "id", reader),
                label ?: throw Util.missingProperty("label", "label", reader),
                options ?: throw Util.missingProperty("options_", "options", reader),
                mask0,
                null
            )
        }
    }

    /**
     * Writes all four keys, including type even when it holds its default.
     */
    override fun toJson(writer: JsonWriter, value_: FormDialogElementRadioInput?) {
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
        writer.name("options")
        arrayOfOptionAdapter.toJson(writer, value_.options)
        writer.endObject()
    }
}
