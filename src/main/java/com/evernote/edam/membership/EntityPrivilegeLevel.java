/*
 * Maps the two privilege levels to Thrift integer codes, 1 for READ and 2 for EDIT; findByValue
 * returns null for any other code.
 */
package com.evernote.edam.membership;

import com.evernote.thrift.TEnum;

public enum EntityPrivilegeLevel
  implements TEnum
{

  READ(1), 

  EDIT(2);

  private final int value;

  private EntityPrivilegeLevel(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return this.value;
  }

  public static EntityPrivilegeLevel findByValue(int value)
  {
    switch (value) {
    case 1:
      return READ;
    case 2:
      return EDIT;
    }
    return null;
  }
}
