/*
 * Steps through an enum's constants by ordinal and wraps past the last one back to the first.
 */
package ext.kotlin

@Suppress("UNCHECKED_CAST")
fun <T : Enum<T>> Enum<T>.next(offset: Int = 1): T =
    javaClass.enumConstants.let { it[(this.ordinal + offset) % it.size] as T }
