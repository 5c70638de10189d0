/*
 * Maps the two int codes used on the wire to enum constants and back for Thrift fields of this
 * type.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

public enum TsdType implements TEnum
{
  REGULAR_TSD(1),
  TARGETED_UPSELL(2);

  private final int value;

  private TsdType(int value)
  {
    this.value = value;
  }

  /**
   * Any code other than 1 or 2 returns null.
   */
  public static TsdType findByValue(int value)
  {
    switch (value)
    {
    case 1: 
      return REGULAR_TSD;
    case 2: 
      return TARGETED_UPSELL;
    default: 
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
