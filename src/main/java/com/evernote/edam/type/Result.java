/*
 * Defines an enum with no constants for carrying an integer code over Thrift. Since no instance
 * can exist, getValue is never reachable, and the lookup below has only its default branch.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Outcome of an operation.
 * No constant is used by this client, so findByValue returns null for every value.
 */
public enum Result implements TEnum {
  /**
   * The lone semicolon ends an empty constant list, so the private constructor below is never
   * invoked.
   */
  ;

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
    // Every input, including 0 and negative numbers, falls to the default branch.
    switch (value) {
      default:
        return null;
    }
  }
}
