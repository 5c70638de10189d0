// Stand-in for the Alipay SDK's PayTask (not served): no payment can be made, so every order comes back unpaid.
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    /** Alipay's result status for an order that was not paid. */
    public static final String RESULT_STATUS_FAILED = "4000";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    /**
     * Would pay {@code orderInfo} through Alipay. The Alipay SDK is not present, so the order is
     * not paid: the result has status 4000 and no result data.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        // Neither argument is used and nothing is shown, whereas the Alipay SDK runs its payment
        // flow before it returns.
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", RESULT_STATUS_FAILED);
        result.put("result", "");
        result.put("memo", "The Alipay SDK is not available");
        return result;
    }
}
