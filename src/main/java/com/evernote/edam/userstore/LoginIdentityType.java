/*
 * Names three identity kinds, USERNAME, EMAIL and PHONE_NUMBER, each tied to a wire integer from 1
 * to 3 that getValue returns and findByValue maps back.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TEnum;

/**
 * Kind of identity a user logs in with.
 */
public enum LoginIdentityType implements TEnum {
  USERNAME(1),
  EMAIL(2),
  PHONE_NUMBER(3);

  private final int value;

  private LoginIdentityType(int value) {
    this.value = value;
  }

  /**
   * Get the integer value of this enum value, as defined in the Thrift IDL.
   */
  public int getValue() {
    return value;
  }

  /**
   * Finds the constant with the given integer value.
   * @return null if the value is not found.
   */
  public static LoginIdentityType findByValue(int value) { 
    // Any other integer, such as 4, gives null, which LoginIdentity.read stores as an unset type.
    switch (value) {
      case 1:
        return USERNAME;
      case 2:
        return EMAIL;
      case 3:
        return PHONE_NUMBER;
      default:
        return null;
    }
  }
}
