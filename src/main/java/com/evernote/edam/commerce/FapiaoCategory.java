/*
 * Maps the two fapiao categories to the Thrift integer codes 1 and 2; findByValue reverses that
 * mapping and returns null for any other code.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum FapiaoCategory
  implements TEnum
{
  GENERAL(1),  VAT(2);
  
  private final int value;
  
  private FapiaoCategory(int value)
  {
    this.value = value;
  }
  
  public static FapiaoCategory findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 1: 
      return GENERAL;
    case 2: 
      return VAT;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
