package com.evernote.messaging;

import android.content.Context;
import android.text.TextUtils;

import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.properties.ReleaseProperties;
import com.evernote.util.ReferralTrackingReceiver;

import java.util.Map;

/**
 * Reads messaging invite data from install referrer params, and upgrade state from preferences.
 */
public class MessageOnboardingHelper {

    public static final Logger LOGGER = Logger.getLogger(MessageOnboardingHelper.class);

    // Referral campaign code from play store install referrer params.
    public static final String PLAY_STORE_CODE = "android";
    // Minimum version code of a build with messaging
    public static final int WORK_CHAT_MIN_VERSION_CODE = 1061000;

    /**
     * Retrieve the thread Id from the referral params if present and from play store.
     */
    public static long getThreadIdFromReferralParams(Context context) {
        // Only installs whose referral code equals PLAY_STORE_CODE are checked. Returns -1 when no
        // thread id is present.
        String referralCode = ReleaseProperties.getInstance(context).getReferralCode();
        if (!TextUtils.isEmpty(referralCode) && referralCode.equals(PLAY_STORE_CODE)) {
            Map<String, String> referralParameters = ReferralTrackingReceiver.retrieveReferralParams(context);
            if (referralParameters != null) {
                String tidStr = referralParameters.get("tid");
                if (!TextUtils.isEmpty(tidStr)) {
                    // A non-numeric tid is treated as absent.
                    try {
                        return Long.parseLong(tidStr);
                    } catch (NumberFormatException e) {
                        return -1;
                    }
                }
            }
        }
        return -1;
    }

    /**
     * Boolean to identify if a referral param is present from play store
     */
    public static boolean isPlayStoreMessageInvitePresent(Context context) {
        String referralCode = ReleaseProperties.getInstance(context).getReferralCode();
        if (!TextUtils.isEmpty(referralCode) && referralCode.equals(PLAY_STORE_CODE)) {
            Map<String, String> referralParameters = ReferralTrackingReceiver.retrieveReferralParams(context);
            // Only the presence of a non-empty message param is checked, not its content.
            if (referralParameters != null && !TextUtils.isEmpty(referralParameters.get("message"))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Boolean to identify if the app is getting upgraded from a lower non-messaging build.
     */
    public static boolean isUpgradeFromNonMessagingBuild(Context ctx) {
        // A missing prev_version_code defaults to the minimum, so a fresh install counts as no
        // upgrade. For example, 1060000 gives true and 1061000 gives false.
        return Preferences.getPreferences(ctx).getInt("prev_version_code", WORK_CHAT_MIN_VERSION_CODE)
                < WORK_CHAT_MIN_VERSION_CODE;
    }
}
