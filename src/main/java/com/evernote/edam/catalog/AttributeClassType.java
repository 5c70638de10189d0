/*
 * Maps nine attribute value types to the fixed integers 0 through 8, which are used when a type is
 * written to or read from a stream.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TEnum;

public enum AttributeClassType implements TEnum {
  ATTRIBUTE_STRING(0),
  ATTRIBUTE_INT(1),
  ATTRIBUTE_BOOL(2),
  ATTRIBUTE_FLOAT(3),
  ATTRIBUTE_DATE(4),
  ATTRIBUTE_DATETIME(5),
  ATTRIBUTE_LENGTH(6),
  ATTRIBUTE_WEIGHT(7),
  ATTRIBUTE_COLOR(8);

  private final int value;

  private AttributeClassType(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static AttributeClassType findByValue(int value) { 
    // Any number outside 0 to 8 returns null, which AttributeClass.read stores as an unset
    // classType.
    switch (value) {
      case 0:
        return ATTRIBUTE_STRING;
      case 1:
        return ATTRIBUTE_INT;
      case 2:
        return ATTRIBUTE_BOOL;
      case 3:
        return ATTRIBUTE_FLOAT;
      case 4:
        return ATTRIBUTE_DATE;
      case 5:
        return ATTRIBUTE_DATETIME;
      case 6:
        return ATTRIBUTE_LENGTH;
      case 7:
        return ATTRIBUTE_WEIGHT;
      case 8:
        return ATTRIBUTE_COLOR;
      default:
        return null;
    }
  }

  public int getValue() {
    return value;
  }
}
