/*
 * Converts MindMapToolbarStatusEvent to and from a JSON object with Moshi. fromJson matches each
 * key to a position in a fixed name table, reads its value with either a shared nullable Boolean
 * adapter or a nested OpenNodeLinkEvent adapter, and builds the event only after the closing
 * brace. toJson writes the same ten keys in the same order, passing each value to the matching
 * adapter.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi

class MindMapToolbarStatusEventJsonAdapter(moshi: Moshi) :
    JsonAdapter<MindMapToolbarStatusEvent>() {

    /**
     * selectName returns a position in this list, so the order here must match the when branches 0
     * to 9 in fromJson; reordering the names would put values into the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of(
        "hidden",
        "canAddChild",
        "canAddSibling",
        "canDeleteNode",
        "canEditLink",
        "undo",
        "redo",
        "canIncreaseIndent",
        "canDecreaseIndent",
        "relatedUrl"
    )

    /**
     * All nine Boolean fields share this adapter. Asking for the boxed Boolean type gives Moshi's
     * null-safe adapter, so a JSON null decodes to null instead of failing. The "hidden" argument
     * only labels the adapter.
     */
    private val nullableBooleanAdapter: JsonAdapter<Boolean?> =
        moshi.adapter(Boolean::class.javaObjectType, emptySet(), "hidden")

    private val nullableOpenNodeLinkEventAdapter: JsonAdapter<OpenNodeLinkEvent?> =
        moshi.adapter(OpenNodeLinkEvent::class.java, emptySet(), "relatedUrl")

    override fun toString(): String = "GeneratedJsonAdapter(MindMapToolbarStatusEvent)"

    override fun fromJson(reader: JsonReader): MindMapToolbarStatusEvent {
        reader.beginObject()
        // Every local starts as null, so any key missing from the input leaves its field null; for
        // example {"undo":true} yields undo=true and all other fields null.
        var hidden: Boolean? = null
        var canAddChild: Boolean? = null
        var canAddSibling: Boolean? = null
        var canDeleteNode: Boolean? = null
        var canEditLink: Boolean? = null
        var undo: Boolean? = null
        var redo: Boolean? = null
        var canIncreaseIndent: Boolean? = null
        var canDecreaseIndent: Boolean? = null
        var relatedUrl: OpenNodeLinkEvent? = null

        while (reader.hasNext()) {
            // If a key appears twice, the later value overwrites the earlier one.
            when (reader.selectName(options)) {
                0 -> hidden = nullableBooleanAdapter.fromJson(reader)
                1 -> canAddChild = nullableBooleanAdapter.fromJson(reader)
                2 -> canAddSibling = nullableBooleanAdapter.fromJson(reader)
                3 -> canDeleteNode = nullableBooleanAdapter.fromJson(reader)
                4 -> canEditLink = nullableBooleanAdapter.fromJson(reader)
                5 -> undo = nullableBooleanAdapter.fromJson(reader)
                6 -> redo = nullableBooleanAdapter.fromJson(reader)
                7 -> canIncreaseIndent = nullableBooleanAdapter.fromJson(reader)
                8 -> canDecreaseIndent = nullableBooleanAdapter.fromJson(reader)
                9 -> relatedUrl = nullableOpenNodeLinkEventAdapter.fromJson(reader)

                -1 -> {
                    // Unknown keys (selectName returns -1) have their name and value skipped, so
                    // extra fields are ignored rather than causing an error.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        // Consumes the closing brace so the reader is left positioned after this object for the
        // caller.
        reader.endObject()
        return MindMapToolbarStatusEvent(
            hidden = hidden,
            canAddChild = canAddChild,
            canAddSibling = canAddSibling,
            canDeleteNode = canDeleteNode,
            canEditLink = canEditLink,
            undo = undo,
            redo = redo,
            canIncreaseIndent = canIncreaseIndent,
            canDecreaseIndent = canDecreaseIndent,
            relatedUrl = relatedUrl
        )
    }

    override fun toJson(writer: JsonWriter, value_: MindMapToolbarStatusEvent?) {
        // Only non-null events are accepted here; a null top-level value must go through a
        // nullSafe() wrapper.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        // Every field is written on each call, even when its value is null.
        writer.beginObject()
        writer.name("hidden")
        nullableBooleanAdapter.toJson(writer, value_.hidden)
        writer.name("canAddChild")
        nullableBooleanAdapter.toJson(writer, value_.canAddChild)
        writer.name("canAddSibling")
        nullableBooleanAdapter.toJson(writer, value_.canAddSibling)
        writer.name("canDeleteNode")
        nullableBooleanAdapter.toJson(writer, value_.canDeleteNode)
        writer.name("canEditLink")
        nullableBooleanAdapter.toJson(writer, value_.canEditLink)
        writer.name("undo")
        nullableBooleanAdapter.toJson(writer, value_.undo)
        writer.name("redo")
        nullableBooleanAdapter.toJson(writer, value_.redo)
        writer.name("canIncreaseIndent")
        nullableBooleanAdapter.toJson(writer, value_.canIncreaseIndent)
        writer.name("canDecreaseIndent")
        nullableBooleanAdapter.toJson(writer, value_.canDecreaseIndent)
        writer.name("relatedUrl")
        nullableOpenNodeLinkEventAdapter.toJson(writer, value_.relatedUrl)
        writer.endObject()
    }
}
