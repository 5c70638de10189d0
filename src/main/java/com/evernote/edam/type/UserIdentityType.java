/*
 * Maps the three kinds of user identity to and from their Thrift integer codes 1 to 3.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Kind of value that identifies a user.
 */
public enum UserIdentityType implements TEnum {
  EVERNOTE_USERID(1),
  EMAIL(2),
  IDENTITYID(3);

  private final int value;

  private UserIdentityType(int value) {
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
  public static UserIdentityType findByValue(int value) { 
    // Any integer outside 1 to 3, including 0 and negatives, gives null rather than an exception,
    // so decoded values need a null check.
    switch (value) {
      case 1:
        return EVERNOTE_USERID;
      case 2:
        return EMAIL;
      case 3:
        return IDENTITYID;
      default:
        return null;
    }
  }
}
