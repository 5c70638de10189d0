/*
 * Gson deserializer for Number that maps null or unparsable JSON to zero and converts the value to
 * the requested primitive type.
 */
package com.obnevio.everconnection.nameauth.network.http

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import java.lang.reflect.Type

class NumberDeserializer : JsonDeserializer<Number> {
    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Number {
        val asNumber = try {
            json?.asNumber?.also { it.toLong(); it.toDouble() } ?: 0
        } catch (e: NumberFormatException) {
            0
        }
        // Integral targets truncate: JSON 3.7 read for Int gives 3; any type not listed falls to
        // toShort.
        return when (typeOfT) {
            Byte::class.javaPrimitiveType -> asNumber.toByte()
            Short::class.javaPrimitiveType -> asNumber.toShort()
            Int::class.javaPrimitiveType -> asNumber.toInt()
            Long::class.javaPrimitiveType -> asNumber.toLong()
            Float::class.javaPrimitiveType -> asNumber.toFloat()
            Double::class.javaPrimitiveType -> asNumber.toDouble()
            else -> asNumber.toShort()
        }
    }
}
