/*
 * Wraps any IME id; converting looks the id up, falling back to UNKNOWN.
 */
package com.evernote.android.ce.input.keyboard

class DefaultImeKeyboard(override val id: ImeId): ImeKeyboard {
    override fun toSupportedImeKeyboard(): SupportedImeKeyboard {
        return SupportedImeKeyboard.findById(id)
    }
}
