package com.evernote.publicinterface;

import com.evernote.thrift.TEnum;

@SuppressWarnings("all") public enum PrivilegeLevel
    implements TEnum
{
  /**
   * These are wire values, not positions. Declaration order does not define them.
   */
  NORMAL(1),
  PREMIUM(3),
  MANAGER(7),
  SUPPORT(8),
  ADMIN(9),
  ;

  private final int value;

  private PrivilegeLevel(int value) {
    this.value = value;
  }

  /**
   * Find the enum type by its integer value.
   * @return null if the value is not found.
   */
  public static PrivilegeLevel findByValue(int value) { 
    // Values 2, 4, 5, 6 and anything out of range give null, which callers must handle.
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

  @Override
  public int getValue() { return value; }
}
