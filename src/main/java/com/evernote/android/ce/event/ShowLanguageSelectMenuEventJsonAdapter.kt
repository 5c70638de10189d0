/*
 * Reads and writes ShowLanguageSelectMenuEvent as a JSON object with the keys pos, languages and
 * index. fromJson stores each field in a nullable local as its key arrives, in any order, and
 * builds the event only after the object closes. toJson always writes the three keys in that fixed
 * order. Both int fields share one adapter, and the list goes through Moshi's adapter for a
 * parameterized list of CodeBlockLanguage.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.util.Objects

class ShowLanguageSelectMenuEventJsonAdapter(moshi: Moshi) : JsonAdapter<ShowLanguageSelectMenuEvent>() {
    /**
     * The positions in this list match the when branches 0, 1 and 2 in fromJson, so reordering one
     * without the other would swap fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("pos", "languages", "index")

    private val intAdapter: JsonAdapter<Int> =
        moshi.adapter(Int::class.java, emptySet(), "pos")
    private val listOfCodeBlockLanguageAdapter: JsonAdapter<List<CodeBlockLanguage>> =
        moshi.adapter(Types.newParameterizedType(MutableList::class.java, CodeBlockLanguage::class.java), emptySet(), "languages")

    override fun fromJson(reader: JsonReader): ShowLanguageSelectMenuEvent {
        reader.beginObject()
        var pos: Int? = null
        var languages: List<CodeBlockLanguage>? = null
        var index: Int? = null
        while (reader.hasNext()) {
            // If a key repeats, the later value overwrites the earlier one, so the last occurrence
            // wins.
            when (reader.selectName(options)) {
                0 -> {
                    // An explicit JSON null fails here at once, unlike an absent key, which is
                    // caught only after the loop.
                    pos = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "pos",
                        "pos", reader
                    )
                }
                1 -> {
                    languages = listOfCodeBlockLanguageAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "languages",
                        "languages", reader
                    )
                }
                2 -> {
                    index = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
                        "index",
                        "index", reader
                    )
                }
                -1 -> {
                    // Unknown keys are skipped together with their values, for example "extra" in
                    // {"pos":3,"extra":true,...}.
                    reader.skipName()
                    reader.skipValue()
                }
            }
        }
        reader.endObject()
        // A key that never appeared leaves its local null, which throws a missing-property error
        // naming that key.
        return ShowLanguageSelectMenuEvent(
            pos = pos ?: throw Util.missingProperty("pos", "pos", reader),
            languages = languages ?: throw Util.missingProperty("languages", "languages", reader),
            index = index ?: throw Util.missingProperty("index", "index", reader)
        )
    }

    override fun toJson(writer: JsonWriter, value_: ShowLanguageSelectMenuEvent?) {
        Objects.requireNonNull<ShowLanguageSelectMenuEvent>(
            value_,
            "value_ was null! Wrap in .nullSafe() to write nullable values."
        )
        writer.beginObject()
        writer.name("pos")
        intAdapter.toJson(writer, value_!!.pos)
        writer.name("languages")
        listOfCodeBlockLanguageAdapter.toJson(writer, value_.languages)
        writer.name("index")
        intAdapter.toJson(writer, value_.index)
        writer.endObject()
    }

    override fun toString(): String {
        return "GeneratedJsonAdapter(ShowLanguageSelectMenuEvent)"
    }
}
