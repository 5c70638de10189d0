/*
 * Maps the two daily reminder email choices to the wire integers 1 and 2, and maps them back.
 * findByValue is the reverse of getValue and returns null for anything else, including 0, so
 * decoders must check for null.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Whether the user gets the daily reminder email.
 */
public enum ReminderEmailConfig implements TEnum {
  DO_NOT_SEND(1),
  SEND_DAILY_EMAIL(2);

  private final int value;

  private ReminderEmailConfig(int value) {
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
  public static ReminderEmailConfig findByValue(int value) { 
    switch (value) {
      case 1:
        return DO_NOT_SEND;
      case 2:
        return SEND_DAILY_EMAIL;
      default:
        return null;
    }
  }
}
