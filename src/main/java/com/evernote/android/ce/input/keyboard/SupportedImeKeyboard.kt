/*
 * Lists the keyboards recognised by exact component id, each marked with whether flushing commands
 * is required; UNKNOWN is the fallback for every other id.
 */
package com.evernote.android.ce.input.keyboard

enum class SupportedImeKeyboard(
        override val id: ImeId,
        internal val flushingCommandsRequired: Boolean
): ImeKeyboard {
    UNKNOWN("", true),
    SWIFTKEY("com.touchtype.swiftkey/com.touchtype.KeyboardService", false),
    GBOARD("com.google.android.inputmethod.latin/com.android.inputmethod.latin.LatinIME", false),
    KIKA("com.qisiemoji.inputmethod/com.android.inputmethod.latin.LatinIME", false),
    GO_KEYBOARD("com.jb.emoji.gokeyboard/com.jb.gokeyboard.GoKeyboard", false),
    SAMSUNG("com.sec.android.inputmethod/.SamsungKeypad", false),
    LG("com.lge.ime/.LgeImeImpl", true),
    CHEETAH("panda.keyboard.emoji.theme/com.android.inputmethod.latin.LatinIME", true),
    GOOGLE_VOICE("com.google.android.googlequicksearchbox/com.google.android.voicesearch.ime.VoiceInputMethodService", false);

    override fun toSupportedImeKeyboard(): SupportedImeKeyboard {
        return this
    }

    //  Keyboards are looked up by their IME id through our own mapping
    companion object {
        internal fun findById(value: ImeId): SupportedImeKeyboard {
            // Matching is by exact string, so the same component written in short or expanded
            // class form maps to UNKNOWN.
            return lookup[value] ?: UNKNOWN
        }

        /**
         * Ids are distinct across entries, so associateBy keeps one entry per id.
         */
        private val lookup = values().associateBy { it.id }
    }
}
