/*
 * Reads an Int as a Boolean: only 1 is true, so 2 or -1 give false.
 */
package ext.kotlin

fun Int.toBoolean(): Boolean = this == 1
