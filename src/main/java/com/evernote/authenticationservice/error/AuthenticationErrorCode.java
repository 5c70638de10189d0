package com.evernote.authenticationservice.error;

import com.evernote.thrift.TEnum;

/**
 * Numeric codes that say why an authentication call failed, carried in field 1 of
 * UserNotFoundException, BadOpenIDException and SystemException. One code per failure kind of
 * AuthenticationServiceIface; UNKNOWN covers the rest.
 */
public enum AuthenticationErrorCode implements TEnum {
  UNKNOWN(1),
  USER_NOT_FOUND(2),
  BAD_OPENID(3),
  SYSTEM_ERROR(4);

  private final int value;

  private AuthenticationErrorCode(int value) {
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
  public static AuthenticationErrorCode findByValue(int value) { 
    switch (value) {
      case 1:
        return UNKNOWN;
      case 2:
        return USER_NOT_FOUND;
      case 3:
        return BAD_OPENID;
      case 4:
        return SYSTEM_ERROR;
      default:
        return null;
    }
  }
}
