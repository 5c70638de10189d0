/*
 * Sends in-app purchase requests for an account to that account's service as form-encoded POSTs
 * and returns the parsed JSON reply. Each public call builds a list of name/value pairs. A thin
 * wrapper then routes the list to the Android or the Amazon purchase endpoint under the account's
 * service URL. The shared doPost adds the session auth token, the action name and the account's
 * extend flag. Replies whose non-empty responseCode is outside the static success set, and I/O,
 * transport or JSON failures during the request, surface as ENPurchaseServiceException.
 */
package com.evernote.billing;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazon.inapp.purchasing.Receipt;
import com.amazon.inapp.purchasing.SubscriptionPeriod;
import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.thrift.transport.TTransportException;
import com.evernote.util.ActionTracker;
import com.evernote.util.Global;
import com.evernote.util.JSONUtil;
import com.evernote.util.LogUtil;
import com.evernote.util.SystemUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONException;
import org.json.JSONObject;

public class ENPurchaseServiceClient {

    public static final Logger LOGGER = Logger.getLogger(ENPurchaseServiceClient.class);
    private static final String PARAM_AZ_RECEIPT = "receipt";
    public static final String PARAM_OFFER = "offer";
    public static final String PARAM_AUTH = "auth";
    public static final String PARAM_EXTEND = "extend";
    private static final String PARAM_SIGNED_DATA = "signedData";
    private static final String PARAM_SIGNATURE = "signature";
    private static final String PARAM_SKU = "sku";
    private static final String PARAM_PENDING_TRANSACTION_ID = "pendingTransactionId";
    public static final String PARAM_PURCHASE_STATE = "purchaseState";
    public static final String PARAM_RESPONSE_CODE = "responseCode";
    public static final String SUCCESS_RESPONSE_CODE = "SUCCESS";
    public static final String SUBSCRIPTION_PENDING_RESPONSE_CODE = "SUBSCRIPTION_PENDING";
    public static final String PREMIUM_PENDING_RESPONSE_CODE = "PREMIUM_PENDING";
    public static final String ALREADY_PREMIUM_RESPONSE_CODE = "ALREADY_PREMIUM";
    public static final String INVALID_RECEIPT_RESPONSE_CODE = "INVALID_RECEIPT";
    /**
     * Used as a set: only the keys matter, every value is null, and lookups go through
     * containsKey.
     */
    private static final HashMap<String, String> mSuccessResponseCodes = new HashMap<String, String>();

    static {
        // response codes that count as a successful request
        mSuccessResponseCodes.put(SUCCESS_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(SUBSCRIPTION_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(PREMIUM_PENDING_RESPONSE_CODE, null);
        mSuccessResponseCodes.put(ALREADY_PREMIUM_RESPONSE_CODE, null);
    }

    /**
     * doPost posts the constant's name() as a form field with an empty value, so renaming a
     * constant changes what is sent.
     */
    public enum Action {
        getSkus, getPendingPurchase, completePurchase, cancelPendingPurchase, processReceipt, purchaseTspBusiness
    }

    /**
     * The String constructor of ENPurchaseServiceException matches server codes against these
     * names exactly, so a new server code needs a constant here or it becomes UNKNOWN.
     */
    public enum ErrorRespCode {
        SUCCESS, ALREADY_PREMIUM, PREMIUM_PENDING, TRANSACTION_ID_IN_USE, INVALID_RECEIPT, BAD_SKU, INVALID_AUTH, SYSTEM_ERROR, SERVICE_UNAVAILABLE, NOT_PREMIUM, NOT_EXTENDABLE, SUBSCRIPTION_PENDING,
        UNKNOWN
    }


    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED;

        /**
         * Maps by ordinal and falls back to CANCELED for anything out of range. For example, 0
         * gives PURCHASED, 2 gives REFUNDED, and both 3 and -1 give CANCELED.
         */
        public static PurchaseState valueOf(int purchaseState) {
            final PurchaseState[] purchaseStates = PurchaseState.values();
            if (0 <= purchaseState && purchaseState < purchaseStates.length) {
                return purchaseStates[purchaseState];
            } else {
                return CANCELED;
            }
        }
    }

    private static void addParam(ArrayList<Pair<String, String>> params, String name, String value) {
        params.add(Pair.create(name, value));
    }

    /**
     * A missing or empty responseCode passes through as success. Only a non-empty code outside the
     * set throws. For example, "ALREADY_PREMIUM" returns the response, while "INVALID_RECEIPT"
     * throws an exception carrying INVALID_RECEIPT.
     */
    private static JSONObject checkRespCode(JSONObject response) throws ENPurchaseServiceException {
        final String responseCode = response.optString(PARAM_RESPONSE_CODE);
        if (!TextUtils.isEmpty(responseCode)) {
            if (!mSuccessResponseCodes.containsKey(responseCode)) {
                throw new ENPurchaseServiceException(responseCode);
            }

        }
        return response;
    }

    private static JSONObject doPost(Context context,
                                          Action action,
                                          ArrayList<Pair<String, String>> params,
                                          AppAccountInfo appAccount) throws ENPurchaseServiceException {
        // Android purchases go to this path under the account's service URL; doPostAmazon differs
        // only in the path.
        String path = appAccount.getServiceUrl() + "/AndroidInAppPurchase.action";
        return doPost(context, action, params, path, appAccount);
    }

    private static JSONObject doPostAmazon(Context context,
                                                Action action,
                                                ArrayList<Pair<String, String>> params,
                                                AppAccountInfo appAccount) throws ENPurchaseServiceException {
        String path = appAccount.getServiceUrl() + "/AmazonInAppPurchase.action";
        return doPost(context, action, params, path, appAccount);
    }

    private static JSONObject doPost(Context context,
                                    Action action,
                                    ArrayList<Pair<String, String>> params,
                                    String path,
                                    AppAccountInfo appAccount) throws ENPurchaseServiceException {

        Request.Builder builder = JSONUtil.initRequest(path);

        String authToken;
        // Any failure while getting the session or its token becomes SYSTEM_ERROR before the body
        // is built, so no request is sent.
        try {
            authToken = EvernoteService.getSession(context, appAccount).getAuthenticationToken();
            builder.addHeader("Cookie", PARAM_AUTH + "=" + authToken);
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        }

        FormBody.Builder bodyParamsBuilder = new FormBody.Builder();

        // A null list is allowed. Pairs with a null name or value are reported and skipped, and
        // the request still goes out without them.
        if (params != null) {
            for (Pair<String, String> param : params) {
                if (param.first == null || param.second == null) {
                    SystemUtils.reportException(new Exception(
                            "ENPurchaseServiceClient.doPost Got a null param!! Total param count = " + params.size() +
                                    " param: param.first = " + param.first + " param.second = " + param.second));
                } else {
                    bodyParamsBuilder.add(param.first, param.second);
                }
            }
        }
        // The action is sent as its name with an empty value.
        bodyParamsBuilder.add(action.name(), "");
        // The Cookie header is already set at this point whatever the token is. An empty or null
        // token is only reported and is left out of the form fields.
        if (authToken == null || authToken.length() == 0) {
            SystemUtils.reportException(new Exception(
                    "ENPurchaseServiceClient.doPost Got a null authToken! " + authToken));
        } else {
            bodyParamsBuilder.add(PARAM_AUTH, authToken);
        }
        // Sent as "true" or "false".
        bodyParamsBuilder.add(PARAM_EXTEND, String.valueOf(appAccount.canExtendSubscription()));
        builder.post(bodyParamsBuilder.build());


        JSONObject response = null;

        try {
            // An ENPurchaseServiceException from checkRespCode is not caught below, so it
            // propagates with the server's code rather than SYSTEM_ERROR.
            response = checkRespCode(JSONUtil.requestForJSON(builder.build()));
        } catch (IOException e) {
            LOGGER.error("Got IOException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (TTransportException e) {
            LOGGER.error("Got TTransportException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } catch (JSONException e) {
            LOGGER.error("Got JSONException in doPost", e);
            throw new ENPurchaseServiceException(ErrorRespCode.SYSTEM_ERROR);
        } finally {
            // response is still null whenever an exception was thrown, so internal builds log
            // false for every failed call.
            if (Global.features().isUserInternalBuild()) {
                boolean wasRequestSuccessful = (response != null);
                LOGGER.debug("HTTP POST request: " + path + "\n" +
                        "Was request successful?: " + wasRequestSuccessful);
            }
        }

        return response;
    }

    /**
     * Sends the signed data, signature and SKU. The offer is added only when an upgrade entry
     * point has been recorded, for example by LaunchBillingActivity. The whole checked response is
     * returned to the caller.
     */
    public JSONObject invokeCompletePurchase(Context mContext, AppAccountInfo appAccount, String signedData, String signature, String sku) throws ENPurchaseServiceException {
        LogUtil.logDebug(LOGGER, "Invoke verification service, signedData =" + signedData);

        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_SIGNED_DATA, signedData);
        addParam(params, PARAM_SIGNATURE, signature);
        addParam(params, PARAM_SKU, sku);
        final String offer = ActionTracker.getEntryPoint(mContext, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            addParam(params, PARAM_OFFER, offer);
        }
        LOGGER.debug("invokeCompletePurchase offer:" + offer + " sku:" + sku);
        return doPost(mContext, Action.completePurchase, params, appAccount);
    }

    public String invokeGetPendingPurchase(Context mContext, AppAccountInfo appAccount, String sku) throws ENPurchaseServiceException {
        LOGGER.info("invokeGetPendingPurchase sku:" + sku);
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_SKU, sku);

        JSONObject response = doPost(mContext, Action.getPendingPurchase, params, appAccount);

        // optString yields an empty string, not null, when the field is absent.
        String pendingTxnId = response.optString(PARAM_PENDING_TRANSACTION_ID);
        LOGGER.debug("Pending txnId:" + pendingTxnId);

        return pendingTxnId;
    }

    /**
     * Serializes the receipt with receiptToJson and sends it as the single "receipt" field to the
     * Amazon endpoint. Receipt details are logged only in non-public builds.
     */
    public JSONObject processAmazonReceipt(Context mContext, AppAccountInfo appAccount,
                                                String amazonUserId, Receipt receipt) throws ENPurchaseServiceException, JSONException {
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("Invoke processAmazonReceipt:" + receipt);
        }
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        JSONObject json = receiptToJson(amazonUserId, receipt);
        addParam(params, PARAM_AZ_RECEIPT, json.toString());

        final String offer = ActionTracker.getEntryPoint(mContext, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            addParam(params, PARAM_OFFER, offer);
        }
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug(json.toString());
        }
        return doPostAmazon(mContext, Action.processReceipt, params, appAccount);
    }

    /**
     * A subscriptionPeriod object is added only when the receipt has a period. Each date inside it
     * is written as its getTime() value only when present, so a period with no dates yields an
     * empty object.
     */
    public static JSONObject receiptToJson(String amazonUserId, Receipt receipt) throws JSONException {

        JSONObject json = new JSONObject();
        json.put("userId", amazonUserId);
        json.put("itemType", receipt.getItemType());
        json.put("sku", receipt.getSku());
        json.put("token", receipt.getPurchaseToken());
        if (receipt.getSubscriptionPeriod() != null) {
            SubscriptionPeriod subscriptionPeriod = receipt.getSubscriptionPeriod();
            JSONObject subscriptionPeriodJson = new JSONObject();
            if (subscriptionPeriod.getStartDate() != null) {
                subscriptionPeriodJson.put("startDate", subscriptionPeriod.getStartDate().getTime());
            }
            if (subscriptionPeriod.getEndDate() != null) {
                subscriptionPeriodJson.put("endDate", subscriptionPeriod.getEndDate().getTime());
            }
            json.put("subscriptionPeriod", subscriptionPeriodJson);
        }
        return json;
    }

    /**
     * Makes the same request as processAmazonReceipt, but the receipt string is sent unchanged
     * instead of being built from a Receipt.
     */
    public JSONObject processAmazonSavedReceipt(Context mContext, AppAccountInfo appAccount,
                                                String savedReceipt) throws ENPurchaseServiceException {
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug("Invoke processAmazonSavedReceipt:" + savedReceipt);
        }
        ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
        addParam(params, PARAM_AZ_RECEIPT, savedReceipt);

        final String offer = ActionTracker.getEntryPoint(mContext, "action.tracker.upgrade_to_premium");
        if (offer != null) {
            addParam(params, PARAM_OFFER, offer);
        }
        if (!Evernote.isPublicBuild()) {
            LOGGER.debug(savedReceipt);
        }
        return doPostAmazon(mContext, Action.processReceipt, params, appAccount);
    }


    /**
     * Uses the same set as checkRespCode. Unlike checkRespCode, it treats an empty string as
     * unsuccessful, because "" is not a key.
     */
    public static boolean isSuccessfulResponseCode(String code) {
        return code != null && mSuccessResponseCodes.containsKey(code);
    }
}
