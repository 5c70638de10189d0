/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

/**
 * A struct that also gives access to its fields by _Fields constant.
 */
public interface TReflectionBase<T extends TReflectionBase<?, ?>, F extends TFieldIdEnum> extends TBase<T> {
    /**
     * Looks up the _Fields constant for a numeric id, such as one from a field header.
     */
    F fieldForId(int fieldId);

    /**
     * Tells whether the field holds a value, separately from what getFieldValue returns.
     */
    boolean isSet(F field);

    Object getFieldValue(F field);

    void setFieldValue(F field, Object value);

    /**
     * Returns a new object of the struct's own type T.
     */
    T deepCopy();

    void clear();
}
