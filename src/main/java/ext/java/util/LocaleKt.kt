/*
 * Reduces a Locale to a short code string: usually the bare language, with special forms for
 * Portuguese, "nb", country XA and Chinese.
 */
@file:JvmName("LocaleKt")

package ext.java.util

import java.util.Locale

// This method helps us to deal with some wrong locale codes and normalize locale
fun Locale.simplifiedEvernoteLocale(): String {
    // pt_BR keeps its country; every other Portuguese locale, bare pt included, becomes pt_PT.
    if (this.language == "pt") {
        return if (this.country == "BR") {
            "${this.language}_${this.country}"
        } else {
            "${this.language}_PT"
        }
    } else if (this.language == "nb") {
        return "no"
    } else if (this.country == "XA") {
        // Locales with country XA keep their full toString form.
        return this.toString()
    } else if (this.language == Locale.CHINESE.language) {
        // The script wins over the country: zh-Hant-CN gives zh_TW, and any other script gives
        // zh_CN.
        return if (this.script.isNotEmpty()) {
            if (this.script.equals("hant", true)) Locale.TRADITIONAL_CHINESE.toString() else Locale.SIMPLIFIED_CHINESE.toString()
        } else {
            // With no script, only exact zh_CN stays simplified; plain zh or zh_SG become zh_TW.
            if (this == Locale.SIMPLIFIED_CHINESE) Locale.SIMPLIFIED_CHINESE.toString() else Locale.TRADITIONAL_CHINESE.toString()
        }
    }

    return this.language
}
