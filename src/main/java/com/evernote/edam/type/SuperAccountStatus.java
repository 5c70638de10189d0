/*
 * Declares an enum with no constants for a Thrift integer code. No instance can be created, so
 * only the static lookup is usable, and it has only its default branch.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * State of a super account.
 * No constant is used by this client, so findByValue returns null for every value.
 */
public enum SuperAccountStatus implements TEnum {
  /**
   * The empty constant list means the constructor and getValue are never reached.
   */
  ;

  private final int value;

  private SuperAccountStatus(int value) {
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
  public static SuperAccountStatus findByValue(int value) { 
    switch (value) {
      default:
        return null;
    }
  }
}
