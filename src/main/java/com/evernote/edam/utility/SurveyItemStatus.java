/*
 * Maps two item states to the wire integers 0 and 1; findByValue returns null for any other
 * number, so callers must check.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

public enum SurveyItemStatus
  implements TEnum
{
  OPEN(0), FINALIZED(1);

  private final int value;

  private SurveyItemStatus(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return this.value;
  }

  public static SurveyItemStatus findByValue(int value)
  {
    switch (value)
    {
    case 0:
      return OPEN;
    case 1:
      return FINALIZED;
    }
    return null;
  }
}
