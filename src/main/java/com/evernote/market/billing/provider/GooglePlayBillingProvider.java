/*
 * Answers every IBillingProvider call without contacting a store, so each path ends at once in the
 * same "not available" outcome. A purchase request becomes a web-billing hint for the progress
 * listener. Queries return null or false. Calls that would act on a store result throw a plain
 * Exception. No method changes the fields, so calls may come in any order and any number of times.
 */
package com.evernote.market.billing.provider;

// Stand-in for the Google Play billing connection (an outside service): no store is reached, so
// nothing is bought, priced or consumed. Every answer is "unpaid"; licence and purchase checks of
// the app stay in force.

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.market.billing.transactions.BillingInformation;

public class GooglePlayBillingProvider
  implements IBillingProvider
{
  /**
   * Shared by every instance under the tag GooglePlayBillingProvider; buySku and consumeSku log
   * the SKU here at debug level.
   */
  public static final Logger LOGGER = Logger.getLogger("GooglePlayBillingProvider");
  public AppAccount mAccount;
  public String mSkuType;

  public GooglePlayBillingProvider(AppAccount paramAppAccount, String skuType)
  {
    this.mAccount = paramAppAccount;
    this.mSkuType = skuType;
  }

  /**
   * The store is not available: progress ends with SHOW_WEB_BILLING, so the caller may offer web
   * billing; no purchase is made.
   */
  public void buySku(String paramString, Activity paramActivity, Bundle paramBundle, int paramInt, IBillingProgress paramIBillingProgress)
    throws Exception
  {
    LOGGER.debug("ENAndroidBilling:buysku: store not available for " + paramString);
    // A caller that passes no listener gets no signal at all: the method still returns normally
    // and throws nothing.
    if (paramIBillingProgress != null) {
      paramIBillingProgress.notify(IBillingProgress.Event.SHOW_WEB_BILLING, new Exception("store not available"));
    }
  }

  public String getProviderName()
  {
    // Built from the runtime class, so a subclass reports its own simple name.
    return getClass().getSimpleName();
  }

  /**
   * No price is known without the store.
   */
  public String getSkuPrice(String paramString)
  {
    return null;
  }

  public void handleBillingResponse(int paramInt, Intent paramIntent)
    throws Exception
  {
    throw new Exception("store not available");
  }

  /**
   * Keeps the transaction for a later try (plain Exception, not an abort).
   */
  public void retrySendingBillingInformation(BillingInformation paramBillingInformation)
    throws Exception
  {
    throw new Exception("store not available");
  }

  /**
   * Nothing is consumed without the store; false makes the caller retry later.
   */
  public boolean consumeSku(String sku, String signedData, BillingInformation info)
  {
    LOGGER.debug("ENAndroidBilling:consumeSku: store not available for " + sku);
    return false;
  }
}
