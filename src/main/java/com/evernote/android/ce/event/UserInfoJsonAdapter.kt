/*
 * Converts UserInfo to and from a JSON object with eight fixed keys using Moshi delegate adapters.
 * Reading matches each key against the options table and records in a bit mask which of four
 * defaulted properties appeared. If all four appeared, the class is built directly; otherwise a
 * cached reflective constructor that takes the mask fills in the missing defaults.
 */
package com.evernote.android.ce.event

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class UserInfoJsonAdapter(moshi: Moshi) : JsonAdapter<UserInfo>() {
    /**
     * Key order here fixes the indices that selectName returns, so each branch in fromJson must
     * keep the same position.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("userID", "name", "color",
            "avatarUrl", "status", "userType", "userDeviceID", "clientID")

    /**
     * Nullable delegate: userID, name and avatarUrl accept a JSON null and stay null when their
     * key is absent.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
            emptySet(), "userID")

    /**
     * Non-null delegate: a JSON null for color or userDeviceID comes back as null, and fromJson
     * turns that into unexpectedNull.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
            emptySet(), "color")

    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.javaPrimitiveType,
            emptySet(), "status")

    private val longAdapter: JsonAdapter<Long> = moshi.adapter(Long::class.javaPrimitiveType,
            emptySet(), "clientID")

    @Volatile
    private var constructorRef: Constructor<UserInfo>? = null

    override fun toString(): String = "GeneratedJsonAdapter(UserInfo)"

    override fun fromJson(reader: JsonReader): UserInfo {
        reader.beginObject()
        // Starts with all bits set, and reading status, userType, userDeviceID or clientID clears
        // bit 0x10, 0x20, 0x40 or 0x80. For example, reading only status gives -17 (0xFFFFFFEF),
        // and reading all four gives -241 (0xFFFFFF0F).
        var localMask = -1
        var localUserID: String? = null
        var localName: String? = null
        var localColor: String? = null
        var localAvatarUrl: String? = null
        var localStatus: Int? = 0
        var localUserType: Int? = 0
        var localUserDeviceID: String? = null
        var localClientID: Long? = 0L
        while (reader.hasNext()) {
            // A key seen twice is decoded twice, and the later value overwrites the earlier one.
            when (reader.selectName(this.options)) {
                -1 -> {
                    reader.skipName()
                    reader.skipValue()
                }
                0 -> {
                    localUserID = this.nullableStringAdapter.fromJson(reader)
                }
                1 -> {
                    localName = this.nullableStringAdapter.fromJson(reader)
                }
                2 -> {
                    // An explicit null throws unexpectedNull here, which is distinct from an
                    // absent key, which throws missingProperty after the loop.
                    localColor = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("color", "color", reader)
                }
                3 -> {
                    localAvatarUrl = this.nullableStringAdapter.fromJson(reader)
                }
                4 -> {
                    localStatus = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("status", "status", reader)
                    localMask = localMask and 0x10.inv()
                }
                5 -> {
                    localUserType = this.intAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userType", "userType", reader)
                    localMask = localMask and 0x20.inv()
                }
                6 -> {
                    localUserDeviceID = this.stringAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("userDeviceID", "userDeviceID", reader)
                    localMask = localMask and 0x40.inv()
                }
                7 -> {
                    localClientID = this.longAdapter.fromJson(reader)
                            ?: throw Util.unexpectedNull("clientID", "clientID", reader)
                    localMask = localMask and 0x80.inv()
                }
            }
        }
        reader.endObject()
        // All defaulted properties were read, so the primary constructor can be used directly
        if (localMask == -241) {
            // color has no mask bit, so its presence is checked separately, and its absence throws
            // even when every defaulted property was read.
            if (localColor == null) {
                throw Util.missingProperty("color", "color", reader)
            }
            // userDeviceID is non-null here because bit 0x40 is cleared only after a non-null
            // read.
            return UserInfo(localUserID, localName, localColor, localAvatarUrl, localStatus ?: 0,
                    localUserType ?: 0, localUserDeviceID as String, localClientID ?: 0L)
        }
        // Otherwise go through the synthetic constructor that fills in defaults from the mask
        var localConstructor = constructorRef
        if (localConstructor == null) {
            // Kotlin's synthetic default-argument constructor takes the eight properties, then the
            // int mask, then a DefaultConstructorMarker parameter.
            localConstructor = UserInfo::class.java.getDeclaredConstructor(String::class.java, String::class.java,
                    String::class.java, String::class.java, Int::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    String::class.java, Long::class.javaPrimitiveType, Int::class.javaPrimitiveType,
                    Util.DEFAULT_CONSTRUCTOR_MARKER)
            this.constructorRef = localConstructor
        }
        if (localColor == null) {
            throw Util.missingProperty("color", "color", reader)
        }
        // The trailing null fills the marker slot, and values whose mask bit is set are replaced
        // by the class defaults.
        val arrayOfAny = arrayOf<Any?>(localUserID, localName, localColor, localAvatarUrl,
                localStatus, localUserType, localUserDeviceID, localClientID, localMask, null)
        return localConstructor!!.newInstance(*arrayOfAny)
    }

    override fun toJson(writer: JsonWriter, value_: UserInfo?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("userID")
        this.nullableStringAdapter.toJson(writer, value_.userID)
        writer.name("name")
        this.nullableStringAdapter.toJson(writer, value_.name)
        writer.name("color")
        this.stringAdapter.toJson(writer, value_.color)
        writer.name("avatarUrl")
        this.nullableStringAdapter.toJson(writer, value_.avatarUrl)
        writer.name("status")
        this.intAdapter.toJson(writer, value_.status)
        writer.name("userType")
        this.intAdapter.toJson(writer, value_.userType)
        writer.name("userDeviceID")
        this.stringAdapter.toJson(writer, value_.userDeviceID)
        writer.name("clientID")
        this.longAdapter.toJson(writer, value_.clientID)
        writer.endObject()
    }
}
