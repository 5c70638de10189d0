/*
 * Adapter for non-null values: load and save forward to loadValue and saveValue. Saving null is
 * not allowed, because the !! throws NullPointerException.
 */
package ext.android.content

import android.content.SharedPreferences

abstract class PrefAdapter<T> : NullablePrefAdapter<T> {

    abstract fun loadValue(prefs: SharedPreferences, key: String): T

    abstract fun saveValue(prefs: SharedPreferences, key: String, value: T)

    final override fun load(prefs: SharedPreferences, key: String) = loadValue(prefs, key)

    final override fun save(prefs: SharedPreferences, key: String, value: T?) =
            saveValue(prefs, key, value!!)
}
