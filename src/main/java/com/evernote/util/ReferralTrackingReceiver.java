/*
 * Handles the Play Store install-referrer broadcast. It URL-decodes the referrer, splits it into
 * key/value pairs and saves the expected UTM and message keys to the "referral" shared
 * preferences, replacing whatever was there. It then passes the referrer to GA tracking. Next it
 * either rebroadcasts the referrer for logged-out users or opens a message invite for logged-in
 * ones. Static helpers read the stored values back as a map or query string, build campaign query
 * strings, and map device models to campaign codes on preloaded builds. Everything written and
 * read is limited to `EXPECTED_PARAMETERS`.
 */
package com.evernote.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.properties.ReleaseProperties;
import com.google.android.gms.analytics.CampaignTrackingReceiver;
import com.google.android.gms.analytics.CampaignTrackingService;

import ext.android.content.ContextKt;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * Receives the Play Store install referrer and stores its campaign parameters.
 */
public class ReferralTrackingReceiver extends CampaignTrackingReceiver {
    public static final Logger LOGGER = Logger.getLogger(ReferralTrackingReceiver.class);

    /**
     * The first placeholder takes the service, the second the message token.
     */
    public static final String INVITE_URL = "evernotemsg://invite/?s=%s&m=%s";

    public static final String REFERRAL_PREFS = "referral";
    public static final String REFERRER_STR = "referrer";
    public static final String REFERRAL_CODE = "utm_source";
    public static final String MEDIUM_STR = "utm_medium";
    public static final String TERM_STR = "utm_term";
    public static final String CONTENT_STR = "utm_content";
    public static final String CAMPAIGN_STR = "utm_campaign";
    public static final String MESSAGE_TOKEN = "message";
    public static final String MESSAGE_SERVICE = "service";
    public static final String MESSAGE_THREAD = "tid";

    /**
     * The only keys ever stored or read back; their order also sets the parameter order in
     * `retrieveReferralString`.
     */
    public static final String[] EXPECTED_PARAMETERS = new String[]{
            REFERRAL_CODE,
            MEDIUM_STR,
            TERM_STR,
            CONTENT_STR,
            CAMPAIGN_STR,
            MESSAGE_TOKEN,
            MESSAGE_SERVICE,
            MESSAGE_THREAD,
    };

    // For preloaded devices, we have one or more models that we would use to
    // determine a campaign string. Below is a map of the model to the campaign string
    public static final Map<String, String> REFERRAL_CODE_FOR_DEVICE = Collections.unmodifiableMap(
            new HashMap<String, String>() {{
                // LG-G4 (LG Electronics Inc)
                put("LG-F800K", "lg-g4");
                put("LG-F800L", "lg-g4");
                put("LG-F800S", "lg-g4");
                put("LG-US996", "lg-g4");
                put("LG-H918TN", "lg-g4");
                put("LG-H915", "lg-g4");
                put("LG-H990N", "lg-g4");
                put("LG-H990TR", "lg-g4");
                put("LG-H990ds", "lg-g4");
                put("LG-H990", "lg-g4");
            }}
    );

    /**
     * @param backupModel returned if the device isn't preloaded
     */
    public static String getBackupReferralForDeviceModel(String backupModel) {
        // Build.MODEL is looked up with exact, case-sensitive keys. Preloaded devices with an
        // unlisted model get null, and other devices get backupModel unchanged.
        String model = Build.MODEL;

        // internal builds may override the model
        if (Global.features().isInternalBuild()) {
            // Consulted only on internal builds; a null override keeps `Build.MODEL`.
            String override = Pref.Test.PROMO_TEST_MODEL.getValue();
            if (override != null) {
                model = override;
            }
        }
        // models aren't valid unless we're on a preloaded device
        return Evernote.isPreloaded() ? REFERRAL_CODE_FOR_DEVICE.get(model) : backupModel;
    }

    /**
     * Case-insensitive: null, "", "Android" and "ANDROID-WORLD" give true, while "android-us"
     * gives false.
     */
    public static boolean isDefaultOrEmpty(String referralProp) {
        return TextUtils.isEmpty(referralProp) || "android".equalsIgnoreCase(referralProp)
                || "android-world".equalsIgnoreCase(referralProp);
    }

    @Nullable
    public static Map<String, String> retrieveReferralParams(Context context) {
        Map<String, String> referralParams = new HashMap<>();
        SharedPreferences sharedPrefAdsReferral = context.getSharedPreferences(REFERRAL_PREFS,
                Context.MODE_PRIVATE);

        for (String param : EXPECTED_PARAMETERS) {
            String referralParamValue = sharedPrefAdsReferral.getString(param, null);
            if (referralParamValue != null) {
                referralParams.put(param, referralParamValue);
            }
        }

        // Returns null rather than an empty map when no expected key is stored, so callers must
        // null-check.
        return referralParams.size() == 0 ? null : referralParams;
    }

    @Nullable
    public static String retrieveReferralString(Context context) {
        // Stored values that are empty strings are skipped here, although storage keeps them. For
        // example, utm_source=abc and utm_medium=email give "?utm_source=abc&utm_medium=email".
        Map<String, String> referralParams = retrieveReferralParams(context);
        if (referralParams == null)
            return null;

        // A uri builder gives a clean encoding of the key-value pairs
        Uri.Builder uriBuilder = Uri.EMPTY.buildUpon();
        for (String param : EXPECTED_PARAMETERS) {
            if (!TextUtils.isEmpty(referralParams.get(param))) {
                uriBuilder.appendQueryParameter(param, referralParams.get(param));
            }
        }

        return uriBuilder.toString();
    }

    /**
     * Hands the raw referrer to the analytics library's campaign service under the same "referrer"
     * extra key.
     */
    public static void startCampaignTrackingService(Context context, String referrer) {
        Intent intent = new Intent(context, CampaignTrackingService.class);
        intent.putExtra(REFERRER_STR, referrer);
        context.startService(intent);
    }

    public static void storeReferralParams(Context context, Map<String, String> referralParams) {
        SharedPreferences sharedPrefAdsReferral = context.getSharedPreferences(REFERRAL_PREFS,
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefAdsReferral.edit();
        // Wiping the whole file first means keys from an earlier referrer don't survive when the
        // new one lacks them.
        editor.clear();

        for (String param : EXPECTED_PARAMETERS) {
            String referralParamValue = referralParams.get(param);
            if (referralParamValue != null) {
                LOGGER.info("ReferralTrackingReceiver: referral params " + param + " = " + referralParamValue);
                editor.putString(param, referralParamValue);
            }
        }

        // `commit` writes synchronously, so the values are on disk before GA tracking and the
        // broadcast or invite below.
        editor.commit();
        LOGGER.info("ReferralTrackingReceiver: referral params saved in preference");
    }

    /**
     * Empty or null arguments are omitted. For example, ("abc", null) gives "?utm_source=abc", and
     * two empty arguments give "".
     */
    public static String toCampaignUri(String referralCode, String medium) {
        Uri.Builder uriBuilder = Uri.EMPTY.buildUpon();
        if(!TextUtils.isEmpty(referralCode)){
            uriBuilder.appendQueryParameter(REFERRAL_CODE, referralCode);
        }
        if(!TextUtils.isEmpty(medium)){
            uriBuilder.appendQueryParameter(MEDIUM_STR, medium);
        }
        return uriBuilder.toString();
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // Superclass handling runs first. Any exception from the app's own handling is then logged
        // instead of crashing the receiver.
        super.onReceive(context, intent);
        try {
            onReceiveInternal(context, intent);
        } catch (Exception e) {
            LOGGER.error("Receiver crashed", e);
        }
    }

    public final void onReceiveInternal(Context context, Intent intent) {
        LOGGER.info("ReferralTrackingReceiver: receiver called");
        ReleaseProperties.initialize(context.getApplicationContext());
        try {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // Touching the bundle forces its extras to be unparcelled. If they cannot be read,
                // the exception ends handling here before anything is stored.
                extras.containsKey(null);
            }
        } catch (Exception e) {
            LOGGER.error("ReferralTrackingReceiver: Android security issue");
            return;
        }

        Map<String, String> referralParams = new HashMap<>();
        // Any broadcast other than the Play Store install referrer is logged and ignored.
        if (!"com.android.vending.INSTALL_REFERRER".equals(intent.getAction())) {
            LOGGER.error("ReferralTrackingReceiver: Intent not correct:" + intent.getAction());
            return;
        }

        String referrer = intent.getStringExtra(REFERRER_STR);

        if (TextUtils.isEmpty(referrer)) {
            LOGGER.error("ReferralTrackingReceiver: No referral specified");
            return;
        }

        try {
            // The whole string is decoded before splitting. For example,
            // "utm_source%3Dabc%26utm_medium%3Demail" becomes "utm_source=abc&utm_medium=email",
            // and encoded '&' or '=' inside values also act as separators.
            referrer = URLDecoder.decode(referrer, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            LOGGER.error("ReferralTrackingReceiver: Invalid referral encoding: " + referrer);
            return;
        }

        String[] referralList = referrer.split("&");
        for (String referralParam : referralList) {
            // "a=" and "a" yield fewer than two parts and are dropped. "a=b=c" stores only "b",
            // and a repeated key keeps its last value.
            String[] keyValue = referralParam.split("=");
            if (keyValue != null && keyValue.length > 1) {
                referralParams.put(keyValue[0], keyValue[1]);
            }
        }

        // The map may hold arbitrary keys, but only the expected ones are saved.
        storeReferralParams(context, referralParams);

        // sends the campaign data to GA
        GATracker.trackCampaignData(context, true, referrer);

        // Logged-out users get the decoded referrer rebroadcast. For logged-in users the invite
        // is opened only when both token and service are non-empty.
        boolean isLoggedIn = Global.accountManager().isLoggedIn();
        if (!isLoggedIn) {
            LOGGER.debug("Logged out");
            // Logged-out users receive the decoded referrer under the same "referrer" extra.
            Intent referralIntent = new Intent("com.obnevio.everconnection.action.INSTALL_REFERRER");
            referralIntent.putExtra(REFERRER_STR, referrer);
            ContextKt.sendEvernoteBroadcast(context, referralIntent);
            LOGGER.debug("ACTION_PLAYSTORE_INSTALL_REFERRER broadcast sent");
        } else {
            LOGGER.debug("Logged in");
            String token = referralParams.get(MESSAGE_TOKEN);
            String service = referralParams.get(MESSAGE_SERVICE);
            if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(service)) {
                context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse((String.format(INVITE_URL, service, token)))).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
        }
    }
}
