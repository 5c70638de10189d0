/*
 * Lists the access levels a note share can grant, each tied to the integer code used on the wire.
 * getValue and findByValue convert in both directions.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * What a recipient may do with a shared note, lowest first.
 */
public enum SharedNotePrivilegeLevel implements TEnum {
  READ_NOTE(1),
  MODIFY_NOTE(2),
  FULL_ACCESS(3);

  private final int value;

  private SharedNotePrivilegeLevel(int value) {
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
  public static SharedNotePrivilegeLevel findByValue(int value) { 
    // Only 1 to 3 map to a constant; any other code, such as 0, returns null.
    switch (value) {
      case 1:
        return READ_NOTE;
      case 2:
        return MODIFY_NOTE;
      case 3:
        return FULL_ACCESS;
      default:
        return null;
    }
  }
}
