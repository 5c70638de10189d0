/*
 * Carries a purchase-service failure as an ErrorRespCode. The String constructor maps a server
 * code by exact constant name and falls back to UNKNOWN, while the enum constructor stores the
 * code it is given.
 */
package com.evernote.billing;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.billing.ENPurchaseServiceClient.ErrorRespCode;

public class ENPurchaseServiceException extends Exception {

    private static final long serialVersionUID = 1L;

    public static final Logger LOGGER = Logger.getLogger(ENPurchaseServiceException.class);


    private ErrorRespCode respCode = null;


    public ENPurchaseServiceException(String errRespCode) {
        super("Got error response code: " + errRespCode);
        try {
            // The match is case-sensitive. "INVALID_RECEIPT" gives INVALID_RECEIPT, but
            // "invalid_receipt" gives UNKNOWN.
            respCode = ErrorRespCode.valueOf(errRespCode);
        } catch (IllegalArgumentException e) {
            LOGGER.debug("Unknown errRespCode:" + errRespCode);
            respCode = ErrorRespCode.UNKNOWN;
        }
    }

    public ErrorRespCode getErrorCode() {
        return respCode;
    }

    public ENPurchaseServiceException(ErrorRespCode errRespCode) {
        super("Got error response code: " + errRespCode);
        respCode = errRespCode;
    }
}
