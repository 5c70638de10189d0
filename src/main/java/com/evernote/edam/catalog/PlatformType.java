/*
 * Pairs each platform constant with its wire integer: getValue gives the integer, and findByValue
 * reverses it, returning null for an integer with no constant.
 */
package com.evernote.edam.catalog;

import com.evernote.thrift.TEnum;

public enum PlatformType
  implements TEnum
{
  /**
   * PLATFORM_ALL is declared last but carries 0, so ordinal() and getValue() differ for every
   * constant; no constant holds 13.
   */
  PLATFORM_EN_ANDROID(1),  PLATFORM_EN_BLACKBERRY(2),  PLATFORM_EN_IOS_BROWSER(3),  PLATFORM_EN_IPAD(4),  PLATFORM_EN_IPHONE(5),  PLATFORM_EN_MAC(6),  PLATFORM_EN_WINDOWS_8(7),  PLATFORM_EN_WINDOWS_DESKTOP(8),  PLATFORM_EN_WINDOWS_PHONE(9),  PLATFORM_PENULTIMATE_IPAD(10),  PLATFORM_EN_WEB(11),  PLATFORM_SCANNABLE_IPHONE(12),  PLATFORM_SCANNABLE_IPAD(14),  PLATFORM_PENULTIMATE_IPAD_6(15),  PLATFORM_PENULTIMATE_IPHONE_6(16),  PLATFORM_ALL(0);
  
  private final int value;
  
  private PlatformType(int value)
  {
    this.value = value;
  }
  
  /**
   * Example: findByValue(14) gives PLATFORM_SCANNABLE_IPAD, while findByValue(13) and
   * findByValue(17) fall to the default and give null, so callers must handle a null result.
   */
  public static PlatformType findByValue(int value)
  {
    switch (value)
    {
    case 0: 
      return PLATFORM_ALL;
    case 1: 
      return PLATFORM_EN_ANDROID;
    case 2: 
      return PLATFORM_EN_BLACKBERRY;
    case 3: 
      return PLATFORM_EN_IOS_BROWSER;
    case 4: 
      return PLATFORM_EN_IPAD;
    case 5: 
      return PLATFORM_EN_IPHONE;
    case 6: 
      return PLATFORM_EN_MAC;
    case 7: 
      return PLATFORM_EN_WINDOWS_8;
    case 8: 
      return PLATFORM_EN_WINDOWS_DESKTOP;
    case 9: 
      return PLATFORM_EN_WINDOWS_PHONE;
    case 10: 
      return PLATFORM_PENULTIMATE_IPAD;
    case 11: 
      return PLATFORM_EN_WEB;
    case 12: 
      return PLATFORM_SCANNABLE_IPHONE;
    case 14: 
      return PLATFORM_SCANNABLE_IPAD;
    case 15: 
      return PLATFORM_PENULTIMATE_IPAD_6;
    case 16: 
      return PLATFORM_PENULTIMATE_IPHONE_6;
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
