/*
 * Reads and writes OptionsPopupOption as a JSON object with id, label, icon and type. fromJson
 * routes each known name to its variable and skips unknown names. It rejects JSON null for id,
 * label and type but accepts it for icon. For each of the two defaulted parameters it finds, it
 * clears one mask bit. When both are present it calls the constructor directly; otherwise it
 * passes the mask to the defaults constructor, which is looked up by reflection once and cached.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("RedundantVisibilityModifier", "NullableBooleanElvis")
class OptionsPopupOptionJsonAdapter(
    moshi: Moshi
) : JsonAdapter<OptionsPopupOption>() {
  /**
   * Positions give selectName results 0 to 3, in the order id, label, icon, type.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("id", "label", "icon", "type")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "id")

  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "icon")

  private val optionsPopupOptionTypeAdapter: JsonAdapter<OptionsPopupOptionType> =
      moshi.adapter(OptionsPopupOptionType::class.java, emptySet(), "type")

  /**
   * Shared across calls; Volatile makes a stored constructor visible to other threads.
   */
  @Volatile
  private var constructorRef: Constructor<OptionsPopupOption>? = null

  override fun toString(): String = "GeneratedJsonAdapter(OptionsPopupOption)"

  public override fun fromJson(reader: JsonReader): OptionsPopupOption {
    var id: String? = null
    var label: String? = null
    var icon: String? = null
    var type: OptionsPopupOptionType? = null
    // Bits 2 and 3 stand for icon and type, the defaulted parameters; bits 0 and 1 belong to id
    // and label and are never cleared.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> id = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("id", "id", reader)
        1 -> label = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("label", "label",
            reader)
        2 -> {
          icon = nullableStringAdapter.fromJson(reader)
          // An explicit JSON null still counts as present, so the mask bit is cleared even though
          // icon stays null.
          mask0 = mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          type = optionsPopupOptionTypeAdapter.fromJson(reader) ?: throw
              Util.unexpectedNull("type", "type", reader)
          // Example: with icon and type both read, -1 becomes 0xfffffffb and then 0xfffffff3.
          mask0 = mask0 and 0xfffffff7.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Bits 0 and 1 always stay set, so this matches exactly when both icon and type were read.
    if (mask0 == 0xfffffff3.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return OptionsPopupOption(
          id = id ?: throw Util.missingProperty("id", "id", reader),
          label = label ?: throw Util.missingProperty("label", "label", reader),
          icon = icon,
          type = type as OptionsPopupOptionType)
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<OptionsPopupOption> =
          this.constructorRef ?: OptionsPopupOption::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, String::class.java,
          OptionsPopupOptionType::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // Example: if only id and label are given, mask0 stays -1, so the constructor substitutes
      // null for icon and NORMAL for type; a missing id or label still throws.
      return localConstructor.newInstance(
          id ?: throw Util.missingProperty("id", "id", reader),
          label ?: throw Util.missingProperty("label", "label", reader),
          icon,
          type,
          mask0,
          null)
    }
  }

  /**
   * Writes all four fields in fixed order whatever the defaults, with type going through the enum
   * adapter; a null value throws.
   */
  public override fun toJson(writer: JsonWriter, value_: OptionsPopupOption?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("id")
    stringAdapter.toJson(writer, value_.id)
    writer.name("label")
    stringAdapter.toJson(writer, value_.label)
    writer.name("icon")
    nullableStringAdapter.toJson(writer, value_.icon)
    writer.name("type")
    optionsPopupOptionTypeAdapter.toJson(writer, value_.type)
    writer.endObject()
  }
}
