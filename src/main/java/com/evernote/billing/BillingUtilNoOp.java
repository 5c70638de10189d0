/*
 * BillingUtil replacement in which each override reports no billing: maps and price streams are
 * empty, checks return false, lookups return null or an empty string, and actions do nothing. The
 * three confirmation-intent methods still build a real intent, each for a PLUS upgrade on the
 * default account. The helper and preference getters return their no-op counterparts, so
 * scheduling and storage calls have no effect.
 */
package com.evernote.billing;

import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.billing.prices.Price;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.market.billing.provider.IBillingProvider;
import com.evernote.market.billing.provider.ProviderInitializationException;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.Global;

import io.reactivex.Single;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class BillingUtilNoOp extends BillingUtil {
    @Override
    public Map<String, String> fetchEvernoteSkuMapping() {
        // A fresh mutable map per call, so a caller that adds entries does not change what later
        // calls return.
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService service) {
        return new HashMap<>();
    }

    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        // Emits one immutable empty map and completes, so subscribers get a value rather than an
        // error.
        return Single.just(Collections.emptyMap());
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String internalSku, String offerCode) {
        // The tier is fixed at PLUS whatever internalSku names, and null goes where the other
        // overload passes the sku.
        return TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(
                context,
                Global.defaultAccount(),
                ServiceLevel.PLUS,
                null,
                offerCode);
    }

    @Override
    public BillingHelper getBillingHelper() {
        // The shared NO_OP helper, whose setAlarm schedules no job.
        return BillingHelper.NO_OP;
    }

    @Override
    public BillingPreference getBillingPref() {
        // A new instance per call, each backed by SharedPreferencesNoOp rather than a per-account
        // file.
        return new BillingPreferenceNoOp();
    }

    @Override
    public Map<String, Price> getInternalSkuToWebPriceMap() {
        return new HashMap<>();
    }

    @Override
    public Map<String, Price> getSkuToPriceMap() {
        return new HashMap<>();
    }

    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, String internalSku, String offerCode) {
        // Same as generateTierUpgradeConfirmationIntent except that internalSku is passed on in
        // place of null.
        return TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(
                context,
                Global.defaultAccount(),
                ServiceLevel.PLUS,
                internalSku,
                offerCode);
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {

    }

    @Override
    public void updatePremiumSkuFromOverride() {

    }

    @Override
    public boolean isPremiumSkuOverridden() {
        return false;
    }

    @Override
    public void fallBacktoWebBilling() {

    }

    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.just(Collections.emptyMap());
    }

    @Override
    public boolean alreadyPurchasedToday(Context context) {
        return false;
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context inContext, ServiceLevel newTier, String fromSku, String googleOrderId) {
        // newTier is ignored; fromSku and googleOrderId fill the positions the other two builders
        // use for the sku and the offer code.
        return TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(
                inContext,
                Global.defaultAccount(),
                ServiceLevel.PLUS,
                fromSku,
                googleOrderId);
    }

    @Override
    public void fetchSkuPrices(@Nullable BillingProviderType billingProviderType) {

    }

    @Override
    public boolean isBillingProviderInitialized() {
        // Reports the provider as uninitialised; with the two price checks below, every readiness
        // check here is false.
        return false;
    }

    @Override
    public boolean isSkuPricesInitialized() {
        return false;
    }

    @Override
    public boolean isWebSkuPricesInitialized() {
        return false;
    }

    @Override
    public IBillingProvider getBillingProvider() throws ProviderInitializationException {
        // Returns null instead of throwing, so callers receive no provider and must handle null.
        return null;
    }

    @Override
    @Nullable
    public BillingProviderType getBillingProviderType(Context inContext, BillingProviderType... overriddenProvider) {
        return null;
    }

    @Override
    public String getBillingProviderSku(String evernoteSku) {
        // An empty string, not null, for any input.
        return "";
    }

    @Override
    public String getInternalSku(String evernoteSku) {
        return "";
    }

    @Override
    @Nullable
    public String getSkuPrice(@Nullable String sku) {
        return null;
    }

    @Override
    public void updateCommerceTracker(String category, String action, String label, String offerCodeValue, String place) {

    }

    @Override
    public void updateCommerceTracker(String category, String action, String label, String premiumSku) {

    }

    @Override
    public void printSkuMaps(String message) {

    }

    @Override
    public boolean isUserBilledViaGooglePlay(Context inContext, boolean checkGoogleSubscription) {
        return false;
    }

    @Override
    public boolean isBillingSupported(Context inContext) {
        return false;
    }

    @Override
    public boolean isGoogle(Context inContext) {
        return false;
    }

    @Override
    public boolean isTransactionInProgress(Context inContext) {
        // Never reports a pending transaction, so BillingHelper's job would cancel itself if its
        // account used this class.
        return false;
    }

    @Override
    public boolean isUserRecurringSubscription(Context inContext) {
        return false;
    }

    @Override
    public void checkForIncompleteGooglePurchase(Context inContext, PurchaseCompletedCallback purchaseCompletedCallback) {
    }

    @Override
    public void processGooglePurchaseData(Context inContext, String signedData, String txId, String sig, PurchaseCompletedCallback purchaseCompletedCallback) {
    }

    @Override
    public void resendGooglePurchaseData(Context inContext, PurchaseCompletedCallback purchaseCompletedCallback) {
    }

    @Override
    public boolean manageLostGooglePlayTransaction(Context inContext, IInAppBillingService service,
                                                   BillingPreference inBillingPref, PurchaseCompletedCallback purchaseCallback) {
        // Reports that no lost transaction was handled.
        return false;
    }

    /**
     * Discards the map, so getSkuToPriceMap keeps returning an empty one.
     */
    @Override
    public void setSkuToPriceMap(Map<String, Price> newSkuToPriceMap) {
    }
}
