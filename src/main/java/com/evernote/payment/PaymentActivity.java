/*
 * Chooses between two checkout flows for a service-level upgrade by asking the account's shard
 * whether the new cashier is enabled. getCashierInfo builds and posts an authenticated form
 * request and maps request failures to an empty JSON object. start runs it on an I/O thread and
 * receives the result on the main thread. If the caller's activity is still alive, it then either
 * notifies the callback and opens this activity with the upgrade extras, or notifies the old-flow
 * callback.
 */
package com.evernote.payment;

import android.app.Activity;
import android.content.Intent;

import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.payment.callback.PaymentIsNewPaymentEnabledCallback;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.ActionTracker;
import com.evernote.util.JSONUtil;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.lang.ref.WeakReference;
import java.util.concurrent.Callable;

import okhttp3.FormBody;
import okhttp3.Request;

import org.json.JSONObject;

public class PaymentActivity extends EvernoteFragmentActivity {

    public static final String PAYMENT_INTENT_EXTRA_YEARLY = "paymentIntentExtraYearly";
    public static final String PAYMENT_INTENT_EXTRA_MONTHLY = "paymentIntentExtraMontyly";

    /**
     * The {SHARDID} placeholder is replaced with the account's shard id, and the result is
     * appended to its service URL.
     */
    public static final String IS_NEW_PAYMENT_ENABLE = "/shard/{SHARDID}/thirdpartypay/AndroidPayment.action";

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * Starts service level upgrade flow with the yearly payment choice.
     *
     * @param activityRef WeakReference of an activity instance
     * @param serviceLevel Service level to upgrade to.
     */
    public static void start(WeakReference<Activity> activityRef,
            ServiceLevel serviceLevel, String offerCode, AppAccountInfo account,
            PaymentIsNewPaymentEnabledCallback callback) {
        // Delegates with the yearly payment choice.
        start(activityRef, serviceLevel, offerCode, PAYMENT_INTENT_EXTRA_YEARLY, account, callback);
    }

    /**
     * Starts service level upgrade flow with specified payment choice.
     *
     * @param activityRef WeakReference of an activity instance
     * @param serviceLevel Service level to upgrade to.
     * @param paymentChoice One of the following values:
     *        <p>
     *        1. {@link PaymentActivity#PAYMENT_INTENT_EXTRA_YEARLY}
     *        <p>
     *        2. {@link PaymentActivity#PAYMENT_INTENT_EXTRA_MONTHLY}
     */
    public static void start(final WeakReference<Activity> activityRef,
            final ServiceLevel serviceLevel, final String offerCode,
            final String paymentChoice,
            final AppAccountInfo account,
            final PaymentIsNewPaymentEnabledCallback callback) {
        getCashierInfo(activityRef, account)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(JSONObject jsonObject) throws Exception {
                        // If the activity was collected, destroyed or finishing by the time the
                        // result arrives, neither callback runs.
                        if (activityRef != null && activityRef.get() != null && !activityRef.get().isDestroyed() && !activityRef.get().isFinishing()) {
                            // optBoolean returns false for a missing or non-boolean value, so only
                            // an explicit true picks the new flow; an empty object from
                            // getCashierInfo falls through to oldPayment.
                            if (jsonObject.has("isNewPaymentEnabled") && jsonObject.optBoolean("isNewPaymentEnabled")) {
                                // 新收银台
                                if (callback != null) {
                                    callback.newPayment();
                                }
                                // The reference is read again because the weak referent may have
                                // been cleared since the check.
                                Activity activity = activityRef.get();
                                if (activity != null) {
                                    Intent intent = new Intent(activity, PaymentActivity.class);
                                    intent.putExtra("servicelevel", serviceLevel);
                                    intent.putExtra("paymentOfferCode", offerCode);
                                    intent.putExtra("paymentMethod", paymentChoice);
                                    // The chosen level, offer code and payment choice travel as
                                    // extras under servicelevel, paymentOfferCode and
                                    // paymentMethod.
                                    activity.startActivity(intent);
                                }
                            } else {
                                // 老收银台
                                if (callback != null) {
                                    callback.oldPayment();
                                }
                            }
                        }
                    }
                });
    }

    /**
     * 获取收银台信息
     * @param account 账号信息
     * @return JSONObject
     */
    public static Single<JSONObject> getCashierInfo(final WeakReference<Activity> activity, final AppAccountInfo account) {
        // fromCallable defers all work until subscription, so the network call runs on the
        // scheduler chosen by the subscriber.
        return Single.fromCallable(new Callable<JSONObject>() {
            @Override
            public JSONObject call() throws Exception {
                if (activity != null && activity.get() != null && !activity.get().isDestroyed() && !activity.get().isFinishing()) {
                    final Request.Builder request = JSONUtil.initRequest(account.getServiceUrl() + IS_NEW_PAYMENT_ENABLE.replace("{SHARDID}", account.getShardId()));
                    FormBody.Builder builder = new FormBody.Builder();
                    JSONObject jsonObject;
                    Activity activityRf = activity.get();
                    // This second null check covers the weak reference being cleared after the
                    // guard above.
                    if (activityRf == null) {
                        return new JSONObject();
                    }
                    final String authToken = EvernoteService.getSession(activityRf, account).getAuthenticationToken();
                    // The offer field carries the entry point ActionTracker has stored under the
                    // upgrade-to-premium key.
                    final String offerCode = ActionTracker.getEntryPoint(activityRf, "action.tracker.upgrade_to_premium");
                    builder.add("auth", authToken);
                    builder.add("offer", offerCode);
                    // The request always sends isNewPaymentEnabled as true; the JSON returned
                    // decides the flow.
                    builder.add("isNewPaymentEnabled", "true");
                    request.post(builder.build());
                    try {
                        // Exceptions from the request itself are logged and mapped to an empty
                        // object instead of propagating.
                        jsonObject = JSONUtil.requestForJSON(request.build());
                    } catch (Exception e) {
                        jsonObject = null;
                        e.printStackTrace();
                        LOGGER.error("get native payment cashier data error");
                    }
                    if (jsonObject == null) {
                        return new JSONObject();
                    }
                    return jsonObject;
                }
                // Returned when the activity is already gone, so no request is sent.
                return new JSONObject();
            }
        });
    }
}
