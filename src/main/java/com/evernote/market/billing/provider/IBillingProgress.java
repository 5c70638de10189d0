/*
 * Listener that a billing provider calls with purchase events; GooglePlayBillingProvider only ever
 * sends SHOW_WEB_BILLING, with an exception attached.
 */
package com.evernote.market.billing.provider;

/**
 * Receives the progress of a purchase from a billing provider. The exception is null unless the
 * step failed.
 */
public interface IBillingProgress
{
  public enum Event
  {
    SHOW_PROGRESS, END_PROGRESS, BILLING_PENDING, SHOW_WEB_BILLING
  }

  public abstract void notify(Event event, Exception exception);
}
