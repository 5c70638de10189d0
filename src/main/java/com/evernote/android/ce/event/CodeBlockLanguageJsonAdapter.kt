/*
 * Maps CodeBlockLanguage to and from a JSON object keyed name and alias, both read and written
 * through one shared non-null string adapter. Parsing fails if either key is null or absent;
 * unknown keys are ignored.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CodeBlockLanguageJsonAdapter(moshi: Moshi) : JsonAdapter<CodeBlockLanguage>() {
  /**
   * Index 0 is name and 1 is alias; selectName returns -1 for any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("name", "alias")

  /**
   * Used for both name and alias.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "name")

  override fun toString(): String = "GeneratedJsonAdapter(CodeBlockLanguage)"

  override fun fromJson(reader: JsonReader): CodeBlockLanguage {
    var name: String? = null
    var alias: String? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // A JSON null here throws at once instead of reaching the missing-key check.
          name = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("name", "name", reader)
        }
        1 -> {
          alias = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("alias", "alias",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A local still null here means its key never appeared, e.g. {"name":"kotlin"} throws
    // missingProperty for alias.
    return CodeBlockLanguage(
        name = name ?: throw Util.missingProperty("name", "name", reader),
        alias = alias ?: throw Util.missingProperty("alias", "alias", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CodeBlockLanguage?) {
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("name")
    stringAdapter.toJson(writer, value_.name)
    writer.name("alias")
    stringAdapter.toJson(writer, value_.alias)
    writer.endObject()
  }
}
