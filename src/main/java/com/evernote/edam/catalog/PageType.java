/*
 * Maps each page kind to the fixed integer used on the wire and back; findByValue turns a read
 * integer into its constant and gives null for any integer outside 1 to 7.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TEnum;

public enum PageType
  implements TEnum
{
  STYLUS(1),  SCANNER(2),  SCANNABLE_SCANNER(3),  PAPERSHOP(4),  THREE_M(5),  MOLESKINE(6),  UPGRADE(7);
  
  private final int value;
  
  private PageType(int value)
  {
    this.value = value;
  }
  
  public static PageType findByValue(int value)
  {
    switch (value)
    {
    case 1: 
      return STYLUS;
    case 2: 
      return SCANNER;
    case 3: 
      return SCANNABLE_SCANNER;
    case 4: 
      return PAPERSHOP;
    case 5: 
      return THREE_M;
    case 6: 
      return MOLESKINE;
    case 7: 
      return UPGRADE;
    default: 
      return null;
    }
  }
  
  @Override
  public int getValue()
  {
    return this.value;
  }
}
