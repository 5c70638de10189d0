/*
 * Base for value objects whose fields are the constants of an enum. Values live in an EnumMap
 * keyed by field, and a long bit mask records which fields changed since the last reset. setValue
 * stores only real changes and sets the field's bit, resetValue stores a baseline value and clears
 * that bit, and resetModifications clears all bits. Each field's type() is enforced on stored
 * values and on defaults, and subclasses supply self() so setters can chain with the concrete
 * type.
 */
package com.evernote.util;

import java.util.EnumMap;
import java.util.Map;
import java.util.Set;

public abstract class MapBasedObject<FieldT extends Enum<FieldT> & MapBasedObject.Typed, SelfT extends MapBasedObject<FieldT, SelfT>> {

    public interface Typed {
        /**
         * Class that every value of the field must be an instance of. It must be a boxed class
         * such as Integer, because isInstance on a primitive class is always false.
         */
        Class<?> type();
    }

    public final Map<FieldT, Object> mValues;
    /**
     * Bit n is set when the field with ordinal n has been modified.
     */
    public long mModifiedValues;

    public MapBasedObject(Class<FieldT> enumClass) {
        mValues = new EnumMap<>(enumClass);
    }

    public final long mask(FieldT field) {
        // Example: ordinal 3 gives 1L << 3 = 8. Java uses only the low six bits of the shift
        // count, so an enum with more than 64 constants would alias bits; ordinal 64 would share
        // bit 0.
        return (1L << field.ordinal());
    }

    @SuppressWarnings("unchecked")
    public final <T> T checkType(FieldT field, T value) {
        // Null passes unchecked for every field, and storing it is how a field is cleared.
        if (value == null) {
            return null;
        }
        Typed typed = field;
        if (typed.type().isInstance(value)) {
            return value;
        } else {
            throw new IllegalArgumentException("expected a " + typed.type()
                    + " for field " + field + " but got a " + value.getClass());
        }
    }

    public final SelfT setValue(FieldT field, Object value) {
        Object oldValue = mValues.get(field);
        // Storing and marking are skipped when the new value is the same reference or equal.
        // Example: setting 5 over a stored 5 leaves the field's bit unchanged, while setting null
        // over 5 stores null and marks the field.
        if (oldValue != value && (oldValue == null || value == null || !oldValue.equals(value))) {
            mValues.put(field, checkType(field, value));
            setModified(field);
        }
        return self();
    }

    public abstract SelfT self();

    public final boolean getBooleanValue(FieldT field, boolean defaultValue) {
        // getValue checks the boxed default against the field type, so calling this on a field not
        // typed Boolean throws IllegalArgumentException when no value is stored.
        return getValue(field, defaultValue);
    }

    public final boolean getBooleanValue(FieldT field) {
        return getBooleanValue(field, false);
    }

    public final int getIntValue(FieldT field, int defaultValue) {
        return getValue(field, defaultValue);
    }

    public final int getIntValue(FieldT field) {
        return getIntValue(field, 0);
    }

    public final long getLongValue(FieldT field, long defaultValue) {
        return getValue(field, defaultValue);
    }

    public final long getLongValue(FieldT field) {
        return getLongValue(field, 0L);
    }

    public final double getDoubleValue(FieldT field, double defaultValue) {
        return getValue(field, defaultValue);
    }

    public final double getDoubleValue(FieldT field) {
        return getDoubleValue(field, 0.0D);
    }

    public final <T> T getObjectValue(FieldT field, T defaultValue) {
        return getValue(field, defaultValue);
    }

    public final <T> T getObjectValue(FieldT field) {
        return getObjectValue(field, null);
    }

    @SuppressWarnings("unchecked")
    public final <T> T getValue(FieldT field, T defaultValue) {
        Object o = mValues.get(field);
        // Stored values were checked on the way in, so only the default is checked here. A stored
        // null also yields the default.
        return o == null ? checkType(field, defaultValue) : (T) o;
    }

    public final SelfT resetValue(FieldT field, Object value) {
        // Unlike setValue, this stores even an equal value and clears the field's bit, so the
        // value becomes a baseline rather than a change.
        mValues.put(field, checkType(field, value));
        setUnModified(field);
        return self();
    }

    public final void resetModifications() {
        mModifiedValues = 0L;
    }

    public final void setModified(FieldT field) {
        mModifiedValues = mModifiedValues | mask(field);
    }

    public final void setUnModified(FieldT field) {
        mModifiedValues = mModifiedValues & (~mask(field));
    }

    public final boolean isModified(FieldT field) {
        // Masking and then comparing to the mask is true exactly when the field's bit is set.
        return (mModifiedValues & mask(field)) == mask(field);
    }

    public final boolean hasModifications() {
        return mModifiedValues != 0;
    }

    @Override
    public String toString() {
        return "MapBasedObject{" +
                "mValues=" + mValues +
                '}';
    }

    public final Set<FieldT> keySet() {
        // EnumMap key view in ordinal order, backed by the map. It includes fields whose stored
        // value is null.
        return mValues.keySet();
    }

}
