/*
 * Resolves the active keyboard by reading the default input method id from secure settings; a
 * missing or empty setting becomes UNKNOWN through ImeKeyboard.fromId.
 */
package com.evernote.android.ce.input.keyboard

import android.content.Context
import android.provider.Settings

import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class DeviceImeKeyboardResolver @Inject constructor(
        private val context: Context
): ImeKeyboardResolver {

    override fun getImeKeyboard(): ImeKeyboard {
        val currentIme = Settings.Secure.getString(context.contentResolver, Settings.Secure.DEFAULT_INPUT_METHOD)
        return ImeKeyboard.fromId(currentIme)
    }
}
