/*
 * Converts CeOpenLink to and from a JSON object keyed href, module, sharing and version,
 * delegating each value to an adapter obtained from the Moshi instance. Reading fills local
 * variables while scanning the object, skips unknown keys, and rejects JSON null for module,
 * sharing and version. A bitmask records whether sharing appeared. If it did, the primary
 * constructor is called directly; otherwise a defaults constructor is looked up once, cached, and
 * invoked so Kotlin fills in sharing.
 */
package com.evernote.android.ce.event

import com.evernote.android.ce.binding.CeApp
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class CeOpenLinkJsonAdapter(moshi: Moshi) : JsonAdapter<CeOpenLink>() {
  /**
   * selectName returns the index in this list (0 href, 1 module, 2 sharing, 3 version) or -1 for
   * any other key.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("href", "module", "sharing",
      "version")

  /**
   * The only nullable property, so JSON null is accepted here.
   */
  private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
      emptySet(), "href")

  private val ceAppAdapter: JsonAdapter<CeApp> = moshi.adapter(CeApp::class.java, emptySet(),
      "module")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java, emptySet(),
      "sharing")

  private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(),
      "version")

  override fun toString(): String = "GeneratedJsonAdapter(CeOpenLink)"

  override fun fromJson(reader: JsonReader): CeOpenLink {
    var href: String? = null
    var module: CeApp? = null
    // Starts at the constructor's default, so a missing key leaves false.
    var sharing: Boolean? = false
    var version: String? = null
    // All bits set means every defaultable parameter still uses its default; bit 2 (value 4)
    // belongs to sharing, the third parameter.
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> href = nullableStringAdapter.fromJson(reader)
        1 -> {
          module = ceAppAdapter.fromJson(reader) ?: throw Util.unexpectedNull("module", "module",
              reader)
        }
        2 -> {
          sharing = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("sharing",
              "sharing", reader)
          // Clearing bit 2 turns -1 into 0xFFFFFFFB, marking sharing as explicitly supplied.
          mask0 = mask0 and 0x00000004.inv()
        }
        3 -> version = stringAdapter.fromJson(reader) ?: throw Util.unexpectedNull("version",
            "version", reader)
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: {"module":…,"version":"1","sharing":true} clears bit 2 and takes this branch;
    // omitting sharing keeps mask0 at -1 and falls through to the defaults constructor.
    if (mask0 == 0xFFFFFFFB.toInt()) {
      return CeOpenLink(
          href = href,
          module = module ?: throw Util.missingProperty("module", "module", reader),
          sharing = sharing as Boolean,
          version = version ?: throw Util.missingProperty("version", "version", reader)
      )
    } else {
      // The signature is the four properties plus an int mask and a marker parameter, matching
      // Kotlin's defaults constructor.
      @Suppress("UNCHECKED_CAST") val localConstructor: Constructor<CeOpenLink> =
          this.constructorRef ?: CeOpenLink::class.java.getDeclaredConstructor(String::class.java,
          CeApp::class.java, Boolean::class.javaPrimitiveType, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      // The mask tells the constructor to replace sharing with its default false, ignoring the
      // value passed.
      return localConstructor.newInstance(
          href,
          module ?: throw Util.missingProperty("module", "module", reader),
          sharing,
          version ?: throw Util.missingProperty("version", "version", reader),
          mask0,
          null
      )
    }
  }

  override fun toJson(writer: JsonWriter, value_: CeOpenLink?) {
    // Null values are rejected; callers wanting null output must wrap this adapter.
    if (value_ == null) throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    writer.beginObject()
    writer.name("href")
    nullableStringAdapter.toJson(writer, value_.href)
    writer.name("module")
    ceAppAdapter.toJson(writer, value_.module)
    writer.name("sharing")
    booleanAdapter.toJson(writer, value_.sharing)
    writer.name("version")
    stringAdapter.toJson(writer, value_.version)
    writer.endObject()
  }

  /**
   * Volatile so a constructor cached by one thread is seen by others; concurrent first calls just
   * look it up twice.
   */
  @Volatile
  private var constructorRef: Constructor<CeOpenLink>? = null
}
