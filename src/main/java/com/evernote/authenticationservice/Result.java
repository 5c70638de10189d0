package com.evernote.authenticationservice;

import com.evernote.thrift.TEnum;

/**
 * Outcome of an authentication or registration call, carried in field 3 of
 * AuthenticationRequestResult and RegistrationRequestResult.
 */
public enum Result implements TEnum {
  SUCCESS(1),
  FAILURE(2);

  private final int value;

  private Result(int value) {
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
  public static Result findByValue(int value) { 
    switch (value) {
      case 1:
        return SUCCESS;
      case 2:
        return FAILURE;
      default:
        return null;
    }
  }
}
