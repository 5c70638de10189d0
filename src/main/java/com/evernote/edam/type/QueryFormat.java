/*
 * Converts the saved-search query syntax between its enum constant and its wire integer. getValue
 * yields 1 for USER or 2 for SEXP, and findByValue reverses this, returning null for any other
 * number.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Syntax of a saved search query.
 */
public enum QueryFormat implements TEnum {
  USER(1),
  SEXP(2);

  private final int value;

  private QueryFormat(int value) {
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
  public static QueryFormat findByValue(int value) { 
    switch (value) {
      case 1:
        return USER;
      case 2:
        return SEXP;
      default:
        return null;
    }
  }
}
