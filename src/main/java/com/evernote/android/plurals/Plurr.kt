/*
 * Formats plural-aware text by handing a template and named values to a PlurrImpl built for the
 * device's primary language. Resource-ID overloads load the template string from resources and
 * delegate to the String overloads. A single name/value pair goes through a map; several pairs go
 * through the vararg call. Any exception is logged and the raw template is returned instead.
 */
package com.evernote.android.plurals

import android.content.Context
import androidx.annotation.StringRes
import androidx.annotation.VisibleForTesting
import ext.android.content.res.getPrimaryLocale
import java.util.Locale
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class Plurr @Inject
constructor(private val context: Context) {

    @VisibleForTesting
    var locale: Locale = context.resources.configuration.getPrimaryLocale()
    // Built once from only the language code, e.g. "en" for en_US, so assigning locale later does
    // not change formatting.
    private val plurr: PlurrImpl = PlurrImpl(locale.language)

    fun format(@StringRes template: Int, name: String, value: String): String {
        val templateString = context.getString(template)

        return format(templateString, name, value)
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String): String {
        val templateString = context.getString(template)

        return format(templateString, name1, value1, name2, value2)
    }

    fun format(@StringRes template: Int, name1: String, value1: String, name2: String, value2: String, name3: String, value3: String): String {
        val templateString = context.getString(template)

        return format(templateString, name1, value1, name2, value2, name3, value3)
    }

    fun format(@StringRes template: Int,
               name1: String, value1: String,
               name2: String, value2: String,
               name3: String, value3: String,
               name4: String, value4: String): String {
        val templateString = context.getString(template)

        return format(templateString, name1, value1, name2, value2, name3, value3, name4, value4)
    }

    fun format(template: String, value: Any): String = format(template, value.toString())

    // A bare value is bound to the placeholder name "N".
    fun format(template: String, value: String): String = format(template, "N", value)

    fun format(template: String, name: String = "N", value: String): String {
        var result = template
        try {
            result = plurr.format(template, mutableMapOf(name to value))
        } catch (e: Exception) {
            Timber.e(e, "format(): returns template for plural")
        }

        return result
    }

    fun format(template: String, vararg args: String): String {
        var result = template
        try {
            // The args are spread in the same alternating name, value order that the resource
            // overloads pass them.
            result = plurr.format(template, *args)
        } catch (e: Exception) {
            Timber.e(e, "format(): returns template for plural")
        }

        return result
    }

}
