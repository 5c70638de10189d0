/*
 * Gives each kind of thread change a fixed integer so it can be written out and read back.
 * getValue gives the number for a constant, and findByValue turns a number back into a constant.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TEnum;

/**
 * Kind of change made to a message thread. Stored by value in the local database.
 */
public enum MessageThreadChangeType implements TEnum {
  PARTICIPANT_ADDED(1),
  MESSAGE_THREAD_RENAMED(2);

  private final int value;

  private MessageThreadChangeType(int value) {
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
  public static MessageThreadChangeType findByValue(int value) { 
    switch (value) {
      case 1:
        return PARTICIPANT_ADDED;
      case 2:
        return MESSAGE_THREAD_RENAMED;
      // Any other number, including 0 or a negative one, gives null, so callers must check the
      // result before using it.
      default:
        return null;
    }
  }
}
