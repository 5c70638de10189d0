/*
 * Lists the outcomes the server can report for a login identity. Each constant is tied to a fixed
 * wire integer from 1 to 6, which getValue returns and findByValue maps back.
 */
package com.evernote.edam.userstore;

import com.evernote.thrift.TEnum;

/**
 * What the server found for a login identity.
 */
public enum IdentityStatus implements TEnum {
  EMAIL(1),
  PHONE_NUMBER(2),
  VIRTUAL_PHONE(3),
  NOT_FOUND_USERNAME(4),
  NOT_FOUND_PHONE(5),
  NOT_FOUND_PHONE_TWO_FACTOR_IN_USE(6);

  private final int value;

  private IdentityStatus(int value) {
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
  public static IdentityStatus findByValue(int value) { 
    // Values outside 1 to 6, such as 0 or 7, give null, and LoginIdentity.read then leaves its
    // status unset.
    switch (value) {
      case 1:
        return EMAIL;
      case 2:
        return PHONE_NUMBER;
      case 3:
        return VIRTUAL_PHONE;
      case 4:
        return NOT_FOUND_USERNAME;
      case 5:
        return NOT_FOUND_PHONE;
      case 6:
        return NOT_FOUND_PHONE_TWO_FACTOR_IN_USE;
      default:
        return null;
    }
  }
}
