/*
 * Identifies this device for promotion matching and checks promotion codes with a server. The
 * singleton's constructor gathers the model, the SIM operator codes, an IMEI-based TAC hash, a
 * preload flag and a persisted or newly built device id. Promo objects are parsed from cached or
 * bundled JSON, plus a local test file on internal builds, and filtered against those device
 * values. Each promo's verified, used, hidden and value state lives in promotion preferences under
 * keys made from its prefix plus the device id. activate and test send a purchase code to the
 * server and map the JSON reply to an ActivateResponse, copying months, points and service level
 * into the Promo.
 */
package com.evernote.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.NonNull;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.encryption.Base64;
import com.evernote.android.permission.Permission;
import com.evernote.android.permission.PermissionManager;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.EvernoteService;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.ui.helper.Utils;
import com.obnevio.everconnection.R;
import com.obnevio.privacy.PrivacyUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class for managing promo codes and checking them with the server.
 */
public class PCodeManager {
    public static final Logger LOGGER = Logger.getLogger(PCodeManager.class);
    public static final String PROMO_HELPER_PKG = "com.evernote.promohelper";
    /**
     * Single-letter JSON field names read from each promotion object in getPromos. getOEMUserAgent
     * reuses the same letters as labels for the matching device values.
     */
    public static final String MCC = "a";
    public static final String MNC = "b";
    public static final String TAC = "c";
    public static final String WEB_URL = "d";
    public static final String PREFIX = "e";
    public static final String NAME = "f";
    public static final String DURATION = "g";
    public static final String VIDEO_ENABLED = "h";
    public static final String MODEL = "i";
    public static final String CHECK_PRELOAD_FLAG = "j";
    public static final String KEY = "k";

    /**
     * Shared empty result of getArrayOfValueType when a key is absent or null, so parsed promos
     * get a zero-length array and isPreVerified can treat that filter as unset.
     */
    public static final String[] EMPTY_ARRAY = new String[0];
    /**
     * Volatile so the double-checked locking in getInstance sees a fully built instance. clear()
     * sets it to null, so the next getInstance builds a new manager and re-reads every device
     * value.
     */
    public static volatile PCodeManager pCodeManager = null;

    public String mModelHash;
    public String mMCC;
    public String mImei;
    public String mModel;
    public String mMacAddress;
    public String mMNC;
    public String mTACHash;
    public String mDeviceId;
    /**
     * Set only when the constructor could not choose an id because the privacy agreement was not
     * yet given. updateDeviceIdIfNeeded then builds the id and clears this flag.
     */
    public Boolean mIsNeedUpdateDeviceIdByAndroidId = false;
    /**
     * Null means undecided. On internal builds the test preferences may set it first; otherwise
     * the constructor fills it from isPreloadFlagSet(false). It is read by isPreVerified,
     * getOEMUserAgent and both server requests.
     */
    public Boolean mPreloadFlagSet;

    public Context mContext;
    public SharedPreferences mPromoPrefs;

    /**
     * Every parsed promotion, built once by getPromos and returned as-is afterwards. Promo
     * instances are shared, so loadValues and parseResponseCode change these same objects.
     */
    public List<Promo> mPromos;
    /**
     * Cached result of getApplicablePromos; refreshApplicablePromos sets it back to null so the
     * next call filters again.
     */
    public List<Promo> mApplicablePromos;

    public static void clear() {
        pCodeManager = null;
    }

    /**
     * The unsynchronized first check skips locking once the instance exists. The second check,
     * inside the lock, stops two racing threads from each constructing one. Only the application
     * context of the given context is kept.
     */
    public static PCodeManager getInstance(Context context) {
        if (pCodeManager == null) {
            synchronized (PCodeManager.class) {
                if (pCodeManager == null) {
                    pCodeManager = new PCodeManager(context.getApplicationContext());
                }
            }
        }
        return pCodeManager;
    }

    /**
     * Every key builder appends the purchase code (prefix plus device id) to a fixed prefix. For
     * example, prefix "abc" with device id "V1xyz" gives "PROMO_USED_abcV1xyz", so each promo's
     * state is stored separately per device id.
     */
    public static String getActivatedPrefKey(String purchaseCode) {
        return "PROMO_USED_" + purchaseCode;
    }

    public static String getVerifiedPrefKey(String purchaseCode) {
        return "PROMO_VERIFIED_" + purchaseCode;
    }

    public static String getHiddenPrefKey(String purchaseCode) {
        return "PROMO_HIDDEN_" + purchaseCode;
    }

    public static String getPointsPrefKey(String purchaseCode) {
        return "PROMO_POINTS_" + purchaseCode;
    }

    public static String getDurationPrefKey(String purchaseCode) {
        return "PROMO_MONTHS_" + purchaseCode;
    }

    public static String getServiceLevelPrefKey(String purchaseCode) {
        return "PROMO_SERVICE_LEVEL_" + purchaseCode;
    }

    public static String getIsEmailPrefKey(String purchaseCode) {
        return "PROMO_IS_EMAIL_" + purchaseCode;
    }

    /**
     * With forceRead false, a value already persisted is returned without touching the package
     * manager. Otherwise readPreloadFlag is asked and its answer is persisted. If that throws,
     * false is returned and nothing is stored, so a later call tries again.
     */
    public static boolean isPreloadFlagSet(boolean forceRead) {
        final SharedPreferences promoPrefs = PromoUtil.getPreferences(Evernote.getEvernoteApplicationContext());
        final String PRELOAD_FLAG_PREF = "PRELOAD_FLAG_PREF";
        boolean result = false;
        if (!forceRead && promoPrefs.contains(PRELOAD_FLAG_PREF)) {
            result = promoPrefs.getBoolean(PRELOAD_FLAG_PREF, false);
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.info("Using persisted preload flag");
            }
        } else {
            try {
                result = readPreloadFlag();
                if (PromoUtil.DEBUG_CONFIDENTIAL) {
                    LOGGER.info("preload flag = " + result);
                }
                promoPrefs.edit().putBoolean(PRELOAD_FLAG_PREF, result).apply();
            } catch (Throwable throwable) {
                LOGGER.error("failed to fetch preload flag", throwable);
            }
        }
        return result;
    }

    /**
     * Steps run in a fixed order: test overrides, model hash, SIM operator codes, preload flag,
     * then device id. Each later step fills only fields still empty, so test values win. Any
     * failure is logged and leaves the affected fields null instead of failing construction.
     */
    @SuppressLint("MissingPermission")
    public PCodeManager(Context context) {
        mContext = context;
        mPromoPrefs = PromoUtil.getPreferences(mContext);
        if (PromoUtil.DEBUG_CONFIDENTIAL) {
            LOGGER.info("PCodeManager - constructing");
        }
        try {
            // General application preferences, used here only as the source of old entries for
            // migrateOldPromo.
            final SharedPreferences preferences = Preferences.getPreferences(mContext);
            // On internal builds the test preferences seed the device values. Later steps keep
            // them: the model is used unless empty, MCC and MNC are only filled when empty, a test
            // IMEI replaces the real one, and a test MAC address turns off the IMEI route.
            if (Global.features().isUserInternalBuild()) {
                LOGGER.info("PCodeManager - pulling information from test preferences for CI/Dev build");
                mImei = Pref.Test.PROMO_TEST_IMEI.getValue();
                mMCC = Pref.Test.PROMO_TEST_MCC.getValue();
                mMNC = Pref.Test.PROMO_TEST_MNC.getValue();
                mModel = Pref.Test.PROMO_TEST_MODEL.getValue();
                mMacAddress = Pref.Test.PROMO_MAC_ADDRESS.getValue();
                mPreloadFlagSet = Pref.Test.PROMO_PRELOAD_FLAG.getValue();

                LOGGER.info("Overidden device params:");
                if (mImei != null) {
                    LOGGER.info("Imei: " + mImei);
                }

                if (mMCC != null) {
                    LOGGER.info("MCC: " + mMCC);
                }

                if (mMNC != null) {
                    LOGGER.info("MNC: " + mMNC);
                }

                if (mModel != null) {
                    LOGGER.info("Model: " + mModel);
                }

                if (mMacAddress != null) {
                    LOGGER.info("Mac Address: " + mMacAddress);
                }

                if (mPreloadFlagSet != null) {
                    LOGGER.info("Preload flag set? : " + mPreloadFlagSet);
                }
            }


            final TelephonyManager tMgr = SystemService.telephonyManager(context);
            // Stays null if MD5 is unavailable; the IMEI route then skips the TAC hash and logs
            // why.
            MessageDigest md = null;
            try {
                // digest() resets the MessageDigest, so this same instance is reused below for the
                // TAC hash. Both hashes are Base64 text, compared with the re-encoded tac and
                // model arrays in isPreVerified.
                md = MessageDigest.getInstance("MD5"); //$NON-NLS-1$

                if (TextUtils.isEmpty(mModel)) {
                    mModel = Build.MODEL;
                }

                mModelHash = Base64.encodeToString(md.digest(mModel.getBytes("UTF-8"))); //$NON-NLS-1$

            } catch (Exception e) {
                if (PromoUtil.DEBUG_CONFIDENTIAL) {
                    LOGGER.error("Error getting model", e);
                }
            }

            String simOp = null;
            if (tMgr != null) {
                try {
                    // The operator string is the three-character MCC followed by the MNC. For
                    // example, "12345" gives MCC "123" and MNC "45". Errors are caught so MCC and
                    // MNC can simply stay null.
                    simOp = tMgr.getSimOperator();

                    if (!TextUtils.isEmpty(simOp)) {
                        mMCC = TextUtils.isEmpty(mMCC) ? simOp.substring(0, 3) : mMCC;
                        mMNC = TextUtils.isEmpty(mMNC) ? simOp.substring(3, simOp.length()) : mMNC;
                    }

                    if ((TextUtils.isEmpty(mMCC) || TextUtils.isEmpty(mMNC)) && PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.info("Couldn't get MCC, MNC");
                    }

                    if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.info("Phone type=" + tMgr.getPhoneType());
                    }
                } catch (Exception e) {
                    if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.error("PCodeManager()::Couldn't get MCC or MNC", e);
                    }
                }
            } else if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.info("No Telephony Manager");
            }

            // Same promotion preferences as mPromoPrefs; the device id is persisted here under
            // "DEVICE_ID".
            final SharedPreferences cachedPromoPrefs = PromoUtil.getPreferences(context);

            // set our preload flag unless it was already set by the test prefs
            if (mPreloadFlagSet == null) {
                // Computed only when the test preferences did not already decide it.
                mPreloadFlagSet = isPreloadFlagSet(false);
            }

            // Use the device id persisted earlier for this device, if any
            if (cachedPromoPrefs.contains("DEVICE_ID")) {
                mDeviceId = cachedPromoPrefs.getString("DEVICE_ID", null);
                if (mDeviceId != null) {
                    if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.info("Using persisted device id");
                    }
                    printInfo();
                    return;
                }
            }

            try {
                // The IMEI route needs a telephony manager, the phone permission, a non-empty
                // device id and no test MAC address. In that case the id is the raw IMEI with no
                // "V1" prefix.
                if (tMgr != null && PermissionManager.instance().hasPermission(Permission.PHONE) && !TextUtils.isEmpty(tMgr.getDeviceId())
                        && TextUtils.isEmpty(mMacAddress)) {
                    //pick up imei when permission given
                    if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.info("Went IMEI Route");
                    }

                    String deviceId = tMgr.getDeviceId();
                    if (!TextUtils.isEmpty(mImei)) {
                        deviceId = mImei; //use imei from test prefs if set
                    }
                    mImei = deviceId;
                    if (md != null) {
                        // The first eight IMEI digits are the Type Allocation Code. Only their MD5
                        // hash is kept for matching against each promo's tac list.
                        mTACHash = Base64.encodeToString(md.digest(mImei.substring(0, 8).getBytes("UTF-8")));
                    } else if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.error("Message digest was null, so no TAC hash");
                    }

                    if (!TextUtils.isEmpty(mImei)) {
                        // Runs only on the IMEI route with a non-empty IMEI, before mDeviceId is
                        // assigned below.
                        migrateOldPromo(simOp, preferences);
                    } else if (PromoUtil.DEBUG_CONFIDENTIAL) {
                        LOGGER.info("Couldn't get IMEI");
                    }
                    mDeviceId = mImei;
                    mIsNeedUpdateDeviceIdByAndroidId = false;
                } else if (!TextUtils.isEmpty(mImei)) {
                    // Without the IMEI route, a test IMEI still gives an id, marked with the "V1"
                    // prefix.
                    mDeviceId = "V1" + mImei;
                    mIsNeedUpdateDeviceIdByAndroidId = false;
                } else {
                    // The Android-id-based id is built only after the privacy agreement. Otherwise
                    // mDeviceId stays null and updateDeviceIdIfNeeded must be called later.
                    if (PrivacyUtil.checkIsAgree()) {
                        LOGGER.debug("get ANDROID_ID");
                        mDeviceId = "V1" + Utils.getDeviceId();
                        mIsNeedUpdateDeviceIdByAndroidId = false;
                    } else {
                        // filled in later by updateDeviceIdIfNeeded()
                        mIsNeedUpdateDeviceIdByAndroidId = true;
                    }
                }
                // A null id is written here too. The persisted-id check above reuses only a
                // non-null value, so a deferred device chooses its route again on the next
                // construction.
                cachedPromoPrefs.edit().putString("DEVICE_ID", mDeviceId).apply();
            } catch (Exception e) {
                if (PromoUtil.DEBUG_CONFIDENTIAL) {
                    LOGGER.error("PCodeManager()::Failed trying to find device id ", e);
                }
            }
        } catch (Exception e) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.error("PCodeManager()::Failed somewhere ", e);
            }
        }
        printInfo();
    }

    /**
     * The helper package counts only when it is signed with the same certificate as this app and
     * is installed as a system app. The signature check runs first and short-circuits the
     * system-app lookup.
     */
    public static boolean isPromoHelperInstalled(PackageManager packageManager) throws Exception {
        String myApp = Evernote.getEvernoteApplicationContext().getPackageName();
        String theirApp = PROMO_HELPER_PKG;
        return packageManager.checkSignatures(myApp, theirApp) == PackageManager.SIGNATURE_MATCH &&
                isSystemApp(packageManager, theirApp);
    }

    /**
     * Throws NameNotFoundException when the package is not installed; callers let it propagate.
     */
    public static boolean isSystemApp(PackageManager packageManager, String appName) throws PackageManager.NameNotFoundException {
        ApplicationInfo ai = packageManager.getApplicationInfo(appName, 0);
        return (ai.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
    }

    /**
     * True when this app itself is a system app or when the signed system helper is present.
     * Exceptions go up to isPreloadFlagSet, which catches them and returns false.
     */
    public static boolean readPreloadFlag() throws Exception {
        Context context = Evernote.getEvernoteApplicationContext();
        PackageManager packageManager = context.getPackageManager();
        return isSystemApp(packageManager, context.getPackageName()) ||
                isPromoHelperInstalled(packageManager);
    }

    /**
     * Attempt to activate a promotion code
     *
     * @param promo the promotion to attempt to activate
     * @return the response code for the  attempted activation
     */
    public ActivateResponse activate(Promo promo) {
        // Invalid is returned without a server call when no promotion matches this device. A
        // missing account info or any exception, including an unparseable reply, gives Retry.
        if (!hasApplicablePromo()) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.info("activate - no applicable promotion; returning ActivateResponse.Invalid");
            }
            return ActivateResponse.Invalid;
        }

        try {
            final AppAccountInfo info = Global.accountManager().getAccount().info();
            if (info == null) {
                if (PromoUtil.DEBUG_CONFIDENTIAL) {
                    LOGGER.info("activate - null AppAccountInfo; returning ActivateResponse.Retry");
                }
                return ActivateResponse.Retry;
            }

            // The final false separates a real activation from test(), which sends true. The reply
            // is parsed into this same Promo object.
            String response = EvernoteService.getSession(mContext, info).readPurchaseCodeAction(
                    promo.getPurchaseCode(),
                    promo.key,
                    mModel,
                    mPreloadFlagSet,
                    false);
            LOGGER.info("activate - got response: " + response);
            return parseResponseCode(response, promo);
        } catch (Exception exception) {
            LOGGER.info("activate - check promotion check failed:", exception);
            try {
                SystemUtils.reportException(exception);
            } catch (Exception e) {
                // already logged
            }
            return ActivateResponse.Retry;
        }
    }

    /**
     * Returns null on public or non-internal builds. Only the service level, prefix, duration and
     * token are set, and the prefix comes from the level name; for example, PLUS gives
     * "test_promotion_PLUS".
     */
    public Promo generateTestPromotion(ServiceLevel level) {
        //if public build or not an internal build return null
        if (Evernote.isPublicBuild() || !Global.features().isInternalBuild()) {
            return null;
        }

        Promo promo = new Promo(level);
        promo.prefix = "test_promotion_" + level.name();
        promo.duration = 99;
        promo.token = "Test Options";
        promo.isTestPromo = true;
        return promo;
    }

    /**
     * Get a list of promotions that are applicable to the current device.
     * A promotion is applicable if it is pre-verified for this device and hasn't been marked as not verified.
     *
     * @return the list of applicable promotions
     */
    public synchronized List<Promo> getApplicablePromos() {
        // A cached list is returned even when empty. A null from getPromos returns an empty list
        // without caching it. After an exception, whatever was gathered so far is cached.
        if (mApplicablePromos != null) {
            return mApplicablePromos;
        }

        List<Promo> promos = Collections.emptyList();
        try {
            List<Promo> availablePromos = getPromos(mContext);
            if (availablePromos == null) {
                return promos;
            }
            promos = new ArrayList<>();
            for (Promo promo : availablePromos) {
                if (promo.isApplicable()) {
                    promos.add(promo);
                }
            }
        } catch (Exception exception) {
            LOGGER.error("Couldn't load promos", exception);
        }

        mApplicablePromos = promos;
        return promos;
    }

    /**
     * An absent or null key yields EMPTY_ARRAY. For hash values each entry is Base64-decoded and
     * encoded again with the encoder used for the device hashes, so string comparison in
     * isPreVerified sees one format.
     */
    public final String[] getArrayOfValueType(JSONObject promo, String key, boolean isHash) throws JSONException {
        if (!promo.isNull(key)) {
            JSONArray jArray = promo.getJSONArray(key);
            String[] sArray = new String[jArray.length()];
            for (int i = 0; i < jArray.length(); i++) {
                if (isHash) {
                    sArray[i] = Base64.encodeToString(Base64.decode(jArray.isNull(i) ? null : jArray.getString(i)));
                } else {
                    sArray[i] = jArray.isNull(i) ? null : jArray.getString(i);
                }
            }
            return sArray;
        }
        return EMPTY_ARRAY;
    }

    public String getDeviceIdentifier() {
        return mDeviceId;
    }

    /**
     * Get the latest promotion data, from the cache if present, otherwise from the bundled resource
     *
     * @param context the context to use to read the cached promotions
     * @return the JSONArray of promotions
     */
    public final JSONArray getLatestPromos(Context context) throws Exception {
        // Server-cached promotion JSON in the cache preferences takes priority. Without it, the
        // raw status resource bundled with the app is read instead.
        final SharedPreferences cachedPromoPrefs = PromoUtil.getCachePreferences(context);

        if (cachedPromoPrefs.contains("CACHED_PROMOS")) {
            return new JSONArray(cachedPromoPrefs.getString("CACHED_PROMOS", null));
        } else {
            final InputStream is = mContext.getResources().openRawResource(R.raw.status);
            return readPromos(is);
        }
    }

    public String getModel() {
        return mModel;
    }

    /**
     * Gets a string representation of all of the device identification parameters.
     *
     * @return the OEM device information string
     */
    public String getOEMUserAgent() {
        // Builds "b/MNC; a/MCC; i/modelHash; c/TACHash; device_id/id; preload/flag". For example,
        // MNC "45" and MCC "123" start the string with "b/45; a/123; ". Unset fields appear as the
        // text null.
        StringBuilder sb = new StringBuilder();
        sb.append("b/").append(mMNC).append("; ").append("a/").append(mMCC).
                append("; ").append("i/").append(mModelHash).append("; ").
                append("c/").append(mTACHash).append("; ").append("device_id/").append(mDeviceId).append("; ").append("preload/").append(mPreloadFlagSet);

        if (PromoUtil.DEBUG_CONFIDENTIAL) {
            LOGGER.info("getOEMUserAgent - returning: " + sb.toString());
        }
        return sb.toString();
    }

    /**
     * Recomputed on each call, not cached. Unlike getApplicablePromos, it ignores any verification
     * result stored for the promo.
     */
    public synchronized List<Promo> getPreVerifiedPromos() {
        List<Promo> promos = Collections.emptyList();
        try {
            List<Promo> availablePromos = getPromos(mContext);
            if (availablePromos == null) {
                return promos;
            }
            promos = new ArrayList<>();
            for (Promo promo : availablePromos) {
                if (promo.isPreVerified()) {
                    promos.add(promo);
                }
            }
        } catch (Exception e) {
            LOGGER.error("error getting promos", e);
        }
        return promos;
    }

    /**
     * The first promo whose prefix equals the argument is returned after loadValues has filled in
     * its stored points, months, level and email flag. Null is returned when none matches or
     * loading fails.
     */
    public synchronized Promo getPromoByPrefix(String prefix) {
        try {
            List<Promo> availablePromos = getPromos(mContext);
            if (availablePromos == null) {
                return null;
            }

            for (Promo promo : availablePromos) {
                if (promo.prefix.equals(prefix)) {
                    return promo.loadValues();
                }
            }
        } catch (Exception e) {
            LOGGER.error("error getting promos", e);
        }
        return null;
    }

    /**
     * Field names read from the server's JSON reply in parseResponseCode.
     */
    public final String JSON_KEY_CODE = "responseCode";
    public final String JSON_KEY_MONTHS = "premiumMonths";
    public final String JSON_KEY_POINTS = "pointValue";
    public final String JSON_KEY_SERVICE_LEVEL = "serviceLevel";
    public final String JSON_KEY_DONT_CACHE = "dontCacheResponseCode";

    /**
     * Builds the list once and returns the same list on later calls. Bundled or cached promos come
     * first, followed by any local test promos.
     */
    public final synchronized List<Promo> getPromos(Context context) throws Exception {
        if (mPromos != null) {
            return mPromos;
        }

        mPromos = new ArrayList<>();
        final JSONArray array = getLatestPromos(context);

        // test promos for Developers
        if (Global.features().isUserInternalBuild()) {
            JSONArray testPromos = getTestPromos();
            if (testPromos != null) {
                for (int i = 0; i < testPromos.length(); i++) {
                    LOGGER.debug("\nAdding test promo:\n" + testPromos.get(i));
                    // Test promos are appended to the same array so they go through the same
                    // parsing below.
                    array.put(testPromos.get(i));
                }
            }
        }

        for (int x = 0; x < array.length(); x++) {
            // Each entry is parsed on its own, so a malformed entry is logged and skipped while
            // the others still load.
            try {
                final JSONObject promo = array.getJSONObject(x);

                final String[] mcc = getArrayOfValueType(promo, MCC, false);
                final String[] mnc = getArrayOfValueType(promo, MNC, false);
                final String[] tac = getArrayOfValueType(promo, TAC, true);
                final String[] model = getArrayOfValueType(promo, MODEL, true);
                // Missing or null string fields become null, a missing duration becomes 0, and
                // missing booleans become false.
                final String webUrl = promo.isNull(WEB_URL) ? null : promo.getString(WEB_URL);
                final String prefix = promo.isNull(PREFIX) ? null : promo.getString(PREFIX);
                final String name = promo.isNull(NAME) ? null : promo.getString(NAME);
                final String key = promo.isNull(KEY) ? null : promo.getString(KEY);
                final int durationMonths = promo.isNull(DURATION) ? 0 : promo.getInt(DURATION);
                final boolean videoEnabled = !promo.isNull(VIDEO_ENABLED) && promo.getBoolean(VIDEO_ENABLED);
                final boolean checkPreloadFlag = !promo.isNull(CHECK_PRELOAD_FLAG) && promo.getBoolean(CHECK_PRELOAD_FLAG);

                // The JSON name is passed in as the token and the web URL as url.
                mPromos.add(new Promo(key, mnc, mcc, tac, model, webUrl, prefix, name, durationMonths, videoEnabled, checkPreloadFlag));
            } catch (Exception e) {
                LOGGER.error("Couldn't parse promo::", e);
            }
        }
        return mPromos;
    }

    public final JSONArray getTestPromos() {
        try {
            // A test_promo.json file in the external app path. Null is returned when it does not
            // exist.
            String testPromoPath = Global.file().getEvernoteExternalPath() + "/test_promo.json";
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("looking for test file in " + testPromoPath);
            }
            File testFile = new File(testPromoPath);
            if (testFile.exists()) {
                return readPromos(new FileInputStream(testFile));
            }
        } catch (FileNotFoundException fnfe) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.error("Couldn't load test promos due to fnfe");
            }
        }
        return null;
    }

    /**
     * Starts from unused verified promos with their stored values loaded. Without account info
     * that list is returned unfiltered, and business-only accounts get an empty list.
     */
    public synchronized List<Promo> getUnusedVerifiedApplicablePromos(@NonNull AppAccount account) {
        List<Promo> promos = getUnusedVerifiedPromos();
        AppAccountInfo info = account.info();

        if (info == null) {
            LOGGER.error("Not logged in");
            return promos;
        }

        if (info.isUserBusinessOnlyAccount()) {
            return new ArrayList<>();
        } else {
            // paying users keep promos with points, others keep promos with months
            for (Iterator<Promo> iterator = promos.iterator(); iterator.hasNext(); ) {
                Promo promo = iterator.next();
                if (info.isPayingUser()) {
                    if (!promo.hasPoints()) {
                        iterator.remove();
                    }
                } else {
                    if (promo.getMonths() <= 0) {
                        iterator.remove();
                    }
                }
            }

            return promos;
        }
    }

    /**
     * Each match is passed through loadValues, which changes the shared Promo instance held in
     * mPromos.
     */
    public synchronized List<Promo> getUnusedVerifiedPromos() {
        List<Promo> promos = new ArrayList<>();
        try {
            List<Promo> availablePromos = getPromos(mContext);
            if (availablePromos == null) {
                return promos;
            }
            for (Promo promo : availablePromos) {
                if (promo.isUnusedVerified()) {
                    promo.loadValues();
                    promos.add(promo);
                }
            }
        } catch (Exception e) {
            LOGGER.error("error getting promos", e);
        }
        return promos;
    }

    /**
     * Any exception is logged and treated as no applicable promo.
     */
    public boolean hasApplicablePromo() {
        try {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.info("hasApplicablePromo - getApplicablePromos().size() = " + getApplicablePromos().size());
            }
            return getApplicablePromos().size() > 0;
        } catch (Exception exception) {
            LOGGER.error("Couldn't check for applicable promos", exception);
        }
        return false;
    }

    /**
     * Errors while filtering are logged and reported as false.
     */
    public boolean hasUnusedVerifiedApplicablePromo(AppAccount account) {
        boolean hasApplicable = false;
        try {
            int size = getUnusedVerifiedApplicablePromos(account).size();
            hasApplicable = size > 0;
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.debug("hasUnusedVerifiedApplicablePromo - returning " + hasApplicable);
            }
        } catch (Exception exception) {
            LOGGER.error("Couldn't check for unused verified applicable promos", exception);
        }

        return hasApplicable;
    }

    /**
     * if we see an old promo hash, convert it silently
     *
     * @param simOperator the sim operator string
     * @param prefs       the SharedPreferences from Preferences to use.
     */
    public void migrateOldPromo(String simOperator, SharedPreferences prefs) {
        if (PromoUtil.DEBUG_CONFIDENTIAL) {
            LOGGER.info("migrateOldPromo(): checking for old to migrate simOperator=" + simOperator);
        }

        //if we find a verified promo for the sim operator store it for the current device ID
        if (prefs.contains(getVerifiedPrefKey(simOperator))) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.info("migrateOldPromo(): moving verified simOperator=" + simOperator);
            }

            String newKey = getVerifiedPrefKey(getDeviceIdentifier());
            String oldKey = getVerifiedPrefKey(simOperator);
            Boolean isVerified = prefs.getBoolean(oldKey, false);

            PromoUtil.getPreferences(Evernote.getEvernoteApplicationContext()).edit().putBoolean(newKey, isVerified).apply();
            Preferences.getPreferences(Evernote.getEvernoteApplicationContext()).edit().remove(oldKey).apply();
        }

        //if we find an activated promo for the sim operator store it for the current device ID
        if (prefs.contains(PCodeManager.getActivatedPrefKey(simOperator))) {
            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                LOGGER.info("migrateOldPromo(): moving used simOperator=" + simOperator);
            }

            String newKey = PCodeManager.getActivatedPrefKey(getDeviceIdentifier());
            String oldKey = PCodeManager.getActivatedPrefKey(simOperator);
            Boolean used = prefs.getBoolean(oldKey, false);

            PromoUtil.getPreferences(mContext).edit().putBoolean(newKey, used).apply();
            Preferences.getPreferences(mContext).edit().remove(oldKey).apply();
        }
    }

    /**
     * The response code arrives as a string and is parsed as an integer. A missing code or a
     * non-number throws to the caller, and activate and test turn that into Retry.
     */
    public final ActivateResponse parseResponseCode(String response, Promo promo) throws JSONException {
        JSONObject responseJSON = new JSONObject(response);
        boolean dontCacheResponseCode = false;

        if (responseJSON.has(JSON_KEY_DONT_CACHE)) {
            dontCacheResponseCode = responseJSON.getBoolean(JSON_KEY_DONT_CACHE);
        }
        int responseCode = Integer.parseInt(responseJSON.getString(JSON_KEY_CODE));

        // Switch on the responseCode sent from the server
        switch (responseCode) {
            // 100 and 104 mean activated.
            case 100:
            case 104:
                return ActivateResponse.Activated;
            // For example, {"responseCode":"205","premiumMonths":"12"} sets isEmail and then falls
            // through, giving duration 12 and Eligible.
            case 205:
                //promo can be emailed
                promo.isEmail = true;
                LOGGER.debug("promo.isEmail = true");
                // fall through
            case 200:
            case 204:
                // code is valid; read the month, point and service level values from the response
                if (responseJSON.has(JSON_KEY_MONTHS)) {
                    String months = responseJSON.getString(JSON_KEY_MONTHS);
                    if (!TextUtils.isEmpty(months)) {
                        promo.duration = Integer.parseInt(months);
                    }
                }
                if (responseJSON.has(JSON_KEY_POINTS)) {
                    String points = responseJSON.getString(JSON_KEY_POINTS);
                    if (!TextUtils.isEmpty(points)) {
                        promo.points = Integer.parseInt(points);
                    }
                }
                if (responseJSON.has(JSON_KEY_SERVICE_LEVEL)) {
                    String level = responseJSON.getString(JSON_KEY_SERVICE_LEVEL);
                    if (!TextUtils.isEmpty(level)) {
                        promo.serviceLevel = ServiceLevel.valueOf(level);
                    }
                }
                //toggle email promo on if debug option is true
                if (Pref.Test.FORCE_PROMO_EMAIL.getValue()) {
                    LOGGER.warn("DEBUG OPTION ON -- forcing promo as email promo");
                    promo.isEmail = true;
                }
                return ActivateResponse.Eligible;
            case -103:
                return ActivateResponse.Ineligible;
            // -102 means that the code is already in use
            case -102:
                return ActivateResponse.InUse;
            // -101 and every code not listed above map to Invalid.
            case -101:
                //fall through
            default:
                return ActivateResponse.Invalid;
        }
    }

    /**
     * Logs every device value, but only when confidential debugging is on.
     */
    public final void printInfo() {
        if (!PromoUtil.DEBUG_CONFIDENTIAL) {
            return;
        }
        LOGGER.info("PCodeManager::Model Number=" + mModel);
        LOGGER.info("PCodeManager::Model Number Hash=" + mModelHash);
        LOGGER.info("PCodeManager::MNC Number=" + mMNC);
        LOGGER.info("PCodeManager::MCC Number=" + mMCC);
        LOGGER.info("PCodeManager::IMEI Number=" + mImei);
        LOGGER.info("PCodeManager::TAC Number=" + mTACHash);
        LOGGER.info("PCodeManager::Mac Address=" + mMacAddress);
        LOGGER.info("PCodeManager::DeviceId=" + mDeviceId);
        LOGGER.info("PCodeManager::Preload Flag Set?=" + mPreloadFlagSet);
    }

    /**
     * Reads the promos from the given stream and closes it
     */
    public final JSONArray readPromos(InputStream is) {
        // The buffer is sized from available() and filled until end of stream. The bytes are
        // decoded with the platform default charset. The stream is always closed, and any error
        // returns null.
        JSONArray temp = null;
        try {
            final int size = is.available();
            final byte[] buffer = new byte[size];
            while (is.read(buffer) != -1) {
                // read until the end of the stream
            }
            final String json = new String(buffer);
            temp = new JSONArray(json);
        } catch (Exception e) {
            LOGGER.error("Error in readPromos", e);
        } finally {
            try {
                if (is != null) {
                    is.close();
                }
            } catch (Exception e) {
                // ignored
            }
        }
        return temp;
    }

    /**
     * Only the applicable-promo cache is cleared. The parsed mPromos list is kept, so the next
     * call re-checks stored verification against the same objects.
     */
    public synchronized void refreshApplicablePromos() {
        mApplicablePromos = null;
    }

    /**
     * Checks the promotion with the server, passing the test flag
     *
     * @param promo the promotion to run
     * @return the state of the promotion
     */
    public ActivateResponse test(Promo promo) {
        // Same flow as activate but passes true as the test flag. There is no debug logging on the
        // early returns.
        if (!hasApplicablePromo()) {
            return ActivateResponse.Invalid;
        }

        try {

            final AppAccountInfo info = Global.accountManager().getAccount().info();
            if (info == null) {
                return ActivateResponse.Retry;
            }

            String response = EvernoteService.getSession(mContext, info)
                    .readPurchaseCodeAction(promo.getPurchaseCode(), promo.key, mModel, mPreloadFlagSet, true);
            LOGGER.info("Got response:" + response);
            return parseResponseCode(response, promo);
        } catch (Exception exception) {
            try {
                SystemUtils.reportException(exception);
            } catch (Exception e) {
                // already logged
            }
            LOGGER.info("Check promotion check failed.", exception);
            return ActivateResponse.Retry;
        }
    }

    /**
     * Acts only when the constructor deferred the id. The flag is cleared first, so this runs at
     * most once per instance; it builds "V1" plus the Android id and persists it. Purchase codes
     * built afterwards use the new id.
     */
    public void updateDeviceIdIfNeeded() {
        LOGGER.info("PCodeManager::updateDeviceIdIfNeeded");
        if (mIsNeedUpdateDeviceIdByAndroidId) {
            LOGGER.info("PCodeManager::updateDeviceId");
            mIsNeedUpdateDeviceIdByAndroidId = false;
            mDeviceId = "V1" + Utils.getDeviceId();
            PromoUtil.getPreferences(mContext).edit().putString("DEVICE_ID", mDeviceId).apply();
            LOGGER.info("PCodeManager::DeviceId=" + mDeviceId);
        }
    }

    /**
     * Inner class, so each promo reads the outer manager's device values, device id and
     * mPromoPrefs. A promo's identity and every stored key derive from its purchase code.
     */
    public class Promo {
        public ServiceLevel serviceLevel;

        public String url;

        public String[] mnc;
        public String[] mcc;
        public String[] tac;
        public String[] model;
        public String prefix;
        public String token;
        public String key;
        public int points;
        public int duration;

        public boolean isEmail;
        public boolean isTestPromo;
        public boolean videoEnabled;
        public boolean checkPreloadFlag;

        public Promo(String key, String[] mnc, String[] mcc, String[] tac, String[] model, String url, String prefix, String token, int duration, boolean videoEnabled, boolean checkPreloadFlag) {
            this.key = key;
            this.mnc = mnc;
            this.mcc = mcc;
            this.tac = tac;
            this.model = model;
            this.url = url;
            this.prefix = prefix;
            this.token = token;
            this.duration = duration;
            this.videoEnabled = videoEnabled;
            this.checkPreloadFlag = checkPreloadFlag;
            // -1 means unknown until loadValues or a server reply sets it; hasPoints needs a value
            // above zero.
            this.points = -1; // assume we have no points until the state is loaded
        }

        /**
         * Used for generated test promos. The filter arrays, key and url stay null, and points
         * stays 0.
         */
        public Promo(ServiceLevel level) {
            serviceLevel = level;
        }

        @Override
        public boolean equals(Object o) {
            if (!(o instanceof Promo)) {
                return false;
            }
            // Equality and hashCode both use the purchase code, so two promos with the same prefix
            // on one device are equal.
            return ((Promo) o).getPurchaseCode().equals(this.getPurchaseCode());
        }

        public int getMonths() {
            return duration;
        }

        public int getPoints() {
            return points;
        }

        @NonNull
        public String getPurchaseCode() {
            // Prefix followed by the device id. A null prefix or id appears as the text null.
            return (prefix + getDeviceIdentifier());
        }

        public boolean hasPoints() {
            return points > 0;
        }

        @Override
        public int hashCode() {
            return this.getPurchaseCode().hashCode();
        }

        /**
         * Only persists a flag; isHidden reads it back, defaulting to false.
         */
        public void hide() {
            mPromoPrefs.edit().putBoolean(PCodeManager.getHiddenPrefKey(getPurchaseCode()), true).apply();

        }

        public boolean isActivated() {
            return mPromoPrefs.getBoolean(PCodeManager.getActivatedPrefKey(this.getPurchaseCode()), false);
        }

        /**
         * Returns if this promotion should be shown to the user. A promotion is applicable if it is pre-verified
         * for this device and has not been marked as not verified.
         *
         * @return true if this promotion is applicable, otherwise false
         */
        public boolean isApplicable() {
            // A promo that was never checked has no verified key, so the default true keeps it
            // applicable. After setVerified(false) it is excluded, and after setVerified(true) it
            // stays applicable.
            if (!this.isPreVerified()) {
                return false;
            }

            String key = PCodeManager.getVerifiedPrefKey(getPurchaseCode());
            boolean result = mPromoPrefs.getBoolean(key, true);
            if (PromoUtil.DEBUG_CONFIDENTIAL && !result) {
                LOGGER.info("Promo: " + prefix + " not applicable");
            }
            return result;
        }

        public boolean isEmail() {
            return isEmail;
        }

        public boolean isHidden() {
            return mPromoPrefs.getBoolean(PCodeManager.getHiddenPrefKey(getPurchaseCode()), false);
        }

        public boolean isPlus() {
            return this.serviceLevel == ServiceLevel.PLUS;
        }

        /**
         * An empty filter array means no constraint. MCC and MNC must each match when set. TAC and
         * model work as alternatives: if either is set, the device must match at least one of
         * them. The preload flag must be true when checkPreloadFlag is set.
         */
        public boolean isPreVerified() {
            boolean containsMCC = (mcc.length > 0) ? true : false;
            boolean containsMNC = (mnc.length > 0) ? true : false;
            boolean containsTAC = (tac.length > 0) ? true : false;
            boolean containsModel = (model.length > 0) ? true : false;
            boolean containsPreloadFlag = checkPreloadFlag;

            containsMCC = containsMCC ? Arrays.asList(mcc).contains(mMCC) : containsMCC;
            containsMNC = containsMNC ? Arrays.asList(mnc).contains(mMNC) : containsMNC;
            containsTAC = containsTAC ? Arrays.asList(tac).contains(mTACHash) : containsTAC;
            containsModel = containsModel ? Arrays.asList(model).contains(mModelHash) : containsModel;
            containsPreloadFlag = containsPreloadFlag ? mPreloadFlagSet != null && mPreloadFlagSet : containsPreloadFlag;

            // result is true on any mismatch. For example, mcc ["123"] and tac [h1] with device
            // MCC "123" and TAC hash h2 mismatch on TAC, so the promo is not pre-verified. A TAC
            // hash of h1 would match. A null device value never matches a non-empty list.
            boolean result = (!containsMCC && mcc.length > 0) || (!containsMNC && mnc.length > 0) || ((tac.length > 0 || model.length > 0) && !containsTAC && !containsModel) || (!containsPreloadFlag && checkPreloadFlag);


            if (PromoUtil.DEBUG_CONFIDENTIAL) {
                StringBuilder sb = new StringBuilder();

                sb.append("isPromoApplicable -");
                sb.append(" prefix=" + this.prefix);

                sb.append(" containsMCC=" + (containsMCC ? "YES" : "NO"));
                sb.append(" containsMNC=" + (containsMNC ? "YES" : "NO"));
                sb.append(" containsTAC=" + (containsTAC ? "YES" : "NO"));
                sb.append(" containsModel=" + (containsModel ? "YES" : "NO"));
                sb.append(" containsPreloadFlag=" + (containsPreloadFlag ? "YES" : "NO"));


                sb.append(" isSetMCC=" + ((mcc.length > 0) ? "YES" : "NO"));
                sb.append(" isSetMNC=" + ((mnc.length > 0) ? "YES" : "NO"));
                sb.append(" isSetTAC=" + ((tac.length > 0) ? "YES" : "NO"));
                sb.append(" isSetModel=" + ((model.length > 0) ? "YES" : "NO"));
                sb.append(" isSetCheckPreloadFlag=" + (checkPreloadFlag ? "YES" : "NO"));

                LOGGER.info(sb.toString());
            }

            if (PromoUtil.DEBUG_CONFIDENTIAL && !result) {
                LOGGER.info("isPromoApplicable - **************** MATCH ****************");
            }

            // return true if none of the filtering parameters has mismatched with this device.
            return !result;
        }

        /**
         * Returns if this promotion has been verified, but has not been used successfully.
         *
         * @return true if this promotion is verified and unused, otherwise false
         */
        public boolean isUnusedVerified() {
            // Only the presence of the verified key is checked, so a promo stored as not verified
            // also counts, as long as it is not marked activated.
            return mPromoPrefs.contains(PCodeManager.getVerifiedPrefKey(getPurchaseCode())) &&
                    !mPromoPrefs.getBoolean(PCodeManager.getActivatedPrefKey(this.getPurchaseCode()), false);
        }

        /**
         * Returns if this promotion has been verified by the server, applicable or not.
         *
         * @return true if this code has been verified, false otherwise
         */
        public boolean isVerified() {
            // True once setVerified has run with either value.
            return mPromoPrefs.contains(PCodeManager.getVerifiedPrefKey(getPurchaseCode()));
        }

        /**
         * Get whether video is enabled for this promotion
         *
         * @return true if video is enabled, false otherwise
         */
        public boolean isVideoEnabled() {
            return videoEnabled;
        }

        /**
         * Loads the values for this promotion from persistent storage into this Promo object.
         *
         * @return this Promo with the values from persistent storage
         */
        public Promo loadValues() {
            // Stored values replace the in-memory ones, defaulting to -1, so a promo with nothing
            // stored loses the months parsed from JSON. Without a stored level, a promo with no
            // points and positive months becomes PREMIUM; for example, points -1 and duration 12
            // give PREMIUM.
            final String code = getPurchaseCode();
            this.points = mPromoPrefs.getInt(PCodeManager.getPointsPrefKey(code), -1);
            this.duration = mPromoPrefs.getInt(PCodeManager.getDurationPrefKey(code), -1);
            final String levelString = mPromoPrefs.getString(
                    PCodeManager.getServiceLevelPrefKey(code), null);
            if (!TextUtils.isEmpty(levelString)) {
                this.serviceLevel = ServiceLevel.valueOf(levelString);
            } else if (this.points < 0 && this.duration > 0) {
                this.serviceLevel = ServiceLevel.PREMIUM;
            }
            this.isEmail = mPromoPrefs.getBoolean(PCodeManager.getIsEmailPrefKey(code), false);
            return this;
        }

        /**
         * Marks the promo used, which removes it from isUnusedVerified results.
         */
        public void setActivated() {
            mPromoPrefs.edit().putBoolean(PCodeManager.getActivatedPrefKey(this.getPurchaseCode()), true).apply();
        }

        /**
         * Marks a promotion as verified or not verified for this device, storing its values when verified.
         * The activation state is left untouched.
         *
         * @param isValid true to mark the promotion as verified and false to mark it as not verified
         */
        public void setVerified(boolean isValid) {
            // Values are stored only for a valid result, but the verified flag is written either
            // way, so isVerified becomes true in both cases. All changes go through one editor and
            // a single apply.
            final String code = getPurchaseCode();
            SharedPreferences.Editor editor = mPromoPrefs.edit();
            if (isValid) {
                editor.putInt(PCodeManager.getDurationPrefKey(code), duration)
                        .putInt(PCodeManager.getPointsPrefKey(code), points);
                if (this.serviceLevel != null) {
                    editor.putString(
                            PCodeManager.getServiceLevelPrefKey(code), this.serviceLevel.name());
                }
                editor.putBoolean(PCodeManager.getIsEmailPrefKey(code), isEmail);
            }

            editor.putBoolean(PCodeManager.getVerifiedPrefKey(code), isValid).apply();
        }

        @Override
        public String toString() {
            // Key, prefix, token, duration and points, comma-separated, for logging.
            return key + ", "
                    + prefix + ", "
                    + token + ", "
                    + duration + ", "
                    + points;
        }

    }

    /**
     * Results of activate and test. parseResponseCode produces Activated, Eligible, Ineligible,
     * InUse and Invalid; Retry comes from a missing account or a failed request.
     */
    public enum ActivateResponse {
        Activated,
        Invalid,
        Retry,
        InUse,
        Ineligible,
        Eligible
    }

}
