/*
 * Maps two constants to the ints 0 and 1 that Thrift structs put on the wire, and back through
 * findByValue, which returns null for any other int.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

public enum FeatureKey
  implements TEnum
{
  WORKSPACES(0),  AUDITING(1);
  
  private final int value;
  
  private FeatureKey(int value)
  {
    this.value = value;
  }
  
  public static FeatureKey findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 0: 
      return WORKSPACES;
    case 1: 
      return AUDITING;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
