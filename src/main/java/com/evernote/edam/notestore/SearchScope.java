/*
 * Maps the two search scopes to the integers that SearchRecord sends as searchScope, through
 * getValue one way and findByValue the other.
 */
package com.evernote.edam.notestore;

import com.evernote.thrift.TEnum;

/**
 * Scope a logged search ran in.
 */
public enum SearchScope implements TEnum {
  PERSONAL(1),
  BUSINESS(2);

  private final int value;

  private SearchScope(int value) {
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
  public static SearchScope findByValue(int value) { 
    // Any number other than 1 or 2 maps to null, which callers must handle.
    switch (value) {
      case 1:
        return PERSONAL;
      case 2:
        return BUSINESS;
      default:
        return null;
    }
  }
}
