/*
 * Billing provider that sends every purchase to an upgrade web page rather than billing inside the
 * app. buySku starts a WebActivity built for the stored account. The price lookup returns null,
 * and the response and retry methods always throw, so callers must not route those calls to this
 * provider.
 */
package com.evernote.market.billing.provider;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.BillingUtil;
import com.evernote.client.AppAccount;
import com.evernote.market.billing.transactions.BillingInformation;
import com.evernote.ui.WebActivity;

public class WebBillingProvider
  implements IBillingProvider
{
  public static final Logger LOGGER = Logger.getLogger("WebBillingProvider");
  /**
   * The account that the upgrade page is opened for.
   */
  public AppAccount mAccount;

  public WebBillingProvider(AppAccount paramAppAccount)
  {
    this.mAccount = paramAppAccount;
  }

  public void buySku(String paramString, Activity paramActivity, Bundle paramBundle, int paramInt, IBillingProgress paramIBillingProgress)
    throws Exception
  {
    LOGGER.debug("ENAndroidBilling:buysku: launch web activity");
    // Only premium SKUs are passed on to the upgrade page
    String sku = BillingUtil.isPremiumSku(paramString) ? paramString : null;
    // A non-premium SKU is passed to the intent as null.
    paramActivity.startActivity(WebActivity.createIntentForUpgrade(this.mAccount, paramActivity, sku, null));
  }

  public String getProviderName()
  {
    // Uses the runtime class's simple name, so a subclass reports its own name.
    return getClass().getSimpleName();
  }

  public synchronized String getSkuPrice(String paramString)
  {
    // No price is known for any SKU.
    return null;
  }

  public void handleBillingResponse(int paramInt, Intent paramIntent)
    throws Exception
  {
    throw new Exception("not implemented");
  }

  public void retrySendingBillingInformation(BillingInformation paramBillingInformation)
    throws Exception
  {
    throw new Exception("not implemented");
  }
}
