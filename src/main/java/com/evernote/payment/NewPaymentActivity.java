/*
 * Activity that reports itself as not PIN-lockable and defines the same monthly payment extra key
 * as PaymentActivity.
 */
package com.evernote.payment;

import com.evernote.ui.EvernoteFragmentActivity;

public class NewPaymentActivity extends EvernoteFragmentActivity {

    public static final String PAYMENT_INTENT_EXTRA_MONTHLY = "paymentIntentExtraMontyly";

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
