/*
 * A Thrift enum of user settings with fixed wire values 1 and 2, mapped back from an int by
 * findByValue.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TEnum;

/**
 * User setting that can be changed with updateUserSetting.
 */
public enum UserSetting implements TEnum {
  RECEIVE_REMINDER_EMAIL(1),
  TIMEZONE(2);

  private final int value;

  private UserSetting(int value) {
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
  public static UserSetting findByValue(int value) { 
    // Any value other than 1 or 2, including 0 or a value from a newer server, yields null, so
    // callers must handle null.
    switch (value) {
      case 1:
        return RECEIVE_REMINDER_EMAIL;
      case 2:
        return TIMEZONE;
      default:
        return null;
    }
  }
}
