/*
 * Converts EditTableColumnTitleEvent to and from a JSON object with twelve keys, using shared Int,
 * String and Boolean Moshi adapters for the values. Reading matches each key against a fixed
 * options table by index and keeps each value in a nullable local. It also records in a bitmask
 * which of the four trailing string fields appeared. When all four appeared, the event is built
 * directly; otherwise the Kotlin defaults constructor is found by reflection, cached, and given
 * the mask so absent fields take their declared defaults. Writing emits every property in the same
 * key order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class EditTableColumnTitleEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<EditTableColumnTitleEvent>() {
    /**
     * Key order here fixes the indices that the when branches in fromJson match, from pos at 0 to
     * backgroundcolor at 11, so renaming or reordering a key means changing both places.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pos", "column", "currentName",
        "bold", "italic", "underline", "strike", "fontsize", "forecolor", "highlight", "textalign",
        "backgroundcolor")

    /**
     * One Int adapter serves pos, column and fontsize; the String and Boolean adapters below are
     * likewise shared by every field of their type.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(), "pos")

    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
        "currentName")

    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
        "bold")

    @Volatile
    private var constructorRef: Constructor<EditTableColumnTitleEvent>? = null

    override fun toString(): String = "GeneratedJsonAdapter(EditTableColumnTitleEvent)"

    /**
     * A JSON null for any known key throws at once, while a required key that never appears throws
     * only after the whole object has been read.
     */
    override fun fromJson(reader: JsonReader): EditTableColumnTitleEvent {
        var pos: Int? = null
        var column: Int? = null
        var currentName: String? = null
        var bold: Boolean? = null
        var italic: Boolean? = null
        var underline: Boolean? = null
        var strike: Boolean? = null
        var fontsize: Int? = null
        var forecolor: String? = null
        var highlight: String? = null
        var textalign: String? = null
        var backgroundcolor: String? = null
        // Bits 8..11 are cleared when the matching defaulted parameter is present.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            // selectName returns the key's index in options, or -1 for any other name; if a key
            // appears twice, its last value wins.
            when (reader.selectName(options)) {
                // The adapter returns null only for a JSON null, which is rejected here instead of
                // being left to the missing-property check.
                0 -> pos = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("pos", "pos", reader)
                1 -> column = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("column", "column", reader)
                2 -> currentName = stringAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("currentName", "currentName", reader)
                3 -> bold = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("bold", "bold", reader)
                4 -> italic = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("italic", "italic", reader)
                5 -> underline = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("underline", "underline", reader)
                6 -> strike = booleanAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("strike", "strike", reader)
                7 -> fontsize = intAdapter.fromJson(reader)
                    ?: throw Util.unexpectedNull("fontsize", "fontsize", reader)
                8 -> {
                    forecolor = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("forecolor", "forecolor", reader)
                    // Clearing bit 8 marks forecolor as supplied: for example, mask0 goes from -1
                    // (all ones) to -257.
                    mask0 = mask0 and (1 shl 8).inv()
                }
                9 -> {
                    highlight = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("highlight", "highlight", reader)
                    mask0 = mask0 and (1 shl 9).inv()
                }
                10 -> {
                    textalign = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("textalign", "textalign", reader)
                    mask0 = mask0 and (1 shl 10).inv()
                }
                11 -> {
                    backgroundcolor = stringAdapter.fromJson(reader)
                        ?: throw Util.unexpectedNull("backgroundcolor", "backgroundcolor", reader)
                    mask0 = mask0 and (1 shl 11).inv()
                }
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // Skipping both the name and the value drops an unknown key together with its
                    // whole value, nested or not, so the reader is positioned on the next key.
                    reader.skipValue()
                }
            }
        }
        reader.endObject()

        // 0xf00 covers bits 8 to 11, so this test holds only when all four optional keys were
        // read; if only highlight is absent, bit 9 stays set and the else branch runs.
        if (mask0 == (0xf00).inv()) {
            // All parameters with default values are present.
            return EditTableColumnTitleEvent(
                pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
                column = column ?: throw Util.missingProperty("column", "column", reader),
                currentName = currentName ?: throw Util.missingProperty("currentName", "currentName",
                    reader),
                bold = bold ?: throw Util.missingProperty("bold", "bold", reader),
                italic = italic ?: throw Util.missingProperty("italic", "italic", reader),
                underline = underline ?: throw Util.missingProperty("underline", "underline", reader),
                strike = strike ?: throw Util.missingProperty("strike", "strike", reader),
                fontsize = fontsize ?: throw Util.missingProperty("fontsize", "fontsize", reader),
                forecolor = forecolor as String,
                highlight = highlight as String,
                textalign = textalign as String,
                backgroundcolor = backgroundcolor as String
            )
        } else {
            // Some defaulted parameters are missing, use the synthetic defaults constructor.
            val localConstructor: Constructor<EditTableColumnTitleEvent> = this.constructorRef
                ?: EditTableColumnTitleEvent::class.java.getDeclaredConstructor(Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType, String::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, Int::class.javaPrimitiveType, String::class.java,
                    String::class.java, String::class.java, String::class.java, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
            // Arguments follow the declared parameter order, then the mask, whose set bits among 8
            // to 11 make the constructor substitute defaults for the matching nulls, then null for
            // the marker parameter.
            return localConstructor.newInstance(
                pos ?: throw Util.missingProperty("pos", "pos", reader),
                column ?: throw Util.missingProperty("column", "column", reader),
                currentName ?: throw Util.missingProperty("currentName", "currentName", reader),
                bold ?: throw Util.missingProperty("bold", "bold", reader),
                italic ?: throw Util.missingProperty("italic", "italic", reader),
                underline ?: throw Util.missingProperty("underline", "underline", reader),
                strike ?: throw Util.missingProperty("strike", "strike", reader),
                fontsize ?: throw Util.missingProperty("fontsize", "fontsize", reader),
                forecolor,
                highlight,
                textalign,
                backgroundcolor,
                mask0,
                null
            )
        }
    }

    /**
     * Writes all twelve keys in the same order as options and never omits one; a null event
     * throws, so callers that need null output must wrap this adapter with nullSafe().
     */
    override fun toJson(writer: JsonWriter, value_: EditTableColumnTitleEvent?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value_.pos)
        writer.name("column")
        intAdapter.toJson(writer, value_.column)
        writer.name("currentName")
        stringAdapter.toJson(writer, value_.currentName)
        writer.name("bold")
        booleanAdapter.toJson(writer, value_.bold)
        writer.name("italic")
        booleanAdapter.toJson(writer, value_.italic)
        writer.name("underline")
        booleanAdapter.toJson(writer, value_.underline)
        writer.name("strike")
        booleanAdapter.toJson(writer, value_.strike)
        writer.name("fontsize")
        intAdapter.toJson(writer, value_.fontsize)
        writer.name("forecolor")
        stringAdapter.toJson(writer, value_.forecolor)
        writer.name("highlight")
        stringAdapter.toJson(writer, value_.highlight)
        writer.name("textalign")
        stringAdapter.toJson(writer, value_.textalign)
        writer.name("backgroundcolor")
        stringAdapter.toJson(writer, value_.backgroundcolor)
        writer.endObject()
    }
}
