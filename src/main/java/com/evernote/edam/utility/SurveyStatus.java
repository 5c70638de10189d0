/*
 * Maps three survey states to the wire integers 0, 1 and 100; findByValue returns null for any
 * other number, such as 2.
 */
package com.evernote.edam.utility;

import com.evernote.thrift.TEnum;

public enum SurveyStatus
  implements TEnum
{
  OPEN(0), FINALIZED(1), CLOSED(100);

  private final int value;

  private SurveyStatus(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return this.value;
  }

  public static SurveyStatus findByValue(int value)
  {
    switch (value)
    {
    case 0:
      return OPEN;
    case 1:
      return FINALIZED;
    case 100:
      return CLOSED;
    }
    return null;
  }
}
