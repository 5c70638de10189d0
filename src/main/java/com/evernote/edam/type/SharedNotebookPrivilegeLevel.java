/*
 * Lists the access levels a notebook share can grant, each paired with its Thrift integer code.
 * findByValue is the reverse of getValue.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

/**
 * What a recipient may do with a shared notebook, lowest first.
 */
public enum SharedNotebookPrivilegeLevel implements TEnum {
  READ_NOTEBOOK(1),
  READ_NOTEBOOK_PLUS_ACTIVITY(2),
  MODIFY_NOTEBOOK_PLUS_ACTIVITY(3),
  FULL_ACCESS(4),
  BUSINESS_FULL_ACCESS(5);

  private final int value;

  private SharedNotebookPrivilegeLevel(int value) {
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
  public static SharedNotebookPrivilegeLevel findByValue(int value) { 
    // Matching is exact: codes 1 to 5 give a constant, and anything else, such as 6, returns null.
    switch (value) {
      case 1:
        return READ_NOTEBOOK;
      case 2:
        return READ_NOTEBOOK_PLUS_ACTIVITY;
      case 3:
        return MODIFY_NOTEBOOK_PLUS_ACTIVITY;
      case 4:
        return FULL_ACCESS;
      case 5:
        return BUSINESS_FULL_ACCESS;
      default:
        return null;
    }
  }
}
