/*
 * Narrows the nullable preference delegate to a non-null one: reads and writes still flow through
 * the base class, but null is rejected with !! in both directions, so subclasses implement only
 * the non-null setValue.
 */
package ext.android.content

import android.content.SharedPreferences
import kotlin.reflect.KProperty

abstract class SharedPreferencesProperty<T : Any>(
    prefs: SharedPreferences,
    key: String
) : NullableSharedPreferencesProperty<T>(prefs, key) {

    final override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
        super.setValue(thisRef, property, value)
    }

    /**
     * Throws NullPointerException if the base read yields null.
     */
    final override fun getValue(thisRef: Any?, property: KProperty<*>) = super.getValue(thisRef, property)!!

    abstract fun setValue(prefs: SharedPreferences, key: String, value: T)

    final override fun setNullableValue(prefs: SharedPreferences, key: String, value: T?) {
        // A null assignment reaching this hook throws here.
        setValue(prefs, key, value!!)
    }
}
