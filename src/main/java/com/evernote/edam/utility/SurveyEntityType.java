package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

/**
 * The numbers are the wire values sent as I32. Changing one breaks reading data written with the
 * old number.
 */
public enum SurveyEntityType implements TEnum {
    NOTE(1),
    NOTEBOOK(2);

    private final int value;

    private SurveyEntityType(int value) {
        this.value = value;
    }

    /**
     * Get the integer value of this enum value.
     */
    @Override
    public int getValue() {
        return value;
    }

    /**
     * Find the enum type by its integer value.
     * @return null if the value is not found.
     */
    public static SurveyEntityType findByValue(int value) { 
        switch (value) {
            case 1:
                return NOTE;
            case 2:
                return NOTEBOOK;
            // Unknown numbers give null, which Survey.read stores as an unset field.
            default:
                return null;
        }
    }
}
