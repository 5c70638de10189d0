/*
 * Lists the two attachment kinds with fixed wire numbers and maps a number back to its kind.
 */
package com.evernote.edam.messagestore;

import com.evernote.thrift.TEnum;

public enum MessageAttachmentType
  implements TEnum
{
  NOTE(1), 
  NOTEBOOK(2);

  private final int value;

  private MessageAttachmentType(int value) { this.value = value; } 
  public int getValue() {
    return this.value;
  }

  /**
   * Any number other than 1 or 2 yields null.
   */
  public static MessageAttachmentType findByValue(int value)
  {
    switch (value)
    {
    case 1:
      return NOTE;
    case 2:
      return NOTEBOOK; }
    return null;
  }
}
