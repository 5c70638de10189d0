/*
 * Reads and writes DeleteTemplateConfirmAlertEvent as a six-key JSON object through Moshi.
 * fromJson walks the object once and matches each key against options. It decodes the values
 * through a shared String adapter or the ConfirmAlertType adapter, and records in mask0 whether
 * confirmType appeared. It then calls the event's constructor directly, or, when confirmType was
 * absent, calls the Kotlin defaults constructor, which it finds by reflection and caches in
 * constructorRef. toJson writes all six properties back in the same key order.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.ConfirmAlertType
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

import java.lang.reflect.Constructor

class DeleteTemplateConfirmAlertEventJsonAdapter(
    moshi: Moshi
) : JsonAdapter<DeleteTemplateConfirmAlertEvent>() {
  /**
   * The order of these names fixes the indices that selectName returns, so they must stay aligned
   * with the when branches 0 to 5.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("correlationId", "titleText",
      "bodyText", "confirmText", "confirmType", "cancelText")

  /**
   * One String adapter serves all five text properties in both directions.
   */
  private val stringAdapter: JsonAdapter<String> = moshi.adapter<String>(String::class.java,
      emptySet(), "correlationId")

  private val confirmAlertTypeAdapter: JsonAdapter<ConfirmAlertType> =
      moshi.adapter<ConfirmAlertType>(ConfirmAlertType::class.java, emptySet(), "confirmType")

  @Volatile
  private var constructorRef: Constructor<DeleteTemplateConfirmAlertEvent>? = null

  override fun toString(): String = buildString(62) {
      append("GeneratedJsonAdapter(").append("DeleteTemplateConfirmAlertEvent").append(')')
  }

  @Suppress("NULLABILITY_MISMATCH_BASED_ON_JAVA_ANNOTATIONS")
  override fun fromJson(reader: JsonReader): DeleteTemplateConfirmAlertEvent {
    var correlationId: String? = null
    var titleText: String? = null
    var bodyText: String? = null
    var confirmText: String? = null
    var confirmType: ConfirmAlertType? = null
    var cancelText: String? = null
    // All bits set means every defaultable parameter is missing; bit 4 belongs to confirmType, the
    // fifth constructor parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown keys and their values are skipped rather than rejected.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          // An explicit JSON null throws immediately instead of leaving the property unset.
          correlationId = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("correlationId", "correlationId", reader)
        }
        1 -> {
          titleText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("titleText", "titleText", reader)
        }
        2 -> {
          bodyText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("bodyText", "bodyText", reader)
        }
        3 -> {
          confirmText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmText", "confirmText", reader)
        }
        4 -> {
          confirmType = confirmAlertTypeAdapter.fromJson(reader) ?: throw Util.unexpectedNull("confirmType", "confirmType", reader)
          // Example: -1 and 0xffffffef gives 0xffffffef, which clears only bit 4 and marks
          // confirmType as supplied.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          cancelText = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("cancelText", "cancelText", reader)
        }
      }
    }
    reader.endObject()
    // The cast below cannot fail, because bit 4 is cleared only after a non-null confirmType has
    // been assigned.
    if (mask0 == 0xffffffef.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return DeleteTemplateConfirmAlertEvent(
          correlationId = correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
          titleText = titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
          bodyText = bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
          confirmText = confirmText ?: throw Util.missingProperty("confirmText", "confirmText", reader),
          confirmType = confirmType as ConfirmAlertType,
          cancelText = cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader)
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<DeleteTemplateConfirmAlertEvent> =
          this.constructorRef ?:
              DeleteTemplateConfirmAlertEvent::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java ,
              String::class.java, ConfirmAlertType::class.java ,
              String::class.java , Int::class.javaPrimitiveType ,
              Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // confirmType may be null here; with its mask bit still set, the defaults constructor
      // substitutes its default value, while the other five properties still throw if missing.
      val result = localConstructor.newInstance(
          correlationId ?: throw Util.missingProperty("correlationId", "correlationId", reader),
          titleText ?: throw Util.missingProperty("titleText", "titleText", reader),
          bodyText ?: throw Util.missingProperty("bodyText", "bodyText", reader),
          confirmText ?: throw Util.missingProperty("confirmText", "confirmText", reader),
          confirmType,
          cancelText ?: throw Util.missingProperty("cancelText", "cancelText", reader),
          mask0,
          /* DefaultConstructorMarker */ null
      )
      return result
    }
  }

  override fun toJson(writer: JsonWriter, value_: DeleteTemplateConfirmAlertEvent?) {
    // Null events are refused; callers that need nulls must wrap the adapter with nullSafe.
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    // Every property is written, confirmType included, even when it holds the default value.
    writer.beginObject()
    writer.name("correlationId")
    stringAdapter.toJson(writer, value_.correlationId)
    writer.name("titleText")
    stringAdapter.toJson(writer, value_.titleText)
    writer.name("bodyText")
    stringAdapter.toJson(writer, value_.bodyText)
    writer.name("confirmText")
    stringAdapter.toJson(writer, value_.confirmText)
    writer.name("confirmType")
    confirmAlertTypeAdapter.toJson(writer, value_.confirmType)
    writer.name("cancelText")
    stringAdapter.toJson(writer, value_.cancelText)
    writer.endObject()
  }
}
