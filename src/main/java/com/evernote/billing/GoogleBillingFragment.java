/*
 * Runs subscription purchases through the Google Play in-app billing service inside a billing
 * fragment. onCreate binds the service under a spinner. Once it connects, a background thread
 * first tries to recover a purchase still waiting for a Play response, then fetches SKU prices and
 * pushes them to the price subject, falling back to web billing if prices stay uninitialized.
 * purchaseItem maps the internal SKU to the provider SKU and runs GetPendingPurchaseTask, which
 * gets a transaction id, builds the developer payload and launches the Play buy intent under
 * request code 1002. onActivityResult checks the returned purchase data and signature and hands
 * them, on a new thread, to the billing utility, whose callback opens the upgrade confirmation or
 * finishes the activity.
 */
package com.evernote.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.Window;

import androidx.annotation.Nullable;

import com.android.vending.billing.IInAppBillingService;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.prices.Price;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.SyncService;
import com.evernote.client.gtm.tests.PremiumEducationPostConversionTest;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.ChinaUtils;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

import java.util.Map;
import java.util.Random;

/**
 * Fragment handling Google Play billing
 */
public class GoogleBillingFragment extends BillingFragment {

    /**
     * Static logger shared by the callbacks, tasks and background threads of this fragment.
     */
    public static final Logger LOGGER = Logger.getLogger(GoogleBillingFragment.class);

    /**
     * Returned from getRxCacheKey as this fragment's cache key.
     */
    private static final String GOOGLE_BILLING_BEHAVIOR_RELAY = "GOOGLE_BILLING_BEHAVIOR_RELAY";

    /**
     * Extra key for the integer status, read both from the getBuyIntent bundle and from the
     * purchase result intent in onActivityResult.
     */
    public static final String RESPONSE_CODE = "RESPONSE_CODE";
    /**
     * Status value for success, compared against the RESPONSE_CODE extras; index 0 of
     * sIAB3ErrorCodes names it.
     */
    public static final int BILLING_RESPONSE_RESULT_OK = 0;

    /**
     * Extra text appended in brackets to the purchase-failure dialog (id 4432); buildDialog clears
     * it after use so that a later failure dialog does not repeat it.
     */
    public String mLastErrorString;
    
    /**
     * Status names indexed by their numeric code. Index 2 holds a placeholder so that codes 3 to 8
     * line up with their positions. In this file the names go only into log lines and
     * mLastErrorString.
     */
    private static final String[] sIAB3ErrorCodes = { 
        "BILLING_RESPONSE_RESULT_OK",
        "BILLING_RESPONSE_RESULT_USER_CANCELED",
        "PLACE_HOLDER",
        "BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE",
        "BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE",
        "BILLING_RESPONSE_RESULT_DEVELOPER_ERROR",
        "BILLING_RESPONSE_RESULT_ERROR",
        "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED",
        "BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED"
    };
    
    /**
     * Looks the name up by code. Any code outside 0 to 8 throws an index exception and yields an
     * empty string. This includes the -1 default used when the extra is missing. For example,
     * getIAB3ErrorCode(7) gives "BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED", and
     * getIAB3ErrorCode(9) gives "".
     */
    public static String getIAB3ErrorCode ( int errCode) {
        try {
            return sIAB3ErrorCodes[errCode];
        } catch (Exception e) {
            return "";
        }
    }
        
    /**
     * Called from onStart and checks two recovery cases in priority order. First, a purchase
     * transaction still in progress is resent to the server and the incomplete-billing dialog is
     * shown. Otherwise, a pending team starter pack setup shows the setup prompt and, if setup had
     * already started, requests a sync. Any exception is logged and swallowed, so onStart carries
     * on.
     */
    private void checkBilling() {
        try {
            // Check for pending purchases
            if (getAccount().billingUtil().isTransactionInProgress(Evernote.getEvernoteApplicationContext())) {
                LOGGER.debug("checkBilling() billing pending");
                // Resending uses this fragment's purchase callback, so the server's answer goes
                // through the same success and failure handling as a fresh purchase.
                getAccount().billingUtil().resendGooglePurchaseData(mActivity, getPurchaseCompletedCallback());
                betterShowDialog(4429);
            }
            // Check for pending TSP setup
            else {
                AppAccountInfo info = getAccount().info();
                if (info.isTeamStarterPackSetupPending()) {
                    LOGGER.debug("checkBilling() TSP setup pending, user backed out of setup page");
                    betterShowDialog(4437);
                    if (getAccount().info().isTeamStarterPackSetupStarted()) {
                        SyncService.startSync(Evernote.getEvernoteApplicationContext(),
                                new SyncService.SyncOptions(true,
                                        SyncService.SyncType.BY_APP_IMP), "business setup started but incomplete");
                    }
                }
            }
        } catch (Exception e) {
            LOGGER.error("checkBilling", e);
        }
    }

    /**
     * Builds the common dialog shape used by createErrorDialog and the processing dialog. A
     * negative icon id, such as the -1 passed for 4434, omits the icon. A non-null code is
     * appended in brackets, giving for example the message text followed by "[ code =
     * BILLING_RESPONSE_RESULT_ERROR ]". Both cancelling and the OK button finish the host
     * activity, so each such dialog ends the billing screen.
     */
    private AlertDialog createDialog(int iconResId, int titleResId, int msgResId, String appendedErrorCode) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        
        if(iconResId >= 0) {
            builder.setIcon(iconResId);
        }
        
        // Build the message
        String msgText = mActivity.getString(msgResId);
        if (appendedErrorCode != null) {
            msgText = msgText + " [ " + appendedErrorCode + " ]";
        }
        
        builder.setTitle(titleResId)
               .setMessage(msgText)
               .setCancelable(true)
               .setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    mActivity.finish();
                }
            }).setNegativeButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    mActivity.finish();
                }
            });

        return builder.create();
    }
    
    /**
     * Error dialog with the system warning icon; a null errCode means no bracketed suffix.
     */
    private AlertDialog createErrorDialog(int titleResId, int msgResId, String errCode) {
        return createDialog(android.R.drawable.stat_sys_warning, titleResId, msgResId, errCode);
    }
    
    /**
     * Built not cancelable, so back cannot dismiss it; its only button finishes the activity.
     * buildDialog uses it for the cannot-connect case (4427).
     */
    private Dialog createMarketDialog(int title, int message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(title)
        .setIcon(android.R.drawable.stat_sys_warning)
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                mActivity.finish();
            }
        });
        return builder.create();
    }
    
    /**
     * Prompt for an unfinished team starter pack setup (4437). OK opens the setup web page, and
     * Cancel instead takes the business-setup success route; both then finish the activity.
     * Cancelling with back only dismisses the dialog, because no cancel listener is set.
     */
    private AlertDialog createPendingTeamStarterPackSetupDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.billing_tsp_setup_pending_title)
               .setMessage(R.string.billing_tsp_setup_pending_msg)
               .setCancelable(true)
               .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        BillingUtil.startActivityOnBusinessSetupSuccess(mActivity);
                        mActivity.finish();
                    }


                })
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    startActivity(WebActivity.createIntentForTeamStarterPackSetup(getAccount()));
                    mActivity.finish();
                }
            });

        return builder.create();
    }
    
    /**
     * Offers to continue the upgrade on the web (4436), passing mOfferCode into the web upgrade
     * intent. Cancel only dismisses the dialog and leaves the activity running.
     */
    private AlertDialog createWebBillingDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.purchase_fail_redirect_title)
               .setMessage(R.string.google_purchase_fail_redirect_text)
               .setCancelable(true)
               .setNegativeButton(R.string.cancel, null)
               .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                public void onClick(DialogInterface dialog, int which) {
                    startActivity(WebActivity.createIntentForUpgrade(getAccount(),mActivity, mOfferCode));
                    mActivity.finish();
                }
            });

        return builder.create();
    }
    

    /**
     * buildDialog here has no case for this id, so building its dialog is left to the superclass.
     */
    @Override
    public int getDialogId() {
        return 4425;
    }

    /**
     * Factory with no arguments; mTestSku and the service binding are set up later in onCreate.
     */
    public static GoogleBillingFragment newInstance() {
        GoogleBillingFragment f = new GoogleBillingFragment();
        return f;
    }

    /**
     * Connection to the billing service, whose callbacks Android delivers on the main thread.
     * mBillingService is non-null only between connect and disconnect, and both purchaseItem and
     * onDestroy test it.
     */
    private ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // With the service cleared, a later purchaseItem shows the cannot-connect dialog
            // instead of calling the disconnected binder.
            mBillingService = null;
            LOGGER.debug("Billing: unbound from IAB");

            // The spinner is dismissed through the handler and only while attached, because the
            // disconnect can arrive after the fragment has left its activity.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        if (!isAttachedToActivity()) {
                            return;
                        }

                        dismissConnectGooglePlaySpinner();
                    } catch (Exception ex) {
                    }
                }
            });
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            LOGGER.debug("Billing activity: bound to IAB");
            // Wraps the raw binder in the billing interface through the Global helper.
            mBillingService = Global.googleInAppBillingService(service);

            try {
                // Calls to the billing service and the server are kept off the main thread here.
                // Each UI change is posted back through mHandler and rechecks attachment first.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            Context ctx = Evernote.getEvernoteApplicationContext();

                            BillingPreference billingPref = getAccount().billingUtil().getBillingPref();

                            // Handle pending purchases that may not be completed
                            boolean completePendingPurchase = false;
                            // Handles a purchase whose Play response never arrived. The utility
                            // looks for it in Play and, if found, completes it through the same
                            // purchase callback. The processing-payment dialog (4434) is then
                            // shown and the price fetch is skipped.
                            if (billingPref.isPurchasePendingGoogleResponse()) {
                                String sku = billingPref.getLastPurchaseRequestSku();
                                LOGGER.info("Billing we have a pending sku = " + sku);
                                completePendingPurchase = getAccount().billingUtil().manageLostGooglePlayTransaction(
                                        ctx, mBillingService, billingPref, getPurchaseCompletedCallback());
                                if (completePendingPurchase) {
                                    LOGGER.info("Billing transaction was found in google play for sku = " + sku);
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            if (isAttachedToActivity()) {
                                                betterShowDialog(4434);
                                            }
                                        }
                                    });
                                    // Returning here still runs the finally block, which dismisses
                                    // the spinner and may redirect to web billing if prices were
                                    // never initialized.
                                    return;
                                } else {
                                    LOGGER.info("Billing transaction was NOT found in google play for sku = " + sku);
                                }
                            } else {
                                LOGGER.info("Billing we have NO pending sku");
                            }

                            // Prices are fetched only when onCreate loaded no test SKU.
                            if(fetchGooglePricesOnCreate()) {
                                // Get the prices from google
                                Map<String, Price> priceMap = getAccount().billingUtil().fetchGooglePlaySkuPrices(
                                        mBillingService);
                                // An empty map means Play returned no prices. Normal builds return
                                // at once and leave the outcome to the finally block. Internal
                                // builds show a toast first and then also reach the finally block.
                                if (priceMap.isEmpty()) {
                                    LOGGER.error("Google Play failed to give us the prices.");
                                    // Only internal builds show the price error
                                    if (Global.features().isUserInternalBuild()) {
                                        ToastUtils.showToast("(CI build message only!) "
                                                + "Google Play failed to give us the prices. Default to web billing!");
                                    } else {
                                        return;
                                    }
                                } else {
                                    // On the main thread the map is read again from the billing
                                    // utility rather than taken from the local variable, and then
                                    // pushed to the price subject for display.
                                    mHandler.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            // No longer attached
                                            if (!isAttachedToActivity()) {
                                                LOGGER.debug("Billing activity finished, no need to display price");
                                                return;
                                            }

                                            LOGGER.debug("Billing activity finished, display price");
                                            Map<String, Price> priceMap = getAccount().billingUtil().getSkuToPriceMap();
                                            getPriceSubject().accept(priceMap);
                                        }
                                    });
                                }
                            }

                        } catch (Exception ex) {
                            LOGGER.error("getSkuPrice", ex);
                        } finally {
                            // Runs on every exit from the thread, including the early returns and
                            // caught exceptions.
                            mHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // No longer attached
                                        if (!isAttachedToActivity()) {
                                            return;
                                        }
                                        dismissConnectGooglePlaySpinner();
                                        // Don't show web billing if we don't need to fetch prices.
                                        if (!fetchGooglePricesOnCreate()) {
                                            return;
                                        }
                                        // If prices are still uninitialized after the attempt, the
                                        // user is sent to the web upgrade page and the activity
                                        // closes. When the network is unreachable, the redirect is
                                        // skipped, only a log line is written and the screen stays
                                        // open.
                                        if (!getAccount().billingUtil().isSkuPricesInitialized()) {
                                            if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
                                                LOGGER.error("getSkuPrice: cannot complete fetch prices, network unreachable");
                                                return;
                                            }
                                            startActivity(WebActivity.createIntentForUpgrade(getAccount(),
                                                    mActivity, mOfferCode));
                                            mActivity.finish();
                                        }
                                    } catch (Exception ex) {
                                        LOGGER.error("failure while handling finally block", ex);
                                    }
                                }
                            });
                        }
                    }
                }).start();
            } catch (Exception ex) {
                // Reached when creating or starting the thread throws; the spinner is still
                // dismissed so it does not stay on screen.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // No longer attached
                            if (!isAttachedToActivity()) {
                                return;
                            }
                            dismissConnectGooglePlaySpinner();
                        } catch (Exception ignore) {
                        }
                    }
                });

                LOGGER.error("OnServiceConnected", ex);
            }
        }
    };


    public IInAppBillingService mBillingService;
    /**
     * Transaction id obtained from the server for the current purchase; onActivityResult stores it
     * together with the Play result.
     */
    public String mTxnId;
    /**
     * Provider SKU of the current purchase, set by purchaseItem. If it is null when the result
     * returns, it is read back from the signed purchase data.
     */
    public String mSku;
    /**
     * Test SKU loaded in onCreate for recurring-subscription billing. When non-null it turns off
     * the price fetch and the web fallback. For Play testing SKUs it also replaces the server
     * transaction id with a random number.
     */
    public String mTestSku;
    /**
     * Connection spinner, created anew on each showConnectGooglePlaySpinner call and dismissed in
     * onDestroy.
     */
    private ProgressDialog mSpinner;
    /**
     * Holds the please-wait dialog built for id 4426; in this file it is taken down through
     * betterRemoveDialog(4426).
     */
    private ProgressDialog mProgressDialog;

    /**
     * Receives the outcome of processing purchase data, whether from a resend, a recovery or a
     * fresh purchase. A null code only logs. Any unsuccessful code finishes the activity. Among
     * successful codes only SUCCESS and ALREADY_PREMIUM take action; other successful codes leave
     * the screen as it is.
     */
    private PurchaseCompletedCallback mPurchaseCompletedCallback = new PurchaseCompletedCallback() {
        @Override
        public void onPurchaseCompleted(Context ctx, AppAccountInfo info, Consts.PurchaseState purchaseState,
                                        String productId, long purchaseTime, String developerPayload, String responseCode) {
            if (responseCode == null) {
                LOGGER.info("onPurchaseStateChange - responseCode is null; aborting!");
                return;
            }

            LOGGER.info("onPurchaseStateChange - responseCode is = " + responseCode);

            if(!ENPurchaseServiceClient.isSuccessfulResponseCode(responseCode)) { // Failure
                LOGGER.info("onPurchaseStateChange - failure");
                mActivity.finish();
            } else { // Success
                // Check here if the user is now premium and if so, launch the confirmation screen.
                if(responseCode.equals("SUCCESS") ||
                        responseCode.equals("ALREADY_PREMIUM")) {
                    LOGGER.info("onPurchaseStateChange - sucess");

                    // The confirmation screen is skipped only when the premium education test is
                    // on and the user is new; in that case the activity just finishes.
                    if(!PremiumEducationPostConversionTest.showPremiumEducation() || !Evernote.isNewUser()) {
                        Intent intent = getAccount().billingUtil().generateTierUpgradeConfirmationIntent(
                                mActivity, productId, mOfferCode);

                        mActivity.startActivity(intent);
                    }
                    mActivity.finish();
                }


            }
        }

        @Override
        public void onENPurchaseServiceException(AppAccountInfo acctInfo, ENPurchaseServiceException ex) {
            handleENPurchaseServiceException(ex);
        }
    };

    /**
     * Returns the same callback instance to every caller, so resends, recoveries and new purchases
     * share one handler.
     */
    public PurchaseCompletedCallback getPurchaseCompletedCallback() {
        return mPurchaseCompletedCallback;
    }

    /**
     * This method takes the sku of an internal sku and returns the mapped google
     * sku.
     */
    public String getProviderSku(String sku) {
        // Delegates the internal-to-provider mapping to BillingUtil; purchaseItem stores the
        // result in mSku.
        BillingUtil util = getAccount().billingUtil();
        String googleProviderSku = util.getBillingProviderSku(sku);
        return googleProviderSku;
    }



    /**
     * @return true if it should do the google price fetch on create, false otherwise.
     */
    public boolean fetchGooglePricesOnCreate() {
        // A test SKU makes this false, which skips both the price fetch on connect and the
        // web-billing fallback in its finally block.
        return (mTestSku == null);
    }

    /**
     * Subscriptions are not consumable; this value is saved with the purchase request in the
     * billing preference.
     */
    public boolean isSkuConsumable() {
        return false;
    }

    /**
     * Item type passed to getBuyIntent; "subs" selects a subscription purchase in the Play billing
     * API.
     */
    public String getSkuType() {
        return "subs";
    }

    /**
     * Does nothing when the spinner was never created or is already hidden; hide() keeps the
     * instance so that onDestroy can still dismiss it.
     */
    public void dismissConnectGooglePlaySpinner() {
        if (mSpinner != null && mSpinner.isShowing()) {
            mSpinner.hide();
        }
    }

    /**
     * Called before binding. Cancelling the spinner with back finishes the activity, which
     * abandons billing before the service connects.
     */
    public void showConnectGooglePlaySpinner() {
        mSpinner = new ProgressDialog(mActivity);
        mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mSpinner.setMessage(mActivity.getString(R.string.google_play_connect_msg));
        mSpinner.setCancelable(true);
        mSpinner.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                mActivity.finish();
            }
        });

        mSpinner.show();
    }

    /**
     * Maps dialog ids to dialogs. 4434 is processing payment. 4429 and 4431 are billing
     * incomplete, and 4430 is already premium. 4432 is purchase failure with mLastErrorString
     * appended. 4426 is an indeterminate please-wait progress dialog. 4427 is cannot connect and
     * 4433 is network unreachable. 4437 is pending setup and 4436 is the web-billing offer. Any
     * other id goes to the superclass.
     */
    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            case 4434:
                return createDialog(-1, R.string.processing_payment_title,
                        R.string.processing_payment_text, null);

            case 4429:
                return createErrorDialog(R.string.billing_incomplete_title,
                        R.string.billing_incomplete_msg, null);

            case 4431:
                return createErrorDialog(R.string.billing_incomplete_title,
                        R.string.billing_incomplete_msg, null);

            case 4432:
                final AlertDialog dialog = createErrorDialog(R.string.purchase_fail_title,
                        R.string.purchase_fail_text, mLastErrorString);
                // Cleared once it has been used, so a later failure dialog does not carry an old
                // code.
                mLastErrorString = null;
                return dialog;

            case 4430:
                return createErrorDialog(R.string.already_premium_title,
                        R.string.already_premium_text, null);

            case 4426:
                ProgressDialog d = new ProgressDialog(mActivity);
                d.setMessage(mActivity.getString(R.string.please_wait));
                d.setIndeterminate(true);
                d.setCancelable(true);
                mProgressDialog = d;
                return d;
            case 4427:
                return createMarketDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
            case 4433:
                return createErrorDialog(R.string.purchase_fail_title, R.string.network_is_unreachable, null);
            case 4437:
                return createPendingTeamStarterPackSetupDialog();
            case 4436:
                return createWebBillingDialog();
        }

        return super.buildDialog(id);
    }

    /**
     * Gets a transaction id for a SKU in the background and then launches the Play purchase.
     * onPreExecute posts the please-wait dialog, doInBackground asks the purchase server for a
     * pending purchase id, and onPostExecute builds the payload and requests the buy intent.
     * Failing to get an id or a buy intent removes the wait dialog and offers web billing.
     */
    public class GetPendingPurchaseTask extends AsyncTask<String, Void, String> {

        @Override
        public void onPreExecute() {
            // Posted through the handler and skipped when the fragment is no longer attached.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (!isAttachedToActivity()) {
                        return;
                    }
                    betterShowDialog(4426);
                }
            });
        }

        @Override
        public String doInBackground(String... params) {
            // Expects one parameter, the provider SKU passed by purchaseItem.
            String sku = params[0];
            String text = null;
            try {
                // If we are in Google Testing Mode, don't actually hit the server and return an arbitrary
                // value as the text.
                if (mTestSku != null && BillingUtil.isGooglePlayTestingSku(mTestSku)) {
                    // Play testing SKUs skip the server, and a stringified random long, which may
                    // be negative, serves as the transaction id.
                    text = "" + (new Random()).nextLong();
                } else {
                    text = Global.purchaseClient().invokeGetPendingPurchase(
                            Evernote.getEvernoteApplicationContext(), getAccount().info(), sku);
                }
            } catch (final ENPurchaseServiceException e) {
                text  = null;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handleENPurchaseServiceException(e);
                    }
                });
            }
            return text;
        }

        @Override
        public void onPostExecute(String text) {
            // Don't do anything if we are not attached to parent activity
            if (!isAttachedToActivity()) {
                return;
            }

            String providerSKU = mSku;
            // No text, show web billing
            if (TextUtils.isEmpty(text)) {
                // An empty or null id means no transaction could be opened, so the wait dialog
                // goes and web billing is offered.
                betterRemoveDialog(4426);
                betterShowDialog(4436);
                LOGGER.error("Billing:onPostExecute showing web billing could not get txnid from server");
                return;
            }

            // If we are here, we assume that text is succesful
            try {
                // Get the API version
                int apiVersion;
                apiVersion = BillingUtil.getPlayStoreApiVersion();

                // Get the user id
                int userId;
                // If the account lookup fails, the purchase-failure dialog is shown with the
                // exception text appended.
                try {
                    AppAccountInfo info = getAccount().info();
                    userId = info.getUserId();
                } catch (Exception ex) {
                    mLastErrorString = ex.toString();

                    betterRemoveDialog(4426);
                    betterShowDialog(4432);

                    LOGGER.error("Billing:onPostExecute Unable to get userId", ex);
                    return;
                }

                // Create the developer payload
                String developerPayload = providerSKU + "," + text + "," + userId;
                // Kept for onActivityResult, which saves it with the returned purchase data.
                mTxnId = text;

                // Prepare for the purchase
                LOGGER.debug("Billing: calling getBuyIntent" + " sku = " + providerSKU
                        + " skuType=" + getSkuType() + " apiVersion = " + apiVersion + " payload = " + developerPayload);

                // Synchronous call on the bound service. A null mBillingService or a missing
                // bundle throws here and ends in the catch blocks that offer web billing.
                Bundle buyIntentBundle = mBillingService.getBuyIntent(
                        apiVersion,
                        Evernote.getEvernoteApplicationContext().getPackageName(),
                        providerSKU, getSkuType(), developerPayload);
                int response = buyIntentBundle.getInt(RESPONSE_CODE);
                if (response == BILLING_RESPONSE_RESULT_OK) {
                    LOGGER.debug("Billing: getBuyIntent success" + " responseCode = "
                            + response + " ," + getIAB3ErrorCode(response));
                    PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                    // Request code 1002 is the one onActivityResult filters on. The three zeros
                    // are the fill-in flags mask, the flags values and the extra flags.
                    mActivity.startIntentSenderForResult(pendingIntent.getIntentSender(),
                            1002, new Intent(), Integer.valueOf(0), Integer.valueOf(0),
                            Integer.valueOf(0));
                    LOGGER.debug("Billing: setLastPurchaseRequest set to " + mSku + " price:"
                            + getSkuPrice());
                    // Records SKU, price and consumability in the billing preference only after
                    // the purchase UI has been launched.
                    BillingPreference billingPref = getAccount().billingUtil().getBillingPref();
                    billingPref.onGooglePurchaseRequested(mSku, getSkuPrice(), isSkuConsumable());

                    LOGGER.debug("Billing: getBuyIntent purchase started");

                    betterRemoveDialog(4426);

                } else {
                    LOGGER.error("Billing: getBuyIntent failed" + " responseCode = " + response
                            + " ," + getIAB3ErrorCode(response));

                    // Kept as "code = " plus the status name, for example "code =
                    // BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED" for status 7.
                    mLastErrorString = "code = " + getIAB3ErrorCode(response);

                    betterRemoveDialog(4426);
                    betterShowDialog(4436);
                }
            } catch (NullPointerException npe) {
                betterRemoveDialog(4426);
                betterShowDialog(4436);
            } catch (Exception e) {
                mLastErrorString = e.toString();

                betterRemoveDialog(4426);
                betterShowDialog(4436);
            }
        }

    }

    @Nullable
    public String getSkuPrice() {
        // Maps mSku back to its internal SKU to look up the price; the result can be null.
        return getAccount().billingUtil().getSkuPrice(getAccount().billingUtil().getInternalSku(mSku));
    }

    @Override
    public void purchaseItem(String itemSku, Activity activity) {

        LOGGER.debug("purchaseItem - called with internalSku = " + itemSku);

        if (Utils.isNetworkUnreachable(Evernote.getEvernoteApplicationContext())) {
            LOGGER.error("Billing: cannot complete purchase, network unreachable");
            betterShowDialog(4433);
            return;
        }

        if (mBillingService == null) {
            LOGGER.error("Billing: cannot complete purchase, cannot connect to google play");
            betterShowDialog(4427);
            return;
        }

        // Convert the internal Evernote SKU ID to the SKU ID that Google uses.
        mSku = getProviderSku(itemSku);
        LOGGER.debug("purchaseItem - providerSku (mSku) = " + mSku);

        // Debug-only logging of which tier the provider SKU maps back to.
        if (DEBUG) {
            String internalSku = getAccount().billingUtil().getInternalSku(mSku);
            LOGGER.debug("purchaseItem - internalSkuFromProviderSku = " + internalSku);
            if (BillingUtil.isPremiumSku(internalSku)) {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku returned true for isPremiumSku");
            }
            else if (BillingUtil.isPlusSku(internalSku)) {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku returned true for isPlusSku");
            } else {
                LOGGER.debug("purchaseItem - internalSkuFromProviderSku did not match as Plus or Premium!");
            }

        }

        // Internal builds with an overridden premium SKU show the provider SKU in a toast.
        if (Global.features().isUserInternalBuild() && getAccount().billingUtil().isPremiumSkuOverridden()) {
            ToastUtils.showToast(mSku);
        }

        // A new task is created on each call, since an AsyncTask instance can run only once.
        GetPendingPurchaseTask getText = new GetPendingPurchaseTask();
        getText.execute(mSku);
    }

    @Override
    public String getFragmentName() {
        return "GoogleBillingFragment";
    }

    /**
     * Handles the Play purchase result for request code 1002. A cancel records an error response
     * and finishes the activity, and other non-OK results are ignored. On success the purchase
     * data and the signature must both be present. If either is missing, an error is recorded and
     * web billing is offered.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent intent) {

        if (requestCode == 1002) {
            final Context ctx = Evernote.getEvernoteApplicationContext();
            final BillingPreference billingPref = getAccount().billingUtil().getBillingPref();
            LOGGER.info("Billing:onActivityResult result code is " + resultCode);

            // Handle if the user has cancelled
            if (resultCode == Activity.RESULT_CANCELED) {
                // On cancel the intent can be null, so the code falls back to -1.
                int responseCode = (intent != null)?intent.getIntExtra(RESPONSE_CODE, -1):-1;
                billingPref.onGooglePurchaseErrorResponse();
                LOGGER.error("Billing:onActivityResult, got cancelled");
                // Cancel works the same as a failure, lets not represent to user
                // as having no Internet connection
                mActivity.finish();
                return;
            }
            else if (resultCode != Activity.RESULT_OK) {
                return;
            }

            // If we are here, then the result code was RESULT_OK
            int responseCode = intent.getIntExtra(RESPONSE_CODE, -1);
            LOGGER.info("Billing:onActivityResult response code is " + responseCode);

            if (responseCode == BILLING_RESPONSE_RESULT_OK) {
                final String purchaseData = intent.getStringExtra("INAPP_PURCHASE_DATA");
                final String dataSignature = intent.getStringExtra("INAPP_DATA_SIGNATURE");
                if (purchaseData == null) {
                    billingPref.onGooglePurchaseErrorResponse();
                    LOGGER
                            .error("Billing:onActivityResult purchaseData is null, cannot continue payment");
                    mLastErrorString = "invalid INAPP_PURCHASE_DATA";
                    betterShowDialog(4436);
                    return;
                }
                if (dataSignature == null) {
                    billingPref.onGooglePurchaseErrorResponse();
                    LOGGER
                            .error("Billing:onActivityResult dataSignature is null, cannot continue payment");
                    mLastErrorString = "invalid INAPP_DATA_SIGNATURE";
                    betterShowDialog(4436);
                    return;
                }
                try {
                    LOGGER
                            .info("Billing:onActivityResult successful payment, launching thread");

                    // Server processing runs off the main thread, and its outcome arrives through
                    // the purchase callback rather than here.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                LOGGER
                                        .info("Billing:onActivityResult successful payment calling EN Server");
                                // Log additional messages for debugging    
                                if (billingPref.getLastPurchaseRequestSku() == null) {
                                    LOGGER
                                    .debug("Billing:onActivityResult last sku requested is null!!");
                                }
                                if (mSku == null) {
                                    LOGGER
                                    .error("Billing:onActivityResult mSku is null!");
                                    // If mSku was lost, the provider SKU is taken from the signed
                                    // purchase data.
                                    mSku = BillingUtil.getProviderSkuFromSignedData(purchaseData);
                                }
                                // Store purchase request information
                                billingPref.onGooglePurchaseSuccessResponse(
                                        mTxnId, mSku, purchaseData, dataSignature);

                                getAccount().billingUtil().processGooglePurchaseData(
                                            ctx, purchaseData, dataSignature, mSku,
                                            getPurchaseCompletedCallback());
                                LOGGER
                                        .info("Billing:onActivityResult successful payment called EN Server");

                            } catch (Exception ex) {
                                LOGGER.error("Billing exception during app -> EN comm", ex);
                            }
                        }
                    }).start();

                } catch (Exception ex) {
                    // Only a failure to create or start the thread reaches here; the finally block
                    // removes the wait dialog in every case.
                    LOGGER.error("Billing:onActivityResult,error while processing payment", ex);
                    betterShowDialog(4432);
                } finally {
                    betterRemoveDialog(4426);
                }
            } else {
                LOGGER
                        .error("Billing:onActivityResult not successful payment responseCode = "
                                + responseCode);
                betterRemoveDialog(4426);
            }
        }
    }

    @Override
    public void onCreate(Bundle icicle) {
        LOGGER.debug("onCreate()");
        super.onCreate(icicle);

        // The test SKU is loaded before binding, so the price-fetch decision in onServiceConnected
        // already sees it.
        if (BillingUtil.getIAPBillingType() == BillingUtil.IAP_Billing.BILLING_RECURRING_SUBSCRIPTION) {
            mTestSku = BillingUtil.getTestSkuFromPrefs();
        }

        LOGGER.debug("binding to InAppBillingService");
        bindGoogleServiceOnCreate(Evernote.getEvernoteApplicationContext());
        LOGGER.debug("binding to InAppBillingService - done");
    }

    /**
     * Binds to the google billing service, showing a spinner while connecting.
     */
    public void bindGoogleServiceOnCreate(final Context ctx) {
        // When ChinaUtils reports that Play services are not needed, nothing is bound and
        // mBillingService stays null, so purchaseItem shows cannot-connect. A bind that throws
        // dismisses the spinner and shows the same dialog.
        try {
            if (!ChinaUtils.isNeedGoolePlayService()) {
                return;
            }

            showConnectGooglePlaySpinner();
            Global.serviceBinder().bindService(ctx,
                    BillingUtil.newIABServiceIntent(), mServiceConn, Context.BIND_AUTO_CREATE);

        } catch (Exception ex) {
            dismissConnectGooglePlaySpinner();
            LOGGER.error("Can not connect to google play", ex);
            betterShowDialog(4427);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            // Unbinding depends on mBillingService being set; any exception from unbinding or
            // dismissing is logged.
            if (mBillingService != null) {
                Evernote.getEvernoteApplicationContext().unbindService(mServiceConn);
            }
            if (mSpinner != null) {
                mSpinner.dismiss();
            }
        } catch (Exception e) {
            LOGGER.error("", e);
        }
    }

    @Override
    public void onStart() {
        LOGGER.debug("onStart()");
        super.onStart();

        // A missing account finishes the activity. checkBilling still runs on every start, so a
        // transaction still in progress is resent each time the screen starts.
        if (getAccount().info() == null) {
            mActivity.finish();
        }

        // Determine if payment is pending that needs to be resent
        checkBilling();

    }

    /**
     * Maps server error codes to dialogs. A system error offers web billing, an invalid receipt or
     * pending premium shows billing incomplete, and already premium has its own dialog. Any other
     * code shows purchase failure with the code name appended. System, invalid-receipt and other
     * errors are also reported. A null exception or a detached fragment leads to no action.
     */
    public void handleENPurchaseServiceException(ENPurchaseServiceException e) {
        if (e == null || !isAttachedToActivity()) {
            return;
        }
        LOGGER.error("handleENPurchaseServiceException errorCode = " + e.getErrorCode(), e);

        switch(e.getErrorCode()) {
        case SYSTEM_ERROR:
            betterShowDialog(4436);
            SystemUtils.reportException(e);
            break;
        case INVALID_RECEIPT:
            betterShowDialog(4429);
            SystemUtils.reportException(e);
            break;
        case PREMIUM_PENDING:
            betterShowDialog(4431);
            break;
        case ALREADY_PREMIUM:
            betterShowDialog(4430);
            break;
        default:
            mLastErrorString = e.getErrorCode().toString();
            betterShowDialog(4432);
            SystemUtils.reportException(e);
            break;
        }
    }

    @Override
    public String getRxCacheKey() {
        return GOOGLE_BILLING_BEHAVIOR_RELAY;
    }
}
