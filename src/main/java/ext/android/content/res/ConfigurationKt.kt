/*
 * Picks a configuration's primary locale: the single deprecated locale before API 24, otherwise
 * the first entry of the locale list, or the default when the list is empty.
 */
@file:JvmName("ConfigurationKt")

package ext.android.content.res

import android.content.res.Configuration
import android.os.Build
import java.util.Locale
import timber.log.Timber

fun Configuration.getPrimaryLocale(default: Locale = Locale.getDefault()): Locale = try {
    (if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
        @Suppress("DEPRECATION") locale
    } else {
        when {
            locales.isEmpty -> default
            else -> locales[0]
        }
    }).let { locale ->
        // Map the legacy language code "in" to Indonesian
        when (locale.language) {
            "in" -> Locale("id")
            else -> locale
        }
    }
} catch (t: Throwable) {
    // Any failure is logged and swallowed, so callers still receive a locale.
    Timber.e(t)
    default
}
