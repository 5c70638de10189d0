/*
 * Fetches an update XML document over HTTP, turns each release element into an UpdateEntry and
 * keeps the entry that best suits the device's API level. Static helpers read ReleaseProperties to
 * decide whether update checks are enabled and when they are due. They also wrap a full check in
 * an RxJava Single that compares the chosen entry with the installed versionCode and REVISION. A
 * stored timestamp in SharedPreferences links a successful check to the next timing decision.
 */
package com.evernote.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.properties.ReleaseProperties;

import io.reactivex.Single;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helper class for checking auto updates.
 */
public class AutoUpdate  {

    public static final String AUTO_UPDATE_HOST = "update.vendor.example";

    public static final String AUTO_UPDATE_FILE = "update.xml";

    /**
     * SharedPreferences key for the wall-clock milliseconds of the last successful fetch.
     * emitAutoUpdateCheck writes it and isTimeToCheckForUpdate reads it.
     */
    public static final String PREF_LAST_UPDATE_CHECK = "LastUpdateCheck";

    public static final String TAG = "AutoUpdate";

    /**
     * Entry chosen by getBestEntry after parsing. It is null when no release applies to this
     * device, and the getters below then return null or 0.
     */
    public UpdateEntry mBestEntry;

    /**
     * All network and parsing work happens inside the constructor, so the call blocks and any
     * failure is thrown to the caller. Android forbids this kind of network call on the main
     * thread.
     */
    public AutoUpdate(String urlString) throws Exception {
        Logger.v("AutoUpdate=" + urlString);

        URL url = new URL(urlString);
        InputStream inputStream = null;
        HttpURLConnection connection = null;

        try {
            connection =  (HttpURLConnection) url.openConnection();
            connection.connect();

            int responseCode = connection.getResponseCode();
            // Any status other than 200 aborts the check with an exception.
            if (responseCode != HttpURLConnection.HTTP_OK) {
                throw new Exception("Failed to retrieve auto-update from: " + urlString + " HTTP Response code: " + responseCode);
            }

            XmlParserFactory factory = new XmlParserFactory();
            XmlPullParser parser = factory.newPullParser();

            inputStream = new BufferedInputStream(connection.getInputStream());

            parser.setInput(inputStream, "utf-8");

            int eventType = parser.getEventType();
            mBestEntry = null;

            List<UpdateEntry> uplist = new ArrayList<>();
            uplist.clear();

            // Walks every pull event. Only a START_TAG for an element named release, in any letter
            // case, produces an entry, and all other elements are skipped.
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                case XmlPullParser.START_TAG:
                    if (parser.getName().toLowerCase(Locale.US).equals("release")) {
                        UpdateEntry entry = new UpdateEntry();
                        entry.platform = parser.getAttributeValue(null, "platform");

                        // A missing or non-numeric minApi leaves the value at 0, which makes the
                        // entry apply to every API level.
                        try {
                            String minApiString = parser.getAttributeValue(null, "minApi");
                            entry.minApi = Integer.valueOf(minApiString);
                        } catch (Exception ex) {
                            Logger.v(ex, "Couldn't parse minApi");
                        }

                        entry.versionName = parser.getAttributeValue(null, "versionName");
                        // Unlike minApi, versionCode is required. A missing or non-numeric value
                        // throws NumberFormatException out of the constructor, and the whole check
                        // fails.
                        entry.versionCode = Integer.valueOf(parser.getAttributeValue(null, "versionCode"));
                        entry.buildNumber = parser.getAttributeValue(null, "buildNumber");
                        entry.updateUrl = parser.getAttributeValue(null, "updateUrl");
                        uplist.add(entry);
                    }

                    break;
                }

                eventType = parser.next();
            }

            Logger.v("Entries found:");
            for(UpdateEntry entry : uplist) {
                Logger.v(entry.toString());
            }

            mBestEntry = getBestEntry(uplist);
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (Exception ignore) {
                    // Nothing to do
                }
            }

            if (connection != null) {
                try {
                    connection.disconnect();
                } catch (Exception ignore) {
                    // Nothing to do
                }
            }
        }
    }

    /**
     * Skips releases that need a newer API than the device has. It then prefers a higher
     * versionCode, or a higher minApi at an equal or higher versionCode. Example on API 28 with
     * (minApi 21, code 100), (26, 100) and (30, 105): the third is skipped, the first is taken,
     * and the second replaces it because 26 > 21 and 100 >= 100. Returns null for an empty list or
     * when no entry applies.
     */
    public final UpdateEntry getBestEntry(List<UpdateEntry> uplist) {
        UpdateEntry result = null;

        for (UpdateEntry uentry : uplist) {
            if (uentry.minApi > Build.VERSION.SDK_INT) {
                Logger.v("entry not applicable to this version of android - " + uentry);
                continue;
            }

            if (result == null) {
                result = uentry;
            } else if (uentry.minApi > result.minApi && uentry.versionCode >= result.versionCode) {
                result = uentry;
            } else if (uentry.versionCode > result.versionCode) {
                result = uentry;
            }
        }

        Logger.v("Best Entry: " + result);

        return result;
    }

    /**
     * One parsed release element. A missing string attribute gives null from getAttributeValue,
     * which overwrites the default, so versionName can still end up null.
     */
    public static class UpdateEntry {
        public String platform = null;
        public String versionName = "0.0.0";
        public int versionCode = 0;
        public int minApi = 0;
        public String buildNumber;

        public String updateUrl;

        /**
         * Private, so only the parsing code in AutoUpdate creates entries.
         */
        private UpdateEntry() {
        }

        @Override
        public String toString() {
            return "entry: platform=" + platform
                + " minApi=" + minApi
                + " versionName=" + versionName
                + " versionCode=" + versionCode
                + " url=" + updateUrl;
        }
    }

    public String getVersionName() {
        return (mBestEntry == null) ? null : mBestEntry.versionName;
    }

    public int getVersionCode() {
        return (mBestEntry == null) ? 0 : mBestEntry.versionCode;
    }

    public String getBuildNumber() {
        return (mBestEntry == null) ? null : mBestEntry.buildNumber;
    }

    public String getPlatform() {
        return (mBestEntry == null) ? null : mBestEntry.platform;
    }

    public String getUpdateUrl() {
        return (mBestEntry == null) ? null : mBestEntry.updateUrl;
    }

    /**
     * An inner class rather than a static one, so each instance needs an enclosing AutoUpdate, as
     * the constructor provides.
     */
    public class XmlParserFactory {

        public XmlPullParserFactory factory;

        /**
         * Creates the factory. Does the necessary but annoying initialization.
         * @throws IOException if it cannot be created.
         */
        public XmlParserFactory() throws IOException {
            try {
                // Configures a parser that does not validate and ignores namespaces, does not
                // process DOCDECL and runs in relaxed mode to accept loosely formed XML.
                factory = XmlPullParserFactory.newInstance();
                factory.setValidating(false);
                factory.setNamespaceAware(false);

                factory.setFeature("http://xmlpull.org/v1/doc/features.html#process-docdecl", false);
                factory.setFeature("http://xmlpull.org/v1/doc/features.html#relaxed", true);
            } catch (XmlPullParserException e) {
                Logger.v(e, "Failed to construct parser.");
                // Setup errors are rethrown as IOException that carries the cause's text, not the
                // cause itself.
                throw new IOException(e.toString());
            }
        }

        public XmlPullParser newPullParser() throws XmlPullParserException {
            return factory.newPullParser();
        }
    }

    /**
     * This mode is on only when the AUTO_UPDATE_URL property holds exactly the marker string
     * compared here instead of a URL.
     */
    public static boolean isAppCenterAutoUpdateEnabled(Context context) {
        String appUpdateCenterUrl = ReleaseProperties.getInstance(context).getCurrentAppProperty(ReleaseProperties.AppProperty.AUTO_UPDATE_URL);
        return "AppCenter".equals(appUpdateCenterUrl);
    }

    /**
     * True when AUTO_UPDATE_URL is a non-empty value other than that marker and "none". The
     * property then serves as the document URL for emitAutoUpdateCheck.
     */
    public static boolean isNormalAutoUpdateEnabled(Context context) {
        String appUpdateCenterUrl = ReleaseProperties.getInstance(context).getCurrentAppProperty(ReleaseProperties.AppProperty.AUTO_UPDATE_URL);
        return !isAppCenterAutoUpdateEnabled(context) && !TextUtils.isEmpty(appUpdateCenterUrl) && !appUpdateCenterUrl.equals("none");
    }

    /**
     * Uses AUTO_UPDATE_URL as the document URL. If the value is not a URL, the AutoUpdate
     * constructor throws, the error is logged and the Single emits a result with no update.
     */
    public static Single<AutoUpdateInfo> emitAutoUpdateCheck(Context context) {
        String appUpdateCenterUrl = ReleaseProperties.getInstance(context).getCurrentAppProperty(ReleaseProperties.AppProperty.AUTO_UPDATE_URL);
        return emitAutoUpdateCheck(context, appUpdateCenterUrl);
    }

    public static Single<AutoUpdateInfo> emitAutoUpdateCheck(final Context context, String appUpdateCenterUrl) {

        // Nothing runs until something subscribes, and the work then runs on whatever scheduler
        // the subscriber uses. Errors during fetching or comparing become a no-update result
        // instead of an error.
        return Single.fromCallable(new Callable<AutoUpdateInfo>() {

            @Override
            public AutoUpdateInfo call() throws Exception {
                Context appContext = context.getApplicationContext();
                SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(appContext);
                AutoUpdate au = null;
                boolean success = false;

                Logger.v("checkAutoUpdate()::Looking for updates");

                Uri versionFound = null;
                boolean updateNeeded = false;

                try {
                    au = new AutoUpdate(appUpdateCenterUrl);

                    // The check time is stored only after a successful fetch, so after a failed
                    // attempt isTimeToCheckForUpdate keeps returning true if it did before.
                    long updateCheckTime = System.currentTimeMillis();
                    pref.edit().putLong(PREF_LAST_UPDATE_CHECK, updateCheckTime).apply();
                    success = true;
                } catch (Exception ex) {
                    Logger.v("AutoUpdate()::error=" + ex.toString());
                }

                if (success) {
                    try {
                        Logger.v(TAG, "autoUpdateCheck()::UPDATE_XML=" + appUpdateCenterUrl);
                        // When no entry applies, version code 0 and a null build number make this
                        // return false for any installed app with a positive versionCode.
                        updateNeeded = isNewVersionAvailable(context, au.getVersionCode(), au.getBuildNumber());

                        // An update counts only when a newer build exists and its entry gives a
                        // URL to fetch it from.
                        if (updateNeeded && au.getUpdateUrl() != null) {
                            versionFound = Uri.parse(au.getUpdateUrl());
                            updateNeeded = true;
                        }
                    } catch (Exception ex) {
                    }
                }

                boolean updateFound = updateNeeded && versionFound != null;
                return new AutoUpdateInfo(updateFound, versionFound);
            }
        });
    }

    /**
     * Compares the time since the stored last check with AUTO_UPDATE_PERIOD, read as milliseconds.
     * The period defaults to one day, 86,400,000 ms, when the property is empty or not a number.
     * With no stored check, last is 0, so the first call returns true.
     */
    public static boolean isTimeToCheckForUpdate(Context context) {
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        long last = pref.getLong(PREF_LAST_UPDATE_CHECK, 0);

        ReleaseProperties props = ReleaseProperties.getInstance(context);
        final long day_ms = 24*60*60*1000;
        String updatePeriodProperty = props.getCurrentAppProperty(ReleaseProperties.AppProperty.AUTO_UPDATE_PERIOD);
        long updateCheckPeriod = day_ms;
        if (!TextUtils.isEmpty(updatePeriodProperty)) {
            try {
                updateCheckPeriod = Long.parseLong(updatePeriodProperty);
            } catch (Exception ex) {
                Logger.v("couldn't parse updatePeriodProperty into long: " + updatePeriodProperty);
            }
        }


        long now = System.currentTimeMillis();

        Logger.v("last update=" + last + " updateCheckPeriod=" + updateCheckPeriod);
        // The comparison is strict. For example, with a period of 3,600,000 ms, a check made
        // exactly 3,600,000 ms ago gives false.
        return (now - last) > updateCheckPeriod;
    }

    /**
     * If the installed versionCode can't be read, the result is false. A lower installed code
     * gives true. For example, with installed code 120, XML 121 gives true, XML 119 gives false,
     * and XML 120 with build "b2" while REVISION is "b1" gives true.
     */
    public static boolean isNewVersionAvailable(Context context, int newVersion, String newBuilderNo) {
        int curVersion;

        try {
            String packageName = context.getPackageName();
            PackageInfo parsedInfo = context.getPackageManager().getPackageInfo(packageName, 0);
            curVersion = parsedInfo.versionCode;
        } catch (Exception ex) {
            return false;
        }

        // the same versionCode can repeat between builds, so also check the buildNumber
        if (curVersion > newVersion) {
            Logger.v("apk version " + curVersion + " greater than XML versionCode " + newVersion);
            return false;
        } else if (curVersion == newVersion) {
            Logger.v("apk version equals XML versionCode");
            String curBuildNo = ReleaseProperties.getInstance(context).getProperty(ReleaseProperties.Property.REVISION);
            // At equal version codes, a null XML build number never triggers an update.
            if (newBuilderNo != null && !newBuilderNo.equals(curBuildNo)) {
                Logger.v("apk buildNumber " + curBuildNo + " is different from XML buildNumber, allowing update");
                return true;
            } else {
                Logger.v("apk buildNumber is same as XML buildNumber");
                return false;
            }
        } else {
            Logger.v("curVersion " + curVersion + " LESS THAN XML versionCode??? ");
        }

        return true;
    }
}
