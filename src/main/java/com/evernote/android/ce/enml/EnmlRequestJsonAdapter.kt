/*
 * Converts EnmlRequest values to and from JSON objects with the keys type, resetChangesState and
 * cryptInfo, passing each value to an adapter obtained from Moshi. fromJson reads the keys in any
 * order, skips unknown ones and records in a bit mask which keys it saw. When all three were read
 * it calls the primary constructor; otherwise it calls a reflective constructor that takes the
 * mask, so the class supplies defaults for the absent fields. That reflective constructor is
 * looked up once and kept in a volatile field, and toJson always writes all three keys in a fixed
 * order.
 */
package com.evernote.android.ce.enml

import com.evernote.android.ce.crypto.CryptInfo
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class EnmlRequestJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<EnmlRequest>() {
  /**
   * selectName returns the position in this list, so the order here must match the branch numbers
   * 0, 1 and 2 in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "resetChangesState",
      "cryptInfo")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.javaPrimitiveType,
      emptySet(), "resetChangesState")

  private val nullableListOfCryptInfoAdapter: JsonAdapter<List<CryptInfo>?> =
      moshi.adapter(Types.newParameterizedType(List::class.java, CryptInfo::class.java), emptySet(),
      "cryptInfo")

  @Volatile
  private var constructorRef: Constructor<EnmlRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(EnmlRequest)"

  override fun fromJson(reader: JsonReader): EnmlRequest {
    var type: String? = null
    // Starts as false rather than null, so a primitive can be handed to the reflective constructor
    // when the key is absent; the mask bit then makes the constructor ignore it.
    var resetChangesState: Boolean? = false
    var cryptInfo: List<CryptInfo>? = null
    // All bits start set, and each key clears its own bit when read: bit 0 for type, bit 1 for
    // resetChangesState and bit 2 for cryptInfo.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type", reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          resetChangesState = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull(
              "resetChangesState", "resetChangesState", reader)
          mask0 = mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          // A JSON null is stored as null and still clears the bit, so it counts as present rather
          // than defaulted.
          cryptInfo = nullableListOfCryptInfoAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    @Suppress("UNCHECKED_CAST")
    return if (mask0 == 0xfffffff8.toInt()) {
      EnmlRequest(
        type = type!!,
        resetChangesState = resetChangesState!!,
        cryptInfo = cryptInfo
      )
    } else {
      // Two threads may both look the constructor up, but they get the same result, so the race
      // only repeats the work.
      val localConstructor = this.constructorRef ?:
          EnmlRequest::class.java.getDeclaredConstructor(String::class.java, Boolean::class.javaPrimitiveType,
          List::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // The trailing null fills the marker parameter that sets this constructor apart from the
      // primary one.
      localConstructor.newInstance(
          type,
          resetChangesState,
          cryptInfo,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: EnmlRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("resetChangesState")
    booleanAdapter.toJson(writer, value_.resetChangesState)
    writer.name("cryptInfo")
    nullableListOfCryptInfoAdapter.toJson(writer, value_.cryptInfo)
    writer.endObject()
  }
}
