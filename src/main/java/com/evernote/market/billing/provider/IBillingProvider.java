/*
 * Declares what a billing provider must do: start a purchase for a SKU from an activity, give its
 * name and a SKU price, and handle billing responses and retries of stored billing information.
 */
package com.evernote.market.billing.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.market.billing.transactions.BillingInformation;

public interface IBillingProvider
{
  public abstract void buySku(String paramString, Activity paramActivity, Bundle paramBundle, int paramInt, IBillingProgress paramIBillingProgress)
    throws Exception;

  public abstract String getProviderName();

  public abstract String getSkuPrice(String paramString);

  public abstract void handleBillingResponse(int paramInt, Intent paramIntent)
    throws Exception;

  public abstract void retrySendingBillingInformation(BillingInformation paramBillingInformation)
    throws Exception;
}
