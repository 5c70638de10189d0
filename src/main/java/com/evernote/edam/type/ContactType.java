package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * How a contact is reached.
 */
public enum ContactType implements TEnum {
  EVERNOTE(1),
  SMS(2),
  EMAIL(3),
  LINKEDIN(4);

  private final int value;

  private ContactType(int value) {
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
  public static ContactType findByValue(int value) { 
    switch (value) {
      case 1:
        return EVERNOTE;
      case 2:
        return SMS;
      case 3:
        return EMAIL;
      case 4:
        return LINKEDIN;
      default:
        return null;
    }
  }
}
