/*
 * Maps the two business roles to the integers sent on the wire and back: getValue when writing,
 * findByValue when reading.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Role of a user inside a business.
 */
public enum BusinessUserRole implements TEnum {
  ADMIN(1),
  NORMAL(2);

  private final int value;

  private BusinessUserRole(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Find the enum type by its integer value, as defined in the Thrift IDL.
   * @return null if the value is not found.
   */
  public static BusinessUserRole findByValue(int value) { 
    switch (value) {
      case 1:
        return ADMIN;
      case 2:
        return NORMAL;
      // Any other integer, such as 0 or 3, yields null, which callers must handle.
      default:
        return null;
    }
  }
}
