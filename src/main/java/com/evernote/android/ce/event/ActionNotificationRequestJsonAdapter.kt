/*
 * Reads and writes ActionNotificationRequest as a JSON object. fromJson keeps each key's value in
 * a local and records in a bit mask which parameters with defaults were present. It then calls the
 * plain constructor when both were present; otherwise it calls the synthetic constructor that
 * applies defaults, which is found by reflection once and cached in constructorRef. toJson always
 * writes all five keys in a fixed order.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class ActionNotificationRequestJsonAdapter(
  moshi: Moshi
) : JsonAdapter<ActionNotificationRequest>() {
  /**
   * A name's index here is its branch number in fromJson.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "type",
      "messageText", "actionText", "timeout")

  /**
   * Shared by correlationId, type and messageText, all of which reject a JSON null.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "correlationId")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "actionText")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter(Float::class.java, emptySet(),
      "timeoutInSeconds")

  /**
   * The synthetic constructor that applies the Kotlin defaults, looked up once. Two threads that
   * arrive first may both look it up, which only repeats the work.
   */
  @Volatile
  private var constructorRef: Constructor<ActionNotificationRequest>? = null

  override fun toString(): String = "GeneratedJsonAdapter(ActionNotificationRequest)"

  override fun fromJson(reader: JsonReader): ActionNotificationRequest {
    var correlationId: String? = null
    var type: String? = null
    var messageText: String? = null
    var actionText: String? = null
    // Starts as 0f rather than null so that a Float can always be passed to the primitive float
    // parameter of the synthetic constructor, which uses the default instead while bit 4 is set.
    var timeoutInSeconds: Float? = 0f
    // A set bit means that constructor parameter was absent and takes its Kotlin default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName gives the key's index in options, or -1 for a key that is not listed; a
      // repeated key overwrites the earlier value.
      when (reader.selectName(options)) {
        // An explicit null for a required string fails here at once with a JsonDataException.
        0 -> correlationId = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("correlationId", "correlationId", reader)
        1 -> type = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("type", "type", reader)
        2 -> messageText = stringAdapter.fromJson(reader) ?:
            throw Util.unexpectedNull("messageText", "messageText", reader)
        3 -> {
          // An explicit null is kept and still clears bit 3, so the object gets null rather than
          // the default of actionText.
          actionText = nullableStringAdapter.fromJson(reader)
          // actionText was read, so its default is not applied.
          mask0 = mask0 and 0x00000008.inv()
        }
        4 -> {
          // The JSON key timeout fills the property timeoutInSeconds.
          timeoutInSeconds = floatAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("timeoutInSeconds", "timeout", reader)
          // timeoutInSeconds was read, so its default is not applied.
          mask0 = mask0 and 0x00000010.inv()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // -25 is -1 with the bits of the defaulted parameters cleared: all of them were read, so the
    // plain constructor is enough.
    if (mask0 == 0xffffffe7.toInt()) {
      return ActionNotificationRequest(
          correlationId = correlationId ?:
              throw Util.missingProperty("correlationId", "correlationId", reader),
          type = type ?: throw Util.missingProperty("type", "type", reader),
          messageText = messageText ?:
              throw Util.missingProperty("messageText", "messageText", reader),
          actionText = actionText,
          timeoutInSeconds = timeoutInSeconds as Float
      )
    } else {
      // The synthetic constructor takes the mask and a marker after the parameters; a set bit
      // makes it use that parameter's default.
      val localConstructor: Constructor<ActionNotificationRequest> = this.constructorRef ?:
          ActionNotificationRequest::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, String::class.java,
              Float::class.javaPrimitiveType, Int::class.javaPrimitiveType,
              Util.DEFAULT_CONSTRUCTOR_MARKER)
          .also { this.constructorRef = it }
      // Example: with only the three required keys, mask0 stays -1 and both defaults apply; with
      // timeout 5 but no actionText, mask0 is -17, so only actionText takes its default.
      return localConstructor.newInstance(
          correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
          type ?: throw Util.missingProperty("type", "type", reader),
          messageText ?: throw Util.missingProperty("messageText", "messageText", reader),
          actionText,
          timeoutInSeconds,
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: ActionNotificationRequest?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("messageText")
    stringAdapter.toJson(writer, value_.messageText)
    writer.name("actionText")
    // A null actionText goes to the writer as a JSON null; whether the key is then kept depends on
    // the writer's serializeNulls setting.
    nullableStringAdapter.toJson(writer, value_.actionText)
    writer.name("timeout")
    floatAdapter.toJson(writer, value_.timeoutInSeconds)
    writer.endObject()
  }
}
