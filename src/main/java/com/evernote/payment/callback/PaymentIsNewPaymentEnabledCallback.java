package com.evernote.payment.callback;

/**
 * The interface to supply a callback to the new payment logic
 */

public interface PaymentIsNewPaymentEnabledCallback {
    /**
     * Called to take the new payment path; oldPayment takes the old one.
     */
    void newPayment();

    void oldPayment();
}
