/*
 * Converts Decrypt to and from JSON. The nested cryptInfo object goes to a CryptoBlockId adapter
 * obtained from the same Moshi instance. plainText is required and must be non-null, while
 * cryptInfo may be absent.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class DecryptJsonAdapter(
  moshi: Moshi
) : JsonAdapter<Decrypt>() {
  private val options: JsonReader.Options = JsonReader.Options.of("plainText", "cryptInfo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "plainText")

  private val nullableCryptoBlockIdAdapter: JsonAdapter<CryptoBlockId?> =
      moshi.adapter(CryptoBlockId::class.java, emptySet(), "cryptInfo")

  override fun toString(): String = "GeneratedJsonAdapter(Decrypt)"

  public override fun fromJson(reader: JsonReader): Decrypt {
    var plainText: String? = null
    var cryptInfo: CryptoBlockId? = null

    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> plainText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("plainText",
            "plainText", reader)
        // Unlike plainText, this result gets no null check, so a JSON null or a missing cryptInfo
        // simply leaves the field null.
        1 -> cryptInfo = nullableCryptoBlockIdAdapter.fromJson(reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"plainText":"hi"} gives Decrypt("hi", null), while {"cryptInfo":{"id":"a"}} throws
    // because plainText is missing.
    return Decrypt(
        plainText = plainText ?: throw Util.missingProperty("plainText", "plainText", reader),
        cryptInfo = cryptInfo
    )
  }

  public override fun toJson(writer: JsonWriter, value_: Decrypt?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("plainText")
    stringAdapter.toJson(writer, value_.plainText)
    writer.name("cryptInfo")
    // A null cryptInfo is still handed to the nested adapter rather than skipped, so the
    // "cryptInfo" key name is always written.
    nullableCryptoBlockIdAdapter.toJson(writer, value_.cryptInfo)
    writer.endObject()
  }
}
