/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift;

/**
 * The _Fields enum of a struct with reflection support: field id and name of each field.
 */
public interface TFieldIdEnum {
    /**
     * Numeric id sent in each field header.
     */
    short getThriftFieldId();

    /**
     * Field name; the binary encoding never puts it on the wire.
     */
    String getFieldName();
}
