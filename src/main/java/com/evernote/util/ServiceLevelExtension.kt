package com.evernote.util

import com.evernote.edam.type.ServiceLevel

/**
 *
 * @return [ServiceLevel] from passed string value.
 * Compares the value (case insensitive) with "plus", "premium", "professional" or "pro" and "business",
 *         for example, for [ServiceLevel.PLUS] would return if string value equals to:
 *
 *
 * `plus, Plus, PLUS, etc.`
 *
 *
 * and [ServiceLevel.BASIC] in any other case.
 */
fun serviceLevelFromString(stringValue: String): ServiceLevel {
    // Only case is ignored, so surrounding spaces or other spellings give BASIC. Both
    // "professional" and "pro" map to PRO.
    return when {
        "plus".compareTo(stringValue, ignoreCase = true) == 0 ->
            ServiceLevel.PLUS
        "premium".compareTo(stringValue, ignoreCase = true) == 0 ->
            ServiceLevel.PREMIUM
        "professional".compareTo(stringValue, ignoreCase = true) == 0
                || "pro".compareTo(stringValue, ignoreCase = true) == 0 ->
            ServiceLevel.PRO
        "business".compareTo(stringValue, ignoreCase = true) == 0 ->
            ServiceLevel.BUSINESS
        else -> ServiceLevel.BASIC
    }
}
