/*
 * Reads and writes CeCrypt as a JSON object with a single decrypt field. The field's value is
 * handed to Moshi's Decrypt adapter in both directions.
 */
package com.evernote.android.ce.crypto

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class CeCryptJsonAdapter(moshi: Moshi) : JsonAdapter<CeCrypt>() {
  private val options: JsonReader.Options = JsonReader.Options.of("decrypt")

  private val decryptAdapter: JsonAdapter<Decrypt> = moshi.adapter<Decrypt>(Decrypt::class.java,
      emptySet(), "decrypt")

  override fun toString(): String = "GeneratedJsonAdapter(CeCrypt)"

  override fun fromJson(reader: JsonReader): CeCrypt {
    var decrypt: Decrypt? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns 0 for decrypt and -1 for any other key. The name and value of another
      // key are both skipped, so extra fields are ignored.
      when (reader.selectName(options)) {
        0 -> {
          decrypt = decryptAdapter.fromJson(reader) ?: throw Util.unexpectedNull("decrypt",
              "decrypt", reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // An absent decrypt key throws missingProperty here. An explicit null was already rejected
    // above, and if the key repeats, the last value wins.
    return CeCrypt(
        decrypt = decrypt ?: throw Util.missingProperty("decrypt", "decrypt", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: CeCrypt?) {
    // A null CeCrypt is rejected instead of being written as JSON null.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("decrypt")
    decryptAdapter.toJson(writer, value_.decrypt)
    writer.endObject()
  }
}
