/*
 * Slim Thrift runtime of the app. Stands in for the Apache Thrift Java library (Apache-2.0),
 * whose design and wire format it follows, keeping only the members the app calls.
 */
package com.evernote.thrift.meta_data;

import com.evernote.thrift.TFieldIdEnum;

import java.util.HashMap;
import java.util.Map;

/**
 * Describes one struct field: name, requirement (TFieldRequirementType: 1 required, 2 optional,
 * 3 default) and value type. Structs register their field maps here from their static blocks.
 */
public class FieldMetaData {
    public final String fieldName;
    /**
     * Stored as given; the constructor does not check it.
     */
    public final byte requirementType;
    public final FieldValueMetaData valueMetaData;

    /**
     * One map shared by all structs and threads, keyed by struct class; writes go through the
     * synchronized method.
     */
    private static final Map<Class<?>, Map<? extends TFieldIdEnum, FieldMetaData>> structMap = new HashMap<>();

    public FieldMetaData(String name, byte req, FieldValueMetaData vMetaData) {
        this.fieldName = name;
        this.requirementType = req;
        this.valueMetaData = vMetaData;
    }

    /**
     * A second call for the same class replaces the earlier map, since HashMap.put overwrites; the
     * map is stored as given.
     */
    public static synchronized void addStructMetaDataMap(Class<?> sClass, Map<? extends TFieldIdEnum, FieldMetaData> map) {
        structMap.put(sClass, map);
    }
}
