/*
 * Holds the shared Play billing connection state and static billing helpers, and declares the
 * per-account billing contract that create() fills with a real implementation for a valid account
 * or with one shared no-op instance otherwise. At app start initializeGoogleIAPBilling binds the
 * Play billing service. When the connection arrives, a background thread confirms version 3
 * subscription support, records the API version and billing type, reads an optional test SKU file
 * and asks every account to finish incomplete purchases. invokeService reuses the bound service,
 * or binds a new connection, and hands the service to a client callback, optionally on a new
 * thread. The remaining helpers convert SKU formats, query Play for SKU prices, pick or attach the
 * billing fragment, and pull values out of signed purchase JSON.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.GooglePrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.common.util.MarketUtils;
import com.evernote.constants.ServiceURLs;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.market.billing.provider.BillingProviderType;
import com.evernote.market.billing.provider.IBillingProvider;
import com.evernote.market.billing.provider.ProviderInitializationException;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.helper.IntentHelper;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.util.ArraysUtil;
import com.evernote.util.Global;
import com.evernote.util.LogUtil;
import com.evernote.util.StringUtils;
import com.obnevio.everconnection.R;

import io.reactivex.Single;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * @see BillingUtilImpl
 */
public abstract class BillingUtil {

    /**
     * Key whose value getProviderSkuFromSignedData extracts from signed purchase JSON to find the
     * purchased provider SKU.
     */
    public static final String PRODUCT_ID = "productId";

    public static final String BILLING_TAG = "ENAndroidBilling:";

    /**
     * Tag under which both getBillingFragment overloads add the billing fragment and look it up.
     */
    public static final String BILLING_FRAGMENT_TAG = "BILLING_FRAGMENT_TAG";

    /**
     * Boolean extra keys read by the private getWebBillingItemCode(Bundle). The yearly key wins
     * when both are set.
     */
    public static final String EXTRA_ONE_YEAR = "EXTRA_ONE_YEAR";

    public static final String EXTRA_ONE_MONTH = "EXTRA_ONE_MONTH ";

    /**
     * The service type for purchasing in-app-billing
     */
    public static final String IAP3_BIND_STR = "com.android.vending.billing.InAppBillingService.BIND";

    /**
     * Restricts the bind intent to the Play store package; see newIABServiceIntent.
     */
    public static final String IAP3_SERVICE_PACKAGE_NAME = "com.android.vending";

    /**
     * The google in-app-billing verion 3 code
     */
    public static final int GOOGLE_IAB_V3_RESPONSE_CODE = 1002;


    /**
     * Response Code
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0; // Success

    /**
     * Google in-app billing availability
     */
    public enum IAP_Billing {
        BILLING_NOT_AVAILABLE, BILLING_RECURRING_SUBSCRIPTION
    }

    /**
     * Indexed by the numeric response code from the Play billing service, so entry n names code n.
     * Index 2 is a filler so that codes 3 to 8 line up. getIAB3ErrorCode maps codes outside 0 to 8
     * to an empty string.
     */
    public static final String[] sIAB3ErrorCodes = new String[]{
        "BILLING_RESPONSE_RESULT_OK", //0
        "BILLING_RESPONSE_RESULT_USER_CANCELED",//1
        "PLACE_HOLDER",//2
        "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE", //3
        "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",//4
        "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",//5
        "BILLING_RESPONSE_RESULT_ERROR",//6
        "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",//7
        "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED" //8
    };

    public static final String SKU_OVERRIDE_UNSET = "0";

    public static final Logger LOGGER = Logger.getLogger(BillingUtil.class);
    /**
     * Single instance returned by create for every missing or invalid account, so all such callers
     * share one object.
     */
    private static final BillingUtil NO_OP = new BillingUtilNoOp();
    /**
     * Stays 0 until the init connection confirms version 3 subscription support and sets it to 3.
     * getProviderSkuToPriceMap passes it to getSkuDetails. It is volatile because it is written on
     * the connection's worker thread and read from other threads.
     */
    public static volatile int sGooglePlayApiVersion;
    /**
     * Trimmed contents of the optional test SKU file. It is null when the file is absent or holds
     * only whitespace, and it is set on the init worker thread.
     */
    public static volatile String sTestSku;
    /**
     * Starts as not available and becomes recurring subscription only after the version 3 subs
     * check passes. Any failure during init sets it back to not available.
     */
    public static volatile IAP_Billing sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
    public static final int YEARLY = 1;
    public static final int MONTHLY = 0;
    /**
     * Milliseconds in a day: 1000 * 60 * 60 * 24 = 86,400,000. The product fits in an int before
     * it is widened to long.
     */
    public static final long ONE_DAY = 1000 * 60 * 60 * 24;
    /**
     * Both expirations below are one day in milliseconds, the same value as ONE_DAY.
     */
    public static final long SKU_MAPPING_EXPIRATION = TimeUnit.DAYS.toMillis(1);

    public static final long WEB_SKU_PRICE_EXPIRATION = TimeUnit.DAYS.toMillis(1);

    /**
     * The bound Play billing service, shared by the init connection and invokeService. It is null
     * until a connection arrives and is reset to null on disconnect or failed init. invokeService
     * binds again whenever it is null.
     */
    public static IInAppBillingService sService;
    /**
     * Set only from inside onServiceConnected, so it stays null while a bind is pending.
     * initializeGoogleIAPBilling treats non-null as already bound, and
     * unbindFromGoogleBillingService clears it.
     */
    public static ServiceConnection sServiceConn;

    public static final String BILLING_PROVIDER_INITIALIZED = "BILLING_PROVIDER_INITIALIZED";

    /**
     * Creates an implementation of this class for the given authenticated account,
     * or a no-op implementation if the account is missing or invalid
     *
     * @param account AppAccount
     * @return BillingUtil
     */
    public static BillingUtil create(AppAccount account) {
        final BillingUtil billingUtil;
        // An account that is present but fails isValid also gets the no-op, so this method never
        // returns null.
        if (account != null && account.isValid()) {
            billingUtil = new BillingUtilImpl(account);
        } else {
            billingUtil = NO_OP;
        }
        return billingUtil;
    }

    public static String getTestSkuFromFile() {
        return sTestSku;
    }

    public static String getTestSkuFromPrefs() {
        // Returns the Play reserved test product id for a successful purchase when the test
        // preference is on, and null otherwise.
        return Pref.Test.USE_TEST_SKU_FOR_GOOGLE_PLAY.getValue() ? "android.test.purchased" : null;
    }

    /**
     * Matches exactly the four Play reserved static test product ids. A null or any other string
     * gives false.
     */
    public static boolean isGooglePlayTestingSku(String sku) {
        return "android.test.purchased".equals(sku)
                || "android.test.canceled".equals(sku)
                || "android.test.refunded".equals(sku)
                || "android.test.item_unavailable".equals(sku);
    }

    /**
     * Requires both signals: at least one of the listed store packages is installed, and the
     * build's registration code equals the fixed store value. Either signal alone returns false.
     * The package list is rebuilt on each call, and the loop stops at the first installed package.
     */
    public static boolean isAmazon() {
        Context context = Evernote.getEvernoteApplicationContext();
        // check for the presence of the Amazon App Store
        ArrayList<String> AMAZON_APP_STORE_PACKAGE_IDS = new ArrayList<>(Arrays.asList(
                "com.amazon.venezia", // Amazon's app store
                "com.amazon.mShop.android")); // shopping app preloaded on all Amazon devices (for app store fallback)

        boolean amazonAppStoreInstalled = false;
        for (String packageId : AMAZON_APP_STORE_PACKAGE_IDS) {
            if (MarketUtils.isPackageInstalled(context, packageId)) {
                BillingUtilImpl.LOGGER.debug("isAmazon - app store found with packageId = " + packageId);
                amazonAppStoreInstalled = true;
                break;
            }
        }

        // check that the registration code is set to the Amazon value
        String regCode = ServiceURLs.REGISTRATION_CODE;
        boolean regCodeMatches = "amazon".equals(regCode);

        BillingUtilImpl.LOGGER.debug("isAmazon - amazonAppStoreInstalled = " + amazonAppStoreInstalled + "; regCodeMatches = " + regCodeMatches + "; regCode = " + regCode);

        return amazonAppStoreInstalled && regCodeMatches;
    }

    /**
     * Binds the Play billing service once at app start; the connection then checks support and
     * pending purchases. When the bind is refused, billing is marked not available.
     */
    public static void initializeGoogleIAPBilling(Context appCtx) {
        // Returns early once a connection has been delivered, because sServiceConn is set only
        // inside onServiceConnected.
        if (sServiceConn != null) {
            return;
        }
        // A false result from bindService means the system refused the bind, so no callback will
        // come and billing is marked unavailable right away. A true result only means the
        // connection will be delivered later through its callback.
        if (!Global.serviceBinder().bindService(appCtx, newIABServiceIntent(), buildGoogleIAPConnectionForAppInit(), Context.BIND_AUTO_CREATE)) {
            BillingUtilImpl.LOGGER.warn("Billing: cannot bind to IAP-3");
            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;
        }
    }

    public static void unbindFromGoogleBillingService(Context appCtx) {

        try {
            // Without a delivered connection there is nothing to unbind, and returning here keeps
            // unbindService from being called with null.
            if (sServiceConn == null) {
                BillingUtilImpl.LOGGER.warn("Tried to unbind but service connection is null");
                return;
            }
            appCtx.unbindService(sServiceConn);
            // Cleared only after a successful unbind, so initializeGoogleIAPBilling can bind
            // again. If unbindService throws, the field keeps the old connection and the error is
            // only logged.
            sServiceConn = null;
        } catch (Exception e) {
            BillingUtilImpl.LOGGER.error("Billing:", e);
        }
    }

    public static AlertDialog createBillingInProgressDialog(Context context) {
        // Builds the dialog but does not show it; the caller must call show. It is cancelable, so
        // the back key dismisses it.
        AlertDialog.Builder builder = new android.app.AlertDialog.Builder(context);
        builder.setIcon(android.R.drawable.stat_sys_warning);

        builder.setTitle(R.string.billing_incomplete_title)
                .setMessage(R.string.billing_incomplete_msg)
                .setCancelable(true);

        return builder.create();
    }

    public static Intent newIABServiceIntent() {
        Intent iapIntent = new Intent(IAP3_BIND_STR);
        // Setting the package makes the intent explicit, which bindService requires on current
        // Android versions. It also pins the bind to the Play store app.
        iapIntent.setPackage(IAP3_SERVICE_PACKAGE_NAME);
        return iapIntent;
    }

    public static ServiceConnection buildGoogleIAPConnectionForAppInit() {
        return new ServiceConnection() {

            // Asks the service whether the given API version supports the given item type for this
            // package; the service takes the package before the type. Returns true only for the OK
            // response. Any other code, or any thrown exception such as a remote failure or a null
            // service, gives false.
            public boolean isIABillingSupported(int apiVersion, String subs, String packageName) {
                try {
                    int response = sService.isBillingSupported(apiVersion, packageName, subs);
                    if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
                        BillingUtilImpl.LOGGER.debug("Billing: bound to IAP-" + apiVersion + " supports " + subs);
                        return true;
                    } else {
                        BillingUtilImpl.LOGGER.error("Billing: IAP-" + apiVersion + " does not support " + subs);
                        return false;

                    }
                } catch (Exception e) {
                    BillingUtilImpl.LOGGER.error("isIABillingSupported", e);
                    return false;
                }
            }

            @Override
            public void onServiceConnected(ComponentName name, final IBinder service) {
                // Recorded before the worker starts, so initializeGoogleIAPBilling sees a bound
                // connection and unbindFromGoogleBillingService has something to release even if
                // the checks below fail.
                sServiceConn = this;

                // The remote support check, the file read and the purchase checks run on a new
                // thread instead of the callback thread. Android delivers service connection
                // callbacks on the main thread.
                Thread thread = new Thread() {
                    @Override
                    public void run() {
                        Context context = Evernote.getEvernoteApplicationContext();
                        try {
                            // sService is set only here, after the connection has been recorded,
                            // so readers may see null until this runs.
                            sService = Global.googleInAppBillingService(service);
                            BillingUtilImpl.LOGGER.debug("Billing: bound to IAP-3");

                            String packageName = context.getPackageName();
                            // Try Version 3
                            if (isIABillingSupported(3, "subs", packageName)) {
                                sGooglePlayApiVersion = 3;
                                sIapBillingType = IAP_Billing.BILLING_RECURRING_SUBSCRIPTION;
                            } else {
                                // Without subscription support the service is released and the
                                // worker stops, so no test SKU is read and no incomplete purchases
                                // are checked.
                                sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;

                                unbindFromGoogleBillingService(context);
                                sService = null;
                                return;
                            }

                            // an optional test sku may be provided in a file on external storage
                            FileInputStream stream = null;
                            try {
                                // The file has the fixed name testsku in the app's external
                                // storage folder. A missing file leaves sTestSku as it was.
                                String path = Global.file().getEvernoteExternalPath() + "/testsku";
                                File sku = new File(path);
                                if (sku.exists()) {
                                    stream = new FileInputStream(path);
                                    // available() is used as the size for one single read. If it
                                    // reports 0, or the read returns no bytes, sTestSku is left
                                    // unchanged. Example: a file holding a SKU followed by a
                                    // newline is trimmed to just the SKU, and a file of only
                                    // spaces sets it to null.
                                    int readb = stream.available();
                                    if (readb > 0) {
                                        byte[] bytes = new byte[readb];
                                        int realb = stream.read(bytes);
                                        if (realb > 0) {
                                            sTestSku = new String(bytes, 0, realb).trim();
                                            if (sTestSku.length() == 0) {
                                                sTestSku = null;
                                            } else {
                                                BillingUtilImpl.LOGGER.info("Billing: testsku = " + sTestSku);
                                            }
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                // do nothing
                            } finally {
                                // Closes the stream on every path out of the read. Close failures,
                                // like read failures above, are ignored.
                                if (stream != null) {
                                    try {
                                        stream.close();
                                    } catch (Exception e) {
                                        // do nothing
                                    }
                                }
                            }

                            // check for any incomplete billing transaction
                            for (AppAccount acct : Global.accountManager().getAccounts()) {
                                // Every signed-in account resumes any Play purchase left
                                // incomplete, using the default completion callback. This runs
                                // only after version 3 support is confirmed.
                                acct.billingUtil().checkForIncompleteGooglePurchase(context, PurchaseCompletedCallback.DEFAULT);
                            }

                        } catch (Throwable e) {
                            // Any error, including one thrown by an account's purchase check,
                            // disables billing and drops the connection. The error is logged and
                            // not rethrown on the worker thread.
                            sIapBillingType = IAP_Billing.BILLING_NOT_AVAILABLE;

                            unbindFromGoogleBillingService(context);
                            sService = null;
                            BillingUtilImpl.LOGGER.error("Billing:", e);
                        }

                    }
                };

                thread.start();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                // Only the service is cleared and sServiceConn stays set. As a result
                // initializeGoogleIAPBilling will not bind again, while invokeService rebinds
                // because it checks sService.
                sService = null;
                BillingUtilImpl.LOGGER.debug("Billing: unbound from IAP-3");
            }
        };
    }

    public abstract Intent getTierConfirmationIntentForInternalSku(Context ctx, String sku, String transId);

    /**
     * Updates an internal commerce tracker with the given arguments
     */
    public abstract void updateCommerceTracker(String action, String category, String label, String value);

    /**
     * Updates an internal commerce tracker with the given arguments
     */
    public abstract void updateCommerceTracker(String session, String action, String category, String label, String value);

    /**
     * checks the internal tracker to see if there's any transaction in progress for
     * the currently authenticated user
     */
    public abstract boolean isTransactionInProgress(Context ctx);

    /**
     * returns whether the currently authenticated user is currently subscribed
     * or considered as subscribed for now
     */
    public abstract boolean isUserRecurringSubscription(Context ctx);

    public abstract void clearInternalSkuToWebPriceExpiration();

    public abstract void fallBacktoWebBilling();

    /* debug */
    public abstract void printSkuMaps(String caller);

    /**
     * Checks for a Google Play purchase that was not completed and tries to finish it.
     *
     * @param context Context
     */
    public abstract void checkForIncompleteGooglePurchase(Context context, PurchaseCompletedCallback callback);

    public abstract boolean manageLostGooglePlayTransaction(Context ctx, IInAppBillingService iabService, BillingPreference billingPreference, PurchaseCompletedCallback callback);

    public abstract void resendGooglePurchaseData(Context ctx, PurchaseCompletedCallback callback);

    public abstract void processGooglePurchaseData(Context ctx, String itemId, String sig, String purchaseData, PurchaseCompletedCallback callback);

    public abstract boolean alreadyPurchasedToday(Context ctx);

    public abstract Map<String, Price> getSkuToPriceMap();

    public abstract void setSkuToPriceMap(Map<String, Price> skuToPriceMap);

    public abstract Map<String, Price> getInternalSkuToWebPriceMap();

    public abstract boolean isPremiumSkuOverridden();

    public abstract void updatePremiumSkuFromOverride();

    /**
     * Gets price string for input sku
     *
     * @param sku String
     * @return String
     */
    public abstract
    @Nullable
    String getSkuPrice(@Nullable String sku);

    public abstract boolean isGoogle(Context ctx);

    public abstract boolean isUserBilledViaGooglePlay(Context ctx, boolean isQuiet);

    public abstract boolean isBillingProviderInitialized();

    public abstract boolean isSkuPricesInitialized();

    /**
     * Checks internal web sku price map to determine if it needs to be updated
     */
    public abstract boolean isWebSkuPricesInitialized();

    public abstract String getBillingProviderSku(String sku);

    public abstract String getInternalSku(String sku);

    /**
     * Call to update/kick off fetching prices for sku, providerKey, and web sku price maps
     *
     * @param type BillingProviderType or null if only web prices should be updated
     */
    public abstract void fetchSkuPrices(@Nullable BillingProviderType type);

    /**
     * Fetching Evernote Internal SKU to Billing Provider SKU Map
     *
     * @return Map of Evernote Internal SKU to Billing Provider SKU
     */
    public abstract Map<String, String> fetchEvernoteSkuMapping();

    /**
     * Attempts to fetch SKU/Price mapping from installed GooglePlay store
     *
     * @return Map of SKUs with their price info
     */
    public abstract Map<String, Price> fetchGooglePlaySkuPrices(final IInAppBillingService service);

    /**
     * Fetches the SKU to price map from Google Play
     *
     * @return Single emitting the SKU to price map
     */
    public abstract Single<Map<String, Price>> fetchGooglePlaySkuPrices();

    public abstract boolean isBillingSupported(Context context);

    /**
     * Queries Evernote servers for web sku to price map
     *
     * @return Map of sku to price
     */
    public abstract Single<Map<String, Price>> fetchWebSkuToPriceMap();

    /**
     * Checks cross-store to see if recurring subscription platform is present
     *
     * @param context  Context
     * @param platform BillingProviderType candidates
     * @return BillingProviderType
     */
    @Nullable
    public abstract BillingProviderType getBillingProviderType(final Context context, final BillingProviderType... platform);

    /**
     * Generates an intent for the tier upgrade confirmation
     *
     * @param context Context
     * @param tier    ServiceLevel
     * @return Intent
     */
    public abstract Intent generateTierUpgradeConfirmationIntent(final Context context, final ServiceLevel tier, final String token, final String transitionFlow);

    /**
     * Generates an intent for the tier upgrade confirmation
     *
     * @param context Context
     * @return Intent
     */
    public abstract Intent generateTierUpgradeConfirmationIntent(final Context context, final String token, final String packageName);

    /**
     * Obtains instance of billing provider
     *
     * @return Provider
     * @throws ProviderInitializationException Error
     */
    public abstract IBillingProvider getBillingProvider() throws ProviderInitializationException;

    /**
     * Returns the billing preferences held in the implementing class
     *
     * @return BillingPreference
     */
    public abstract BillingPreference getBillingPref();

    /**
     * Returns billing helper
     *
     * @return BillingHelper
     */
    public abstract BillingHelper getBillingHelper();

    /**
     * Queries Play for details of the given provider SKUs under the item type itemkey, using the
     * API version stored at init. It returns the results keyed by each entry's product SKU, and a
     * repeated SKU keeps the last entry. A non-OK response is logged with its name and yields an
     * empty map, the same as a query with no matches. Remote and JSON errors propagate to the
     * caller.
     */
    public static Map<String, Price> getProviderSkuToPriceMap(Context context, IInAppBillingService itemService, String itemkey, Collection<String> providerSkus) throws RemoteException, JSONException {
        Bundle querySkus = new Bundle();
        // The SKU collection is copied into the ArrayList type that putStringArrayList requires.
        querySkus.putStringArrayList("ITEM_ID_LIST", new ArrayList<>(providerSkus));
        Bundle skuDetails = itemService.getSkuDetails(getPlayStoreApiVersion(), context.getPackageName(), itemkey, querySkus);

        int response = skuDetails.getInt("RESPONSE_CODE");
        Map<String, Price> res = new HashMap<>();
        if (response == Consts.ResponseCode.RESULT_OK.ordinal()) {
            ArrayList<String> skuDetailsJsonList = skuDetails.getStringArrayList("DETAILS_LIST");
            for (String thisSkuDetailsJson : skuDetailsJsonList) {
                GooglePrice skuDetailsObj = new GooglePrice(thisSkuDetailsJson);
                res.put(skuDetailsObj.getProductSku(), skuDetailsObj);
            }

            internalLogPricingInfo(res, "BillingUtil/getProviderSkuToPriceMap");

        } else {
            BillingUtilImpl.LOGGER.error("getProviderSkuToPriceMap - responseCode = " + response + " " + BillingUtil.getIAB3ErrorCode(response));
        }

        return res;
    }


    /**
     * Only logs to logger if in an internal Evernote build
     *
     * @param skuToPriceMap Map<String,Price>
     */
    public static void internalLogPricingInfo(Map<String, Price> skuToPriceMap, String caller) {
        // Price details are logged only on internal builds. Other builds log one line and skip the
        // map, so a null or empty map is reported only there.
        if (Global.features().isInternalBuild()) {
            BillingUtilImpl.LOGGER.warn("internalLogPricingInfo - called from " + caller);

            if (skuToPriceMap == null) {
                BillingUtilImpl.LOGGER.warn("internalLogPricingInfo - skuToPriceMap is null; aborting");
                return;
            }
            if (skuToPriceMap.isEmpty()) {
                BillingUtilImpl.LOGGER.warn("internalLogPricingInfo - skuToPriceMap is empty; aborting");
                return;
            }

            for (Price p : skuToPriceMap.values()) {
                BillingUtilImpl.LOGGER.debug("internalLogPricingInfo - sku = " + p.getProductSku() + "; currencyCode = " + p.getCurrencyCode() + "; price = " + p.getPriceString());
            }
        } else {
            BillingUtilImpl.LOGGER.debug("Non-internal build so skipping logging");
        }
    }

    /**
     * Hands the billing service to client.invoke and returns true as soon as the work is
     * scheduled, not when invoke finishes. With no bound service, invoke happens later in the new
     * connection's callback, and the method throws if the bind is refused. needBgThread moves the
     * call to a new thread only when the current thread is the main thread.
     */
    public static boolean invokeService(final Context context, boolean needBgThread, boolean unbindWhenDone,
                                        final BillingServiceClient client) throws Exception {
        if (sService == null) {
            if (!Global.serviceBinder().bindService(context, newIABServiceIntent(), new ServiceConnection() {
                @Override
                public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
                    // This callback overwrites the shared connection field, so later unbind calls
                    // release this connection.
                    sServiceConn = this;

                    // bg is judged on the callback thread, not on the caller's thread, so
                    // needBgThread takes effect only when the callback runs on the main thread.
                    final boolean bg = needBgThread && Utils.isMainThread();

                    try {
                        sService = Global.googleInAppBillingService(iBinder);
                        if (bg) {
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    client.invoke(sService);
                                }
                            }).start();
                        } else {
                            client.invoke(sService);
                        }
                    } finally {
                        // The connection is unbound right away only in the synchronous case. When
                        // invoke runs on a new thread, the connection stays bound because that
                        // thread may still be using the service.
                        if (unbindWhenDone && !bg) {
                            try {
                                context.unbindService(sServiceConn);
                            } catch (Exception ex) {
                            }
                        }
                    }
                }

                @Override
                public void onServiceDisconnected(ComponentName componentName) {
                    sService = null;
                }
            }, Context.BIND_AUTO_CREATE)) {
                // A refused bind means no callback will ever run and the client is never invoked,
                // so the exception is the caller's only signal.
                throw new Exception("GOOGLE_BILLING_SERVICE_CANNOT_BIND");
            }
        } else {
            // With a service already bound, invoke runs right away on the caller's thread, unless
            // a background thread was requested and the caller is on the main thread. Nothing is
            // unbound on this path, even when unbindWhenDone is set.
            if (needBgThread && Utils.isMainThread()) {
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        client.invoke(sService);
                    }
                }).start();
            } else {
                client.invoke(sService);
            }
        }
        return true;
    }

    public static boolean isPremiumSku(String sku) {
        // A null SKU gives false. Otherwise the SKU must exactly match an entry of the premium
        // internal SKU list.
        return sku != null && ArraysUtil.contains(sku, InternalSKUs.PREMIUM_SKUS);
    }

    /**
     * Same rule as isPremiumSku, checked against the plus list.
     */
    public static boolean isPlusSku(String sku) {
        return sku != null && ArraysUtil.contains(sku, InternalSKUs.PLUS_SKUS);
    }

    public static String getIAB3ErrorCode(int code) {
        // An out-of-range code throws inside the lookup and is mapped to an empty string. For
        // example, 4 gives the item unavailable name, 9 or -1 give empty, and 2 gives the filler
        // entry.
        try {
            return sIAB3ErrorCodes[code];
        } catch (Exception e) {
            return "";
        }
    }

    public static IAP_Billing getIAPBillingType() {
        return sIapBillingType;
    }

    private static String getWebBillingItemCode(Bundle extras) {
        if (extras != null) {
            boolean yearly = extras.getBoolean(EXTRA_ONE_YEAR);
            // Yearly takes priority: when it is true, the monthly flag is never read. Example:
            // extras with only the month flag give premium-1mon, and null extras or neither flag
            // give null.
            boolean monthly = yearly ? false : extras.getBoolean(EXTRA_ONE_MONTH);

            if (yearly) {
                return getWebBillingItemCode("premium_1year");
            } else if (monthly) {
                return getWebBillingItemCode("premium_1mon");
            }
        }

        return null;
    }

    /**
     * Converts android format "premium_1year" into website format "premium-1year"
     *
     * @param itemCode
     */
    public static String getWebBillingItemCode(String itemCode) {
        // Replaces every underscore with a hyphen and passes null through.
        // getInternalSkuFromWebBillingItemCode reverses it, so plus_1mon and plus-1mon map to each
        // other.
        return itemCode == null ? itemCode : StringUtils.replace(itemCode, "_", "-");
    }

    /**
     * Converts web format "premium-1year" into android format "premium_1year"
     *
     * @param itemCode
     */
    public static String getInternalSkuFromWebBillingItemCode(String itemCode) {
        return itemCode == null ? itemCode : StringUtils.replace(itemCode, "-", "_");
    }

    /**
     * Obtains analytics event for given SKU
     *
     * @param sku String
     * @return analytics event name, or an empty string if the sku is unknown
     */
    public static String getAnalyticsEventForInternalSku(final String sku) {
        // Exact, case-sensitive matches on the four internal SKUs. TextUtils.equals also accepts
        // null, which falls through to the empty result.
        if (TextUtils.equals(sku, "premium_1mon")) {
            return " upgraded_premium_mo";
        }
        if (TextUtils.equals(sku, "premium_1year")) {
            return " upgraded_premium_yr";
        }
        if (TextUtils.equals(sku, "plus_1mon")) {
            return "upgraded_plus_mo";
        }
        if (TextUtils.equals(sku, "plus_1year")) {
            return "upgraded_plus_yr";
        }

        BillingUtilImpl.LOGGER.warn("getAnalyticsEventForInternalSku - no matches on internalSku; returning empty string");
        return "";
    }

    /**
     * Gets the billing fragment associated with activity; assumed to not triggered from
     * a purchase intent
     *
     * @param ctx
     * @param sku     Internal/Canonical SKU that user attempted to purchase
     * @param account
     * @return the newly added billing fragment, or null if one already exists
     */
    public static BillingFragmentInterface getBillingFragment(final FragmentActivity ctx,
                                                              final AppAccount account, String sku) {
        // A null account returns null before the fragment manager is touched. An existing fragment
        // under the billing tag also leads to a null return.
        if (account == null) {
            BillingUtilImpl.LOGGER.error("not logged in");
            return null;
        }

        BillingFragmentInterface billingFragment = null;
        FragmentManager fm = ctx.getSupportFragmentManager();
        Fragment f = fm.findFragmentByTag(BILLING_FRAGMENT_TAG);
        if (f == null) {
            // The fragment is created for the provider type that the account's billing util
            // reports for this activity.
            billingFragment = BillingFragment.newInstance(account.billingUtil().getBillingProviderType(ctx), account, sku);
            if (billingFragment instanceof Fragment) {
                ctx.getSupportFragmentManager().beginTransaction()
                        .add((BillingFragment) billingFragment, BILLING_FRAGMENT_TAG)
                        .commitAllowingStateLoss();
                // Runs the commit immediately so the fragment is attached before it is returned.
                // commitAllowingStateLoss lets the add go through even after the activity state
                // has been saved.
                ctx.getSupportFragmentManager().executePendingTransactions();
            }
        }

        return billingFragment;
    }

    /**
     * Extras decide the path. Without extras a fresh fragment is always created and added, even if
     * one already sits under the tag. With extras an existing tagged BillingFragment is reused, or
     * else a new one is created but not added.
     */
    public static BillingFragmentInterface getBillingFragment(final BetterFragmentActivity ctx, @Nullable Bundle extras, final AppAccount account, String sku) {

        if (account == null) {
            BillingUtilImpl.LOGGER.error("not logged in");
            return null;
        }

        BillingFragmentInterface billingFragment;
        if (extras == null) {
            // this is a regular purchase attempt so need to add the billing fragment to
            // handle the process cycle
            billingFragment = BillingFragment.newInstance(account.billingUtil().getBillingProviderType(ctx), account, sku);
            if (billingFragment instanceof BillingFragment) {
                ctx.getSupportFragmentManager().beginTransaction()
                        .add((BillingFragment) billingFragment, BILLING_FRAGMENT_TAG)
                        .commitAllowingStateLoss();

                ctx.getSupportFragmentManager().executePendingTransactions();
            }
        } else {
            // this is a purchase intent result so need to verify if billing fragment exists
            Fragment f = ctx.getSupportFragmentManager().findFragmentByTag(BILLING_FRAGMENT_TAG);
            if (f instanceof BillingFragment) {
                billingFragment = (BillingFragment) f;
            } else {
                billingFragment = BillingFragment.newInstance(account.billingUtil().getBillingProviderType(ctx), account, sku);
            }
        }

        return billingFragment;
    }

    public static void startActivityOnBusinessSetupSuccess(Activity fnc) {
        // CLEAR_TOP finishes the activities that sit above an existing main activity instance in
        // the task.
        IntentHelper.forActivity(
                NavigationManager.Main.getActivityClass())
                .withFlag(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                .start(fnc);
    }


    public static int getPlayStoreApiVersion() {
        // 0 until the init connection confirms version 3 support. This class never sets it to any
        // value other than 3.
        return sGooglePlayApiVersion;
    }

    public static void onBootstrap() {
        LogUtil.logDebug(BillingUtilImpl.LOGGER, "onBootstrap set web price expired");
        // Every account's web price expiry is cleared, which marks web prices as expired for each
        // account, as the log line says.
        for (AppAccount acc : Global.accountManager().getAccounts()) {
            acc.billingUtil().clearInternalSkuToWebPriceExpiration();
        }
    }

    public static String getPremiumTestSkuJson(String sku) {
        // Builds a JSON object that maps the four internal SKUs to provider ids with the given
        // suffix appended. For example, sku x maps premium_1mon to premium_1mon_android_1605x.
        return "{" +
                "\"plus_1mon\":\"plus_1mon_android_1605" + sku + "\"," +
                "\"plus_1year\":\"plus_1year_android_1605" + sku + "\"," +
                "\"premium_1mon\":\"premium_1mon_android_1605" + sku + "\"," +
                "\"premium_1year\":\"premium_1year_android_1605" + sku + "\"" +
                "}";
    }

    public static String getTSPTestSkuJson(String sku) {
        // Returns the fixed business product id with the suffix appended, as a plain string rather
        // than a JSON object.
        return "biz_tsp_one_3mon_2015_android" + sku;
    }

    /**
     * Finds the first occurrence of key anywhere in the text and reads the string value after it.
     * This assumes the key is followed directly by a quote, a colon and a quote, as in compact
     * JSON. Example: for {"productId":"abc"} the key is found at 2, start is 2 + 9 + 3 = 14, the
     * next quote is at 17, and abc is returned.
     */
    public static String getValueForKey(String json, String key) {

        if (json != null) {
            int i = json.indexOf(key);
            if (i >= 0) {
                // skip the key, its closing quote, the colon and the opening quote of the value
                int start = i + key.length() + 2 + 1;
                i = json.indexOf("\"", start);
                // A missing closing quote gives null, as do a null text and an absent key.
                if (i > 0) {
                    return json.substring(start, i);
                }
            }
        }
        return null;
    }

    public static String getProviderSkuFromSignedData(String signedData) {

        // Null when the signed data is null or has no productId key.
        String sku = getValueForKey(signedData, PRODUCT_ID);
        BillingUtilImpl.LOGGER.debug("Got sku from signedData sku : " + sku);

        return sku;
    }
}
