package com.evernote.config.constants;

/**
 * @Description: Configurations of Payment.
 *
 **/
public class PaymentConstants {
    /**
     * No default is defined here; callers pass one to getConfig.
     */
    public static final String RECURRING_CONFIG = "recurring_config";
}
