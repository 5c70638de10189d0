/*
 * Builds EnumMaps keyed by a reified enum type: empty, filled from pairs, or filled from pairs
 * that must cover every constant.
 */
package ext.java.util

import java.util.EnumMap

inline fun <reified K : Enum<K>, V> enumMapOf(): EnumMap<K, V> =
    EnumMap(K::class.java)

inline fun <reified K : Enum<K>, V> enumMapOfFull(vararg pairs: Pair<K, V>): EnumMap<K, V> =
    EnumMap<K, V>(K::class.java).apply {
        putAll(pairs)
        // A repeated key overwrites the earlier entry and counts once, so pairs for A and A on
        // enum {A, B} fail, and the message names B.
        if (keys.size != K::class.java.enumConstants.size) {
            throw IllegalArgumentException(
                "Missing enum constant " +
                        "while constructing a full enum set: " +
                        K::class.java.enumConstants.toMutableList()
                            .apply { removeAll(pairs.map { it.first }) }
                            .joinToString { "${it.javaClass.simpleName}.$it" }
            )
        }
    }

inline fun <reified K : Enum<K>, V> enumMapOf(vararg pairs: Pair<K, V>): EnumMap<K, V> =
    EnumMap<K, V>(K::class.java).apply {
        putAll(pairs)
    }
