/*
 * A checked exception holding only a message; its type alone, not its text, marks the abort case.
 */
package com.evernote.market.billing.provider;

/**
 * Thrown when a stored transaction cannot be sent again; the caller drops the transaction instead
 * of retrying it.
 */
public class ProviderAbortTransactionException extends Exception
{
  public ProviderAbortTransactionException(String message)
  {
    super(message);
  }
}
