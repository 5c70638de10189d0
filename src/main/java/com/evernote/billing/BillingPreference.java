package com.evernote.billing;

import android.content.Context;
import android.content.SharedPreferences;

import com.amazon.inapp.purchasing.Receipt;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.util.AppUpgradeHelper;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *
 * Billing preferences class.   Stores in SharedPreferences data used for
 * managing a billing transaction.
 */

public class BillingPreference {

  public static final Logger LOGGER = Logger.getLogger(BillingPreference.class);

  // Prefix of the per-account shared preferences file (see getSharedPreference) and the
  // legacy shared preferences file.
  public static final String BILLING_PREFS_LEGACY = "billing";
  /**
   * Each account gets its own file, named with this prefix plus the user id.
   */
  public static final String BILLING_PREFS_PREFIX = "billing_prf_";

  // Marks a billing transaction as pending at the Evernote server.
  private static final String BILLING_PENDING_AT_EVERNOTE_SERVER = "pending";     // Boolean

  // Google Play: Google's receipt for the in app billing purchase.
  public static final String BILLING_SIGNED_DATA = "signed_data";                  // String
  public static final String BILLING_SIGNATURE = "signature";                      // String
  // Google Play & Amazon: Data from the receipt for displaying that the subscription is pending
  public static final String BILLING_SKU = "billing_sku";                          // String
  private static final String BILLING_SKU_CONSUMABLE = "billing_sku_consumable";                          // Boolean
  private static final String BILLING_AMOUNT = "billing_amount";                      // String
  private static final String BILLING_TXNID = "billing_txnid";                        // String

  private static final String AMAZON_BILLING_DATA = "amazon_pending_data";

  // Google Play: Google has been queried about a purchase but the response has not come back yet.
  private static final String BILLING_LAST_REQUEST_PURCHASE_SKU = "last_purchase_sku"; // String
  private static final String BILLING_LAST_REQUEST_PURCHASE_SKU_PRICE = "last_purchase_sku_price"; // String
  private static final String BILLING_LAST_REQUEST_PURCHASE_SKU_CONSUMABLE = "last_purchase_sku_consumable"; // Boolean
  private static final String BILLING_LAST_PURCHASE_TOKEN_TO_CONSUME = "last_purchase_token_to_consume";  // String

  private static final String GOOGLE_RESEND_FAILURE_COUNT = "GOOGLE_RESEND_FAILURE_COUNT";

  private SharedPreferences mSharedPref;

  public BillingPreference(Context context, AppAccount account) {
    mSharedPref = getSharedPreference(context, account);
  }

  /**
   * Stores the Google receipt and ends the waiting-for-Google state, so
   * isPurchasePendingGoogleResponse turns false.
   */
  public void onGooglePurchaseSuccessResponse(String txId, String sku, String signedData, String signature) {
    // If the response is successful, make sure the pref for a response awaiting is cleared
    persistGoogleTransactionData(txId, sku, signedData, signature);
    clearLastPurchaseRequestSku();
  }

  /**
   * Called during a Google purchase to make sure that purchase transaction
   * is marked as in process.
   */
  public void onGooglePurchaseRequested(String sku, String price, boolean isSkuConsumable) {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putString(BILLING_LAST_REQUEST_PURCHASE_SKU, sku);
    editor.putString(BILLING_LAST_REQUEST_PURCHASE_SKU_PRICE, price);
    editor.putBoolean(BILLING_LAST_REQUEST_PURCHASE_SKU_CONSUMABLE, isSkuConsumable);
    // commit() writes synchronously, so the request is stored by the time this returns.
    editor.commit();
  }


  /**
   * The token is read before clear() wipes the file, then stored again so a consumable purchase
   * can still be consumed. Only consumable SKUs yield a token; a parse failure leaves none queued.
   */
  public void onGooglePurchaseSuccessAtEvernote() {
    String signedData = mSharedPref.getString(BILLING_SIGNED_DATA, null);
    String tokenToConsume = null;
    if (mSharedPref.getBoolean(BILLING_SKU_CONSUMABLE, false)) {
      try {
        tokenToConsume = new JSONObject(signedData).optString("purchaseToken");
      } catch (JSONException e) {
        LOGGER.error("Failed to extract purchaseToken from purchaseData, can not consume");
      }
    }
    // apply() updates memory at once, so the token committed next survives this clear.
    clear();
    if (tokenToConsume != null) {
      setLastPurchaseTokenToConsume(tokenToConsume);
    }
  }

  public void onConsumePurchaseSuccess() {
    mSharedPref.edit().remove(BILLING_LAST_PURCHASE_TOKEN_TO_CONSUME).commit();
  }

  public void onAmazonPurchaseSuccessAtEvernote() {
    clear();
  }

  /**
   * Called after a purchase error to clear the pref indicating a purchase was attempted.
   */
  public void onGooglePurchaseErrorResponse() {
    clearLastPurchaseRequestSku();
  }

  public String getLastPurchaseRequestSku() {
    return mSharedPref.getString(BILLING_LAST_REQUEST_PURCHASE_SKU, null);
  }

  public String getLastPurchaseRequestSkuPrice() {
    return mSharedPref.getString(BILLING_LAST_REQUEST_PURCHASE_SKU_PRICE, null);
  }

  public boolean isLastPurchaseRequestSkuConsumable() {
    return mSharedPref.getBoolean(BILLING_LAST_REQUEST_PURCHASE_SKU_CONSUMABLE, false);
  }

  /**
   * Only the SKU key is removed. The price and consumable flag stay until overwritten or cleared,
   * and pending status depends on the SKU alone.
   */
  private void clearLastPurchaseRequestSku() {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.remove(BILLING_LAST_REQUEST_PURCHASE_SKU);
    editor.commit();
  }

  /**
   * Persists the Google transaction data, replacing any previously stored data.
   */
  private void persistGoogleTransactionData(String txId, String sku, String signedData, String signature) {
    // The editor's clear() takes effect before the puts and removes every key in this account's
    // file, including the resend failure count and any token awaiting consumption.
    SharedPreferences.Editor editor = mSharedPref.edit().clear();
    editor.putString(BILLING_SIGNED_DATA, signedData);
    editor.putString(BILLING_SIGNATURE, signature);
    editor.putString(BILLING_TXNID, txId);
    editor.putString(BILLING_SKU, sku);
    // These are read from the stored request before commit, so they are copied across before the
    // clear takes effect.
    editor.putBoolean(BILLING_SKU_CONSUMABLE, isLastPurchaseRequestSkuConsumable());
    editor.putString(BILLING_AMOUNT, getLastPurchaseRequestSkuPrice());
    editor.commit();
  }

  public boolean isPurchasePendingEvernoteProcessing(AppAccountInfo info) {
    // Google signed data takes precedence; the pending flag is read only when none is stored.
    if (mSharedPref.contains(BILLING_SIGNED_DATA)) {
      // If the user serviceLevel matches the sku, assume it's already processed and that any pending prefs are just
      // out of date.
      final String skuPendingAtEvernote = getSkuPurchased();
      // A purchase already reflected in the user's service level counts as not pending, even
      // though its data is still stored.
      if (info.matchesUserServiceLevel(skuPendingAtEvernote)) {
        BillingPreferenceLog.logDebug("user serviceLevel matches sku:", skuPendingAtEvernote, " isPurchasePendingEvernoteProcessing return false", LOGGER);
        return false;
      }
      return true;
    } else {
      return mSharedPref.getBoolean(BILLING_PENDING_AT_EVERNOTE_SERVER, false);
    }
  }

  public void persistAmazonReceiptData(String userId, Receipt receipt) {
    JSONObject json = null;
    try {
      json = ENPurchaseServiceClient.receiptToJson(userId, receipt);
    } catch (JSONException e) {
      // On a JSON failure, the stored data is left untouched.
      return;
    }

    // Clearing first removes any Google data; the Google path clears likewise, so one file holds
    // one provider's pending purchase.
    mSharedPref.edit()
        .clear()
        .putString(AMAZON_BILLING_DATA, json.toString())
        .commit();
  }

  public String getAmazonBillingData() {
    return mSharedPref.getString(AMAZON_BILLING_DATA, null);
  }

  public boolean isAmazonTransactionInProgress() {
    return mSharedPref.contains(AMAZON_BILLING_DATA);
  }

  public void clear() {
    // Removes everything, including the resend failure count and any pending consume token.
    mSharedPref.edit().clear().apply();
  }

  /**
   * Marks a billing transaction as pending at the Evernote server.
   */
  public void setBillingPendingStatus() {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putBoolean(BILLING_PENDING_AT_EVERNOTE_SERVER, true);
    editor.commit();
  }

  // Getters

  public String getSignedData() {
    return mSharedPref.getString(BILLING_SIGNED_DATA, null);
  }

  public String getSignature() {
    return mSharedPref.getString(BILLING_SIGNATURE, null);
  }

  public String getSkuPurchased() {
    return mSharedPref.getString(BILLING_SKU, null);
  }

  public String getSkuPurchasePrice() {
    return mSharedPref.getString(BILLING_AMOUNT, null);
  }

  /**
   * This is true if a purchase request to Google is still awaiting its response
   */
  public boolean isPurchasePendingGoogleResponse() {
    return getLastPurchaseRequestSku() != null;
  }

  public String getTransactionId() {
    return mSharedPref.getString(BILLING_TXNID, null);
  }

  public boolean isSkuPurchasedConsumable() {
    return mSharedPref.getBoolean(BILLING_SKU_CONSUMABLE, false);
  }

  public boolean isPurchasePendingConsumption() {
    return getLastPurchaseTokenToConsume() != null;
  }

  public String getLastPurchaseTokenToConsume() {
    return mSharedPref.getString(BILLING_LAST_PURCHASE_TOKEN_TO_CONSUME, null);
  }

  private void setLastPurchaseTokenToConsume(String purchaseTokenToConsume) {
    SharedPreferences.Editor editor = mSharedPref.edit();
    editor.putString(BILLING_LAST_PURCHASE_TOKEN_TO_CONSUME, purchaseTokenToConsume);
    editor.commit();
  }

  public int getGoogleResendFailureCount() {
    return mSharedPref.getInt(GOOGLE_RESEND_FAILURE_COUNT, 0);
  }

  public void setGoogleResendFailureCount(int failureCount) {
    // apply() writes asynchronously, but the new value is visible in memory immediately.
    mSharedPref.edit().putInt(GOOGLE_RESEND_FAILURE_COUNT, failureCount).apply();
  }

  /**
   * Called from the constructor, so an override runs before the subclass's own fields are set.
   */
  public SharedPreferences getSharedPreference(Context context, AppAccount account) {
    return context.getSharedPreferences(BILLING_PREFS_PREFIX + account.getUserId(), Context.MODE_PRIVATE);
  }

  public void loadAll(Map<String, ?> billingdata) {
    // Copies the given billing data into this account's preferences
    AppUpgradeHelper.loadAll(mSharedPref, billingdata);
  }

}
