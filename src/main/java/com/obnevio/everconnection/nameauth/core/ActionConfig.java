/*
 * Static string constants for the name-auth code; APP_NAME_APP_TEST matches the application ID in
 * BuildConfig.
 */
package com.obnevio.everconnection.nameauth.core;

public class ActionConfig {

    public static final String SECRET_KEY = "YOUR_SECRET_KEY";
    public static final String APP_NAME_APP_TEST= "com.obnevio.everconnection";
    public static final String APP_ID="YOUR_APP_ID";
    public static final String APP_SECRET="YOUR_APP_SECRET";
}
