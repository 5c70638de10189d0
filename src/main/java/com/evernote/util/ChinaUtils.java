/*
 * Decides whether the user, device or locale belongs to the China service, and whether network use
 * must wait for the user's agreement. Profile checks read the account's info, or Login's selected
 * bootstrap profile when no account is given. Device checks read system properties. The network
 * gate combines an agreement flag stored in the "china_network" shared preferences with a test
 * override, the device checks and preload detection.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;

import androidx.annotation.Nullable;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.properties.ReleaseProperties;
import com.evernote.ui.helper.Login;
import com.evernote.util.http.NetworkRestrictions;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class ChinaUtils {

    public static final Logger LOGGER = Logger.getLogger(ChinaUtils.class);

    public static final String ENGLISH_SWITH_TO = "Switch to %s";
    public static final String EVERNOTE_INTL = "Evernote International";
    public static final String EVERNOTE = "Evernote";
    public static final String YXBIJI = "印象笔记";

    /**
     * isPreload compares the build's referral code against this list by exact, case-sensitive
     * string equality.
     */
    public static final List<String> PRELOAD_REFERRAL_CODES = Arrays.asList(
            "samsungnote3-bn", "samtab101-bn", "samsungnote4-bn", "lg-g4", "lenovo-midh-an", "lenovo-tab-an");

    public static List<Locale> sChinaLocales =
            Arrays.asList(Locale.CHINESE, Locale.CHINA, Locale.SIMPLIFIED_CHINESE);

    public static String getServiceName(AppAccount account) {
        return isChinaProfile(account) ? YXBIJI : EVERNOTE;
    }

    public static String getDesktopDownloadUrlString(AppAccount account) {
        return isChinaProfile(account) ? "www.obnevio.com/download" : "www.evernote.com/download";
    }

    /**
     * @return true if any of the App Accounts for this device are in the Yinxing service.
     */
    public static boolean hasChinaProfile() {
        // Returns at the first account whose info reports a China profile; with no accounts the
        // loop is skipped and the result is false.
        for (AppAccount account : Global.accountManager().getAccounts()) {
            if (account.info().isChinaProfile()) {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if this is a known China device (Samsung, LG or Lenovo).
     */
    public static boolean isKnownChinaDevice() {
        return isSamsungChina() || isLGChina() || isLenovoChina();
    }

    /**
     * The checks run in a fixed order: stored agreement beats everything, then the test preference
     * forces blocking, then any device that is not both a known China device and a preload is
     * treated as agreeing.
     */
    public static boolean needToBlockDataUsage(Context context) {
        if (getUserAgreedToNetworkUse(context)) {
            return false;
        }
        else if (Pref.Test.SIMULATE_CHINA_DATA_LAUNCH.getValue()) {
            LOGGER.warn("needToBlockDataUsage - internal only override - ASK_FOR_BLOCK_DATA_USAGE is true; returning true");
            return true;
        }
        else if (!isKnownChinaDevice() || !isPreload(context)) {
            // Once agreement is persisted, later calls return false at the first check without
            // reading system properties; saving also triggers the NetworkRestrictions callback.
            saveUserAgreedToNetworkUse(context);
            return false;
        }
        else {
            // Only the known, preloaded, not-yet-agreed case reaches here; the per-UID traffic
            // counters are logged and the result is true.
            int myUid = android.os.Process.myUid();
            LOGGER.debug("needToBlockDataUsage - received : " + TrafficStats.getUidRxBytes(myUid)
                    + " bytes, sent : " + TrafficStats.getUidTxBytes(myUid) + " bytes.");
            return true;
        }
    }

    public static boolean isSamsungChina() {
        // Each device check reads one system property and compares it ignoring case; if the read
        // comes back null, equalsIgnoreCase returns false, so the device counts as not China.
        String systemCountry = SystemUtils.getSystemProperty("ro.csc.countryiso_code");
        return "CN".equalsIgnoreCase(systemCountry);
    }

    public static boolean isLGChina() {
        String lgISOCode = SystemUtils.getSystemProperty("ro.build.target_country");
        return "CN".equalsIgnoreCase(lgISOCode);
    }

    public static boolean isLenovoChina() {
        String lenovoRegion = SystemUtils.getSystemProperty("ro.lenovo.region");
        return "prc".equalsIgnoreCase(lenovoRegion);
    }

    /**
     * @return true if the current account is not a China profile.
     */
    public static boolean isNeedGoolePlayService() {
        AppAccount account = Global.accountManager().getAccount();
        return !isChinaProfile(account);
    }

    /**
     * Determine whether {@link AppAccount} profile is a China-specific account.
     * @param account the account to check
     */
    public static boolean isChinaProfile(@Nullable AppAccount account) {
        if(account == null) {
            // If no AppAccount but we do have an appropriate bootstrap profile, lets
            // act as if we are in that profile -- it's about to become the active account!
            return Login.getInstance().isSelectedBootstrapProfileChinaProfile();
        }
        return account.info().isChinaProfile();
    }

    /**
     * @return true if the locale is one of the Chinese locales or its language is Chinese.
     */
    public static boolean isChinaLocale(Locale locale) {
        // Passes either an exact listed locale or any locale whose language code is Chinese, e.g.
        // zh_TW, whose language "zh" matches Locale.CHINESE.
        return sChinaLocales.contains(locale) ||
                locale.getLanguage().equals(Locale.CHINESE.getLanguage());
    }

    public static boolean isPreload(Context context) {
        String referralCode = ReleaseProperties.getInstance(context).getReferralCode();
        // && binds tighter than ||, so this is (code non-null and listed) or
        // SystemUtils.isPreloaded; either source alone makes the app count as preloaded.
        return referralCode != null && PRELOAD_REFERRAL_CODES.contains(referralCode) || SystemUtils.isPreloaded(context);
    }

    public static boolean getUserAgreedToNetworkUse(Context context) {
        // Mode 0 is MODE_PRIVATE; with nothing stored yet, the flag reads false.
        SharedPreferences prefs = context.getSharedPreferences("china_network", 0);
        return prefs.getBoolean("user_agreed", false);
    }

    public static void saveUserAgreedToNetworkUse(Context context) {
        setUserAgreedToNetworkUseValue(context, true);
    }

    public static void setUserAgreedToNetworkUseValue(Context context, boolean value) {
        SharedPreferences prefs = context.getSharedPreferences("china_network", 0);

        // apply writes to disk asynchronously, but the in-memory preferences update at once, so an
        // immediate getUserAgreedToNetworkUse already sees the new value.
        prefs.edit().putBoolean("user_agreed", value).apply();

        // Only granting notifies NetworkRestrictions; storing false clears the flag without any
        // callback.
        if (value) {
            NetworkRestrictions.instance().onAllowedToUseNetwork();
        }
    }

}
