/*
 * Reads and writes a FormDialogElementInfoText as a JSON object with string fields type and
 * content, ignoring unknown keys and rejecting null values or a missing content. fromJson records
 * which fields it read in a bit mask. With type present it calls the constructor directly.
 * Otherwise it looks up the defaults constructor once, caches it and passes the mask so the class
 * default for type applies.
 */
package com.evernote.android.ce.binding

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class FormDialogElementInfoTextJsonAdapter(moshi: Moshi) :
    JsonAdapter<FormDialogElementInfoText>() {
  private val options: JsonReader.Options = JsonReader.Options.of("type", "content")

  private val stringAdapter: JsonAdapter<String> =
      moshi.adapter<String>(String::class.java, emptySet(), "type")

  @Volatile
  private var constructorRef: Constructor<FormDialogElementInfoText>? = null

  override fun fromJson(reader: JsonReader): FormDialogElementInfoText {
    var type: String? = null
    var content: String? = null
    // Every bit starts set and bit 0 is cleared only when type is read, so a set bit marks a field
    // left to its default.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          type = stringAdapter.fromJson(reader)
          if (type == null) {
            throw Util.unexpectedNull("type", "type", reader)
          }
          mask0 = mask0 and (1.inv())
        }
        1 -> {
          content = stringAdapter.fromJson(reader)
          if (content == null) {
            throw Util.unexpectedNull("content", "content", reader)
          }
        }
        -1 -> {
          // Unknown keys are consumed together with their values so the loop can go on to the next
          // name.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // For {"type":"infoText","content":"x"} mask0 becomes 0xfffffffe and the direct path runs; for
    // {"content":"x"} it stays -1 and the reflective path runs.
    if (mask0 == 0xfffffffe.toInt()) {
      @Suppress("UNCHECKED_CAST")
      return FormDialogElementInfoText(
          type = type as String,
          content = content ?: throw Util.missingProperty("content", "content", reader)
      )
    } else {
      // "type" was absent: use the synthetic defaults constructor so its default value applies
      val localConstructor: Constructor<FormDialogElementInfoText> = this.constructorRef ?:
          FormDialogElementInfoText::class.java.getDeclaredConstructor(String::class.java,
          String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
        // The field is volatile, so concurrent first calls may each do the lookup, but later calls
        // reuse the stored constructor.
        this.constructorRef = it
      }
      return localConstructor.newInstance(
          type,
          content ?: throw Util.missingProperty("content", "content", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: FormDialogElementInfoText?) {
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

  override fun toString(): String = "GeneratedJsonAdapter(" + "FormDialogElementInfoText" + ")"
}
