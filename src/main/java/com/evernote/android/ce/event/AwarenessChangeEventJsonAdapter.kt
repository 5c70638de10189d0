/*
 * Reads and writes AwarenessChangeEvent, an object with one required key, userList, which holds a
 * JSON array of UserInfo. Unknown keys are skipped, and the event is built after the object
 * closes.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

class AwarenessChangeEventJsonAdapter(moshi: Moshi) : JsonAdapter<AwarenessChangeEvent>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("userList")

  /**
   * newParameterizedType describes List<UserInfo>, so Moshi supplies a list adapter that decodes
   * each element with the UserInfo adapter.
   */
  private val listOfUserInfoAdapter: JsonAdapter<List<UserInfo>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, UserInfo::class.java), emptySet(),
      "userList")

  override fun toString(): String = "GeneratedJsonAdapter(AwarenessChangeEvent)"

  override fun fromJson(reader: JsonReader): AwarenessChangeEvent {
    var userList: List<UserInfo>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        // A JSON null fails at once; an empty array is accepted and gives an empty list.
        0 -> userList = listOfUserInfoAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("userList", "userList", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    // Example: {} loops zero times and then fails on the missing userList.
    reader.endObject()
    // A missing required key is reported only once the whole object has been read.
    return AwarenessChangeEvent(
        userList = userList ?: throw Util.missingProperty("userList", "userList", reader)
    )
  }

  override fun toJson(writer: JsonWriter, value_: AwarenessChangeEvent?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("userList")
    listOfUserInfoAdapter.toJson(writer, value_.userList)
    writer.endObject()
  }
}
