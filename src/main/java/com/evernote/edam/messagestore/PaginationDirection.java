/*
 * Declares an integer-backed direction type that has no constants, so no direction value can be
 * produced from it.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TEnum;

/**
 * Direction of a page of messages; read from the wire as an i32.
 */
public enum PaginationDirection implements TEnum {
  ;

  private final int value;

  private PaginationDirection(int value) {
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
  public static PaginationDirection findByValue(int value) { 
    switch (value) {
      // There are no cases, so every integer, including one read from the wire, maps to null.
      default:
        return null;
    }
  }
}
