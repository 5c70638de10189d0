package com.evernote.billing;

/**
 * Constants of in-app billing shared by the billing fragments, the response handler and the
 * purchase callbacks.
 */
public class Consts {

    /**
     * Response codes of the in-app billing service. The service answers with a number that is
     * compared with the ordinal, so RESULT_OK must stay first (code 0).
     */
    public enum ResponseCode {
        RESULT_OK
    }

    /**
     * State of a purchase as named by the purchase server (valueOf(String) reads its answer).
     */
    public enum PurchaseState {
        PURCHASED, CANCELED, REFUNDED, PENDING
    }
}
