/*
 * Sends billing requests for Google Play and Amazon in-app purchases to the account's service as
 * form POSTs and returns the parsed JSON reply. invokeGetPendingPurchase, processGoogleReceipt and
 * processAmazonReceipt build parameter lists and pass them to the URL-building doPost variants,
 * and all of these end in the five-argument doPost. That method adds the session token, the action
 * name and the extend flag, sends the request, and passes the reply through checkRespCode.
 * Session, network, transport and JSON failures reach the caller as an EvernoteBillingException
 * carrying SYSTEM_ERROR. receiptToJson separately turns an Amazon Receipt into a JSON object.
 */
package com.evernote.market.billing.evernote;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.ActionTracker;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Simple API to facilitate billing operations with evernote.com
 */
public class EvernoteBilling {

    public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";
    public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
    public static final String SUCCESS_RESPONSE_CODE = "SUCCESS";
    public static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";
    public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
    public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";
    public static final String PARAM_SKU = "sku";
    public static final String PARAM_RESPONSE_CODE = "responseCode";
    public static final String PARAM_AUTH = "auth";
    public static final String PARAM_SIGNED_DATA = "signedData";
    public static final String PARAM_SIGNATURE = "signature";
    public static final String PARAM_EXTEND = "extend";
    public static final String PARAM_OFFER = "offer";
    public static final String PARAM_AZ_RECEIPT = "receipt";

    /**
     * Used as a set: only the keys matter and every value is null; checkRespCode lets any reply
     * whose code is a key pass without an exception.
     */
    public static final HashMap<String, String> sSuccessResponseCodes = new HashMap<>();
    static {
        sSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
        sSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
    }

    public static final Logger LOGGER = Logger.getLogger("EvernoteBilling");

    public enum Action {
        /**
         * The chosen constant's name is sent as a form field with an empty value, which selects
         * the server-side operation; for example completePurchase is posted as
         * "completePurchase=".
         */
        getSkus, getPendingPurchase, completePurchase, cancelPendingPurchase, processReceipt
    }

    /**
     * if the response code is empty or a success code return the object, else throw an EvernoteBillingException
     * with the response code
     *
     * @throws EvernoteBillingException
     */
    public static JSONObject checkRespCode(final JSONObject obj) throws EvernoteBillingException {
        // optString gives an empty string when the field is absent, so a reply with no
        // responseCode is treated as success.
        final String code = obj.optString(PARAM_RESPONSE_CODE);
        if (TextUtils.isEmpty(code)) {
            return obj;
        }
        // A failing code is handed to EvernoteBillingException(String), so it must match the name
        // of an ErrorRespCode constant.
        if (!sSuccessResponseCodes.containsKey(code)) {
            throw new EvernoteBillingException(code);
        }
        return obj;
    }

    /**
     * make a sync call to url with the params and get jsonobject in response
     *
     * @throws EvernoteBillingException
     */
    public static JSONObject doPost(final Context context, final Action action, final ArrayList<Pair<String, String>> params, final AppAccountInfo accountInfo)
            throws EvernoteBillingException {
        // Google Play calls go to the AndroidInAppPurchase.action endpoint under the account's
        // service URL, and Amazon calls go to AmazonInAppPurchase.action.
        return doPost(context, action, params, accountInfo.getServiceUrl() + "/AndroidInAppPurchase.action", accountInfo);
    }

    public static JSONObject doPostAmazon(final Context context, final Action action, final ArrayList<Pair<String, String>> params, final AppAccountInfo accountInfo)
            throws EvernoteBillingException {
        return doPost(context, action, params, accountInfo.getServiceUrl() + "/AmazonInAppPurchase.action", accountInfo);
    }

    /**
     * Check if the user has already pending psurchase for the speifing sku
     *
     * @return pending purchase id or an empty string if no pending purchase
     * @throws EvernoteBillingException
     */
    public static String invokeGetPendingPurchase(final Context context, final AppAccountInfo accountInfo, final String sku)
            throws EvernoteBillingException {
        LOGGER.info("ENAndroidBilling:invokeGetPendingPurchase sku:" + sku);
        final ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create(PARAM_SKU, sku));
        final JSONObject response = doPost(context, Action.getPendingPurchase, params, accountInfo);
        // An empty string means no pending purchase, because optString returns "" when the field
        // is missing.
        final String pendingTransactionId = response.optString(PARAM_PENDING_TRANSACTION_ID);
        LOGGER.info("ENAndroidBilling: Pending txnId:" + pendingTransactionId);
        return pendingTransactionId;
    }

    public static JSONObject processAmazonReceipt(final Context context, final AppAccountInfo accountInfo, final String receipt)
            throws EvernoteBillingException, JSONException {
        LOGGER.debug("ENAndroidBilling:Invoke processAmazonReceipt:" + receipt);
        final ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create(PARAM_AZ_RECEIPT, receipt));

        // The offer is sent only when an upgrade entry point was recorded; otherwise the request
        // has no offer field at all.
        final String offerName = ActionTracker.getEntryPoint(context, "action.tracker.upgrade_to_premium");
        if (offerName != null) {
            params.add(Pair.create(PARAM_OFFER, offerName));
        }
        // Amazon receipts use the processReceipt action on the Amazon endpoint, while Google
        // receipts use completePurchase on the Android endpoint.
        final JSONObject response = doPostAmazon(context, Action.processReceipt, params, accountInfo);
        return response;
    }

    /**
     * notify evernote about google transaction completion
     *
     * @return JSONObject response for purchase
     * @throws EvernoteBillingException
     * @throws JSONException
     */
    public static JSONObject processGoogleReceipt(final Context context, final AppAccountInfo accountInfo, final String signedData, final String signature)
            throws EvernoteBillingException, JSONException {
        LOGGER.debug("Invoke processGoogleReceipt signedData =" + signedData + " signature =" + signature);
        final ArrayList<Pair<String, String>> params = new ArrayList<>();
        params.add(Pair.create(PARAM_SIGNED_DATA, signedData));
        params.add(Pair.create(PARAM_SIGNATURE, signature));

        final String offerName = ActionTracker.getEntryPoint(context, "action.tracker.upgrade_to_premium");
        if (offerName != null) {
            params.add(Pair.create(PARAM_OFFER, offerName));
        }
        final JSONObject response = doPost(context, Action.completePurchase, params, accountInfo);
        return response;
    }

    /**
     * Add call parameters and make a post request
     *
     * @throws EvernoteBillingException
     */
    public static JSONObject doPost(final Context context, final Action action, final ArrayList<Pair<String, String>> params, final String url, final AppAccountInfo accountInfo)
            throws EvernoteBillingException {
        final Request.Builder builder = JSONUtil.initRequest(url);
        final String accToken;
        try {
            // Any failure while getting the session or token, of whatever type, is logged and
            // reported to the caller as SYSTEM_ERROR before any request is sent.
            accToken = EvernoteService.getSession(context, accountInfo).getAuthenticationToken();
            builder.addHeader("Cookie", PARAM_AUTH + "=" + accToken);
        } catch (final Exception e) {
            LOGGER.error("ENAndroidBilling:Got Exception in doPost while building request", e);
            throw new EvernoteBillingException(ErrorRespCode.SYSTEM_ERROR);
        }
        final FormBody.Builder formBuilder = new FormBody.Builder();
        if (params != null) {
            for (final Pair<String, String> param : params) {
                // Caller parameters go first; the action, auth and extend fields are appended
                // after them, so a caller pair with the same name is sent as well and is not
                // replaced.
                formBuilder.add(param.first, param.second);
            }
        }
        formBuilder.add(action.name(), "");
        // The token is sent twice: in the auth cookie header above and again as a form field.
        formBuilder.add(PARAM_AUTH, accToken);
        // Sent as the text "true" or "false".
        formBuilder.add(PARAM_EXTEND, String.valueOf(accountInfo.canExtendSubscription()));
        final JSONObject result;
        builder.post(formBuilder.build());
        try {
            try {
                // A reply whose responseCode is not a success code comes out of checkRespCode as
                // an EvernoteBillingException and is not caught by the inner handlers below, so it
                // passes through unchanged.
                result = checkRespCode(JSONUtil.requestForJSON(builder.build()));
            } catch (final IOException e) {
                LOGGER.error("ENAndroidBilling:Got IOException in doPost", e);
                throw new EvernoteBillingException(ErrorRespCode.SYSTEM_ERROR);
            } catch (final TTransportException e) {
                LOGGER.error("ENAndroidBilling:Got TTransportException in doPost", e);
                throw new EvernoteBillingException(ErrorRespCode.SYSTEM_ERROR);
            } catch (final JSONException e) {
                LOGGER.error("ENAndroidBilling:Got JSONException in doPost", e);
                throw new EvernoteBillingException(ErrorRespCode.SYSTEM_ERROR);
            }
        } catch (final Throwable e) {
            // On internal builds, every failure, wrapped or not, is logged as unsuccessful before
            // being rethrown.
            if (Global.features().isUserInternalBuild()) {
                LOGGER.debug((Object)("HTTP POST request: " + url + "\nWas request successful?: " + false));
            }
            throw e;
        }
        if (Global.features().isUserInternalBuild()) {
            // Reached only after checkRespCode accepted the reply.
            LOGGER.debug((Object)("HTTP POST request: " + url + "\nWas request successful?: " + (result != null)));
        }
        return result;
    }

    /**
     * @return JSON representation of the passed-in {@link com.amazon.inapp.purchasing.Receipt}
     * @throws JSONException
     */
    public static JSONObject receiptToJson(final String userId, final Receipt receipt) throws JSONException {

        final JSONObject jsonReceipt = new JSONObject();
        jsonReceipt.put("userId", userId);
        jsonReceipt.put("itemType", receipt.getItemType());
        jsonReceipt.put("sku", receipt.getSku());
        // The receipt's purchase token is stored under the key "token".
        jsonReceipt.put("token", receipt.getPurchaseToken());

        // The subscriptionPeriod object is added only for receipts that have a period; if both of
        // its dates are null it is added as an empty object.
        if (receipt.getSubscriptionPeriod() != null) {
            final SubscriptionPeriod subPeriod = receipt.getSubscriptionPeriod();
            final JSONObject jsonSubscriptionPeriod = new JSONObject();
            if (subPeriod.getStartDate() != null) {
                // Dates are stored as epoch milliseconds from Date.getTime().
                jsonSubscriptionPeriod.put("startDate", subPeriod.getStartDate().getTime());
            }
            if (subPeriod.getEndDate() != null) {
                jsonSubscriptionPeriod.put("endDate", subPeriod.getEndDate().getTime());
            }
            jsonReceipt.put("subscriptionPeriod", jsonSubscriptionPeriod);
        }

        return jsonReceipt;
    }

    /**
     * Constant names must match the server's response codes exactly, because
     * EvernoteBillingException looks them up by name with valueOf.
     */
    public enum ErrorRespCode {
        SUCCESS,
        ALREADY_PREMIUM,
        PREMIUM_PENDING,
        TRANSACTION_ID_IN_USE,
        INVALID_RECEIPT,
        BAD_SKU,
        INVALID_AUTH,
        SYSTEM_ERROR,
        SERVICE_UNAVAILABLE,
        NOT_PREMIUM,
        NOT_EXTENDABLE,
        SUBSCRIPTION_PENDING
    }


}
