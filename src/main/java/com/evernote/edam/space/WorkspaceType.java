/*
 * A Thrift enum of two workspace types with wire values 0 and 1, mapped from an int by
 * findByValue.
 */
package com.evernote.edam.space;

import com.evernote.thrift.TEnum;

/**
 * How a workspace can be joined. Each value equals the ordinal: a table upgrade stores
 * DISCOVERABLE.ordinal and the converters read the column back with findByValue.
 */
public enum WorkspaceType implements TEnum {
  INVITE_ONLY(0),
  DISCOVERABLE(1);

  private final int value;

  private WorkspaceType(int value) {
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
  public static WorkspaceType findByValue(int value) { 
    // Any value other than 0 or 1 returns null, so a stored column holding an unexpected number
    // yields no type rather than an error.
    switch (value) {
      case 0:
        return INVITE_ONLY;
      case 1:
        return DISCOVERABLE;
      default:
        return null;
    }
  }
}
