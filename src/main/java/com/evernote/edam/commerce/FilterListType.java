/*
 * Two filter modes, each with a fixed integer code used on the wire. findByValue turns a received
 * code back into its constant.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum FilterListType implements TEnum {
    INCLUDE_FILTER(1),
    EXCLUDE_FILTER(2);
    
    private final int value;

    private FilterListType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    /**
     * Returns null for any code other than 1 or 2, so callers must handle a missing result.
     */
    public static FilterListType findByValue(int value) {
        switch (value) {
            case 1:
                return INCLUDE_FILTER;
            case 2:
                return EXCLUDE_FILTER;
            default:
                return null;
        }
    }
}
