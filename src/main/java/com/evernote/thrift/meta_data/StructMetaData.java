/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.meta_data;

import com.evernote.thrift.TBase;

/**
 * Value type of a struct field.
 */
public class StructMetaData extends FieldValueMetaData {
    /**
     * Class of the nested struct, which reads and writes itself through TBase.
     */
    public final Class<? extends TBase> structClass;

    /**
     * type is the TType id of the field, passed on to FieldValueMetaData.
     */
    public StructMetaData(byte type, Class<? extends TBase> sClass) {
        super(type);
        this.structClass = sClass;
    }
}
