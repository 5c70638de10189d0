/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.meta_data;

/**
 * Value type of a list field, with the metadata of its elements.
 */
public class ListMetaData extends FieldValueMetaData {
    /**
     * Element description; it may itself be a ListMetaData, StructMetaData or EnumMetaData for
     * nested values.
     */
    public final FieldValueMetaData elemMetaData;

    public ListMetaData(byte type, FieldValueMetaData eMetaData) {
        super(type);
        this.elemMetaData = eMetaData;
    }
}
