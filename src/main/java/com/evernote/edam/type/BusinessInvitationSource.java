package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * Origin of an invitation, sent as its integer in field 10 of BusinessInvitation.
 */
public enum BusinessInvitationSource implements TEnum {
  ORIGINAL(0),
  PHONE(1);

  private final int value;

  private BusinessInvitationSource(int value) {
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
  public static BusinessInvitationSource findByValue(int value) { 
    // Numbers other than 0 and 1 give null, which BusinessInvitation.read stores as an unset
    // source.
    switch (value) {
      case 0:
        return ORIGINAL;
      case 1:
        return PHONE;
      default:
        return null;
    }
  }
}
