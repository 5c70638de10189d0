/*
 * Holds the config key and default number of hours between unforced fetches.
 */
package com.evernote.config.constants;

public class ConfigConstants {
    public static final String CONFIG_REQUEST_INTERVAL = "config_request_interval";
    public static final int CONFIG_REQUEST_DEFAULT_INTERVAL = 24;

}
