/*
 * Writes message, sku and suffix, joined in that order, as one debug line.
 */
package com.evernote.billing;

import com.evernote.android.arch.log.compat.Logger;

public final class BillingPreferenceLog {
    public static void logDebug(String message, String sku, String suffix, Logger log) {
        log.debug(message + sku + suffix);
    }
}
