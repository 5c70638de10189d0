/*
 * Checked exception with an optional message; it adds no fields or behaviour of its own.
 */
package com.evernote.market.billing.provider;

public class ProviderInitializationException extends Exception
{
  public ProviderInitializationException()
  {
  }

  public ProviderInitializationException(String message)
  {
    super(message);
  }
}
