/*
 * Checks through PackageManager whether app packages are installed and builds ACTION_VIEW intents
 * for an app-store page. Each intent getter prefers the store at ANDROID_MARKET_PACKAGE, falls
 * back to the one at AMAZON_APP_STORE_PACKAGE, and returns null when neither is installed. A
 * package counts as installed when getPackageInfo succeeds; NameNotFoundException means absent.
 */
package com.evernote.eninkcontrol.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.evernote.android.arch.log.compat.Logger;

public class MarketUtils {
    public final static String TAG = "MarketUtils";
    public final static String AMAZON_APP_STORE_PACKAGE = "com.amazon.venezia";
    public final static String ANDROID_MARKET_PACKAGE = "com.android.vending";
    public final static String APP_MARKET_URI_STRING = "market://details?id=com.evernote";
    public final static String WIDGET_APP_MARKET_URI_STRING = "market://details?id=com.evernote.widget";
    public final static String PENULTIMATE_MARKET_URI_STRING = "market://details?id=com.evernote.eninkcontrol";
    public final static String APP_AMAZON_APP_STORE_STRING = "amzn://apps/android?p=com.evernote";
    public final static String WIDGET_APP_AMAZON_APP_STORE_STRING = "amzn://apps/android?p=com.evernote.widget";
    public final static String PENULTIMATE_AMAZON_APP_STORE_URI_STRING = "amzn://apps/android?p=com.evernote.eninkcontrol";
    public final static String APP_BETA_URI_STRING = "http://s.app.example/androidpreview";
    public final static String PENULTIMATE_BETA_URI_STRING = "http://s.app.example/penultimatebeta";
    public final static String WIDGET_APP_BETA_URI_STRING = "http://s.app.example/andwidgetpreview";

    /**
     * Tries the first package name, and the second only if the first is missing; either one being
     * present gives true. Exceptions from getPackageInfo other than NameNotFoundException are not
     * caught.
     */
    public static boolean isEvernoteInstalled(Context context) {
        try {
            // Check for evernote
            context.getPackageManager().getPackageInfo("com.evernote", 0);
            return true;

        } catch (PackageManager.NameNotFoundException e) {
            try {
                // Check for evernote world
                context.getPackageManager().getPackageInfo("com.evernote.world", 0);
                return true;
            }
            catch (PackageManager.NameNotFoundException ex2) {

            }
        }
        return false;
    }

    /**
     * Returns null when neither store is installed, so callers must check the result before
     * starting it. Each call queries PackageManager again and logs each check.
     */
    public static Intent getEvernoteAppMarketIntent(Context context) {
        if (isAndroidMarketInstalled(context)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(APP_MARKET_URI_STRING));
        }
        if (isAmazonAppStoreInstalled(context)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(APP_AMAZON_APP_STORE_STRING));
        }
        return null;
    }

    /**
     * Uses the same store order as getEvernoteAppMarketIntent, with the PENULTIMATE_ URI
     * constants.
     */
    public static Intent getPenultimateAppMarketIntent(Context context) {
        if (isAndroidMarketInstalled(context)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(PENULTIMATE_MARKET_URI_STRING));
        }
        if (isAmazonAppStoreInstalled(context)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(PENULTIMATE_AMAZON_APP_STORE_URI_STRING));
        }
        return null;
    }

    /**
     * result starts true and is cleared only by NameNotFoundException; each outcome is logged at
     * verbose level.
     */
    public static boolean isAmazonAppStoreInstalled(Context context) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(AMAZON_APP_STORE_PACKAGE, 0);
            Logger.v("isAmazonAppStoreInstalled() - Amazon App Store is installed");
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
            Logger.v("isAmazonAppStoreInstalled() - Amazon App Store is not installed");
        }

        return result;
    }

    /**
     * Mirrors isAmazonAppStoreInstalled for ANDROID_MARKET_PACKAGE; in both intent getters a true
     * result here takes precedence over the other store.
     */
    public static boolean isAndroidMarketInstalled(Context context) {
        boolean result = true;
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(ANDROID_MARKET_PACKAGE, 0);
            Logger.v("isAndroidMarketInstalled() - Android Market is installed");
        } catch (PackageManager.NameNotFoundException e) {
            result = false;
            Logger.v("isAndroidMarketInstalled() - Android Market is not installed");
        }

        return result;
    }
}
