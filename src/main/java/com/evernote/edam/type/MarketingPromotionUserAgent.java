/*
 * Maps two user-agent constants to the integer wire values 2 and 4; findByValue converts an
 * integer back and returns null for any other value.
 */
package com.evernote.edam.type;

import com.evernote.thrift.TEnum;

public enum MarketingPromotionUserAgent
  implements TEnum
{
  YX_IOS(2),
  YX_ANDROID(4);

  private final int value;

  private MarketingPromotionUserAgent(int value)
  {
    this.value = value;
  }

  public static MarketingPromotionUserAgent findByValue(int value)
  {
    switch (value)
    {
    case 2:
      return YX_IOS;
    case 4:
      return YX_ANDROID;
    default:
      return null;
    }
  }

  public int getValue()
  {
    return this.value;
  }
}
