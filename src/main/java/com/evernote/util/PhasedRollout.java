/*
 * Decides when an account may first see a staged feature, giving each rollout its own time window.
 * The account's last user-id digit picks one of ten equal slots in that window, and a random
 * offset inside the slot picks the exact moment. The first time chosen for an account is kept in
 * preferences under the rollout's key, so later checks reuse it. `eligibleToProceed` is the entry
 * point: it answers true when a test switch is on or the window is over, and otherwise compares
 * the current time with the stored or newly chosen time.
 */
package com.evernote.util;

import android.content.Context;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;

import java.util.Date;
import java.util.Random;

/**
 * Utility class for a phased feature rollout.
 */
public enum PhasedRollout {
    // email confirmation notification
    EMAIL_CONFIRMATION(/* start time = */1400094000000L, TimeUtils.daysToMillis(16),
            "EmailConf"),

    // day 7 re-engagement notification
    DAY_7_REENGAGEMENT(1409875200000L, TimeUtils.daysToMillis(8),
            "Day7Reengage"),

    // re-engagement notifications
    REENGAGEMENT_NOTIFICATIONS(1433854800000L, TimeUtils.daysToMillis(16),
            "ReNotification");

    public static final Logger LOGGER = Logger.getLogger("PhasedRollout");
    public static final boolean DEBUG = !Evernote.isPublicBuild();

    /**
     * Beginning of the rollout window, in the same millisecond scale as
     * `System.currentTimeMillis()`.
     */
    private long startTime;
    /**
     * Length of the window; a tenth of it is the width of each slot.
     */
    private long span;
    /**
     * Base of the preference key built by `getPref`.
     */
    private String pref = null;

    private PhasedRollout(long start, long span, String pref) {
        startTime = start;
        this.span = span;
        this.pref = pref;
    }

    // Spreads accounts over ten slots of the span, based on the last digit of the user id
    public final long chooseStartTime(AppAccount account) {
        final Random rand = new Random();
        // Accounts that are not valid get a random slot from 0 to 8 instead of one from their id.
        int accountId = (account.isValid()) ? getUserId(account) : rand.nextInt(9);

        // Slot offset plus a random offset inside the slot. For example, with span 1,000,000 and
        // user id 1234, slot 4 gives startTime + 400,000 + a value in [0, 100,000).
        long start = startTime + accountId % 10 * (span / 10) + rand.nextInt((int) (span / 10));

        if (DEBUG)
            LOGGER.warn("chooseStartTime - pref = " + pref + ": returning startTime = " + start);

        return start;
    }

    /**
     * A null account yields 0. A test override replaces the real id only when it parses to
     * something other than -1. A parse failure is logged, and the real id is kept.
     */
    public static int getUserId(AppAccount account) {
        int id = 0;
        if (account != null) {
            id = account.getUserId();
            if (Pref.Test.ONBOARDING_OVERRIDE_USER_ID.getValue() != null) {
                try {
                    int overrideId = Integer.parseInt(Pref.Test.ONBOARDING_OVERRIDE_USER_ID.getValue());
                    if (overrideId != -1) {
                        id = overrideId;
                        LOGGER.info("getUserId - user id has been overridden");
                    }
                } catch (Throwable t) {
                    LOGGER.error("getUserId - couldn't parse override user id: ", t);
                }
            }
        }
        return id;
    }

    public boolean eligibleToProceed(Context context, AppAccount account) {
        if (Pref.Test.DISABLE_PHASED_ROLLOUT.getValue()) {
            if (DEBUG)
                LOGGER.warn("eligibleToProceed - pref = " + pref + ": DISABLE_PHASED_ROLLOUT test option on; returning true");

            return true;
        }

        // Once the whole window has passed, every account is eligible, and no time is read from or
        // written to preferences.
        if (System.currentTimeMillis() >= (startTime + span)) {
            if (DEBUG)
                LOGGER.warn("eligibleToProceed - pref = " + pref + ": current time is greater than startTime + span; returning true");

            return true;
        }

        long eligibleTime = getEligibleTime(context, account);
        boolean eligible = System.currentTimeMillis() >= eligibleTime;

        if (DEBUG)
            LOGGER.warn("eligibleToProceed - pref = " + pref + ": notification =  " + name() + "; isEligible = " + eligible + "; eligible time = " + new Date(eligibleTime));

        return eligible;
    }

    /**
     * Memoizes per rollout: a stored positive value is returned as is, and the default -1 or any
     * value of 0 or less counts as absent. The first call picks a time and persists it, so repeat
     * calls return the same time.
     */
    public long getEligibleTime(Context context, AppAccount account) {
        String key = getPref();
        long time = Preferences.getPreferences(context).getLong(key, -1);
        if (time > 0) {
            return time;
        }

        time = chooseStartTime(account);
        LOGGER.info("getEligibleTime - pref = " + this.pref + ": setting a PhasedRollout time = " + new Date(time));
        Preferences.getPreferences(context).edit().putLong(getPref(), time).apply();
        return time;
    }

    /**
     * For example, `EMAIL_CONFIRMATION` uses the key "EmailConf_start".
     */
    public final String getPref() {
        return pref + "_start";
    }

}
