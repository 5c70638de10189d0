/*
 * Supplies the ImeKeyboard in use, hiding how it is found.
 */
package com.evernote.android.ce.input.keyboard

interface ImeKeyboardResolver {
    fun getImeKeyboard(): ImeKeyboard
}
