/*
 * Helpers for walking Android cursors and reading typed column values. The iteration helpers close
 * the cursor when they finish, and the typed getters route a reified or explicit KClass to the
 * matching Cursor getter.
 */
@file:JvmName("CursorKt")

package ext.android.database

import android.database.Cursor
import androidx.annotation.VisibleForTesting
import kotlin.reflect.KClass

inline fun Cursor?.forEach(action: (cursor: Cursor) -> Unit) {
    // A null cursor is treated as having no rows.
    if (this == null) return
    // use closes the cursor afterwards, even if action throws, so the cursor cannot be reused.
    use {
        // moveToFirst returns false on an empty cursor, so action never runs.
        if (it.moveToFirst()) {
            do action(it)
            while (it.moveToNext())
        }
    }
}

inline fun Cursor.forEachIndexed(action: (index: Int, cursor: Cursor) -> Unit) {
    use {
        if (it.moveToFirst()) {
            var i = 0
            // The index is post-incremented, so three rows get 0, 1 and 2.
            do action(i++, it)
            while (it.moveToNext())
        }
    }
}

fun Cursor.getType(columnName: String): Int = getType(getColumnIndexOrThrow(columnName))

inline fun <reified T : Any> Cursor.getValue(columnName: String): T? =
    getValueWithType(columnName, T::class)

@VisibleForTesting
fun <T : Any> Cursor.getValueWithType(columnName: String, type: KClass<T>): T? =
    getValueWithType(getColumnIndexOrThrow(columnName), type)

inline fun <reified T : Any> Cursor.getValue(columnIndex: Int): T? =
    getValueWithType(columnIndex, T::class)

@VisibleForTesting
@Suppress("IMPLICIT_CAST_TO_ANY", "UNCHECKED_CAST")
fun <T : Any> Cursor.getValueWithType(columnIndex: Int, type: KClass<T>): T? {
    // Dispatches on the exact Kotlin class; any type not listed, such as Any, throws.
    val result: Any? = when (type) {
        String::class -> getString(columnIndex)
        Int::class -> getInt(columnIndex)
        Long::class -> getLong(columnIndex)
        // Any non-zero integer reads as true, e.g. 2 gives true.
        Boolean::class -> getInt(columnIndex) != 0
        Float::class -> getFloat(columnIndex)
        Double::class -> getDouble(columnIndex)
        ByteArray::class -> getBlob(columnIndex)
        Short::class -> getShort(columnIndex)
        // The int is truncated to its low 8 bits, e.g. 300 becomes 44.
        Byte::class -> getInt(columnIndex).toByte()
        // Void returns null without reading the column.
        Void::class -> return null
        else -> throw IllegalArgumentException(
            "Illegal value type \"$type\" for column with index \"$columnIndex\""
        )
    }
    // The cast is unchecked against the erased T, so a mismatch surfaces only where the caller
    // uses the value.
    return result as T
}
