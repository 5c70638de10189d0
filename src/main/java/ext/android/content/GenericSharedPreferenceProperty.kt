/*
 * Property delegate that reads and writes a SharedPreferences entry through a NullablePrefAdapter
 * on every access, keeping no cached value.
 */
package ext.android.content

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class GenericSharedPreferenceProperty<T>(
        private val prefs: SharedPreferences,
        key: () -> String,
        prefAdapter: () -> NullablePrefAdapter<T>
) : ReadWriteProperty<Any?, T?> {
    /**
     * Both the key and adapter factories run once, on first access, and the results are reused
     * after that.
     */
    val key: String by lazy(key)
    val prefAdapter: NullablePrefAdapter<T> by lazy(prefAdapter)

    override fun getValue(thisRef: Any?, property: KProperty<*>): T? = prefAdapter.load(prefs, key)

    override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        prefAdapter.save(prefs, key, value)
    }
}
