/*
 * Models a keyboard by its IME id; fromId maps null or empty ids to UNKNOWN, known ids to their
 * enum entry, and any other id to a DefaultImeKeyboard.
 */
package com.evernote.android.ce.input.keyboard

typealias ImeId = String

interface ImeKeyboard {
    val id: ImeId
    fun toSupportedImeKeyboard(): SupportedImeKeyboard
    companion object {
        fun fromId(id: ImeId?): ImeKeyboard {
            if (id.isNullOrEmpty()) {
                return SupportedImeKeyboard.UNKNOWN
            }
            return SupportedImeKeyboard.findById(id).let {
                if (it !== SupportedImeKeyboard.UNKNOWN) it else DefaultImeKeyboard(id)
            }
        }
    }
}
