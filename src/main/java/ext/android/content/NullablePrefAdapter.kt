/*
 * Reads and writes one typed value, possibly null, under a preference key.
 */
package ext.android.content

import android.content.SharedPreferences

interface NullablePrefAdapter<T> {

    fun load(prefs: SharedPreferences, key: String): T?

    fun save(prefs: SharedPreferences, key: String, value: T?)
}
