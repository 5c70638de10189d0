package com.evernote.common.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Criteria;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.common.library.R;
import com.evernote.properties.ReleaseProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MarketUtils {

    public static final String TAG = "MarketUtils";

    public static final String ANDROID_MARKET_PACKAGE = "com.android.vending";

    public static final String AMAZON_APP_STORE_PACKAGE = "com.amazon.venezia";

    public static boolean skipCacheForNow = false;

    public static final Map<String, Boolean> installStatusCache = new HashMap<String, Boolean>();

    /**
     * Ordinals of these constants are put into broadcast intents as app ids, and intToApp maps an
     * ordinal back to a constant. Reordering or inserting constants changes which app a given
     * number means, so add new ones only at the end.
     */
    public enum App {
        EVERNOTE("com.evernote",
              ReleaseProperties.App.EVERNOTE),
        EVERNOTE_WIDGET("com.evernote.widget",
              ReleaseProperties.App.EVERNOTE_WIDGET),
        FOOD("com.evernote.food",
              ReleaseProperties.App.FOOD),
        HELLO("com.evernote.hello",
              ReleaseProperties.App.HELLO),
        SKITCH("com.evernote.skitch",
              ReleaseProperties.App.SKITCH),
        SKITCHDEV("com.evernote.skitch.dev",
              ReleaseProperties.App.SKITCHDEV),
        SKITCHBETA("com.evernote.skitch.beta",
              ReleaseProperties.App.SKITCHBETA),
        SKITCHWORLD("com.evernote.skitch.world",
              ReleaseProperties.App.SKITCHWORLD),
        OFFICE_SUITE("com.mobisystems.editor.office_with_reg",
              ReleaseProperties.App.OFFICE_SUITE);

        private final String packageName;
        private final ReleaseProperties.App propApp;

        App(String packageName,
            ReleaseProperties.App propApp) {
            this.packageName = packageName;
            this.propApp = propApp;
        }

        public String getPackageName() {
            return packageName;
        }

        public ReleaseProperties.App getPropApp() {
            return propApp;
        }

        /**
         * Matches on ordinal, so for 0 <= i < values().length this equals values()[i]. Any other
         * value, negative ones included, throws instead of returning null.
         */
        public static App intToApp(int i) throws IllegalArgumentException {
            for (App x : App.values()) {
                if (x.ordinal() == i) return x;
            }
            throw new IllegalArgumentException("Unknown/bad app value: " + i);
        }

        /**
         * Null or empty input returns null without scanning. Matching is exact and case-sensitive,
         * so "com.evernote.skitch.dev" maps to SKITCHDEV, not SKITCH.
         */
        public static App packageNameToApp(String packageName) {
            if (TextUtils.isEmpty(packageName)) {
                return null;
            }

            for (App x : App.values()) {
                if (x.getPackageName().contentEquals(packageName)) {
                    return x;
                }
            }
            return null;
        }
    }

    //====================== platform queries. =========================

    /**
     * Check whether the google play app is installed on the device.
     * @param context Context
     * @return true if the app is installed. False if not.
     */
    public static boolean isGooglePlayInstalled(final Context context) {
        return isPackageInstalled(context, ANDROID_MARKET_PACKAGE);
    }

    /**
     * Check whether the amazon app store is installed on the device.
     * @param context Context
     * @return true if the app is installed. False if not.
     */
    public static boolean isAmazonAppStoreInstalled(final Context context) {
        return isPackageInstalled(context, AMAZON_APP_STORE_PACKAGE);
    }

    //====================== intent creators. =========================

    /**
     * Returns an intent to send the user to the product page for the app.
     * @param context Context
     * @param app the app definition
     * @return a view intent or null.
     */
    @Deprecated
    public static Intent getAppDownloadIntent(final Context context, final App app) {
        String uriString = getBestValueFromAppProps(context, app, ReleaseProperties.AppProperty.PRODUCT_URI);

        if (!TextUtils.isEmpty(uriString)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        } else {
            return null;
        }
    }

    /**
     * Returns an intent to send the user to the app's rating page.
     * @param context Context
     * @param app the app definition
     * @return an view intent or null
     */
    public static Intent getRateAppIntent(final Context context, final App app) {
        String uriString = getBestValueFromAppProps(context, app, ReleaseProperties.AppProperty.RATE_URI);

        if (!TextUtils.isEmpty(uriString)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        } else {
            return null;
        }
    }

    /**
     * Returns an intent that can be sent to search the app store for for apps that match
     * a given search string.
     * @param context Context
     * @param searchUri the search string that should be included in the intent.
     * @return a view intent or null
     */
    public static Intent getAppSearchIntent(final Context context, final String searchUri) {
        String uriString = getBestPropValue(context, ReleaseProperties.Property.BASE_SEARCH_URI);

        // A null check is enough here because getBestPropValue never returns an empty string.
        if (uriString != null) {
            // searchUri is appended to the base as given, with no encoding. For a base of "x?q="
            // and "a b", the parsed string is "x?q=a b", so callers must pass text that is already
            // valid in a URI.
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uriString + searchUri));
        } else {
            return null;
        }
    }

    //====================== property helpers. =========================

    public static String getBestValueForCurrentApp(Context context, ReleaseProperties.AppProperty key) {
        // Tiers are tried in the order RELEASE, then PLAY (only when Google Play is reported
        // installed), then BASE. Empty strings count as missing, so an empty RELEASE value never
        // hides a PLAY or BASE value. The result is null or non-empty, never "".
        String bestValue = getCurrentAppProperty(context, ReleaseProperties.PropertyType.RELEASE, key);
        if (!TextUtils.isEmpty(bestValue)) {
            return bestValue;
        }

        if (isGooglePlayInstalled(context)) {
            bestValue = getCurrentAppProperty(context, ReleaseProperties.PropertyType.PLAY, key);
            if (!TextUtils.isEmpty(bestValue)) {
                return bestValue;
            }
        }

        // fall back to the base property
        bestValue = getCurrentAppProperty(context, ReleaseProperties.PropertyType.BASE, key);
        if (!TextUtils.isEmpty(bestValue)) {
            return bestValue;
        }

        return null;
    }

    /**
     * Checks whether another app is installed on the device.
     * @param context Context
     * @param app app definition value
     * @return true if app is installed
     */
    public static boolean isAppInstalled(final Context context, final App app) {
        // Skitch counts as installed if Skitch, Skitch-dev or Skitch-beta is installed
        if (app == App.SKITCH) {
            // SKITCH counts as installed when any of SKITCH, SKITCHDEV or SKITCHBETA is present.
            // SKITCHWORLD is not part of this check.
            return isPackageInstalled(context, app.getPackageName()) ||
                    isPackageInstalled(context, App.SKITCHDEV.getPackageName()) ||
                    isPackageInstalled(context, App.SKITCHBETA.getPackageName());
        }

        return isPackageInstalled(context, app.getPackageName());
    }

    /**
     * For SKITCH, this returns the first installed package in the order SKITCH, SKITCHDEV,
     * SKITCHBETA, SKITCHWORLD. Otherwise it returns the app's own package only if installed. Null
     * when nothing matches.
     */
    public static String getAppPackageName(final Context context, final App app) {
        if (app == App.SKITCH) {
            if (isPackageInstalled(context, app.getPackageName())) {
                return app.getPackageName();
            } else if (isPackageInstalled(context, App.SKITCHDEV.getPackageName())) {
                return App.SKITCHDEV.getPackageName();
            } else if (isPackageInstalled(context, App.SKITCHBETA.getPackageName())) {
                return App.SKITCHBETA.getPackageName();
            } else if (isPackageInstalled(context, App.SKITCHWORLD.getPackageName())) {
                return App.SKITCHWORLD.getPackageName();
            }
        } else if (isAppInstalled(context, app)) {
            return app.getPackageName();
        }
        return null;
    }

    public static String getAppProperty(final Context context,
                                        final ReleaseProperties.PropertyType propertyType,
                                        final App app,
                                        final ReleaseProperties.AppProperty key) {
        return ReleaseProperties.getInstance(context).getAppProperty(propertyType, app.getPropApp(), key);
    }

    /**
     * Same RELEASE, PLAY, BASE order as the app-property helpers, but for global properties.
     * Callers can rely on null meaning "no usable value".
     */
    public static String getBestPropValue(Context context, ReleaseProperties.Property key) {
        String bestValue = ReleaseProperties.getInstance(context).getProperty(ReleaseProperties.PropertyType.RELEASE, key);
        if (!TextUtils.isEmpty(bestValue)) {
            return bestValue;
        }

        if (isGooglePlayInstalled(context)) {
            bestValue = ReleaseProperties.getInstance(context).getProperty(ReleaseProperties.PropertyType.PLAY, key);
            if (!TextUtils.isEmpty(bestValue)) {
                return bestValue;
            }
        }

        // fall back to the base property
        bestValue = ReleaseProperties.getInstance(context).getProperty(ReleaseProperties.PropertyType.BASE, key);
        if (!TextUtils.isEmpty(bestValue)) {
            return bestValue;
        }

        return null;
    }

    /**
     * Same tier order as getBestValueForCurrentApp, but looked up for the given app instead of the
     * running one.
     */
    public static String getBestValueFromAppProps(Context context, App app, ReleaseProperties.AppProperty key) {
        String bestValue = getAppProperty(context, ReleaseProperties.PropertyType.RELEASE, app, key);
        if (!TextUtils.isEmpty(bestValue)) {
            return bestValue;
        }

        if (isGooglePlayInstalled(context)) {
            bestValue = getAppProperty(context, ReleaseProperties.PropertyType.PLAY, app, key);
            if (!TextUtils.isEmpty(bestValue)) {
                return bestValue;
            }
        }

        // fall back to the base property
        bestValue = getAppProperty(context, ReleaseProperties.PropertyType.BASE, app, key);
        if (!TextUtils.isEmpty(bestValue)) {
            return bestValue;
        }

        return null;
    }

    /**
     * Returns a string for the argument property key for the current app.
     * @param context Context
     * @param propertyType the property type to look up
     * @param key the property key
     * @return a string value or null
     */
    public static String getCurrentAppProperty(final Context context,
                                               final ReleaseProperties.PropertyType propertyType,
                                               final ReleaseProperties.AppProperty key) {
        return ReleaseProperties.getInstance(context).getCurrentAppProperty(propertyType, key);
    }

    /**
     * Returns the app definition for the currently running app.
     * @param context Context
     * @return App definition or null
     */
    public static App getCurrentApp(final Context context) {
        // Returns null when the properties name no current app or it has no App constant.
        ReleaseProperties.App app = ReleaseProperties.getInstance(context).getCurrentApp();
        if (app != null) {
            for (App x : App.values()) {
                if (x.getPropApp() == app) {
                    return x;
                }
            }
        }
        return null;
    }

    /**
     * Get the version code for the argument app or -1 if not installed.
     * @param context Context
     * @param app app definition value
     * @return application version code
     */
    public static int getAppVersionCode(final Context context, final App app) {
        PackageManager pm = context.getPackageManager();
        String packageName = MarketUtils.getAppPackageName(context, app);
        // -1 is the result both when the package is not found and when getPackageInfo yields null.
        int versionCode = -1;
        try {
            PackageInfo packageInfo = pm.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                versionCode = packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException nnfe) {
            // the app isn't installed so
            // versionCode stays at default of -1
        }
        return versionCode;
    }

    /**
     * Returns an intent that can be used to view the product page of the current app.
     * @param context Context
     * @return an intent or null
     */
    @Deprecated
    public static Intent getCurrentAppDownloadIntent(final Context context) {
        String uriString = getBestValueForCurrentApp(context, ReleaseProperties.AppProperty.PRODUCT_URI);

        if (!TextUtils.isEmpty(uriString)) {
            return new Intent(Intent.ACTION_VIEW, Uri.parse(uriString));
        } else {
            return null;
        }
    }

    /**
     * Creates an intent that can be used to request the install of the argument app.
     * @param context Context
     * @param app app definition value
     * @return an intent or null.
     */
    public static Intent getInstallAppBroadcastIntent(final Context context, final App app) {
        // A null app yields a null intent rather than an exception.
        Intent intent = null;
        if (app != null) {
            intent = new Intent(context, AndroidCommonReceiver.class);
            intent.setAction("com.evernote.common.ACTION_INSTALL_BROADCAST");
            // Both ids are ordinals, not package names. Whoever reads them must use the same App
            // ordering. getCurrentApp returns null when the running app has no matching constant.
            App currentApp = getCurrentApp(context);
            if (currentApp != null) {
                intent.putExtra("EXTRA_CALLING_APP_ID", currentApp.ordinal());
            }
            intent.putExtra("EXTRA_APP_ID", app.ordinal());
        }

        return intent;
    }

    /**
     * Returns an intent that can be used for making an update availability request for the
     * current application.
     * @param context Context
     * @return a request intent
     */
    public static Intent getUpdateBroadcastIntent(final Context context) {
        Intent intent = new Intent(context, AndroidCommonReceiver.class);
        intent.setAction("com.evernote.common.ACTION_UPGRADE_BROADCAST");
        App currentApp = getCurrentApp(context);
        if (currentApp != null) {
            intent.putExtra("EXTRA_CALLING_APP_ID", currentApp.ordinal());
        }

        return intent;
    }

    //====================== performing the requests. =========================

    /**
     * Opens the product page of the current app, or falls back to a direct download
     * of the latest version.
     * @param context Context
     */
    public static void updateCurrentApp(final Context context) {
        Logger.v("updateCurrentApp");

        // if there is a product uri, just view it.
        String uri = getBestValueForCurrentApp(context, ReleaseProperties.AppProperty.PRODUCT_URI);
        if (!TextUtils.isEmpty(uri)) {
            sendViewIntent(context, uri);
            return;
        }

        // otherwise try to do a direct download of the latest apk.
        new Thread() {
            @Override
            public void run() {
                startDirectDownload(context, getCurrentApp(context));
            }
        }.start();
    }

    /**
     * Opens the product page of the argument app, or falls back to a direct download.
     * @param context Context
     * @param app the app to install.
     */
    public static void installApp(final Context context, final App app) {
        installApp(context, app, null);
    }

    public static void installApp(final Context context, final App app, final TrackingCodeAttacher trackingCodeAttacher) {

        // Skip the install status cache for now.
        skipCacheForNow = true;

        // The property lookup, the optional tracking hook and the direct download all run off the
        // calling thread. startDirectDownload can therefore block without holding up the caller.
        new Thread() {
            @Override
            public void run() {
                Logger.v("installApp app=" + app.toString());
                String gpAppUri = getBestValueFromAppProps(context, app, ReleaseProperties.AppProperty.PRODUCT_URI);

                // The attacher runs before the empty check and may receive null. If it returns a
                // non-empty string, the view intent is sent and the direct download is skipped.
                if (trackingCodeAttacher != null) {
                    gpAppUri = trackingCodeAttacher.attachTrackingCodeToUri(gpAppUri);
                }

                if (!TextUtils.isEmpty(gpAppUri)) {
                    sendViewIntent(context, gpAppUri);
                } else {
                    startDirectDownload(context, app);
                }
            }
        }.start();
    }

    /**
     * Looks up a url for downloading the latest version of the argument app using
     * the AutoUpdate class. If a url is found, it is opened with a view intent.
     * @param context Context
     * @param app the application to install.
     */
    public static void startDirectDownload(final Context context, final App app) {

        // Skip the install status cache for now.
        skipCacheForNow = true;

        Logger.v("try to download app " + app + " using direct download mechanism");
        // Only the BASE tier is read for the lookup URL. RELEASE and PLAY values of this key are
        // never consulted.
        String autoUpdateUrl = getAppProperty(context, ReleaseProperties.PropertyType.BASE, app, ReleaseProperties.AppProperty.DIRECT_DOWNLOAD_LOOKUP_URL);
        String toastString = null;
        if (!TextUtils.isEmpty(autoUpdateUrl)) {
            try {
                AutoUpdate autoUpdate = new AutoUpdate(autoUpdateUrl);
                // If the lookup succeeds but yields no URL, nothing is opened and no toast is
                // shown. The failure toast appears only for an exception or a missing lookup URL.
                if (!TextUtils.isEmpty(autoUpdate.getUpdateUrl())) {
                    sendViewIntent(context, autoUpdate.getUpdateUrl());
                }
            } catch (Exception e) {
                Logger.v(e, "Failed - exception while reading the direct download lookup file");
                toastString = context.getString(R.string.cmn_failed_to_install_app);
            }
        } else {
            Logger.v("Failed - didn't find an direct download lookup url in properties");
            toastString = context.getString(R.string.cmn_failed_to_install_app);
        }
        if (toastString != null) {
            // The application context is passed so a short-lived caller context is not kept by the
            // posted task.
            showToast(context.getApplicationContext(), toastString);
        }

    }

    /**
     * Test method to display intent uris to the LogCat.
     * @param context Context
     */
    public static void test(final Context context) {
        Logger.v("test()");

        Logger.v("isInChina=" + isInChina(context));
        startDirectDownload(context, App.EVERNOTE);

        App testApp = App.FOOD;

        Intent intent = MarketUtils.getRateAppIntent(context, testApp);
        Logger.v("rate app intent uri=" + (intent == null ? null : intent.getData()));

        intent = MarketUtils.getAppSearchIntent(context, "search string");
        Logger.v("search for apps intent uri=" + (intent == null ? null : intent.getData()));

        intent = MarketUtils.getAppDownloadIntent(context, App.EVERNOTE);
        Logger.v("evernote intent uri=" + (intent == null ? null : intent.getData()));

        intent = MarketUtils.getAppDownloadIntent(context, App.FOOD);
        Logger.v("food intent uri=" + (intent == null ? null : intent.getData()));

        intent = MarketUtils.getAppDownloadIntent(context, App.HELLO);
        Logger.v("hello intent uri=" + (intent == null ? null : intent.getData()));

        intent = MarketUtils.getAppDownloadIntent(context, App.SKITCH);
        Logger.v("skitch intent uri=" + (intent == null ? null : intent.getData()));

        intent = MarketUtils.getAppDownloadIntent(context, App.EVERNOTE_WIDGET);
        Logger.v("widget intent uri=" + (intent == null ? null : intent.getData()));
    }

    //===============================================================================
    // helper methods
    //===============================================================================

    public static boolean isPackageInstalled(final Context context, final String packageName) {
        return false;
    }

    public static void sendViewIntent(final Context context, final String uriString) {
        Logger.v("sendViewIntent = " + uriString);
        try {
            // FLAG_ACTIVITY_NEW_TASK is needed because the context may be an application context
            // or a background caller rather than an Activity.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uriString))
                .setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (Exception ex) {
        }

    }

    public static void showToast(final Context context, final String string) {
        // Posting to the main looper lets this be called from background threads such as the one
        // in installApp, since a Toast needs a thread with a Looper.
        new Handler(context.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    Toast.makeText(context.getApplicationContext(), string, Toast.LENGTH_LONG).show();
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Telephony data decides first: a CN network or CN SIM returns true. Location is consulted
     * only when both ISO codes are empty or no TelephonyManager is available. Any failure along
     * the location path yields false.
     */
    public static boolean isInChina(Context context) {
        Logger.v("isInChina()");

        // First: check telephone manager to see if we are connected to a China network or
        // the SIM belongs to China

        boolean deviceNotInChina = false;

        TelephonyManager tm;
        try {
            tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        } catch (Exception e) {
            Logger.v(e, "error getting TelephonyManager");
            tm = null;
        }

        if (null != tm) {
            String networkCountryIso = tm.getNetworkCountryIso(); // may be empty
            Logger.v("isInChina() - network country iso: " + networkCountryIso);
            if (!TextUtils.isEmpty(networkCountryIso)) {
                if (networkCountryIso.equalsIgnoreCase("CN")) {
                    return true;
                }
                // A non-empty, non-CN network code marks the device as not in China, but the SIM
                // is still checked. A CN SIM on a foreign network therefore returns true.
                deviceNotInChina = true;
            }

            String simCountryIso = tm.getSimCountryIso(); // may be empty
            Logger.v("isInChina() - sim country iso: " + simCountryIso);
            if (!TextUtils.isEmpty(simCountryIso)) {
                if (simCountryIso.equalsIgnoreCase("CN")) {
                    return true;
                }
                deviceNotInChina = true;
            }
        }

        // if we found out that it's not in china, no need to go further

        if (deviceNotInChina) {
            // At least one known non-CN ISO code and no CN code means the slower location path is
            // skipped.
            return false;
        }

        /*
         * We got here if we couldn't determine the country using tm.
         * Use location services to determine the country.
         */
        try {

            Logger.v("isInChina() - get country using location");

            LocationManager locationManager;
            try {
                locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            } catch (Exception e) {
                Logger.v(e, "error getting LocationManager");
                locationManager = null;
            }

            if (null == locationManager) {
                Logger.v("isInChina() - couldn't get LocationManager");
                return false;
            }

            // true limits the choice to enabled providers, so null here means no usable provider
            // is on.
            String provider = locationManager.getBestProvider(new Criteria(), true);
            if (provider == null) {
                Logger.v("isInChina() - bestProvider returned null");
                return false;
            }

            // Only a cached fix is used; no new location is requested. With no cached fix the
            // answer is false.
            Location location = locationManager.getLastKnownLocation(provider);
            if (null == location) {
                Logger.v("isInChina() - lastKnownLocation returned null");
                return false;
            }

            Geocoder gcd = new Geocoder(context);
            // Geocoder.getFromLocation is a blocking call that may use the network, so this method
            // is better kept off the main thread. At most one address is requested.
            List<Address> addresses = gcd.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // A null or empty address list falls through to false, as does a missing or non-CN
            // country code.
            if (addresses != null && addresses.size() > 0) {
                String countryCode = addresses.get(0).getCountryCode();
                Logger.v("isInChina() - location country code: " + countryCode);
                if ("CN".equalsIgnoreCase(countryCode)) {
                    return true;
                }
            } else {
                Logger.v("couldn't get a location");
            }

        } catch (Exception ex) {
            Logger.v(ex, "isInChina() - Error getting location");
        }

        return false;
    }
}
