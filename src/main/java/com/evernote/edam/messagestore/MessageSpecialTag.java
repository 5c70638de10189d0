/*
 * Defines the single special tag with its wire number and maps a number back to it.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TEnum;

public enum MessageSpecialTag
  implements TEnum
{
  HIDDEN(1);

  private final int value;

  private MessageSpecialTag(int value) { this.value = value; } 
  public int getValue() {
    return this.value;
  }

  /**
   * Any number other than 1 yields null.
   */
  public static MessageSpecialTag findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return HIDDEN;
    }
    return null;
  }
}
