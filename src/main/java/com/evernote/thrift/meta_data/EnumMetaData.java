/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.meta_data;

import com.evernote.thrift.TEnum;

/**
 * Value type of an enum field.
 */
public class EnumMetaData extends FieldValueMetaData {
    /**
     * Generated enum class of the field; its getValue() gives the i32 written for each constant.
     */
    public final Class<? extends TEnum> enumClass;

    /**
     * type is the TType id that the field is sent as.
     */
    public EnumMetaData(byte type, Class<? extends TEnum> sClass) {
        super(type);
        this.enumClass = sClass;
    }
}
