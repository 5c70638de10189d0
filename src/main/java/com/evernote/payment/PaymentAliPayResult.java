/*
 * Copies the three known entries of a raw payment result map into public fields and formats them
 * as one line.
 */
package com.evernote.payment;

import com.evernote.util.TextUtil;

import java.util.Map;

/**
 * 支付宝支付结果封装类
 *
 */

public class PaymentAliPayResult {
    public String resultStatus;
    public String result;
    public String memo;

    public PaymentAliPayResult(Map<String, String> rawResult) {
        // A null map leaves all three fields null.
        if (rawResult == null) {
            return;
        }

        // Keys are matched with TextUtil.equals; any other key is ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtil.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtil.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtil.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        // Example: status a, memo null and result b give resultStatus={a};memo={null};result={b}.
        return "resultStatus={" + resultStatus + "};memo={" + memo
                + "};result={" + result + "}";
    }

    /**
     * @return the resultStatus
     */
    public String getResultStatus() {
        return resultStatus;
    }

    /**
     * @return the memo
     */
    public String getMemo() {
        return memo;
    }

    /**
     * @return the result
     */
    public String getResult() {
        return result;
    }
}
