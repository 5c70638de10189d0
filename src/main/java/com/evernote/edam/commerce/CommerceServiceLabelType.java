/*
 * Maps the i32 wire value of a commerce service label to an enum constant and back; no constants
 * are declared, so no wire value resolves to one.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

/**
 * Label of a commerce service detail; read from the wire as an i32.
 */
public enum CommerceServiceLabelType implements TEnum {
  ;

  private final int value;

  private CommerceServiceLabelType(int value) {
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
  public static CommerceServiceLabelType findByValue(int value) { 
    // Only a default branch exists, so every value, 0 included, yields null.
    switch (value) {
      default:
        return null;
    }
  }
}
