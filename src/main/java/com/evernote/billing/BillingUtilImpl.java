package com.evernote.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.android.vending.billing.IInAppBillingService;
import com.astuetz.PagerSlidingTabStrip$$ExternalSyntheticOutline0;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.dagger.component.Components;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.Price;
import com.evernote.billing.prices.WebPrice;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountComponent;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.SplitTesting;
import com.evernote.client.gtm.TestId;
import com.evernote.client.gtm.tests.InAppVsWebBillingTest;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.market.billing.provider.AmazonBillingProvider;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.market.billing.provider.GooglePlayBillingProvider;
import com.evernote.market.billing.provider.IBillingProvider;
import com.evernote.market.billing.provider.ProviderInitializationException;
import com.evernote.market.billing.provider.WebBillingProvider;
import com.evernote.ui.tiers.TierSuccessConfirmationActivity;
import com.evernote.util.ArraysUtil;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.LogUtil;
import com.evernote.util.MapUtil;
import com.evernote.util.SystemUtils;

import ext.com.evernote.android.arch.dagger.component.ComponentsKt;

import io.reactivex.Single;
import io.reactivex.SingleEmitter;
import io.reactivex.SingleOnSubscribe;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Per-account billing state: a provider-to-internal SKU mapping, provider prices keyed by internal
 * SKU and web prices keyed by internal SKU, the mapping and the web prices each with their own
 * expiry. The map fields are volatile so unsynchronized readers see the latest assigned map.
 */
public class BillingUtilImpl extends BillingUtil {

    public static final Logger LOGGER = Logger.getLogger(BillingUtilImpl.class);
    /**
     * Non-public builds also log the SKU mapping URLs and SKU maps.
     */
    private static final boolean DEBUG = !Evernote.isPublicBuild();

    private AppAccount mAccount;
    private BillingHelper mBillingHelper;
    private BillingPreference mBillingPref;

    // Instance of the billing provider
    private IBillingProvider sBillingProvider;

    // Mapping of service-level provider SKUs to internal Evernote SKUs
    @Nullable
    private volatile Map<String, String> mProviderSkuToInternalSkuMap = null;

    // Mapping of internal Evernote SKUs to the prices fetched from the provider
    private volatile Map<String, Price> mInternalSkuToPriceMap = null;

    // Mapping of internal Evernote SKU to price info from Evernote services
    private volatile Map<String, Price> mInternalSkuToWebPriceMap = Collections.emptyMap();

    // Expiration time for all web SKU prices
    private volatile long mInternalSkuToWebPriceExpiration = 0L;

    // Expiration time for SKU mappings
    private volatile long sSkuMappingExpiration = 0L;

    public BillingUtilImpl(AppAccount account) {
        super();
        mAccount = account;
        mBillingHelper = new BillingHelper(account);
        mBillingPref = new BillingPreference(Evernote.getEvernoteApplicationContext(), account);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public boolean alreadyPurchasedToday(Context context) {
        // Check last purchase date
        long lastPremiumPurchaseDate = mAccount.info().getLastPurchaseCompleteTime();
        // difference > 0 rejects a completion time in the future, and an unset time of 0 gives a
        // huge difference and false. Example: a purchase three hours ago gives 10,800,000 ms,
        // inside the one-day window.
        long difference = System.currentTimeMillis() - lastPremiumPurchaseDate;

        // 86400000 ms = one day
        return difference > 0 && difference < 86400000L;
    }

    /**
     * Checks for any purchases that have not been verified with the EN server.
     */
    @Override
    public void checkForIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        // Returns without invoking the callback when Play billing is unavailable.
        if (sIapBillingType == IAP_Billing.BILLING_NOT_AVAILABLE) {
            LOGGER.error("checkForIncompleteGooglePurchase:google play billing not supported");
            return;
        }

        try {
            invokeService(ctx, true, false, new BillingServiceClient() {
                @Override
                public boolean invoke(IInAppBillingService service) {
                    try {
                        LOGGER.debug("Billing:checkForIncompleteGooglePurchase bound to IAP-3");
                        // Get any previously stored data and send to the server
                        manageIncompleteGooglePurchase(ctx, callback);
                        return true;
                    } catch (Exception e) {
                        LOGGER.error("Billing:checkForIncompleteGooglePurchase onServiceConnected", e);
                    }
                    return false;
                }
            });
        } catch (Exception ex) {
            LOGGER.error("Failed in checkForIncompleteGooglePurchase", ex);
        }
    }

    @Override
    public void clearInternalSkuToWebPriceExpiration() {
        // Setting the expiry to now marks the web prices expired at once, because an expiry equal
        // to the current time already counts as expired.
        mInternalSkuToWebPriceExpiration = System.currentTimeMillis();
    }

    /**
     * Consumes the provided Google Play Store purchase token, enabling future purchases
     * of the same IAP product.
     *
     * @param ctx           used to invoke the billing service
     * @param purchaseToken the purchase token to consume
     * @return false if the billing service could not be invoked
     */
    public boolean consumePurchase(
            final Context ctx,
            final String purchaseToken) {
        // A null token means nothing to consume and counts as success. The return value reflects
        // only whether invokeService threw; the callback's own result is not passed back.
        if (purchaseToken != null) {
            try {
                invokeService(ctx, true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(IInAppBillingService service) {
                        try {
                            LogUtil.logDebug(LOGGER, "invoke consumePurchase purchaseToken:" + purchaseToken);
                            final int response = service.consumePurchase(sGooglePlayApiVersion, ctx.getPackageName(), purchaseToken);
                            // A non-zero Play response is logged but handled like success below.
                            if (response != 0) {
                                LOGGER.info("consumePurchase was not successful, responseCode:" + response);
                            }
                            // Even if this call didn't work there is no other recourse, so clear the record anyway.
                            getBillingPref().onConsumePurchaseSuccess();
                            return true;
                        } catch (Exception ex) {
                            // On an exception the pending consumption record is kept, so
                            // manageIncompleteGooglePurchase can retry it later.
                            LOGGER.error("Unexpected error in consumePurchase, will retry later", ex);
                            return false;
                        }
                    }
                });
            } catch (Exception ex) {
                LOGGER.error("Unexpected error in consumePurchase, will retry later", ex);
                return false;
            }
        }
        return true;
    }

    /**
     * Switches to the web billing provider.
     */
    @Override
    public void fallBacktoWebBilling() {
        // Replaces any cached provider and, unlike getBillingProvider, sends no
        // BILLING_PROVIDER_INITIALIZED broadcast.
        sBillingProvider = new WebBillingProvider(mAccount);
    }

    /**
     * Fetch the mapping of billing provider SKUs to Evernote SKUs.
     *
     * @return a <code>Map&lt;String, String&gt;</code> containing the provider SKUs
     * mapped to internal Evernote SKUs
     */
    @Nullable
    @Override
    public synchronized Map<String, String> fetchEvernoteSkuMapping() {
        // Return cached SKU map if available
        if (mProviderSkuToInternalSkuMap != null && !mProviderSkuToInternalSkuMap.isEmpty()) {
            // The cache is used only when non-empty and unexpired; an empty map is always
            // refetched.
            if (!isSkuMappingExpired()) {
                return mProviderSkuToInternalSkuMap;
            }
        }

        // With a debug override the mapping comes from test JSON instead of the server.
        if (isPremiumSkuOverridden()) {
            updatePremiumSkuFromOverride();
            return mProviderSkuToInternalSkuMap;
        }

        // Retrieving SKU mapping must render a result in mProviderSkuToInternalSkuMap;
        // a new, empty map is instantiated per request to prevent corruption
        mProviderSkuToInternalSkuMap = new HashMap<String, String>();

        // Construct the URL to fetch SKUs from using the Marketing URL
        final String marketingUrl = mAccount.info().getMarketingUrl();
        String url;
        if (BillingUtil.isAmazon()) {
            url = ServiceURLs.getAmazonSKUMappingUrl(marketingUrl);
        } else {
            url = ServiceURLs.getGooglePlaySKUMappingUrl(marketingUrl);
        }
        if (DEBUG) {
            LOGGER.debug("fetchEvernoteSkuMapping - marketingUrl = " + marketingUrl);
            LOGGER.debug("fetchEvernoteSkuMapping - url = " + url);
        }

        // A null URL skips the request and returns the new empty map.
        if (url != null) {
            try {
                // Issue the request for SKU mapping JSON data
                Request.Builder request = JSONUtil.initRequest(url);
                JSONObject getObject = JSONUtil.requestForJSON(request.build());

                // Create a mapping of provider to internal SKUs based on the received JSON
                for (String internalSku : InternalSKUs.ALL_SKUS) {
                    // Each internal SKU's JSON value is its provider SKU, so the map is keyed by
                    // provider SKU. A missing key is only logged; if two internal SKUs name the
                    // same provider SKU, the later one in ALL_SKUS replaces the earlier.
                    if (getObject.has(internalSku)) {
                        mProviderSkuToInternalSkuMap.put(getObject.getString(internalSku), internalSku);
                    } else {
                        LOGGER.warn("Unknown internal SKU encountered");
                    }
                }

                // Set sSkuMappingExpiration to the correct expiration time
                sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;
            } catch (Exception ex) {
                // A failed or partial fetch does not advance the expiry, so the next call fetches
                // again, while entries already added stay in the returned map.
                LOGGER.error("Failed to fetch SKU mapping from " + url, ex);
            }
        }

        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PRICING_DEBUG_LOGGING, mAccount)) {
            LOGGER.debug("mProviderSkuToInternalSkuMap:" + mProviderSkuToInternalSkuMap);
        }

        return mProviderSkuToInternalSkuMap;
    }

    /**
     * Get SKUs specific to Google Play
     */
    @NonNull
    @Override
    public synchronized Map<String, Price> fetchGooglePlaySkuPrices(IInAppBillingService service) {
        // Handle test payment failure option
        if (Global.features().isDevBuild() && Pref.Test.FAIL_FETCHING_PRICES.getValue()) {
            // The empty map also makes isSkuPricesInitialized false, so callers behave as if
            // fetching failed.
            mInternalSkuToPriceMap = new HashMap<String, Price>();
            return mInternalSkuToPriceMap;
        }

        // Prices are refetched together with the mapping whenever the mapping expires, since
        // prices are keyed through it.
        if (mInternalSkuToPriceMap == null || mInternalSkuToPriceMap.isEmpty() || isSkuMappingExpired()) {
            fetchEvernoteSkuMapping();
            populateSkuPriceMap(service);
        }

        return mInternalSkuToPriceMap;
    }

    @Override
    public void fetchSkuPrices(@Nullable BillingProviderType providerType) {
        // WEB falls through without fetching anything here.
        if (providerType == null) {
            LOGGER.warn("fetchSkuPrices - providerType is null; aborting!");
            return;
        } else if (providerType == BillingProviderType.GOOGLE) {
            fetchGooglePlaySkuPrices();
        } else if (providerType == BillingProviderType.AMAZON) {
            fetchEvernoteSkuMapping();
        }
    }

    private void fetchWebSkuToPriceMapInternal(String[] skus, String[] fallbackSkus) {
        try {
            final AppAccountComponent accountComponent = ComponentsKt.findAccountComponent(Components.INSTANCE,
                                                                              Evernote.getEvernoteApplicationContext(), mAccount);
            if (accountComponent == null) {
                // Without an account component there is no auth token, so only the main SKUs are fetched.
                if (fallbackSkus != null) {
                    LOGGER.w("AppAccountComponent is null, falling back to just getting the main SKUs");
                    // Called with a null fallback, so at most one retry with the shorter list
                    // happens.
                    fetchWebSkuToPriceMapInternal(fallbackSkus, null);
                }
                return;
            }
            // Since this is used in 'just-in-time' situations (needed right away, cannot wait for the async
            // fetching of the authToken to return), just do a blocking fetch here.
            final String authToken = accountComponent.tempAuthTokenProvider().getTempAuthTokenObservable().blockingFirst();
            // The token wait above blocks the calling thread; fetchWebSkuToPriceMap runs this
            // inside Single.fromCallable, so the wait happens on whichever thread subscribes.
            final String url =
                    ServiceURLs.getCommerceCatalogUrl(mAccount.info().getServiceUrl(), skus, authToken);
            final Request.Builder builder = JSONUtil.initRequest(url);
            final FormBody cookie = new FormBody.Builder().add("http.protocol.cookie-policy", "compatibility")
                    .build();
            // put makes this a PUT request with the form as its body.
            builder.put(cookie);
            final JSONObject jObj = JSONUtil.requestForJSON(builder.build());
            LogUtil.logDebug(LOGGER, jObj.toString());

            final String status = jObj.optString("status");
            // On a non-ok status the old map and expiry are kept unless the fallback fetch
            // succeeds.
            if (!"ok".equals(status)) {
                LOGGER.info("Error fetchWebSkuToPriceMap response:" + jObj);
                if (fallbackSkus != null) {
                    LOGGER.warn("Falling back to just getting the main SKUs");
                    fetchWebSkuToPriceMapInternal(fallbackSkus, null);
                }
                return;
            }

            // The map is replaced, not merged: SKUs absent from the response disappear from it.
            mInternalSkuToWebPriceMap = new HashMap<String, Price>();
            for (String sku : skus) {
                // Looked up by web item code but stored under the internal SKU.
                final JSONObject priceObj = jObj.optJSONObject(getWebBillingItemCode(sku));

                if (priceObj != null) {
                    final WebPrice price = new WebPrice(sku, priceObj);
                    // Placing web prices in the mInternalSkuToWebPriceMap
                    mInternalSkuToWebPriceMap.put(sku, price);
                }
            }

            // Set mInternalSkuToWebPriceExpiration to the correct expiration time
            mInternalSkuToWebPriceExpiration = System.currentTimeMillis() +
                    WEB_SKU_PRICE_EXPIRATION;
        } catch (Exception e) {
            // Any failure keeps the previous map and expiry.
            LOGGER.error("Billing fetchWebSkuToPriceMap", e);
        }
    }

    /**
     * Get a list of all Evernote SKUs and current prices from the Evernote service.
     */
    @NonNull
    @Override
    public Single<Map<String, Price>> fetchWebSkuToPriceMap() {
        // If the SKU prices aren't expired yet, return right away, otherwise create a new request for them
        if (!ArraysUtil.isEmpty(mInternalSkuToWebPriceMap) && !isWebSkuPriceExpired()) {
            // Served from cache only when non-empty and unexpired; the initial empty map always
            // triggers a fetch.
            return Single.just(mInternalSkuToWebPriceMap);
        }

        // If the feature is enabled for the user fall back to the main SKUs including the PRO SKUs
        return Single.fromCallable(new Callable<Map<String, Price>>() {
            @Override
            public Map<String, Price> call() throws Exception {
                fetchWebSkuToPriceMapInternal(InternalSKUs.ALL_SKUS,
                                              PagerSlidingTabStrip$$ExternalSyntheticOutline0.m()
                                                      ? InternalSKUs.MAIN_SKUS_WITH_PRO
                                                      : InternalSKUs.MAIN_SKUS);
                // The internal fetch swallows its errors, so when fetching failed this returns the
                // previous map, possibly the initial empty one.
                return mInternalSkuToWebPriceMap;
            }
        });
    }

    @NonNull
    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, String targetSubscriptionSku, String defaultTitle) {
        String internalSkuName = targetSubscriptionSku;

        // The argument may be an internal or a provider SKU; only provider SKUs are translated.
        if (!ArraysUtil.contains(targetSubscriptionSku, InternalSKUs.ALL_SKUS)) {
            internalSkuName = getInternalSku(targetSubscriptionSku);
        }

        if (DEBUG) {
            LOGGER.debug("generateTierUpgradeConfirmationIntent - productId = " + targetSubscriptionSku +
                    "; internalSku = " + internalSkuName + "; offerCode = " + defaultTitle);
            printSkuMaps("generateTierUpgradeConfirmationIntent");
        }

        if (internalSkuName != null) {
            return getTierConfirmationIntentForInternalSku(context, internalSkuName, defaultTitle);

        } else { // The server didn't provide an internal SKU name to map to
            //User passes in the new subscription sku to upgrade to. But if that was not passed,
            //use new tier to decide the sku for generating the intent

            ServiceLevel newServiceLevel = mAccount.info().getServiceLevel();
            internalSkuName = null;
            // A BASIC account falls back to PLUS, any other level is used as is, and no SKU name
            // is passed on.
            if (newServiceLevel != ServiceLevel.BASIC) {
                LOGGER.debug("generateTierUpgradeConfirmationIntent - internalSku was null; " +
                                 "trying value from getServiceLevel()");
                return generateTierUpgradeConfirmationIntent(context, newServiceLevel, internalSkuName, defaultTitle);
            } else {
                return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSkuName, defaultTitle);
            }
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public BillingHelper getBillingHelper() {
        return mBillingHelper;
    }

    @Override
    public BillingPreference getBillingPref() {
        return mBillingPref;
    }

    @Override
    public synchronized IBillingProvider getBillingProvider() throws ProviderInitializationException {
        final Context ctx = Evernote.getEvernoteApplicationContext();
        // The provider is built once per instance and then reused until fallBacktoWebBilling
        // replaces it.
        if (sBillingProvider == null) {
            try {
                final BillingProviderType providerType = getBillingProviderType(ctx);

                // getBillingProviderType is called without a filter, so it never returns null
                // here; every result other than AMAZON and GOOGLE builds a web provider.
                if (providerType == BillingProviderType.AMAZON) {
                    sBillingProvider = new AmazonBillingProvider(mAccount);
                } else if (providerType == BillingProviderType.GOOGLE) {
                    sBillingProvider = new GooglePlayBillingProvider(mAccount, "subs");
                } else {
                    sBillingProvider = new WebBillingProvider(mAccount);
                }
            } catch (Exception ex) {
                // Failure is only logged. The finally block still broadcasts
                // BILLING_PROVIDER_INITIALIZED, the field stays null, and the next call tries
                // again and broadcasts again.
                LOGGER.debug("ENAndroidBilling:exception in creating provider", ex);
            } finally {
                //provider created
                LocalBroadcastManager.getInstance(ctx).sendBroadcast(new Intent("BILLING_PROVIDER_INITIALIZED"));
                LOGGER.debug("ENAndroidBilling:isGooglePlayBillingAvailable provider initialized sending local broadcast");
            }
        }

        LOGGER.debug("ENAndroidBilling:creating billing provider:" + sBillingProvider);
        return sBillingProvider;
    }

    /**
     * {@inheritDoc}
     */
    @Nullable
    @Override
    public String getBillingProviderSku(String internalSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getBillingProviderSku: null, Sku internal map is null");
            return null;
        }
        // Reverse lookup by scanning values; if several provider SKUs map to the same internal
        // SKU, which one is returned depends on HashMap order.
        for (Map.Entry<String, String> entry : mProviderSkuToInternalSkuMap.entrySet()) {
            if (TextUtils.equals(entry.getValue(), internalSku)) {
                final String sku = entry.getKey();
                if (isPremiumSkuOverridden() && mInternalSkuToPriceMap != null) {
                    // Posted to the main looper because this may run on any thread; the toast
                    // appears only for debug overrides once prices exist.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(Evernote.getEvernoteApplicationContext(), "OVERRIDDEN SKU: " + sku, Toast.LENGTH_LONG)
                                    .show();
                        }
                    });
                }
                return sku;
            }
        }
        return null;
    }

    /**
     * Returns the most appropriate {@link BillingProviderType} for the user. More specifically:
     * <ul>
     *     <li>
     *         if the USE_WEB_BILLING test option is enabled, the user has a China profile,
     *         or web billing is forced, return {@link BillingProviderType#WEB}
     *     </li>
     *     <li>
     *         if the user's service level is {@link com.evernote.edam.type.ServiceLevel#PLUS},
     *         the {@link TestId#PURCHASE_ELIGIBILITY} GTM test flag is enabled,
     *         and WEB is accepted, return {@link BillingProviderType#WEB}
     *     </li>
     *     <li>
     *         if Google billing is available and GOOGLE is accepted,
     *         return {@link BillingProviderType#GOOGLE}
     *     </li>
     *     <li>
     *         if the current build is for Amazon and AMAZON is accepted,
     *         return {@link BillingProviderType#AMAZON}
     *     </li>
     *     <li>
     *         if WEB is accepted,
     *         return {@link BillingProviderType#WEB}
     *     </li>
     *     <li>else return null</li>
     * </ul>
     * An empty acceptedTypes list accepts every provider type.
     *
     * @param acceptedTypes a list of {@link BillingProviderType}s that may be returned
     */
    @Nullable
    @Override
    public BillingProviderType getBillingProviderType(Context context, BillingProviderType... acceptedTypes) {
        // These first three checks return WEB before acceptedTypes is looked at, so they win even
        // when the caller did not accept WEB.
        if (Global.features().isUserInternalBuild() && Pref.Test.USE_WEB_BILLING.getValue()) {
            LOGGER.debug("getBillingProviderType - USE_WEB_BILLING test option is enabled; returning WEB");
            return BillingProviderType.WEB;
        } else if (mAccount.info().isChinaProfile()) {
            LOGGER.debug("getBillingProviderType - isChinaProfile() is true; returning WEB");
            return BillingProviderType.WEB;
        } else if (InAppVsWebBillingTest.isForceWebBillingEnabled()) {
            LOGGER.debug("getBillingProviderType - isForceWebBillingEnabled() returned true; returning WEB");
            return BillingProviderType.WEB;
        } else if (mAccount.info().getServiceLevel() == ServiceLevel.PLUS) {
            if (SplitTesting.getInstance().getBooleanValue(TestId.PURCHASE_ELIGIBILITY)) {
                if (ArraysUtil.isEmpty(acceptedTypes) || ArraysUtil.contains(BillingProviderType.WEB, acceptedTypes)) {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user; returning WEB");
                    return BillingProviderType.WEB;
                } else {
                    LOGGER.debug("getBillingProviderType - GTM flag is enabled for PLUS user, but WEB is not in acceptedTypesList; falling through");
                }
            } else {
                LOGGER.debug("getBillingProviderType - GTM flag is disabled for PLUS user; falling through");
            }
        }

        // isGoogle goes through isBillingSupported, which is false for Amazon builds and China
        // profiles, so this branch and the AMAZON branch never both match.
        if (isGoogle(context)) {
            if (ArraysUtil.isEmpty(acceptedTypes) || ArraysUtil.contains(BillingProviderType.GOOGLE, acceptedTypes)) {
                LOGGER.debug("getBillingProviderType - returning GOOGLE");
                return BillingProviderType.GOOGLE;
            } else {
                LOGGER.debug("getBillingProviderType - matched GOOGLE, but GOOGLE is not in filterList");
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match GOOGLE");
        }

        if (isAmazon()) {
            // if the current build is for Amazon, and Amazon is accepted return AMAZON
            if (ArraysUtil.isEmpty(acceptedTypes) || ArraysUtil.contains(BillingProviderType.AMAZON, acceptedTypes)) {
                LOGGER.debug("getBillingProviderType - returning AMAZON");
                return BillingProviderType.AMAZON;
            } else {
                LOGGER.debug("getBillingProviderType - matched AMAZON, but AMAZON is not in filterList");
            }
        } else {
            LOGGER.debug("getBillingProviderType - did not match AMAZON");
        }

        // if the acceptedTypesList is empty, or it contains WEB, default to WEB
        if (ArraysUtil.isEmpty(acceptedTypes) || ArraysUtil.contains(BillingProviderType.WEB, acceptedTypes)) {
            // An empty acceptedTypes always returns here at the latest, so null comes back only
            // when a non-empty filter leaves out every type that matched.
            LOGGER.debug("getBillingProviderType - returning WEB");
            return BillingProviderType.WEB;
        } else {
            LOGGER.debug("getBillingProviderType - matched WEB, but WEB is not in filterList");
        }

        // no matches; just return null
        LOGGER.warn("getBillingProviderType - no matches found; returning null");
        return null;
    }

    @Nullable
    @Override
    public String getInternalSku(String providerSku) {
        if (mProviderSkuToInternalSkuMap == null) {
            LOGGER.debug("getInternalSku: null, Sku internal map is null");
            return null;
        }
        return mProviderSkuToInternalSkuMap.get(providerSku);
    }

    @Override
    public synchronized Map<String, Price> getInternalSkuToWebPriceMap() {
        return mInternalSkuToWebPriceMap;
    }

    @Nullable
    @Override
    public String getSkuPrice(@Nullable String internalSku) {
        if (mInternalSkuToPriceMap == null) {
            LOGGER.warn("getSkuPrice - mInternalSkuToPriceMap is null; returning null");
            return null;
        } else if (TextUtils.isEmpty(internalSku)) {
            LOGGER.warn("getSkuPrice - sku is empty; returning null");
            return null;
        }

        final Price fetchedPrice = mInternalSkuToPriceMap.get(internalSku);
        if (fetchedPrice == null) {
            LOGGER.warn("getSkuPrice - fetched price for sku " + internalSku + " is null; returning null");
            return null;
        }

        return fetchedPrice.getPriceString();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Map<String, Price> getSkuToPriceMap() {
        if (mInternalSkuToPriceMap != null) {
            // The returned map is a read-only view, not a copy: in-place changes such as the clear
            // in updatePremiumSkuFromOverride show through, but a later reassignment of the field
            // does not.
            return Collections.unmodifiableMap(mInternalSkuToPriceMap);
        } else {
            return null;
        }
    }

    /**
     * {@inheritDoc}
     */
    @NonNull
    @Override
    public Intent getTierConfirmationIntentForInternalSku(Context context, @NonNull String internalSkuName, String defaultTitle) {
        if (BillingUtil.isPlusSku(internalSkuName)) {
            return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PLUS, internalSkuName, defaultTitle);
        } else {
            return generateTierUpgradeConfirmationIntent(context, ServiceLevel.PREMIUM, internalSkuName, defaultTitle);
        }
    }

    @Override
    public synchronized boolean isBillingProviderInitialized() {
        return sBillingProvider != null;
    }

    /**
     * Returns <code>true</code> if the current service supports
     * in-app purchases.
     */
    @Override
    public synchronized boolean isBillingSupported(Context context) {
        // China profiles and Amazon builds never get in-app billing, whatever the Play service
        // reports.
        if (mAccount.info().isChinaProfile() || isAmazon()) { //we don't support IAP for these users
            return false;
        }

        IAP_Billing iapBillingType = getIAPBillingType();
        LOGGER.debug("IAPBillingType = " + iapBillingType);
        return iapBillingType != IAP_Billing.BILLING_NOT_AVAILABLE;
    }

    /**
     * Returns true if we're using the google provider (otherwise false)
     */
    @Override
    public boolean isGoogle(Context context) {
        // Also false for builds whose registration code is "amazon", even when billing is
        // supported.
        return isBillingSupported(context) && !"amazon".equals(ServiceURLs.REGISTRATION_CODE);
    }

    @Override
    public boolean isPremiumSkuOverridden() {
        // Overrides are honoured only in non-beta, non-public builds that use Google billing.
        if (Global.features().isBetaBuild() || Global.features().isPublicBuild()) {
            return false;
        }

        if (!isGoogle(Evernote.getEvernoteApplicationContext())) {
            return false;
        }

        String override = Pref.Test.PREMIUM_SKU_OVERRIDE.getValue();
        LOGGER.debug("PremiumSkuOverride: " + override);

        // Any value other than "0" counts as an override.
        return !"0".equals(override);
    }

    /**
     * Are the sku prices for the prices showing in the app initialized
     */
    @Override
    public synchronized boolean isSkuPricesInitialized() {
        // Prices count as stale once the mapping expires, even if the price map is still full.
        return mInternalSkuToPriceMap != null && !mInternalSkuToPriceMap.isEmpty() && !isSkuMappingExpired();
    }

    @Override
    public boolean isTransactionInProgress(Context context) {
        return getBillingPref().isPurchasePendingEvernoteProcessing(mAccount.info());
    }

    /**
     * Returns true if the current user was billed via Google Play Store (recurring subscription)
     *
     * @param checkSubscribedFlag if true check if user is subscribed through Google Play
     * @return in some cases it needs to return true if the user original subscription was via GP. Even if the now it is cancelled
     */
    @Override
    public boolean isUserBilledViaGooglePlay(Context context, boolean checkSubscribedFlag) {
        if (mAccount.info().isPayingUser() && isBillingSupported(context)) {
            if (checkSubscribedFlag) {
                String service = mAccount.info().getPremiumCommerceService();
                // The commerce service comparison ignores case.
                if (mAccount.info().isSubscriptionRecurring() && "ANDROID".equalsIgnoreCase(service)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                // Without the flag, any paying user on a device with billing support counts as
                // billed via Google Play, whatever service they paid through.
                return true;
            }
        } else {
            return false;
        }
    }

    /**
     * Returns true if the current user's premium subscription is recurring
     */
    @Override
    public boolean isUserRecurringSubscription(Context context) {
        return mAccount.info().isPayingUser() && mAccount.info().isSubscriptionRecurring() && isBillingSupported(context);
    }

    /**
     * Are the sku prices for the web prices showing in the app initialized
     */
    @Override
    public synchronized boolean isWebSkuPricesInitialized() {
        return mInternalSkuToWebPriceMap != null && !mInternalSkuToWebPriceMap.isEmpty() && !isWebSkuPriceExpired();
    }

    /**
     * Check to see if there's anything to send to the server that was cached locally
     */
    public void manageIncompleteGooglePurchase(final Context ctx, final PurchaseCompletedCallback callback) {
        final BillingPreference billingPref = getBillingPref();

        // Without a valid account nothing can be sent, so the service is released and the check
        // waits for a later login.
        if (mAccount == null || !mAccount.isValid()) {
            LOGGER.info("Billing Application starting, user is not logged in, cannot check for pending transactions, would check after login");
            unbindFromGoogleBillingService(ctx);
        } else {
            LOGGER.info("Billing Application starting, user is LOGGED, check for transactions");
            // Only the first matching state is handled per call, in this order: awaiting Evernote,
            // awaiting Google, awaiting consumption.
            if (isTransactionInProgress(ctx)) {
                LOGGER.info("Billing Application starting, billing is pending, setting alarm");
                mBillingHelper.setAlarm(ctx);
            } else if (billingPref.isPurchasePendingGoogleResponse()) {
                LOGGER.info("Billing we having a pending request sku = " + billingPref.getLastPurchaseRequestSku());
                // Run this in a separate thread as it connects to Evernote servers
                new Thread(new Runnable() {
                    // Runs off the calling thread because recovery talks to Evernote servers; the
                    // service is unbound and released afterwards, as
                    // manageLostGooglePlayTransaction requires of its caller.
                    public void run() {
                        LOGGER.info("Billing check if any transaction was pending at google play");
                        // Get purchase data from any orders pending from Google Play
                        manageLostGooglePlayTransaction(ctx, sService, billingPref, callback);
                        LOGGER.info("Billing done checking if any transaction was pending at google play");
                        unbindFromGoogleBillingService(ctx);
                        sService = null;
                    }
                }).start();

            } else if (billingPref.isPurchasePendingConsumption()) {
                // A consumption left over from an earlier attempt is retried here.
                consumePurchase(ctx, billingPref.getLastPurchaseTokenToConsume());
            } else {
                LOGGER.info("Billing no need to check transaction at google play");
                unbindFromGoogleBillingService(ctx);
            }
        }
    }

    /**
     * Check to make sure if we have a pending transaction that the original record of that is still available
     * If not just stop checking afterwards.
     * NOTE : Caller has to release the sService after calling this method
     *
     * @param billingService the bound billing service
     */
    @Override
    public boolean manageLostGooglePlayTransaction(Context context, IInAppBillingService billingService, BillingPreference pref, PurchaseCompletedCallback callback) {
        try {

            if (billingService == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction billing service is null");
                return false;
            }

            String lastSKURequest = pref.getLastPurchaseRequestSku();
            if (lastSKURequest == null) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction LastPurchaseRequestSku is null");
                return false;
            }
            // Nothing to recover once the account already matches the level of the requested SKU.
            if (mAccount.info().matchesUserServiceLevel(lastSKURequest)) {
                LOGGER.debug("Billing: manageLostGooglePlayTransaction account already upgraded, serviceLevel: " + mAccount.info().getServiceLevel() + " sku:" + lastSKURequest);
                return false; // already completed somehow
            }

            LOGGER.debug("Billing: manageLostGooglePlayTransaction first trying subs purchases sku = " + lastSKURequest);

            // Consumable purchases are looked up among "inapp" items, everything else among
            // "subs".
            String skuType = pref.isLastPurchaseRequestSkuConsumable() ? "inapp" : "subs";
            //checking to see if there's a pending transaction whose receipt data we forgot to send to the evernote server
            //If so try to go through the last completed transaction again.
            Bundle ubb = billingService.getPurchases(BillingUtil.getPlayStoreApiVersion(), context.getPackageName(), skuType, null);
            int responseCode = ubb.getInt("RESPONSE_CODE");
            // Compares against the enum's ordinal, so the order of Consts.ResponseCode must line
            // up with the Play Store's numeric codes. Any other response returns false without
            // clearing the pending record, so a later check tries again.
            if (responseCode == Consts.ResponseCode.RESULT_OK.ordinal()) {
                ArrayList<String> ownedSkus = ubb.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
                ArrayList<String> purchaseDataList = ubb.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                ArrayList<String> signatureList = ubb.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");

                String purchaseData = null;
                String signedData = null;

                // The three lists are parallel: index i in each describes the same purchase.
                for (int i = 0; i < purchaseDataList.size(); ++i) {
                    String sku = ownedSkus.get(i);
                    if (lastSKURequest.equals(sku)) {
                        //found the purchase
                        purchaseData = purchaseDataList.get(i);
                        signedData = signatureList.get(i);
                        LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku found in purchases(subs) " + sku);
                        break;
                    }
                }

                if ((purchaseData != null) && (signedData != null)) {
                    // true means the purchase was handed on for processing, not that the server
                    // accepted it.
                    processGooglePurchaseData(context, purchaseData, signedData, lastSKURequest, callback);
                    return true;
                } else {
                    LOGGER.debug("Billing: manageLostGooglePlayTransaction pending sku = " + lastSKURequest + " not found in google play, clearing it");
                    // Not found at Google: the pending record is cleared, so, as the method
                    // contract says, checking stops here.
                    pref.onGooglePurchaseErrorResponse();
                    return false;
                }
            }

        } catch (Exception e) {
            LOGGER.error("Billing: manageLostGooglePlayTransaction", e);
        }

        return false;
    }

    /**
     * Prints the three SKU maps (all providers).  This is for debug purposes mainly.
     * Pass in a tag to set the prefix for easier identification when troubleshooting.
     */
    @Override
    public void printSkuMaps(String prefix) {
        LOGGER.debug(prefix + " - mInternalSkuToPriceMap (internalSku -> provider price) = " + MapUtil.mapToStringForDebugLogging(mInternalSkuToPriceMap));
        LOGGER.debug(prefix + " - mProviderSkuToInternalSkuMap (providerSku -> internalSku) = " + MapUtil.mapToStringForDebugLogging(mProviderSkuToInternalSkuMap));
        LOGGER.debug(prefix + " - mInternalSkuToWebPriceMap (internalSku -> web price) = " + MapUtil.mapToStringForDebugLogging(mInternalSkuToWebPriceMap));
    }

    /**
     * Received a successful purchase response from Google.  Send the receipt data
     * to Evernote server to complete the purchase.
     *
     * @param context       may be Activity or Application, should not be null
     * @param purchaseData  purchase purchaseData to send to Evernote server
     * @param dataSignature signature of purchaseData
     * @param sku           sku that was purchased
     */
    @Override
    public void processGooglePurchaseData(final Context context, final String purchaseData,
                                          final String dataSignature, final String sku, final PurchaseCompletedCallback callback) {
        if (purchaseData == null) {
            LOGGER.error("Billing data is null");
            return;
        }

        // Internal testing option for "payment success, but couldn't process"
        if (Pref.Test.STOP_AFTER_GOOGLE_PURCHASE.getValue()) {
            // Returns before anything is sent or cleared, and no alarm is set.
            LOGGER.info("Billing:processGooglePurchaseData stopping after successful google purchase, " +
                                "kill the app or make wifi offine,or just wait");
            return;
        }

        LOGGER.info("Billing signedData: " + purchaseData);

        try {
            // Internal testing option for simulating Evernote server errors
            if (Global.features().isUserInternalBuild()) {
                // A non-numeric pref value makes parseInt throw, which the generic catch handles
                // like a server error by setting the alarm. Example: a value of "2" fails the next
                // two calls and lets the third reach the server.
                int failCount = Integer.parseInt(Pref.Test.PRICING_EN_SERVER_ERROR.getValue());
                if (failCount > 0) {
                    --failCount;
                    Pref.Test.PRICING_EN_SERVER_ERROR.setValue(String.valueOf(failCount));
                    LOGGER.warn("Simulate EN server error while processing google purchase, " + failCount + " failures left");
                    throw new Exception("test failure");
                }
            }

            final JSONObject jsonObject = Global.purchaseClient().invokeCompletePurchase(context, mAccount.info(), purchaseData, dataSignature, sku);

            String purchaseState = jsonObject.optString("purchaseState");
            final String responseCode = jsonObject.optString("responseCode");
            if (responseCode != null) {
                LOGGER.info("Billing processGooglePurchaseData() responseCode = " + responseCode);
                BillingPreference billingPref = getBillingPref();
                if ("SUCCESS".equals(responseCode) || "ALREADY_PREMIUM".equals(responseCode)) {

                    LOGGER.info("Billing processGooglePurchaseData() purchase complete sku = " + sku);

                    // Purchase is complete, so clear out the record
                    billingPref.onGooglePurchaseSuccessAtEvernote();
                    // The token is read after the success record is updated; a non-null token
                    // means the purchase is consumable and has to be consumed before it can be
                    // bought again.
                    final String tokenToConsume = billingPref.getLastPurchaseTokenToConsume();
                    if (tokenToConsume != null) {
                        LOGGER.debug("Purchase is consumable, calling consumePurchase");
                        consumePurchase(context, tokenToConsume);
                    }

                    // Record when the purchase was completed
                    mAccount.info().setLastPurchaseCompleteTime(System.currentTimeMillis());

                    // The completion time recorded above is what alreadyPurchasedToday checks.
                    SyncService.forceRefreshUserAndPremiumInfo(mAccount);
                    SyncService.startSync(Evernote.getEvernoteApplicationContext(), new SyncService.SyncOptions(true, SyncService.SyncType.BY_APP_IMP), "billing successful," + BillingUtilImpl.class.getName());
                    // Tracking failures are swallowed so they cannot reach the outer catch and set
                    // a retry alarm for a purchase the server already completed.
                    try {
                        updateCommerceTracker(billingPref.getTransactionId(), billingPref.getSkuPurchased(),
                                              billingPref.getSkuPurchasePrice(), "google",
                                              "go_premium");
                    } catch (Throwable t) {
                        LOGGER.error("ignore", t);
                    }
                } else if ("SUBSCRIPTION_PENDING".equals(responseCode) || "PREMIUM_PENDING".equals(responseCode)) {
                    LOGGER.info("Billing processGooglePurchaseData() pending , setting alarm");
                    billingPref.setBillingPendingStatus();
                    mBillingHelper.setAlarm(context);

                } else if ("INVALID_RECEIPT".equals(responseCode)) {
                    // Thrown so the handler below reports it through onENPurchaseServiceException
                    // and still sets the retry alarm.
                    throw new ENPurchaseServiceException(ENPurchaseServiceClient.ErrorRespCode.INVALID_RECEIPT);
                }
                // The callback fires only when the server sent a purchase state, also for response
                // codes none of the branches above handle. An unknown state name makes valueOf
                // throw, which lands in the generic catch.
                if ((purchaseState != null) && (!TextUtils.isEmpty(purchaseState)) && (callback != null)) {
                    billingPref.setGoogleResendFailureCount(0);
                    callback.onPurchaseCompleted(context, mAccount.info(), Consts.PurchaseState.valueOf(purchaseState), sku, 0L, null, responseCode);
                }
            }
        } catch (ENPurchaseServiceException ex) {
            GATracker.trackEvent("internal_android_exception", "BillingActivity", "Evernote server returned error response code:" + ex.getErrorCode(), 0L);
            LOGGER.error("Billing processGooglePurchaseData()  purchase error:" + ex, ex);
            if (callback != null) {
                callback.onENPurchaseServiceException(mAccount.info(), ex);
            }
            mBillingHelper.setAlarm(context);

        } catch (Exception ex) {
            GATracker.trackEvent("internal_android_exception", "BillingActivity", "Exception occurred while communication with evernote server,setting alarm:" + ex.toString(), 0L);
            mBillingHelper.setAlarm(context);
            LOGGER.error("processGooglePurchaseData()  exception:" + ex, ex);
        }
    }

    @Override
    public void resendGooglePurchaseData(final Context context, final PurchaseCompletedCallback callback) {
        LOGGER.info("resendGooglePurchaseData() Resending purchase data to Evernote service.");

        // Runs on a new thread because processing sends data to Evernote servers; anything thrown
        // is logged and reported.
        new Thread(new Runnable() {
            public void run() {
                try {
                    final BillingPreference billingPref = getBillingPref();
                    final String purchaseData = billingPref.getSignedData();
                    final String signedData = billingPref.getSignature();
                    final String sku = billingPref.getSkuPurchased();
                    // Missing stored purchase data makes processGooglePurchaseData return early
                    // without setting an alarm.
                    processGooglePurchaseData(context, purchaseData, signedData, sku, callback);
                } catch (Throwable t) {
                    LOGGER.error("exception in resendGooglePurchaseData", t);
                    SystemUtils.reportException(t);
                }
            }
        }).start();
    }

    /**
     * Sets the internal Sku to price mapping for this billing class
     */
    @Override
    public synchronized void setSkuToPriceMap(Map<String, Price> skuToPriceMap) {
        // The given map is stored as is, not copied, so later changes by the caller show through.
        mInternalSkuToPriceMap = skuToPriceMap;
    }

    @Override
    public void updateCommerceTracker(String transactionId, @NonNull String skuPurchased, @NonNull String category,
                                      @NonNull String affiliation) {
        updateCommerceTracker(transactionId, skuPurchased, null, category, affiliation);
    }

    /**
     * If we're in a private build this will get the premium sku override test pref value and then update the fields
     * according to its state.
     */
    @Override
    public void updatePremiumSkuFromOverride() {
        final String override = Pref.Test.PREMIUM_SKU_OVERRIDE.getValue();
        LOGGER.debug("Sku override updated value: " + override);

        if (mProviderSkuToInternalSkuMap == null) {
            mProviderSkuToInternalSkuMap = new HashMap<String, String>();
        }
        // Both maps are cleared in place, so any view handed out by getSkuToPriceMap empties as
        // well.
        mProviderSkuToInternalSkuMap.clear();
        if (mInternalSkuToPriceMap != null) {
            mInternalSkuToPriceMap.clear();
        }
        if (!"0".equals(override)) {
            try {
                // getString below throws if the test JSON lacks any internal SKU; the catch then
                // leaves a partly filled mapping whose expiry was not advanced.
                final JSONObject newPremiumSkuJson = new JSONObject(getPremiumTestSkuJson(override));
                for (String internalSkuKey : InternalSKUs.ALL_SKUS) {
                    mProviderSkuToInternalSkuMap.put(newPremiumSkuJson.getString(internalSkuKey), internalSkuKey);
                }
                // Set sSkuMappingExpiration to the correct expiration time
                sSkuMappingExpiration = System.currentTimeMillis() + SKU_MAPPING_EXPIRATION;
                fetchSkuPrices(getBillingProviderType(Evernote.getEvernoteApplicationContext()));
            } catch (JSONException e) {
                LOGGER.error("Failed to parse json from override", e);
            }
        } else {
            // calling with muted value requires refreshing sku mappings and prices
            sSkuMappingExpiration = System.currentTimeMillis();
            // Setting the expiry to now forces this call past the cache, and with the override off
            // it goes to the network.
            fetchEvernoteSkuMapping();
            fetchSkuPrices(getBillingProviderType(Evernote.getEvernoteApplicationContext()));
        }
    }

    /**
     * Update the commerce tracker to indicate a transaction has taken place.
     * @param transactionId The original transactionId (keep it the same when referencing the same original transaction)
     * @param skuPurchased The product that has been purchased
     * @param priceStr The price of the purchase, or null to look it up
     * @param category The category of the tracked item
     * @param affiliation The affiliation of the tracked transaction
     */
    @Override
    public void updateCommerceTracker(String transactionId, @NonNull String skuPurchased, @Nullable String priceStr, @NonNull String category,
                                      @NonNull String affiliation) {
        try {
            // Be sure to reference an original transaction ID if an upgrade is being performed
            if (transactionId == null) {
                // A new random ID per call, so two calls made without an ID are recorded as
                // unrelated transactions.
                transactionId = UUID.randomUUID().toString();
            }

            final String internalSku = getInternalSku(skuPurchased);

            //Attempt to get the value of the cent from the price
            if (priceStr == null) {
                priceStr = getSkuPrice(internalSku);
            }

            double tempPrice = 0;
            // When no price string is passed and none is found for the SKU, the fallback amounts
            // are never applied and nothing is tracked.
            if (priceStr != null) {
                final StringBuilder bldPrice = new StringBuilder();
                final int len = priceStr.length();
                // Keeps only digits and dots, dropping currency symbols, spaces and commas.
                // Example: "$4.99" becomes "4.99" and parses to 4.99, while "1.234,56" becomes
                // "1.23456"; a result like "1.2.3" or an empty string fails to parse and is
                // treated as 0.
                for (int i = 0; i < len; i++) {
                    final char c = priceStr.charAt(i);
                    if (c >= '0' && c <= '9' || c == '.') {
                        bldPrice.append(c);
                    }
                }
                try {
                    tempPrice = Double.parseDouble(bldPrice.toString());
                } catch (Exception e) {
                    tempPrice = 0.0;
                }
                // A zero result is replaced only for the two listed SKUs, with 5 and 45; any other
                // SKU keeps 0 and is not tracked.
                if (tempPrice == 0) {
                    if ("premium_1mon".equals(internalSku)) {
                        tempPrice = 5D;
                    } else if ("premium_1year".equals(internalSku)) {
                        tempPrice = 45D;
                    }
                }
            }
            if (tempPrice != 0) {
                // Commerce tracker contains information regarding the purchase
                GATracker.trackECommerceTransaction(transactionId, affiliation, tempPrice, 0.0, 0.0, "USD");
                // The amount is always reported as USD, whatever currency the price string
                // carried.
                GATracker.trackECommerceItem(transactionId, "premium", skuPurchased, category, tempPrice, 1L, "USD");
            }
        } catch (Throwable t) {
            LOGGER.error("ignore", t);
        }
    }

    /**
     * Get SKUs specific to Google Play
     */
    @Override
    public Single<Map<String, Price>> fetchGooglePlaySkuPrices() {
        return Single.<Map<String, Price>>create(new SingleOnSubscribe<Map<String, Price>>() {
            @Override
            public void subscribe(final SingleEmitter<Map<String, Price>> singleEmitter) throws Exception {
                BillingUtil.invokeService(Evernote.getEvernoteApplicationContext(), true, false, new BillingServiceClient() {
                    @Override
                    public boolean invoke(IInAppBillingService service) {
                        // Nothing is emitted after the subscriber disposed; failures become an
                        // empty map through onErrorReturn below, so subscribers never see an
                        // error.
                        if (!singleEmitter.isDisposed()) {
                            singleEmitter.onSuccess(fetchGooglePlaySkuPrices(service));
                        }

                        return false;
                    }
                });
            }
        }).onErrorReturn(new Function<Throwable, Map<String, Price>>() {
            @Override
            public Map<String, Price> apply(final Throwable t) throws Exception {
                LOGGER.error("Failed to fetchGooglePlaySkuPrices", t);
                return Collections.emptyMap();
            }
        });
    }

    @Override
    public Intent generateTierUpgradeConfirmationIntent(Context context, ServiceLevel serviceLevel, String internalSkuName, String defaultTitle) {
        return TierSuccessConfirmationActivity.generateIntentForServiceLevelUpgrade(context, mAccount, serviceLevel, internalSkuName, defaultTitle);
    }

    private boolean isSkuMappingExpired() {
        // Expired when the stored time is at or before now. The initial 0 keeps the mapping
        // expired until the first successful fetch.
        return sSkuMappingExpiration <= System.currentTimeMillis();
    }

    private boolean isWebSkuPriceExpired() {
        // Same rule for web prices: the initial 0, or a value set to now, counts as expired.
        return mInternalSkuToWebPriceExpiration <= System.currentTimeMillis();
    }

    /**
     * Takes the mProviderSkuToInternalSkuMap mapping and fetches corresponding price info from the provider.
     */
    private void populateSkuPriceMap(IInAppBillingService service) {
        // The old map is replaced before the checks, so a missing service or mapping leaves an
        // empty price map.
        mInternalSkuToPriceMap = new HashMap<String, Price>();
        final Context context = Evernote.getEvernoteApplicationContext();

        try {
            // Get the new SKU prices from the Google Play server
            if (service == null) {
                LOGGER.error("Billing getSkuPrice billing service is null");
                return;
            } else if (mProviderSkuToInternalSkuMap == null || mProviderSkuToInternalSkuMap.isEmpty()) {
                LOGGER.error("SKU mapping is empty");
                return;
            }

            // Only the "subs" product type is queried.
            Map<String, Price> skuToPriceMap = getProviderSkuToPriceMap(context, service, "subs", mProviderSkuToInternalSkuMap.keySet());

            // Translate fetched provider prices to internal SKUs using the provider-to-internal SKU mapping
            for (String providerSku : mProviderSkuToInternalSkuMap.keySet()) {
                // Provider SKUs missing from the Play response are stored with a null price; such
                // entries still count toward isSkuPricesInitialized, and getSkuPrice returns null
                // for them.
                mInternalSkuToPriceMap.put(
                        mProviderSkuToInternalSkuMap.get(providerSku),
                        skuToPriceMap.get(providerSku));
            }
        } catch (Exception ex) {
            LOGGER.error("Billing fetchSKUPrices", ex);
        }
    }
}
