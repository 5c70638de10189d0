/*
 * Loads layered key/value configuration for one of several known apps from raw resources and
 * answers lookups by walking those layers in a fixed order. The constructor reads each
 * PropertyType's raw resource into a PropertiesSet, which keeps the raw Properties plus, for each
 * App, the keys carrying that app's prefix. Lookup methods try RELEASE, PLAY (skipped unless
 * Google Play is installed), BASE and BUILD in that order, then fall back to the enum default. A
 * background thread started by the constructor resolves a referral code from tracking files on
 * disk, and getReferralCode blocks on a shared lock until that thread finishes. A single
 * process-wide instance is created by initialize or getInstance, or injected with setInstance.
 */
package com.evernote.properties;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.common.library.R;
import com.evernote.common.util.MarketUtils;
import com.meituan.android.walle.WalleChannelReader;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Properties;

/**
 * Singleton for accessing app properties.
 * Properties are looked up in the following order, the first non-empty value wins:
 * release_prop
 * then play_prop (only when Google Play is installed)
 * then base_prop
 * then the build override property file
 */
public class ReleaseProperties {
    /**
     * Holds one loaded property file: its display name, the raw key/value pairs and the per-app
     * views that readPropertiesFile builds from them.
     */
    public static class PropertiesSet {
        public final String name;
        public final HashMap<App, AppProperties> appProperties;
        public final Properties rawProperties;

        public PropertiesSet(String name, HashMap<App, AppProperties> appProperties, Properties rawProperties) {
            this.name = name;
            this.appProperties = appProperties;
            this.rawProperties = rawProperties;
        }

        /**
         * Looks up a key in the raw file content, so app-prefixed keys such as "skitch.rateURI"
         * can be read here too; returns null when the key is absent.
         */
        public String getProperty(String propertyName) {
            return this.rawProperties.getProperty(propertyName);
        }

        /**
         * Prints only Property keys that have non-empty values, so other raw keys are left out,
         * then appends the block of every app in the map.
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("PropertiesSet: ");
            builder.append(name);
            builder.append(" {");
            builder.append(LINE_SEPARATOR);
            for (Property property : Property.values()) {
                String value = getProperty(property.getPropString());
                if (!TextUtils.isEmpty(value)) {
                    builder.append("  ");
                    builder.append(property.getPropString());
                    builder.append("=");
                    builder.append(value);
                    builder.append(LINE_SEPARATOR);
                }
            }
            for (AppProperties appProperties : this.appProperties.values()) {
                builder.append(appProperties.toString());
            }
            builder.append("}");
            return builder.toString();
        }
    }

    /**
     * Per-app view of one file; values are stored under the bare AppProperty name because
     * readPropertiesFile has already stripped the app prefix.
     */
    public static class AppProperties {
        public final String appName;
        public final Properties properties = new Properties();

        public AppProperties(String appName) {
            this.appName = appName;
        }

        public String getProperty(AppProperty property) {
            return this.properties.getProperty(property.getPropString());
        }

        public void putProperty(String key, String value) {
            this.properties.put(key, value);
        }

        /**
         * Unlike PropertiesSet.toString, lists every AppProperty, and StringBuilder appends a
         * missing value as the text "null".
         */
        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append("  AppProperties: ");
            builder.append(this.appName);
            builder.append(LINE_SEPARATOR);
            for (AppProperty property : AppProperty.values()) {
                builder.append("    ").append(property.getPropString()).append(": ");
                builder.append(getProperty(property));
                builder.append(LINE_SEPARATOR);
            }
            return builder.toString();
        }
    }

    /**
     * Settings that differ per app; each constant pairs the key suffix used in the files with the
     * fallback returned when no layer supplies a non-empty value.
     */
    public enum AppProperty {
        // The referralCode for the active application
        REFERRAL_CODE("referralCode", null),

        AUTO_UPDATE_URL("autoUpdateURL", "none"),

        RATE_URI("rateURI", null),

        PRODUCT_URI("productURI", null),

        DIRECT_DOWNLOAD_LOOKUP_URL("directDownloadLookupUrl", null),

        // Preferred update frequency (in milliseconds)
        AUTO_UPDATE_PERIOD("autoUpdatePeriod", Long.toString(ReleaseProperties.DEFAULT_AUTO_UPDATE_PERIOD)),

        LAUNCHER_URI("launcherUri", null);

        private final String defaultValue;
        private final String propertyString;

        AppProperty(String propertyString, String defaultValue) {
            this.propertyString = propertyString;
            this.defaultValue = defaultValue;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public String getPropString() {
            return this.propertyString;
        }
    }

    /**
     * Known apps; initialize matches the second argument against Context.getPackageName() to pick
     * the current app, and the first argument is the key prefix for that app in every property
     * file.
     */
    public enum App {
        EVERNOTE("evernote", "com.obnevio.everconnection"),
        EVERNOTE_WORLD("evernoteWorld", "com.evernote.world"),
        EVERNOTE_WIDGET("evernoteWidget", "com.evernote.widget"),
        FOOD("food", "com.evernote.food"),
        HELLO("hello", "com.evernote.hello"),
        SKITCH("skitch", "com.evernote.skitch"),
        SKITCHDEV("skitchdev", "com.evernote.skitch.dev"),
        SKITCHBETA("skitchbeta", "com.evernote.skitch.beta"),
        SKITCHWORLD("skitchworld", "com.evernote.skitch.world"),
        OFFICE_SUITE("office_suite", "com.mobisystems.editor.office_with_reg");

        private final String propertyString;
        private final String packageName;

        App(String propertyString, String packageName) {
            this.propertyString = propertyString;
            this.packageName = packageName;
        }

        public String getPackageName() {
            return this.packageName;
        }

        public String getPropString() {
            return this.propertyString;
        }
    }

    /**
     * Global settings, read from the raw properties without an app prefix.
     */
    public enum Property {
        BUNDLE_NAME("bundleName", "none"),

        REVISION("revision", "unknown"),

        // The build type (public, development, etc.)
        BUILD_TYPE("type", BUILD_TYPE_PUBLIC),

        // The git hash of the project
        GIT_HASH("gitHash", "?"),

        // Base search URI for the active application.
        BASE_SEARCH_URI("baseSearchUri", null),

        COPYRIGHT_YEAR("copyrightYear", "2021");

        private final String defaultValue;
        private final String propertyString;

        Property(String propertyString, String defaultValue) {
            this.propertyString = propertyString;
            this.defaultValue = defaultValue;
        }

        /**
         * Map the propertyString from Property to defaultValue
         */
        public static String propertyToDefault(String property) {
            // Linear scan over the constants; a name that matches none yields null, and a null
            // argument throws NullPointerException at the equals call.
            for (Property propertyEnum : Property.values()) {
                if (property.equals(propertyEnum.getPropString())) {
                    return propertyEnum.getDefaultValue();
                }
            }
            return null;
        }

        public String getDefaultValue() {
            return this.defaultValue;
        }

        public String getPropString() {
            return this.propertyString;
        }
    }

    /**
     * The four layers, declared in lookup priority order; the lookup loops iterate values(), so
     * reordering these constants changes which file wins. BUILD takes its resource id from
     * sBuildResId as it is when this enum is first initialized.
     */
    public enum PropertyType {
        RELEASE(R.raw.release_prop, "release"),
        PLAY(R.raw.play_prop, "play"),
        BASE(R.raw.base_prop, "base"),
        BUILD(sBuildResId, "override");

        private final String fileName;
        private final int resourceId;

        PropertyType(int resourceId, String fileName) {
            this.resourceId = resourceId;
            this.fileName = fileName;
        }

        public String getFileName() {
            return this.fileName;
        }

        public int getResourceId() {
            return this.resourceId;
        }
    }

    public static final String BUILD_TYPE_AUTOMATION = "automation";
    public static final String BUILD_TYPE_CONTINUOUS_INTEGRATION = "continuous_integration";
    public static final String BUILD_TYPE_DEVELOPMENT = "development";
    public static final String BUILD_TYPE_PRERELEASE = "prerelease";
    public static final String BUILD_TYPE_PUBLIC = "public";
    public static final String AUTO_UPDATE_APP_CENTER = "AppCenter";
    public static final String AUTO_UPDATE_NONE = "none";
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; AUTO_UPDATE_PERIOD uses it as its default,
     * formatted as the string "86400000".
     */
    public static final long DEFAULT_AUTO_UPDATE_PERIOD = 24 * 60 * 60 * 1000L;
    public static final boolean DEBUG = false;
    /**
     * Highest tracking-file version; readTrackingFile probes versions 1 through this value and
     * writes a new file only at this version.
     */
    public static final int CURRENT_REFERRAL_CODE_VERSION = 3;
    /**
     * Platform line separator, used by every toString and by the constructor's log dump.
     */
    public static final String LINE_SEPARATOR = System.getProperty("line.separator");
    /**
     * Versions 1 and 2 are resolved under the external storage root and version 3 under the app's
     * internal files directory; see getReferralPersistencePath.
     */
    public static final String REFERRAL_CODE_PATH_V1 = "/Evernote/code.txt";
    public static final String REFERRAL_CODE_PATH_V2 = "/.enref";
    public static final String REFERRAL_CODE_PATH_V3 = "/.enref";
    public static final String TAG = "ReleaseProperties";
    /**
     * For the BUILD layer to read a different resource, this must be changed through setBuildResId
     * before PropertyType is first used.
     */
    public static int sBuildResId = R.raw.build_prop;
    /**
     * Singleton holder; getInstance, initialize and setInstance read and write it under the class
     * lock.
     */
    public static ReleaseProperties sInstance = null;
    public final App mApp;
    /**
     * Filled by the constructor; a type whose resource failed to load has no entry, and every
     * lookup treats a missing entry as no value.
     */
    public HashMap<PropertyType, PropertiesSet> mPropertyTypeMap = new HashMap<>();
    public Context mContext;
    /**
     * Set by readTrackingFile once a non-empty code has been read from a tracking file.
     */
    public boolean mFromDisk = false;
    /**
     * Result of the background read; when it is false, getReferralCode repeats the read on the
     * caller's thread.
     */
    public boolean mReferralCheckSuccess = false;
    /**
     * True from handleReferralPropAsync until the background thread ends; it is cleared under
     * mReferralLock, and getReferralCode waits on that lock while it is set.
     */
    public boolean mReferralCheckInProgress = false;
    public Object mReferralLock = new Object();
    /**
     * Starts as the REFERRAL_CODE app property and may be replaced by a code read from disk.
     */
    public String mReferralCode;

    /**
     * Every layer is loaded before the first lookup, so the referral code and the logged values
     * see all files. The background read starts only after mReferralCode holds its property-file
     * value, because readTrackingFile writes that value when no tracking file exists.
     */
    public ReleaseProperties(Context context, App App) {
        this.mContext = context;
        this.mApp = App;
        for (PropertyType propertyType : PropertyType.values()) {
            readPropertiesFile(propertyType);
        }
        this.mReferralCode = getAppProperty(this.mApp, AppProperty.REFERRAL_CODE);

        handleReferralPropAsync();

        StringBuilder builder = new StringBuilder();
        builder.append(TAG);
        builder.append(": ");
        builder.append(LINE_SEPARATOR);
        // Logs each global Property with its resolved value, defaults included.
        for (Property property : Property.values()) {
            builder.append("  ").append(property.getPropString()).append("=");
            builder.append(getProperty(property));
            builder.append(LINE_SEPARATOR);
        }

        Logger.v(builder.toString());
    }

    /**
     * Obtain the singleton instance of ReleaseProperties, initializing it if needed.
     */
    public static synchronized ReleaseProperties getInstance(Context context) {
        // Creates the instance lazily from the context's package name; initialize throws
        // IllegalStateException when that package matches no App.
        if (sInstance == null) {
            initialize(context);
        }
        return sInstance;
    }

    /**
     * Initialize ReleaseProperties and parse the various property files
     */
    public static synchronized void initialize(Context context) throws IllegalStateException {
        // Passing null makes the two-argument overload choose the App from the package name.
        initialize(context, null);
    }

    /**
     * Changes only the static field; see sBuildResId for when the change takes effect.
     */
    public static void setBuildResId(int buildResId) {
        sBuildResId = buildResId;
    }

    /**
     * Explicitly sets the value of the singleton instance of <code>ReleaseProperties</code>
     */
    public static synchronized void setInstance(ReleaseProperties releaseProperties) {
        // Replaces any existing instance without the checks in initialize, and later initialize
        // calls then return early.
        sInstance = releaseProperties;
    }

    /**
     * Returns null when the layer failed to load; otherwise returns the per-app view, which
     * readPropertiesFile creates for every App even when the file has none of its keys.
     */
    public AppProperties getAppProperties(PropertyType propertyType, App App) {
        PropertiesSet propertiesSet = this.mPropertyTypeMap.get(propertyType);
        if (propertiesSet == null || propertiesSet.appProperties == null) {
            return null;
        }
        return propertiesSet.appProperties.get(App);
    }

    /**
     * The first non-empty value wins and empty strings fall through. Example: if release has
     * "skitch.rateURI=" and base has "skitch.rateURI=x", the result is "x". When no layer has a
     * value the AppProperty default is used, so AUTO_UPDATE_URL gives "none".
     */
    public String getAppProperty(App App, AppProperty AppProperty) {
        String value = null;
        for (PropertyType propertyType : PropertyType.values()) {
            // The Google Play check runs on every lookup, so the PLAY layer is consulted only
            // while Google Play is installed.
            if (propertyType == PropertyType.PLAY && !MarketUtils.isGooglePlayInstalled(this.mContext)) {
                continue;
            }

            value = getAppProperty(propertyType, App, AppProperty);
            if (!TextUtils.isEmpty(value)) {
                break;
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = AppProperty.getDefaultValue();
        }
        return value;
    }

    public App getCurrentApp() {
        return this.mApp;
    }

    /**
     * Same as getAppProperties, for the App chosen at construction.
     */
    public AppProperties getCurrentAppProperties(PropertyType propertyType) {
        PropertiesSet propertiesSet = this.mPropertyTypeMap.get(propertyType);
        if (propertiesSet == null || propertiesSet.appProperties == null) {
            return null;
        }

        return propertiesSet.appProperties.get(this.mApp);
    }

    /**
     * Same precedence as getAppProperty, applied to mApp; when mApp is null the layers are skipped
     * and only the default is returned.
     */
    public String getCurrentAppProperty(AppProperty AppProperty) {
        String value = null;
        if (this.mApp != null) {
            for (PropertyType propertyType : PropertyType.values()) {
                if (propertyType == PropertyType.PLAY && !MarketUtils.isGooglePlayInstalled(this.mContext)) {
                    continue;
                }

                value = getAppProperty(propertyType, this.mApp, AppProperty);
                if (!TextUtils.isEmpty(value)) {
                    break;
                }
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = AppProperty.getDefaultValue();
        }
        return value;
    }

    /**
     * Resolves a global setting through the layers. Empty values fall through, and when every
     * layer is empty the Property default applies, so a BUILD_TYPE set nowhere yields "public" and
     * isPublicBuild returns true.
     */
    public String getProperty(Property property) {
        String value = null;
        for (PropertyType propertyType : PropertyType.values()) {
            if (propertyType == PropertyType.PLAY && !MarketUtils.isGooglePlayInstalled(this.mContext)) {
                continue;
            }

            value = getProperty(propertyType, property);
            if (!TextUtils.isEmpty(value)) {
                break;
            }
        }
        if (TextUtils.isEmpty(value)) {
            value = property.getDefaultValue();
        }
        return value;
    }

    /**
     * Reads one layer with no fallback; returns null when the layer is not loaded or lacks the
     * key.
     */
    public String getProperty(PropertyType appConfigType, Property property) {
        String value = null;
        PropertiesSet appProperties = this.mPropertyTypeMap.get(appConfigType);
        if (appProperties != null) {
            value = appProperties.getProperty(property.getPropString());
        }
        return value;
    }

    /**
     * Unlike the Property overload, this stops at the first non-null value, so an empty string in
     * a higher layer beats a value below it. Defaults come from propertyToDefault and are null for
     * names that no Property uses.
     */
    public String getProperty(String property) {
        String value = null;
        for (PropertyType propertyType : PropertyType.values()) {
            if (propertyType == PropertyType.PLAY && !MarketUtils.isGooglePlayInstalled(this.mContext)) {
                continue;
            }

            value = getProperty(propertyType, property);
            if (value != null) {
                break;
            }
        }
        if (value == null) {
            value = Property.propertyToDefault(property);
        }
        return value;
    }

    /**
     * Raw lookup in one layer; it works for any key, including app-prefixed ones.
     */
    public String getProperty(PropertyType appConfigType, String property) {
        String value = null;
        PropertiesSet appProperties = this.mPropertyTypeMap.get(appConfigType);
        if (appProperties != null) {
            value = appProperties.rawProperties.getProperty(property);
        }
        return value;
    }

    /**
     * Get the referral code associated with this installation, blocking until it is available
     */
    public String getReferralCode() {
        // Waits once while the background read is in progress, and the notifyAll in
        // handleReferralPropAsync releases it. An interrupt ends the wait early and falls through
        // to the retry below.
        synchronized (this.mReferralLock) {
            if (this.mReferralCheckInProgress) {
                try {
                    Logger.v("waiting for referral code init");
                    this.mReferralLock.wait();
                    Logger.v("done waiting for referral code init");
                } catch (InterruptedException ex) {
                    // indicates that we should try again before assuming no one initialized
                }
            }
        }
        // If the background read failed, or has not finished after an interrupt, the read runs
        // again on the caller's thread, which may also write the tracking file.
        if (!this.mReferralCheckSuccess) {
            readTrackingFile();
        }
        // Returns the channel read by WalleChannelReader, passing "No_Channel" as the default
        // argument.
        return WalleChannelReader.getChannel(mContext, "No_Channel");
    }

    /**
     * Versions 1 and 2 map to external storage and may give null; any other version, 3 included,
     * maps to the files directory, for example getFilesDir() + "/.enref".
     */
    public String getReferralPersistencePath(int version) {
        if ((version == 1) || (version == 2)) {
            return getReferralPersistencePathV1_V2(version == 1);
        } else {
            return mContext.getFilesDir() + REFERRAL_CODE_PATH_V3;
        }
    }

    /**
     * Returns null unless external storage is mounted and its directory is available, and
     * readTrackingFile skips null paths. Example: version 1 gives root + "/Evernote/code.txt" and
     * version 2 gives root + "/.enref".
     */
    public String getReferralPersistencePathV1_V2(boolean firstVersion) {
        // The urls for path v1 or v2.
        String filePath = null;
        // Check for sdcard
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED)) {
            // we will be reading this file, so we need read access
            File file = Environment.getExternalStorageDirectory();
            if (file != null) {
                String root = file.getPath();
                filePath = (firstVersion ? root + REFERRAL_CODE_PATH_V1 : root + REFERRAL_CODE_PATH_V2);
            }
        } else {
            Logger.v("getPropertyPath()::state not mounted=" + state);
        }
        return filePath;
    }

    /**
     * The in-progress flag is set on the calling thread before the thread starts, so a
     * getReferralCode call made right after construction already waits.
     */
    public void handleReferralPropAsync() {
        this.mReferralCheckInProgress = true;

        new Thread() {
            @Override
            public void run() {
                try {
                    ReleaseProperties.this.mReferralCheckSuccess = readTrackingFile();
                } finally {
                    synchronized (ReleaseProperties.this.mReferralLock) {
                        ReleaseProperties.this.mReferralCheckInProgress = false;
                        ReleaseProperties.this.mReferralLock.notifyAll();
                    }
                }
            }
        }.start();
    }

    /**
     * Each is*Build method compares the resolved BUILD_TYPE, so the default "public" applies when
     * no layer sets it.
     */
    public boolean isAutomationBuild() {
        return BUILD_TYPE_AUTOMATION.equals(ReleaseProperties.this.getProperty(Property.BUILD_TYPE));
    }

    public boolean isBetaBuild() {
        return BUILD_TYPE_PRERELEASE.equals(ReleaseProperties.this.getProperty(Property.BUILD_TYPE));
    }

    public boolean isContinuousIntegrationBuild() {
        return BUILD_TYPE_CONTINUOUS_INTEGRATION.equals(ReleaseProperties.this.getProperty(Property.BUILD_TYPE));
    }

    public boolean isDevelopmentBuild() {
        return BUILD_TYPE_DEVELOPMENT.equals(ReleaseProperties.this.getProperty(Property.BUILD_TYPE));
    }

    public boolean isFromDisk() {
        return this.mFromDisk;
    }

    public boolean isPublicBuild() {
        return BUILD_TYPE_PUBLIC.equals(ReleaseProperties.this.getProperty(Property.BUILD_TYPE));
    }

    /**
     * Parses one raw resource and builds per-app views from keys of the form "<app>.<setting>";
     * for example, "skitch.rateURI" is stored in SKITCH's view as "rateURI". When the resource is
     * missing or unreadable it returns false and adds no map entry.
     */
    public boolean readPropertiesFile(PropertyType propertyType) {
        Properties properties = new Properties();
        try {
            InputStream propertiesFileStream = this.mContext.getResources().openRawResource(propertyType.getResourceId());
            properties.load(propertiesFileStream);

            Logger.v("propFile: " + propertyType.getFileName() + " is now loaded");
        } catch (Resources.NotFoundException ex) {
            Logger.v("Failed to find prop file resource: " + propertyType.getFileName());
            return false;
        }catch (IOException ex) {
            Logger.v(ex, "Failed to open " + propertyType.getFileName() + " property file");
            return false;
        }
        // Every App gets an entry, even an empty one, so getAppProperties returns null only for
        // layers that did not load.
        HashMap<App, AppProperties> appPropertiesHashMap = new HashMap<>();

        for (App App : App.values()) {
            AppProperties appProperties = new AppProperties(App.getPropString());
            for (AppProperty AppProperty : AppProperty.values()) {
                String value = properties.getProperty(App.getPropString() + "." + AppProperty.getPropString());
                if (value != null) {
                    appProperties.putProperty(AppProperty.getPropString(), value);
                }
            }
            appPropertiesHashMap.put(App, appProperties);
        }

        PropertiesSet propertiesSet = new PropertiesSet(propertyType.getFileName(), appPropertiesHashMap, properties);
        // A later load of the same type replaces the earlier set.
        this.mPropertyTypeMap.put(propertyType, propertiesSet);
        return true;
    }

    /**
     * Read the referral code from a disk-based tracking file.
     */
    public boolean readTrackingFile() {
        // Probes versions in ascending order and reads the first path that is an existing,
        // readable file, so an older-version file is used ahead of a newer one.
        BufferedReader reader = null;
        try {
            File targetFile = null;
            for (int version = 1; version <= CURRENT_REFERRAL_CODE_VERSION; ++version) {
                String targetFilename = getReferralPersistencePath(version);
                if (TextUtils.isEmpty(targetFilename)) {
                    continue;
                }

                File file = new File(targetFilename);
                if (file.exists() && file.isFile() && file.canRead()) {
                    targetFile = file;
                    break;
                }
            }
            // When no file is found, the property-file code is written to the version-3 path and
            // the method reports success whatever the write returns; a null code makes the write
            // fail inside writeTrackingFile.
            if (targetFile == null) {
                // No readable tracking file found. Persist mReferralCode
                writeTrackingFile(getReferralPersistencePath(CURRENT_REFERRAL_CODE_VERSION), mReferralCode);
                return true;
            }
            FileReader fileReader = new FileReader(targetFile);
            reader = new BufferedReader(fileReader);
            // Only the first line is used, after trimming; a blank or missing line leaves
            // mReferralCode and mFromDisk unchanged but still counts as success.
            String code = reader.readLine();
            if (code != null) {
                code = code.trim();
                if (code.length() > 0) {
                    mReferralCode = code;
                    mFromDisk = true;
                    Logger.v("From file referralCode=" + mReferralCode);
                }
            }
            return true;
        } catch (Exception ex) {
            return false;
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
            } catch (Exception ex) {
                // ignored
            }
        }
    }

    /**
     * Creates missing parent directories and the file, then overwrites it with the value encoded
     * in the platform default charset. Any exception, including a null value or a path with no
     * parent, is logged and returns false.
     */
    public boolean writeTrackingFile(String fileName, String value) {
        File file = new File(fileName);
        try {
            if (!file.exists()) {
                file.getParentFile().mkdirs();
                file.createNewFile();
            }
            FileOutputStream outputStream = new FileOutputStream(file);
            outputStream.write(value.getBytes());
            outputStream.close();
            return true;
        } catch (Exception ex) {
            Logger.v(ex, "writeTrackingFile()" + ex.toString());
            return false;
        }
    }

    /**
     * Does nothing once an instance exists, even when a different app is passed. With a null app,
     * the context's package name is compared with each App's package name; the first match wins,
     * and no match throws IllegalStateException.
     */
    public static synchronized void initialize(Context context, @Nullable App app) throws IllegalStateException {
        if (sInstance != null) {
            return;
        }
        if (app == null) {
            String currentPackageName = context.getPackageName();
            for (App tryApp : App.values()) {
                if (tryApp.getPackageName().equals(currentPackageName)) {
                    Logger.v("Current app is: " + tryApp.getPropString());
                    app = tryApp;
                    break;
                }
            }
            if (app == null) {
                throw new IllegalStateException("App package is not supported");
            }
        }
        sInstance = new ReleaseProperties(context, app);
    }

    /**
     * App lookup in one layer; returns null when the layer is not loaded or the key is absent.
     */
    public String getAppProperty(PropertyType propertyType, App App, AppProperty AppProperty) {
        String value = null;
        AppProperties appProperties = getAppProperties(propertyType, App);
        if (appProperties != null) {
            value = appProperties.getProperty(AppProperty);
        }
        return value;
    }

    /**
     * Same lookup for mApp; returns null when mApp is null.
     */
    public String getCurrentAppProperty(PropertyType appConfigType, AppProperty AppProperty) {
        String value = null;
        if (this.mApp != null) {
            AppProperties appProperties = getAppProperties(appConfigType, this.mApp);
            if (appProperties != null) {
                value = appProperties.getProperty(AppProperty);
            }
        }

        return value;
    }
}
