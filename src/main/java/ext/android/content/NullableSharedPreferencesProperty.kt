/*
 * Delegate base bound to one fixed preference key. Property reads and writes forward prefs and key
 * to the subclass's getValue and setNullableValue, and the property itself is ignored.
 */
package ext.android.content

import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

abstract class NullableSharedPreferencesProperty<T>(
  val prefs: SharedPreferences,
  private val key: String
) :
    ReadWriteProperty<Any?, T?> {

  override fun getValue(thisRef: Any?, property: KProperty<*>): T? = getValue(prefs, key)

  override fun setValue(thisRef: Any?, property: KProperty<*>, value: T?) {
    setNullableValue(prefs, key, value)
  }

  abstract fun getValue(prefs: SharedPreferences, key: String): T?

  abstract fun setNullableValue(prefs: SharedPreferences, key: String, value: T?)
}
