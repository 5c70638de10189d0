/*
 * Holds one key name for looking up a fetched configuration value.
 */
package com.evernote.config.constants;

public class CountlyConstants {
    public static final String COUNTLY_ENABLED = "CountlyEnabled";
}
