/*
 * Converts FormDialogRequest to and from a JSON object with eight named members. Reading matches
 * each member name against a fixed option table, decodes its value with one of three shared
 * adapters, and keeps it in a local variable until the object ends. Only then is the request
 * built. Writing emits all eight members in one fixed order through the same adapters.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.FormDialogElement
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class FormDialogRequestJsonAdapter(moshi: Moshi) : JsonAdapter<FormDialogRequest>() {
    /**
     * Option indices 0 to 7 are the branch numbers in fromJson, so reordering or adding a name
     * here must be mirrored in its when block.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("isModal", "titleText", "titleIcon",
            "formElements", "submitText", "cancelText", "correlationId", "version")
    
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(), "isModal")
    
    /**
     * One String adapter serves all six string fields, both when reading and when writing.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "titleText")
    
    /**
     * Types.arrayOf asks moshi for an adapter that reads and writes a JSON array element by
     * element with the FormDialogElement adapter.
     */
    private val arrayOfFormDialogElementAdapter: JsonAdapter<Array<FormDialogElement>> =
            moshi.adapter(Types.arrayOf(FormDialogElement::class.java), emptySet(), "formElements")
    
    override fun toString(): String = 
            "GeneratedJsonAdapter(FormDialogRequest)"
    
    /**
     * A member whose value is JSON null fails at once, while a member that never appears fails
     * only after the whole object has been read. If a name repeats, its last value wins.
     */
    override fun fromJson(reader: JsonReader): FormDialogRequest {
        reader.beginObject()
        var isModal: Boolean? = null
        var titleText: String? = null
        var titleIcon: String? = null
        var formElements: Array<FormDialogElement>? = null
        var submitText: String? = null
        var cancelText: String? = null
        var correlationId: String? = null
        var version: String? = null
        while (reader.hasNext()) {
            // selectName returns the option index of the next name, or -1 when the name is not in
            // the table; for example "extra" gives -1.
            when (reader.selectName(options)) {
                0 -> isModal = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("isModal",
                        "isModal", reader)
                1 -> titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText",
                        "titleText", reader)
                2 -> titleIcon = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleIcon",
                        "titleIcon", reader)
                3 -> formElements = arrayOfFormDialogElementAdapter.fromJson(reader) ?: throw Util.unexpectedNull("formElements",
                        "formElements", reader)
                4 -> submitText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("submitText",
                        "submitText", reader)
                5 -> cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText",
                        "cancelText", reader)
                6 -> correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId",
                        "correlationId", reader)
                7 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
                        "version", reader)
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and its value keeps the reader positioned at the next
                    // member.
                    reader.skipValue()
                }
            }
        }
        // The object is closed before anything is built, so missing-property errors are raised
        // only once every member has been seen.
        reader.endObject()
        // Any local still null here means its name never appeared, and missingProperty reports
        // that field.
        return FormDialogRequest(
                isModal = isModal ?: throw Util.missingProperty("isModal", "isModal", reader),
                titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
                titleIcon = titleIcon ?: throw Util.missingProperty("titleIcon", "titleIcon", reader),
                formElements = formElements ?: throw Util.missingProperty("formElements", "formElements", reader),
                submitText = submitText ?: throw Util.missingProperty("submitText", "submitText", reader),
                cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
                correlationId = correlationId ?: throw Util.missingProperty("correlationId",
                        "correlationId", reader),
                version = version ?: throw Util.missingProperty("version", "version", reader)
        )
    }
    
    /**
     * A null request cannot be written; callers that need null output must wrap this adapter with
     * nullSafe.
     */
    override fun toJson(writer: JsonWriter, value_: FormDialogRequest?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Members are written in the same order as the options table, and every field is written
        // because none of them is nullable.
        writer.beginObject()
        writer.name("isModal")
        booleanAdapter.toJson(writer, value_.isModal)
        writer.name("titleText")
        stringAdapter.toJson(writer, value_.titleText)
        writer.name("titleIcon")
        stringAdapter.toJson(writer, value_.titleIcon)
        writer.name("formElements")
        arrayOfFormDialogElementAdapter.toJson(writer, value_.formElements)
        writer.name("submitText")
        stringAdapter.toJson(writer, value_.submitText)
        writer.name("cancelText")
        stringAdapter.toJson(writer, value_.cancelText)
        writer.name("correlationId")
        stringAdapter.toJson(writer, value_.correlationId)
        writer.name("version")
        stringAdapter.toJson(writer, value_.version)
        writer.endObject()
    }
}
