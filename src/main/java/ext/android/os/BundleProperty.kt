package ext.android.os

import android.os.Bundle
import kotlin.reflect.KProperty

/**
 * Bundle property delegate that ensures to have a non-null value.
 *
 * @param key key of the value.
 */
abstract class BundleProperty<T : Any> constructor(
    key: String?
) : NullableBundleProperty<T>(key) {

    /**
     * Stores the non-null [value] under [key] in [bundle]; called from [setNullableValue].
     */
    abstract fun setValue(bundle: Bundle, key: String, value: T)

    final override fun setNullableValue(bundle: Bundle, key: String, value: T?) {
        // A null value throws NullPointerException here, so subclasses only ever receive non-null
        // values.
        setValue(bundle, key, value!!)
    }

    /**
     * Throws NullPointerException when the key is absent or maps to null.
     */
    final override fun getValue(thisRef: Bundle, property: KProperty<*>): T =
        super.getValue(thisRef, property)!!

    final override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T?) {
        super.setValue(thisRef, property, value)
    }
}
