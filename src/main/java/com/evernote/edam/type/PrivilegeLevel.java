/*
 * Maps account privilege levels to and from their wire integers. The numbers are not consecutive
 * (1, 3, 7, 8, 9), so findByValue uses an explicit switch. It returns null for gaps such as 2 or 4
 * and for anything above 9, and the caller must handle that unknown level.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Privilege of a user account. The same levels and wire values as
 * com.evernote.publicinterface.PrivilegeLevel.
 */
public enum PrivilegeLevel implements TEnum {
  NORMAL(1),
  PREMIUM(3),
  MANAGER(7),
  SUPPORT(8),
  ADMIN(9);

  private final int value;

  private PrivilegeLevel(int value) {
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
  public static PrivilegeLevel findByValue(int value) { 
    switch (value) {
      case 1:
        return NORMAL;
      case 3:
        return PREMIUM;
      case 7:
        return MANAGER;
      case 8:
        return SUPPORT;
      case 9:
        return ADMIN;
      default:
        return null;
    }
  }
}
