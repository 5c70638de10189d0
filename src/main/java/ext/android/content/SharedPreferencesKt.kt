/*
 * Builds property delegates backed by SharedPreferences: each factory returns an object whose read
 * and write hooks call the preference store directly, or a GenericSharedPreferenceProperty that
 * relies on an adapter. Writes use the androidx edit block, which applies changes asynchronously
 * by default.
 */
@file:JvmName("SharedPreferencesKt")

package ext.android.content

import android.content.SharedPreferences
import androidx.core.content.edit

fun nullableStringPref(
    prefs: SharedPreferences,
    key: String,
    defValue: String? = null
): NullableSharedPreferencesProperty<String> = object : NullableSharedPreferencesProperty<String>(prefs, key) {
    override fun getValue(prefs: SharedPreferences, key: String): String? = prefs.getString(key, defValue)

    override fun setNullableValue(prefs: SharedPreferences, key: String, value: String?) {
        prefs.edit {
            // Removing the key rather than storing null means the next read falls back to
            // defValue.
            if (value == null) {
                remove(key)
            } else {
                putString(key, value)
            }
        }
    }
}

fun stringPref(
    prefs: SharedPreferences,
    key: String,
    defValue: String
): SharedPreferencesProperty<String> = object : SharedPreferencesProperty<String>(prefs, key) {
    // The elvis keeps the result non-null even if getString yields null.
    override fun getValue(prefs: SharedPreferences, key: String): String = prefs.getString(key, defValue) ?: defValue

    override fun setValue(prefs: SharedPreferences, key: String, value: String) {
        prefs.edit {
            putString(key, value)
        }
    }
}

/**
 * Wraps a fixed key and adapter in constant lambdas so both overloads share one constructor.
 */
inline fun <T, S : NullablePrefAdapter<T>> typePref(
    prefs: SharedPreferences,
    key: String,
    prefAdapter: S
) = GenericSharedPreferenceProperty<T>(prefs, { key }, { prefAdapter })

/**
 * Lets callers defer building the key and adapter; when the lambdas run is decided by
 * GenericSharedPreferenceProperty.
 */
fun <T, S : NullablePrefAdapter<T>> typePref(
    prefs: SharedPreferences,
    lazyKey: () -> String,
    lazyPrefAdapter: () -> S
) = GenericSharedPreferenceProperty<T>(prefs, lazyKey, lazyPrefAdapter)
