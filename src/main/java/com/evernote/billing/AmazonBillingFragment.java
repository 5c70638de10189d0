/*
 * Runs the premium purchase screen for the Amazon in-app purchasing library. On start it registers
 * an observer. If a stored receipt is still pending, it resends it in the background and shows a
 * status dialog; otherwise it fetches the SKU mapping and requests item data. The observer turns
 * the item data into a price map and publishes it on the UI thread. purchaseItem maps the internal
 * SKU to the provider SKU, keeps it in mSku and starts the purchase. A successful response is
 * stored in the billing preference, then ProcessReceiptTask sends it to the purchase client,
 * reports the purchase, refreshes user info and opens the confirmation screen. Failures show
 * dialogs whose ids buildDialog resolves.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import com.amazon.inapp.purchasing.BasePurchasingObserver;
import com.amazon.inapp.purchasing.Item;
import com.amazon.inapp.purchasing.ItemDataResponse;
import com.amazon.inapp.purchasing.PurchaseResponse;
import com.amazon.inapp.purchasing.PurchasingManager;
import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.AmazonPrice;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccount;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.EvernoteAsyncTask;
import com.evernote.util.FeatureUtil;
import com.evernote.util.Global;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;

public class AmazonBillingFragment extends BillingFragment {
    // Public Complex Types ********************************************************************************************
    public class AmazonPurchasingObserver extends BasePurchasingObserver {

        public AmazonPurchasingObserver() {
            // The base observer receives the fragment's activity, so mActivity must already be set
            // when onStart builds this observer.
            super(mActivity);
        }

        @Override
        public void onSdkAvailable(final boolean isSandboxMode) {
            // Only logs the sandbox flag; nothing else depends on it.
            LOGGER.debug("isSandboxMode:" + isSandboxMode);
        }

        /**
         * Called after a purchase request is made.
         *
         * @param purchaseResponse -
         *            contains the following attributes: RequestId - the
         *            purhcase request identifier. UserData - information about
         *            the user making the request. PurchaseRequestStatus - the
         *            status of the request can be one of the following:
         *            SUCCESSFUL: if the purchase succeeds INVALID_SKU: if the
         *            sku is unavaiable in the application FAILED: if an error
         *            occurs during processing
         *            <p/>
         *            Purchase Response may also include a receipt if the
         *            purchase was successful.
         */
        @Override
        public void onPurchaseResponse(PurchaseResponse purchaseResponse) {
            // PurchaseResponse is null, do nothing
            if ((null != purchaseResponse) && ((purchaseResponse.getPurchaseRequestStatus() != PurchaseResponse.PurchaseRequestStatus.FAILED) || (null != purchaseResponse.getReceipt()))) {

                // Successful purchase, return response
                if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {

                    // The outer test lets through any non-null response that is not FAILED, and
                    // also a FAILED response that has a receipt; only SUCCESSFUL reaches this
                    // receipt processing, so a FAILED response with a receipt ends in the error
                    // branch below.
                    final StringBuilder msg = new StringBuilder();
                    msg.append("amazon purchaseRequestStatus: ");
                    msg.append(purchaseResponse.getPurchaseRequestStatus());

                    msg.append("\nreceipt: ");

                    final Receipt r = purchaseResponse.getReceipt();

                    if (null != r) {
                        msg.append("\n   [sku: \"");
                        msg.append(r.getSku());
                        msg.append("\" itemType: ");
                        msg.append(r.getItemType());
                        msg.append(" token: \"");
                        // the purchase token is not written to the log
                        msg.append(r.getPurchaseToken() != null ? "***" : null);
                        msg.append("\"");

                        final SubscriptionPeriod subscriptionPeriod = r.getSubscriptionPeriod();

                        if (null != subscriptionPeriod) {
                            msg.append(", subscriptionPeriod: ");
                            msg.append(subscriptionPeriod.getStartDate());
                            msg.append(" - ");
                            msg.append(subscriptionPeriod.getEndDate());
                        }
                        msg.append("]");
                    }

                    msg.append("\nuserId: ");
                    msg.append(purchaseResponse.getUserId());

                    LOGGER.debug(msg);

                    // The receipt is stored before the server call, while
                    // onAmazonPurchaseSuccessAtEvernote is called only after processing succeeds;
                    // onStart resends the stored data when the preference reports a transaction in
                    // progress.
                    getBillingPreference().persistAmazonReceiptData(purchaseResponse.getUserId(), r);

                    // The argument order, user id then receipt, must match the casts in
                    // doInBackground.
                    new ProcessReceiptTask().execute(purchaseResponse.getUserId(), r);
                } else {
                    // Reached for any status other than SUCCESSFUL that passed the outer test, for
                    // example INVALID_SKU, or FAILED with a receipt.
                    LOGGER.error("purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString());

                    // If already purchased, show premium processing
                    if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                        LOGGER.error("purchase error from amazon, showing premium processing");
                        // An already entitled user gets the billing incomplete dialog instead of
                        // the web billing offer.
                        betterShowDialog(DIALOG_AMAZON_PREMIUM_STATUS);
                    } else {
                        LOGGER.error("purchase error from amazon, showing web billing(2)");
                        // Every other error offers web billing; accepting opens the upgrade page
                        // with the current offer code.
                        betterShowDialog(DIALOG_AMAZON_WEB_BILLING);
                    }
                }
            } else if (null == purchaseResponse) {
                LOGGER.error("purchase error from amazon returning: purchaseResponse is null");
            } else if (null == purchaseResponse.getPurchaseRequestStatus()) {
                LOGGER.error("purchase error from amazon returning: purchaseResponse is null");
            } else {
                // Reached only for FAILED with no receipt; this is just logged and no dialog is
                // shown.
                LOGGER.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString());
            }
        }

        /**
         * Called after a {@link com.amazon.inapp.purchasing.ItemDataRequest}
         * has been made. Provides data about the requested items and stores
         * their prices.
         */
        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataRequestResponse) {
            try {
                if (itemDataRequestResponse.getItemDataRequestStatus() == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    // store the item data
                    final HashMap<String, Price> priceMap = new HashMap<String, Price>();
                    for (final Item item : itemDataRequestResponse.getItemData().values()) {
                        // Prices are keyed by internal SKU; if two provider SKUs map to the same
                        // internal SKU, the later one overwrites the earlier.
                        priceMap.put(getAccount().billingUtil().getInternalSku(item.getSku()), new AmazonPrice(item));
                        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PRICING_DEBUG_LOGGING, getAccount())) {
                            LOGGER.debug("onItemDataResponse, amazon sku :" + item.getSku() + ", price:" + item.getPrice() + ", internal sku :" + getAccount().billingUtil().getInternalSku(item.getSku()));
                        }
                    }

                    LOGGER.debug("onItemDataResponse - item data request status is successful; skuPrices.size() = " + priceMap.size());
                    getAccount().billingUtil().setSkuToPriceMap(priceMap);
                    updatePurchaseButtons();
                } else {
                    LOGGER.error("onItemDataResponse - getting item data request status not successful");
                    // On failure the cached map is replaced with an empty one, so listeners get no
                    // prices rather than earlier ones.
                    getAccount().billingUtil().setSkuToPriceMap(new HashMap<String, Price>());
                    updatePurchaseButtons();
                }
            } catch (Throwable e) {
                // Any error, for example missing item data, is only logged, and the purchase
                // buttons are not updated.
                LOGGER.error("onItemDataResponse - exception thrown: ", e);
            }
        }
    }

    public class ProcessReceiptTask extends AsyncTask<Object, Void, Boolean> {

        /**
         * The private constructor means only this fragment creates the task.
         */
        private ProcessReceiptTask() {
        }

        @Override
        public void onPreExecute() {
            // Runs on the UI thread before the background work; onPostExecute removes the dialog
            // again.
            betterShowDialog(DIALOG_PLEASE_WAIT);
        }

        @Override
        public Boolean doInBackground(final Object... params) {
            boolean ok = true;
            boolean error = false;

            final String userId = (String) params[0];
            final Receipt receipt = (Receipt) params[1];

            try {
                // Runs on the background thread, so the network call does not block the UI.
                Global.purchaseClient().processAmazonReceipt(mActivity, getAccount().info(), userId, receipt);

                // Reports the purchased state with no order details.
                ResponseHandler.purchaseResponse(mActivity, getAccount().info(), Consts.PurchaseState.PURCHASED, null, null, 0, null, null);

                getBillingPreference().onAmazonPurchaseSuccessAtEvernote();
                // Ask for new user/premium info
                SyncService.forceRefreshUserAndPremiumInfo(getAccount().info().getAccount());

                try {
                    // Each tracked purchase gets a fresh random UUID as its transaction id, with
                    // mSku in the SKU slot and "amzn" as the response code; a tracking failure is
                    // only logged and does not mark the purchase failed.
                    final String transactionId = UUID.randomUUID().toString();
                    final String googleSku = mSku;
                    final String billingResponseCode = "amzn";
                    getAccount().billingUtil().updateCommerceTracker(transactionId, googleSku, billingResponseCode, "go_premium");
                } catch (Throwable ignore) {
                    LOGGER.error("ignore", ignore);
                }

            } catch (ENPurchaseServiceException e) {
                LOGGER.warn("ENPurchaseServiceException exception: " + e);
                ResponseHandler.handleError(mActivity, getAccount().info(), e);
                // Service errors are also passed to ResponseHandler.handleError; JSON errors are
                // only logged.
                error = true;
            } catch (JSONException e) {
                LOGGER.warn("JSONException: " + e);
                error = true;
            } finally {
                // ok is always the negation of error, and only the two caught exception types set
                // error.
                ok = !error;
            }
            return ok;
        }

        @Override
        public void onPostExecute(final Boolean ok) {
            // The fragment may have been detached while the task ran; if so, no dialog changes are
            // made.
            if (!isAttachedToActivity()) {
                return;
            }

            betterRemoveDialog(DIALOG_PLEASE_WAIT);

            if (!ok) {
                betterShowDialog(DIALOG_AMAZON_PURCHASE_FAIL);
            } else {
                amazonPurchaseSucceeded();
            }
        }
    }

    // Constants *******************************************************************************************************
    public static final Logger LOGGER = Logger.getLogger(AmazonBillingFragment.class);

    // Amazon dialogs
    private static final int DIALOG_AMAZON_BILLING = 4500;
    /**
     * Dialog ids are passed to betterShowDialog and resolved by buildDialog; 4500 is the id this
     * fragment returns from getDialogId.
     */
    private static final int DIALOG_PLEASE_WAIT = 4501;
    private static final int DIALOG_AMAZON_PREMIUM_STATUS = 4502;
    private static final int DIALOG_AMAZON_PURCHASE_FAIL = 4503;
    private static final int DIALOG_AMAZON_WEB_BILLING = 4504;

    /**
     * Returned by getRxCacheKey.
     */
    private static final String AMAZON_BILLING_BEHAVIOR_RELAY = "AMAZON_BILLING_BEHAVIOR_RELAY";

    // Instance Variables **********************************************************************************************
    public String mSku;
    /**
     * Holds the progress dialog most recently built for DIALOG_PLEASE_WAIT.
     */
    private ProgressDialog mProgressDialog;

    // Private Methods *************************************************************************************************
    private AlertDialog createDialog(int iconResId, int titleId, int msgId) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // A negative icon id leaves the dialog without an icon; every caller here passes a system
        // warning drawable.
        if (iconResId >= 0) {
            builder.setIcon(iconResId);
        }

        // Both cancelling and pressing OK close the whole activity, not only the dialog.
        builder.setTitle(titleId).setMessage(msgId).setCancelable(true).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                mActivity.finish();
            }
        }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                mActivity.finish();
            }
        });

        return builder.create();
    }

    private AlertDialog createWebBillingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);

        // Cancel and back close the activity; OK opens the web upgrade page with the current offer
        // code and then closes the activity.
        builder.setTitle(R.string.purchase_fail_redirect_title).setMessage(R.string.amzn_purchase_fail_redirect_text).setCancelable(true).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                mActivity.finish();
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(final DialogInterface dialog) {
                mActivity.finish();
            }
        }).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, final int id) {
                startActivity(WebActivity.createIntentForUpgrade(getAccount(), mActivity, mOfferCode));
                mActivity.finish();
            }
        });

        return builder.create();
    }

    /**
     *
     * Get an instance of AmazonBillingFragment
     *
     * @return a new AmazonBillingFragment
     */
    public static AmazonBillingFragment newInstance() {
        // No arguments are set on the new fragment.
        return new AmazonBillingFragment();
    }

    private void resendBilling() {
        LOGGER.info("Resending purchase data to Evernote service.");
        // A plain thread is used and its outcome is not reported to the UI; the status dialog
        // shown by onStart stays until the user dismisses it.
        new Thread(new Runnable()  {
            @Override
            public void run() {
                final Context context = Evernote.getEvernoteApplicationContext();
                // The preference comes from the current account's billing helper, the same place
                // that stored the receipt.
                final BillingPreference pref = getBillingPreference();
                try {
                    // try to process the transaction
                    Global.purchaseClient().processAmazonSavedReceipt(
                        context,
                        getAccount().info(),
                        pref.getAmazonBillingData()
                    );
                    // report the purchase as completed
                    ResponseHandler.purchaseResponse(
                        context,
                        getAccount().info(),
                        Consts.PurchaseState.PURCHASED,
                        null,
                        null,
                        0,
                        null,
                        null
                    );
                    // mark the saved purchase as processed
                    pref.onAmazonPurchaseSuccessAtEvernote();
                } catch (ENPurchaseServiceException e) {
                    LOGGER.warn("ENPurchaseServiceException: " + e);
                    // Service errors are handled with the application context, since this thread
                    // holds no activity reference.
                    ResponseHandler.handleError(context, getAccount().info(), e);
                } catch (Throwable e) {
                    // catch all in an attempt to catch and exception when processing the transaction
                    LOGGER.error("Exception: " + e);
                }
            }
        }).start();
    }

    // Public Methods **************************************************************************************************

    public void amazonPurchaseSucceeded() {
        LOGGER.info("amazonPurchaseSucceeded - called with mSku = " + mSku);
        // The confirmation screen is skipped only when the premium education test is active and
        // the user is new; the activity finishes in both cases.
        if (!(PremiumEducationPostConversionTest.showPremiumEducation() && Evernote.isNewUser())) {
            mActivity.startActivity(getAccount().billingUtil().generateTierUpgradeConfirmationIntent(mActivity, mSku, mOfferCode));
        }
        mActivity.finish();
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
        case DIALOG_PLEASE_WAIT:
            // A new progress dialog is created every time this id is built; it can be cancelled.
            mProgressDialog = new ProgressDialog(mActivity);
            mProgressDialog.setMessage(mActivity.getString(R.string.please_wait));
            mProgressDialog.setIndeterminate(true);
            mProgressDialog.setCancelable(true);

            return mProgressDialog;
        case DIALOG_AMAZON_PREMIUM_STATUS:
            return createDialog(android.R.drawable.stat_sys_warning, R.string.billing_incomplete_title, R.string.billing_incomplete_msg);
        case DIALOG_AMAZON_PURCHASE_FAIL:
            return createDialog(android.R.drawable.stat_sys_warning, R.string.purchase_fail_title, R.string.purchase_fail_text);
        case DIALOG_AMAZON_WEB_BILLING:
            return createWebBillingDialog();
        }

        // Ids not handled here are passed to the superclass.
        return super.buildDialog(id);
    }

    @Override
    public int getDialogId() {
        return DIALOG_AMAZON_BILLING;
    }

    @Override
    public String getFragmentName() {
        return AmazonBillingFragment.class.getSimpleName();
    }

    public BillingPreference getBillingPreference() {
        return getAccount().billingUtil().getBillingPref();
    }

    @Override
    public String getRxCacheKey() {
        return AMAZON_BILLING_BEHAVIOR_RELAY;
    }

    @Override
    public void onStart() {
        super.onStart();

        if (!getAccount().isValid()) {
            mActivity.finish();
        }


        // A new observer is registered on each start so that callbacks reach the current fragment.
        PurchasingManager.registerObserver(new AmazonPurchasingObserver());
        // A pending stored transaction takes priority: it is resent, the status dialog is shown
        // and no prices are fetched.
        if (getBillingPreference().isAmazonTransactionInProgress()) {
            resendBilling();
            betterShowDialog(DIALOG_AMAZON_PREMIUM_STATUS);
            return;
        } else {
            // get the price in it's own thread
            LOGGER.debug("getting sku price");
            // Prices are requested only once per account billing helper; later starts reuse the
            // cached map.
            if (!getAccount().billingUtil().isSkuPricesInitialized()) {
                new EvernoteAsyncTask<Void, Void, Void>(mActivity) {
                    @Override
                    public Void doInBackground(Void... arg) {
                        // Runs off the UI thread; the keys of the mapping are the provider SKUs
                        // sent in the item data request.
                        final Map<String, String> skuToProductIdMap = getAccount().billingUtil().fetchEvernoteSkuMapping();

                        if (!skuToProductIdMap.isEmpty()) {
                            if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PRICING_DEBUG_LOGGING, getAccount())) {
                                LOGGER.debug("initiateItemDataRequest with following skus:" + skuToProductIdMap.keySet());
                            }
                            // The prices arrive later, asynchronously, in onItemDataResponse.
                            PurchasingManager.initiateItemDataRequest(skuToProductIdMap.keySet());
                        } else {
                            // An empty mapping falls back to the web upgrade flow and closes this
                            // screen.
                            startActivity(WebActivity.createIntentForUpgrade(getAccount(), mActivity, mOfferCode));
                            mActivity.finish();
                        }
                        return null;
                    }
                }.execute();
            } else {
                updatePurchaseButtons();
            }
        }
    }

    @Override
    public void purchaseItem(String sku, final Activity activity) {
        final AppAccount account = getAccount();
        // The provider SKU is kept in mSku because receipt processing and the confirmation intent
        // read it after the purchase completes.
        mSku = account.billingUtil().getBillingProviderSku(sku);
        if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.PRICING_DEBUG_LOGGING, account)) {
            LOGGER.debug("calling initiatePurchaseRequest with sku:" + mSku);
        }
        // The outcome arrives asynchronously in onPurchaseResponse.
        PurchasingManager.initiatePurchaseRequest(mSku);
    }

    /**
     * Update the prices displayed on the purchase buttons.
     */
    public void updatePurchaseButtons() {

        // this will be posted to UI thread
        mHandler.post(new Runnable() {
            // Posted to mHandler because observer callbacks and background tasks call this method
            // from other threads.
            @Override
            public void run() {
                try {
                    if (!isAttachedToActivity()) {
                        LOGGER.debug("amazon billing activity finished, no need to display price");
                        return;
                    }

                    Map<String, Price> skuToPriceMap = getAccount().billingUtil().getSkuToPriceMap();
                    // The whole map is pushed to the price subject, whose subscribers update the
                    // purchase buttons.
                    getPriceSubject().accept(skuToPriceMap);
                } catch (Throwable t) {
                    LOGGER.error("onItemDataResponse", t);
                }
            }
        });
    }
}
