/*
 * Converts the recipient-list status between its enum constant and its wire integer. Only the
 * value 1 maps to NOT_IN_MY_LIST, so findByValue returns null for every other number, including 0,
 * and callers must treat that as unknown.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Where a shared notebook stands in the recipient's notebook list.
 */
public enum RecipientStatus implements TEnum {
  NOT_IN_MY_LIST(1);

  private final int value;

  private RecipientStatus(int value) {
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
  public static RecipientStatus findByValue(int value) { 
    switch (value) {
      case 1:
        return NOT_IN_MY_LIST;
      default:
        return null;
    }
  }
}
