/*
 * Declares a generic one-method test that maps a value to a Boolean.
 */
package com.evernote.util.function

interface Predicate<T> {
    fun apply(t: T): Boolean
}
