package ext.android.os

import android.os.Bundle
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

/**
 * Abstract implementation of Kotlin's [ReadWriteProperty] with [Bundle] as ThisRef.
 *
 * @param key key of the value.
 */
abstract class NullableBundleProperty<T> constructor(
    @JvmField val key: String?
) : ReadWriteProperty<Bundle, T?> {

    /**
     * Without an explicit key, property.toString() is the key, so get and set on the same property
     * share one entry.
     */
    override fun getValue(thisRef: Bundle, property: KProperty<*>): T? =
        getValue(thisRef, key ?: property.toString())

    abstract fun getValue(bundle: Bundle, key: String): T?

    override fun setValue(thisRef: Bundle, property: KProperty<*>, value: T?) {
        setNullableValue(thisRef, key ?: property.toString(), value)
    }

    abstract fun setNullableValue(bundle: Bundle, key: String, value: T?)
}
