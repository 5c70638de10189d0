package com.evernote.payment;

/**
 * Callbacks for a payment's outcome: success, error or cancel.
 */
public interface PaymentResultListener {

    void onPaySuccess(PaymentCheckoutInfoBean result);

    /**
     * @param code    错误代码
     * @param message 错误信息
     */
    void onPayError(String code, String message);

    void onPayCancal();

}
