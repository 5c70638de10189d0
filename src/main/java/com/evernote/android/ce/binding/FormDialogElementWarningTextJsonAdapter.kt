/*
 * Converts FormDialogElementWarningText to and from a JSON object with type and content fields.
 * fromJson reads each known name through one shared String adapter and skips unknown names. It
 * records in a bit mask whether the defaulted type parameter was present. It then calls the
 * constructor directly, or, when type was absent, calls the defaults constructor, which is found
 * by reflection and cached. toJson writes both fields every time.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

@Suppress("RedundantVisibilityModifier", "NullableBooleanElvis")
class FormDialogElementWarningTextJsonAdapter(
    moshi: Moshi
) : JsonAdapter<FormDialogElementWarningText>() {
  /**
   * The order here fixes the selectName results used below: 0 for type and 1 for content.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "type")

  /**
   * Cached after the first lookup; Volatile lets other threads see the stored constructor, and a
   * racing lookup only repeats the same result.
   */
  @Volatile
  private var constructorRef: Constructor<FormDialogElementWarningText>? = null

  override fun toString(): String = "GeneratedJsonAdapter(FormDialogElementWarningText)"

  public override fun fromJson(reader: JsonReader): FormDialogElementWarningText {
    var type: String? = null
    var content: String? = null
    // Bit 0 stays set while type is missing, telling the defaults constructor to use the default
    // instead of the passed value.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("type", "type",
              reader)
          // Example: clearing bit 0 turns -1 into 0xfffffffe, the value checked after the loop.
          mask0 = mask0 and 0xfffffffe.toInt()
        }
        1 -> content = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("content",
            "content", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Equal only when type was read; a JSON null for either field has already thrown, and a
    // missing content throws in both branches.
    if (mask0 == 0xfffffffe.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return FormDialogElementWarningText(
          type = type as String,
          content = content ?: throw Util.missingProperty("content", "content", reader)
          )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<FormDialogElementWarningText> =
          this.constructorRef ?: FormDialogElementWarningText::class.java.getDeclaredConstructor(
          String::class.java, String::class.java, Int::class.javaPrimitiveType,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // mask0 keeps bit 0 set and type is null here, so the constructor supplies warningText; the
      // trailing null fills the marker parameter.
      return localConstructor.newInstance(
          type,
          content ?: throw Util.missingProperty("content", "content", reader),
          mask0,
          null)
    }
  }

  /**
   * A null value throws instead of being written as JSON null; type is written even when it equals
   * its default.
   */
  public override fun toJson(writer: JsonWriter, value_: FormDialogElementWarningText?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("type")
    stringAdapter.toJson(writer, value_.type)
    writer.name("content")
    stringAdapter.toJson(writer, value_.content)
    writer.endObject()
  }
}
