/*
 * Runs in-app purchases through Amazon's PurchasingManager and hands the receipts to the Evernote
 * server. The constructor registers an AmazonPurchasingObserver and, if prices are not loaded yet,
 * asks for item data; onItemDataResponse then fills the account's internal-sku price map that
 * getSkuPrice reads. buySku stores a BillingInformation in PROVIDER_BILLING_LAUNCHED state and
 * starts the purchase. onPurchaseResponse finds that transaction, moves it to
 * PENDING_AT_EVERNOTE_SERVER with the receipt data in its extras, and calls
 * retrySendingBillingInformation, which submits a COMPLETE_AMAZON_PURCHASE task.
 * mCurrentBillingProgressObj holds the caller's progress listener from buySku until one of these
 * steps sends a final event and clears it.
 */
package com.evernote.market.billing.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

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
import com.evernote.market.billing.evernote.EvernoteBilling;
import com.evernote.market.billing.evernote.EvernoteBillingException;
import com.evernote.market.billing.transactions.BillingInformation;
import com.evernote.market.billing.transactions.BillingTransactions;
import com.evernote.market.featurette.Featurette;
import com.evernote.market.task.TaskManager;
import com.evernote.ui.AccountInfoPreferenceFragment;
import com.evernote.ui.EvernotePreferenceActivity;
import com.evernote.util.NotificationUtil;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Set;
import java.util.UUID;

import org.json.JSONObject;

/**
 *
 * Class that handles all the business logic related to Amazon billing
 *
 */
public class AmazonBillingProvider implements IBillingProvider {

    public static final Logger LOGGER = Logger.getLogger(AmazonBillingProvider.class.getSimpleName());

    // observer to get callbacks related to purchases
    public class AmazonPurchasingObserver extends BasePurchasingObserver {

        public AmazonPurchasingObserver(Context context) {
            super(context);
        }

        /**
         * This is used to callback either with data about the items or an
         * error.
         */
        @Override
        public void onItemDataResponse(final ItemDataResponse itemDataResponse) {
            // The whole body sits inside a catch of Throwable, so a failure while mapping items is
            // logged and never thrown back to the caller.
            try {
                ItemDataResponse.ItemDataRequestStatus status = itemDataResponse.getItemDataRequestStatus();

                if (status == ItemDataResponse.ItemDataRequestStatus.SUCCESSFUL) {
                    // transform response data
                    final HashMap<String, Price> skuToPriceMap = new HashMap<String, Price>();

                    Collection<Item> items = itemDataResponse.getItemData().values();

                    for (Item item : items) {
                        // Amazon skus are turned into internal skus here, because getSkuPrice
                        // looks prices up by internal sku; if two items map to the same internal
                        // sku, the one put last wins.
                        skuToPriceMap.put(mAccount.billingUtil().getInternalSku(item.getSku()), new AmazonPrice(item));
                    }

                    // The price map is replaced only on SUCCESSFUL, so after a failed request the
                    // earlier map, if any, stays in place.
                    mAccount.billingUtil().setSkuToPriceMap(skuToPriceMap);
                } else {
                    // status != SUCCESSFUL
                    LOGGER.error("getting item data request status not successful");
                }
            } catch (Throwable t) {
                LOGGER.error("onItemDataResponse", t);
            }
        }

        /**
         * This is used to callback either with data about the purchase or an
         * error.
         */
        @Override
        public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
            // search for pending purchase
            BillingInformation info = null;
            try {
                final BillingTransactions transactions = BillingTransactions.getInstance();

                // Goes on unless the response is null or FAILED with no receipt; a FAILED response
                // that carries a receipt still takes the inner branch and lands in the non-success
                // handling below.
                if (purchaseResponse != null &&
                        !(purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.FAILED && purchaseResponse.getReceipt() == null)) {
                    PurchaseResponse.PurchaseRequestStatus status = purchaseResponse.getPurchaseRequestStatus();

                    if (status == PurchaseResponse.PurchaseRequestStatus.SUCCESSFUL) {
                        Receipt receipt = purchaseResponse.getReceipt();
                        // Builds a debug line from the receipt; the null check lets a SUCCESSFUL
                        // response without a receipt still be logged.
                        StringBuilder sb = new StringBuilder();
                        sb.append("purchaseRequestStatus: ");
                        sb.append(purchaseResponse.getPurchaseRequestStatus());
                        sb.append("\nreceipt: ");
                        if (receipt != null) {
                            sb.append("\n   [sku: \"");
                            sb.append(receipt.getSku());
                            sb.append("\" itemType: ");
                            sb.append(receipt.getItemType());
                            sb.append(" token: \"");
                            sb.append(receipt.getPurchaseToken());
                            sb.append("\"");
                            SubscriptionPeriod sd = receipt.getSubscriptionPeriod();
                            if (sd != null) {
                                sb.append(", subscriptionPeriod: ");
                                sb.append(sd.getStartDate());
                                sb.append(" - ");
                                sb.append(sd.getEndDate());
                            }
                            sb.append("]");
                        }
                        sb.append("\nuserId: ");
                        sb.append(purchaseResponse.getUserId());
                        String message = sb.toString();
                        LOGGER.debug("ENAndroidBilling:" + message);

                        BillingInformation[] infoArray = transactions.getCurrentBillingTransactions();
                        if (infoArray != null) {
                            // Takes the first stored transaction that is launched, belongs to this
                            // provider and has a paid Evernote sku; any later matches are left
                            // alone.
                            for (BillingInformation billingInfo : infoArray) {
                                // find our transaction that is in the launched state
                                if (billingInfo.getBillingState() == BillingInformation.BillingState.PROVIDER_BILLING_LAUNCHED
                                        && billingInfo.getBillingProviderName().equals(getProviderName())
                                        && Featurette.isPaidSku(billingInfo.getEvernoteSku())) {
                                    // change state to pending
                                    info = billingInfo;

                                    info.setBillingState(BillingInformation.BillingState.PENDING_AT_EVERNOTE_SERVER);
                                    // The receipt JSON and the Amazon user id go into the extras
                                    // under the two keys that retrySendingBillingInformation
                                    // requires, and the transaction is stored again so that a
                                    // later retry can resend from them.
                                    JSONObject jsonReceipt = EvernoteBilling.receiptToJson(purchaseResponse.getUserId(), receipt);
                                    final HashMap<String, String> extras = new HashMap<String, String>();
                                    extras.put(AmazonBillingProvider.AMAZON_BILLING_DATA, jsonReceipt.toString());
                                    extras.put(AmazonBillingProvider.AMAZON_USER_ID, purchaseResponse.getUserId());
                                    info.setExtras(extras);
                                    transactions.addBillingTransaction(info);
                                    LOGGER.debug("ENAndroidBilling:handleBillingResponse: changed billing state " + info.toString());
                                    break;
                                }
                            }
                        }

                        if (info != null) {
                            LOGGER.debug("ENAndroidBilling:sending purchase receipt to en-server");
                            // SHOW_PROGRESS leaves the listener set, because the task callbacks in
                            // retrySendingBillingInformation send END_PROGRESS and clear it later.
                            if (mCurrentBillingProgressObj != null) {
                                mCurrentBillingProgressObj.notify(IBillingProgress.Event.SHOW_PROGRESS, null);
                            }
                            retrySendingBillingInformation(info);
                        } else {
                            // This is a plain Exception, not ProviderAbortTransactionException, so
                            // the catch below only reports it through END_PROGRESS and removes no
                            // transaction.
                            throw new Exception("Transaction not found");
                        }
                    } else {
                        LOGGER.error("ENAndroidBilling:purchase error from amazon: " + purchaseResponse.getPurchaseRequestStatus().toString());
                        // ALREADY_ENTITLED reports BILLING_PENDING, while any other non-success
                        // status asks the listener for web billing; both clear the listener and
                        // prune stale transactions.
                        if (purchaseResponse.getPurchaseRequestStatus() == PurchaseResponse.PurchaseRequestStatus.ALREADY_ENTITLED) {
                            if (mCurrentBillingProgressObj != null) {
                                mCurrentBillingProgressObj.notify(IBillingProgress.Event.BILLING_PENDING, null);
                                mCurrentBillingProgressObj = null;
                            }

                            transactions.removeStaleTransactions();
                        } else {
                            if (mCurrentBillingProgressObj != null) {
                                mCurrentBillingProgressObj.notify(IBillingProgress.Event.SHOW_WEB_BILLING, new Exception());
                                mCurrentBillingProgressObj = null;
                            }

                            transactions.removeStaleTransactions();
                        }
                    }
                } else {
                    // Covers the outer rejection: a null response, or FAILED with no receipt.
                    if (purchaseResponse == null || purchaseResponse.getPurchaseRequestStatus() == null) {
                        LOGGER.error("purchase error from amazon returning: purchaseResponse is null");
                    } else {
                        LOGGER.error("purchase error from amazon returning: " + purchaseResponse.getPurchaseRequestStatus().toString());
                    }

                    if (mCurrentBillingProgressObj != null) {
                        mCurrentBillingProgressObj.notify(IBillingProgress.Event.END_PROGRESS, null);
                        mCurrentBillingProgressObj = null;
                    }

                    transactions.removeStaleTransactions();
                }
            } catch (Exception e) {
                // Error handling has its own try, so a failure while cleaning up is only logged
                // and never leaves the callback.
                try {
                    LOGGER.error("ENAndroidBilling:amazon onPurchaseResponse error,", e);

                    // retrySendingBillingInformation throws this when the extras lack data; info
                    // is then the transaction just found, and it is dropped because it can never
                    // be resent.
                    if (e instanceof ProviderAbortTransactionException) {
                        LOGGER.error("ENAndroidBilling:onPurchaseResponse transaction being aborted", e);
                        BillingTransactions.getInstance().removeBillingTransaction(info);

                        LOGGER.error("ENAndroidBilling:onPurchaseResponse removed billing transaction:" + ((info != null) ? info.toString() : "NULL"));
                    }

                    if (mCurrentBillingProgressObj != null) {
                        mCurrentBillingProgressObj.notify(IBillingProgress.Event.END_PROGRESS, e);
                        mCurrentBillingProgressObj = null;
                    }
                } catch (Exception ex) {
                    LOGGER.error("", ex);
                }
            }
        }
    }

    /**
     * This key and AMAZON_BILLING_DATA are written into the transaction extras by
     * onPurchaseResponse and read by retrySendingBillingInformation, so both sides must use the
     * same values.
     */
    public static final String AMAZON_USER_ID = "amazon_user_id";

    public static final String AMAZON_BILLING_DATA = "amazon_pending_data";

    /**
     * Account that supplies billingUtil for the sku mapping and prices, info for the service-level
     * check and the user id stored on each transaction.
     */
    public AppAccount mAccount;
    /**
     * Listener for the purchase in progress; it is set in buySku and set to null once a final
     * event is sent, and a later buySku replaces it.
     */
    public IBillingProgress mCurrentBillingProgressObj;

    /**
     * mAccount is assigned first and every failure is caught and logged, so the constructor never
     * throws.
     */
    public AmazonBillingProvider(AppAccount mAccount) {
        try {
            this.mAccount = mAccount;
            // The observer is registered before any item data request, so the response reaches
            // onItemDataResponse.
            PurchasingManager.registerObserver(new AmazonPurchasingObserver(Evernote.getEvernoteApplicationContext()));

            if (!mAccount.billingUtil().isSkuPricesInitialized()) {
                Set<String> skuSet = mAccount.billingUtil().fetchEvernoteSkuMapping().keySet();

                // An empty sku mapping sends no request, which leaves the prices uninitialized.
                if (!skuSet.isEmpty()) {
                    PurchasingManager.initiateItemDataRequest(skuSet);
                }
            }
        } catch (Throwable t) {
            LOGGER.error("AmazonBillingProvider:ctor", t);
        }
    }


    @Override
    public String getProviderName() {
        // Returns "AmazonBillingProvider"; this name is stored on every transaction in buySku and
        // compared in onPurchaseResponse, so renaming the class stops those lookups from matching
        // existing transactions.
        return getClass().getSimpleName();
    }


    @Override
    public void retrySendingBillingInformation(final BillingInformation info) throws Exception {
        LOGGER.debug("ENAndroidBilling:retrySendingBillingInformation:sending purchase receipt to en-server");
        // Each missing or empty extra raises ProviderAbortTransactionException, which
        // onPurchaseResponse treats as a reason to drop the transaction rather than retry.
        final HashMap<String, String> extras = info.getExtras();
        if (extras == null) {
            LOGGER.debug("ENAndroidBilling:retrySendingBillingInformation:no extras found");
            throw new ProviderAbortTransactionException("no extras");
        }
        final String amazonBillingData = extras.get(AMAZON_BILLING_DATA);
        if (TextUtils.isEmpty(amazonBillingData)) {
            throw new ProviderAbortTransactionException("no AMAZON_BILLING_DATA");
        }
        final String amazonUserId = extras.get(AMAZON_USER_ID);
        if (TextUtils.isEmpty(amazonUserId)) {
            throw new ProviderAbortTransactionException("no AMAZON_USER_ID");
        }

        // The COMPLETE_AMAZON_PURCHASE task gets its arguments in this order: user id, receipt
        // JSON, then the transaction.
        Object[] params = new Object[3];
        params[0] = amazonUserId;
        params[1] = amazonBillingData;
        params[2] = info;

        TaskManager.getInstance().submit(TaskManager.Task.COMPLETE_AMAZON_PURCHASE, params, new TaskManager.ITaskCallback() {
            @Override
            public void failure(Exception e) {
                try {
                    // Server error codes are sorted here: a success code posts the sku as bought,
                    // a retry code starts the retry thread, a sync-user-info code posts a pending
                    // success, and any other code removes the transaction and shows a purchase
                    // failure notice. Exceptions of other types always start a retry.
                    if (e instanceof EvernoteBillingException) {
                        EvernoteBilling.ErrorRespCode errorCode = ((EvernoteBillingException) e).getErrorCode();

                        if (BillingTransactions.isSuccessCode(errorCode)) {
                            LOGGER.info("ENAndroidBilling:amazon receipt successfully processed at en-server code = " + errorCode);
                            BillingTransactions.getInstance().postSuccessfulTransaction(info.getBillingProviderSku());

                            return;
                        } else if (BillingTransactions.isFailureRetryCode(errorCode)) {
                            LOGGER.info("ENAndroidBilling:amazon receipt[failure] needs to be resent to en-server code =" + errorCode);
                            BillingTransactions.startRetryBillingThread(true);
                            LOGGER.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread");
                        } else if (BillingTransactions.isSuccessCodeForSyncUserInfo(errorCode)) {
                            LOGGER.info("ENAndroidBilling:amazon receipt[success] but need to sync user info again code =" + errorCode);
                            BillingTransactions.getInstance().postSuccessfulbutPendingTransaction(info.getBillingProviderSku());

                            return;
                        } else {
                            LOGGER.error("ENAndroidBilling:amazon receipt failed at en-server code = " + errorCode, e);
                            LOGGER.debug("ENAndroidBilling:clearing pending transaction");
                            BillingTransactions.getInstance().removeBillingTransaction(info);

                            if (mCurrentBillingProgressObj != null) {
                                mCurrentBillingProgressObj.notify(IBillingProgress.Event.END_PROGRESS, e);
                                mCurrentBillingProgressObj = null;
                            }

                            NotificationUtil.notifyPurchaseFail(Evernote.getEvernoteApplicationContext(), mAccount, e);
                        }
                    } else {
                        LOGGER.info("ENAndroidBilling:amazon receipt[failure] some other error, needs to be resent to en-server code =" + e);
                        BillingTransactions.startRetryBillingThread(true);
                        LOGGER.info("ENAndroidBilling:amazon receipt[failure] started billing retry thread");
                    }
                } catch (Exception ex) {
                    LOGGER.error("failure", e);
                } finally {
                    if (mCurrentBillingProgressObj != null) {
                        mCurrentBillingProgressObj.notify(IBillingProgress.Event.END_PROGRESS, null);
                        mCurrentBillingProgressObj = null;
                    }
                }
            }

            @Override
            public void result(Object[] params) {
                try {
                    // The listener is closed before the success is posted, so a failure later in
                    // this block cannot leave the progress indicator running.
                    if (mCurrentBillingProgressObj != null) {
                        mCurrentBillingProgressObj.notify(IBillingProgress.Event.END_PROGRESS, null);
                        mCurrentBillingProgressObj = null;
                    }

                    LOGGER.info("ENAndroidBilling:amazon receipt successfully processed at en-server");

                    BillingTransactions.getInstance().postSuccessfulTransaction(info.getBillingProviderSku());

                    updateCommerceTracker(info);

                    LOGGER.info("ENAndroidBilling:amazon receipt transaction posted");
                } catch (Exception e) {
                    LOGGER.error("ENAndroidBilling:amazon receipt processing failure", e);
                }
            }
        });
    }

    @Override
    public void buySku(String evernoteSKU, final Activity activity, Bundle customData, int reqCode, IBillingProgress billingProgressState) throws Exception {
        try {
            LOGGER.debug("ENAndroidBilling:buysku:");
            // An unknown sku makes getAmazonSku throw here, before anything is stored; the catch
            // clears the listener and rethrows.
            final String sku = getAmazonSku(evernoteSKU);

            // When the account already has the service level of this sku, the account info screen
            // opens instead; no transaction or listener is touched.
            if (mAccount.info().matchesUserServiceLevel(sku)) {
                final Intent intent = new Intent();
                intent.setClass(activity, EvernotePreferenceActivity.class);
                intent.putExtra(
                        ":android:show_fragment",
                        AccountInfoPreferenceFragment.class.getName());
                activity.startActivity(intent);
                return;
            }

            if (TextUtils.isEmpty(evernoteSKU) || activity == null) {
                throw new IllegalArgumentException("invalid param");
            }

            LOGGER.debug("ENAndroidBilling:buysku: purchasing sku = " + sku);

            mCurrentBillingProgressObj = billingProgressState;

            final BillingTransactions transactions = BillingTransactions.getInstance();
            // Stale entries are pruned before the new one is added, which keeps the launched-state
            // search in onPurchaseResponse from picking up an older transaction.
            transactions.removeStaleTransactions();

            // add to billing transaction as a pending purchase
            final BillingInformation info = new BillingInformation();
            final Date currentDate = new Date();
            info.setBillingProviderName(getProviderName());
            info.setBillingProviderSku(sku);
            info.setLastModifiedDate(currentDate);
            info.setCreationDate(currentDate);
            info.setEvernoteSku(evernoteSKU);
            info.setUserId(mAccount.getUserId());
            info.setBillingState(BillingInformation.BillingState.PROVIDER_BILLING_LAUNCHED);
            transactions.addBillingTransaction(info);
            LOGGER.debug("ENAndroidBilling:buySku: billing information stored," + info.toString());
            // The purchase starts only after the transaction is stored, so onPurchaseResponse can
            // find it when the response comes in.
            PurchasingManager.initiatePurchaseRequest(sku);

        } catch (Exception e) {
            // A failed launch clears the listener, so later responses do not notify a caller whose
            // purchase never started.
            mCurrentBillingProgressObj = null;
            throw e;
        }
    }

    @Override
    @Nullable
    public synchronized String getSkuPrice(String evernoteSKU) {
        if (TextUtils.isEmpty(evernoteSKU)) {
            return null;
        }
        String appSku = Featurette.getInternalSku(evernoteSKU);

        if (appSku != null) {
            return mAccount.billingUtil().getSkuPrice(appSku);
        }

        return null;
    }


    /**
     * The receipt supplies no transaction id, so a random UUID is used; any error is logged and
     * swallowed, which keeps tracking from affecting a purchase that has already been posted.
     */
    public void updateCommerceTracker(BillingInformation info) {
        try {
            String transactionId = UUID.randomUUID().toString();
            String sku = info.getBillingProviderSku();

            mAccount.billingUtil().updateCommerceTracker(transactionId, sku, "amzn", "market");
        } catch (Throwable t) {
            LOGGER.error("ignore", t);
        }
    }

    @Override
    public void handleBillingResponse(int requestCode, Intent intent) throws Exception {
        // Amazon reports purchases through the observer and not through activity results, so this
        // path always throws.
        throw new Exception("not implemented");
    }

    /**
     * Maps an Evernote sku through its internal sku to the Amazon sku; when no mapping exists for
     * sku "x", it throws RuntimeException("invalid sku:x").
     */
    public final String getAmazonSku(String sku) {
        String amazonSku = mAccount.billingUtil().getBillingProviderSku(Featurette.getInternalSku(sku));

        if (amazonSku == null) {
            throw new RuntimeException("invalid sku:" + sku);
        }

        return amazonSku;
    }
}
