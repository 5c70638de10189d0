@file:JvmName("MutableListKt")

package ext.kotlin.collections

/**
 * Removes and returns the first element, or returns null when the list is empty.
 */
fun <T> MutableList<T>.removeFirstOrNull(): T? = if (isEmpty()) null else removeAt(0)

/**
 * Removes and returns the last element, or returns null when the list is empty.
 */
fun <T> MutableList<T>.removeLastOrNull(): T? = if (isEmpty()) null else removeAt(lastIndex)
