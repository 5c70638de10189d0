/*
 * Maps the individual and corporation customer types to the Thrift integer codes 1 and 2;
 * findByValue converts a decoded code back and returns null for anything else, such as 0 or 3.
 */
package com.evernote.edam.commerce;

import com.evernote.thrift.TEnum;

public enum FapiaoCustomerType
  implements TEnum
{
  INDIVIDUAL(1),  CORPORATION(2);
  
  private final int value;
  
  private FapiaoCustomerType(int value)
  {
    this.value = value;
  }
  
  public static FapiaoCustomerType findByValue(int value)
  {
    switch (value)
    {
    default: 
      return null;
    case 1: 
      return INDIVIDUAL;
    case 2: 
      return CORPORATION;
    }
  }
  
  public int getValue()
  {
    return this.value;
  }
}
