/*
 * Lists the OpenID providers and the integer each one uses on the wire. findByValue maps 0 to
 * GOOGLE and any other integer to null.
 */
package com.evernote.authenticationservice;

import com.evernote.thrift.TEnum;

public enum ServiceProvider
  implements TEnum
{
  GOOGLE(0);

  private final int value;

  private ServiceProvider(int value)
  {
    this.value = value;
  }

  public int getValue()
  {
    return this.value;
  }

  public static ServiceProvider findByValue(int value)
  {
    switch (value)
    {
    case 0:
      return GOOGLE;
    }
    return null;
  }
}
