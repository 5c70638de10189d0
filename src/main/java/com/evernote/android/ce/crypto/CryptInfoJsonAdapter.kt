/*
 * Converts CryptInfo objects to and from JSON objects holding six string fields, using Moshi's
 * streaming reader and writer. Reading stores each matched field in a local nullable variable and
 * builds the object only after the closing brace, so the order of fields in the input does not
 * matter. All six fields share one string adapter, and each of them is required and must be
 * non-null. Writing always emits the fields in one fixed order.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CryptInfoJsonAdapter(
  moshi: Moshi
) : JsonAdapter<CryptInfo>() {
  /**
   * Each name's position in this list is the number its branch matches in fromJson, so reordering
   * the names means reordering those branches too.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "length", "cipher", "hint",
      "cipherText", "plainText")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  override fun toString(): String = "GeneratedJsonAdapter(CryptInfo)"

  public override fun fromJson(reader: JsonReader): CryptInfo {
    var id: String? = null
    var length: String? = null
    var cipher: String? = null
    var hint: String? = null
    var cipherText: String? = null
    var plainText: String? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null for any known field throws here at once, before the missing-property check
        // is reached.
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> length = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("length",
            "length", reader)
        2 -> cipher = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cipher",
            "cipher", reader)
        3 -> hint = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("hint", "hint",
            reader)
        4 -> cipherText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cipherText",
            "cipherText", reader)
        5 -> plainText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plainText",
            "plainText", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          // Skipping both the name and its value keeps the reader in step, so extra keys in the
          // input are tolerated.
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // A field that never appeared leaves its variable null and throws here; if a name appears
    // twice, the later value wins because the variable is simply reassigned.
    return CryptInfo(
        id = id ?: throw Util.missingProperty("id", "id", reader),
        length = length ?: throw Util.missingProperty("length", "length", reader),
        cipher = cipher ?: throw Util.missingProperty("cipher", "cipher", reader),
        hint = hint ?: throw Util.missingProperty("hint", "hint", reader),
        cipherText = cipherText ?: throw Util.missingProperty("cipherText", "cipherText", reader),
        plainText = plainText ?: throw Util.missingProperty("plainText", "plainText", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: CryptInfo?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // These key names match the options list, so JSON written here reads back into an equal
    // object.
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("length")
    stringAdapter.toJson(writer, value_.length)
    writer.name("cipher")
    stringAdapter.toJson(writer, value_.cipher)
    writer.name("hint")
    stringAdapter.toJson(writer, value_.hint)
    writer.name("cipherText")
    stringAdapter.toJson(writer, value_.cipherText)
    writer.name("plainText")
    stringAdapter.toJson(writer, value_.plainText)
    writer.endObject()
  }
}
