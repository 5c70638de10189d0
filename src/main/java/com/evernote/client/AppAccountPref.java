/*
 * Groups per-account preference entries, each a typed Pref bound to a string key and a default and
 * backed by the account's SharedPreferences, which sharedPreferences() fetches from the account on
 * every call. The fields are built by initializers that receive this before the constructor
 * assigns mAccount, so mAccount is still null while they are constructed; CAN_ACCESS_WORKSPACE
 * reads it only later, inside refreshInner. clear() wipes the whole backing store.
 */
package com.evernote.client;

import android.content.SharedPreferences;

import com.evernote.Pref;
import com.evernote.edam.utility.FeatureKey;

import java.util.concurrent.TimeUnit;

/**
 * A container for user related preferences
 */
public class AppAccountPref {
    public final AppAccount mAccount;

    /**
     * Wraps a boolean pref with default false and a lifetime of TimeUnit.DAYS.toMillis(1), that is
     * 86,400,000 ms; refreshInner gets a new value by asking the account's session whether the
     * WORKSPACES feature is enabled, and may throw.
     */
    public final Pref.ExpiringPref<Boolean> CAN_ACCESS_WORKSPACE = new Pref.ExpiringPref<Boolean>(
            new Pref.BooleanPref("CAN_ACCESS_WORKSPACE", false, this), TimeUnit.DAYS.toMillis(1)) {
        @Override
        public Boolean refreshInner() throws Exception {
            return mAccount.session().isFeatureEnabled(FeatureKey.WORKSPACES);
        }
    };

    public final Pref.BooleanPref WAIT_FOR_SSO_CACHE_UPDATE = new Pref.BooleanPref("WAIT_FOR_SSO_CACHE_UPDATE", false, this);

    /**
     * Defaults to the text "[]" rather than null, so a read before any write yields that literal.
     */
    public final Pref.StringPref PENDING_BLOCKED_USERS = new Pref.StringPref("PENDING_BLOCKED_USERS", "[]", this);

    /**
     * Keys mix camelCase, upper and lower snake case; the key string is what gets stored, so
     * changing one loses values already saved, while renaming the field does not.
     */
    public final Pref.BooleanPref AGGRESSIVE_MESSAGE_POLLING = new Pref.BooleanPref("aggressiveMessagePolling", false, this);
    public final Pref.BooleanPref AGGRESSIVE_MESSAGE_POLLING_LONG = new Pref.BooleanPref("aggressiveMessagePollingLong", false, this);
    /**
     * Defaults to -1, unlike the counters and message IDs nearby, which default to 0.
     */
    public final Pref.IntPref MESSAGE_POLL_SYNC_ITERATION = new Pref.IntPref("messagePollSyncIteration", -1, this);
    public final Pref.LongPref FIRST_NOTIFIED_MSG_ID = new Pref.LongPref("FIRST_NOTIFIED_MSG_ID", 0l, this);
    public final Pref.LongPref LAST_NOTIFIED_MSG_ID = new Pref.LongPref("LAST_NOTIFIED_MSG_ID", 0l, this);
    public final Pref.BooleanPref USER_REGISTERED_THROUGH_MESSAGING = new Pref.BooleanPref("USER_REGISTERED_THROUGH_MESSAGING", false, this);
    public final Pref.BooleanPref IN_MESSAGE_THREAD = new Pref.BooleanPref("IN_MESSAGE_THREAD", false, this);
    public final Pref.BooleanPref FIRST_TIME_MESSAGE_FLE_SHOWN = new Pref.BooleanPref("FIRST_TIME_MESSAGE_FLE_SHOWN", false, this);
    /**
     * A TimePref rather than a LongPref, though its default is likewise 0.
     */
    public final Pref.TimePref FIRST_MSG_SENT_TIMESTAMP_MS = new Pref.TimePref("FIRST_MSG_SENT_TIMESTAMP_MS", 0l, this);
    public final Pref.BooleanPref NOTEVIEW_FIRST_MSG_SHARE_SHOWN = new Pref.BooleanPref("NOTEVIEW_FIRST_MSG_SHARE_SHOWN", false, this);
    public final Pref.BooleanPref SHOWED_FULL_NAME_CARD = new Pref.BooleanPref("SHOWED_FULL_NAME_CARD", false, this);
    public final Pref.BooleanPref ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT = new Pref.BooleanPref("ATTACHED_A_NOTE_OR_NOTEBOOK_IN_WORK_CHAT", false, this);
    public final Pref.BooleanPref MESSAGE_INVITE_CHECKED = new Pref.BooleanPref("message_invite_checked", false, this);
    public final Pref.IntPref DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT = new Pref.IntPref("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0, this);
    public final Pref.LongPref LAST_USER_PROFILE_SYNC_MS = new Pref.LongPref("last_user_profile_sync_ms", 0L, this);
    /**
     * These task and paywall longs all default to -1L, as does SN_PAYWALL_INFO_UPDATE_TIME.
     */
    public final Pref.LongPref CURRENT_TASK_AVAILABLE = new Pref.LongPref("current_task_available", -1L, this);
    public final Pref.LongPref CURRENT_TASK_LIST_AVAILABLE = new Pref.LongPref("current_task_list_available", -1L, this);
    public final Pref.LongPref TASK_PAY_WALL_BASIC = new Pref.LongPref("task_pay_wall_basic", -1L, this);
    public final Pref.LongPref TASK_PAY_WALL_PLUS = new Pref.LongPref("task_pay_wall_plus", -1L, this);
    public final Pref.LongPref TASK_PAY_WALL_PREMIUM = new Pref.LongPref("task_pay_wall_premium", -1L, this);
    public final Pref.LongPref TASK_PAY_WALL_PRO = new Pref.LongPref("task_pay_wall_pro", -1L, this);
    public final Pref.LongPref TASK_LIST_PAY_WALL_BASIC = new Pref.LongPref("task_list_pay_wall_basic", -1L, this);
    public final Pref.LongPref TASK_LIST_PAY_WALL_PLUS = new Pref.LongPref("task_list_pay_wall_plus", -1L, this);
    public final Pref.LongPref TASK_LIST_PAY_WALL_PREMIUM = new Pref.LongPref("task_list_pay_wall_premium", -1L, this);
    public final Pref.LongPref TASK_LIST_PAY_WALL_PRO = new Pref.LongPref("task_list_pay_wall_pro", -1L, this);
    /**
     * Unlike PENDING_BLOCKED_USERS, these three pass null as the default, so callers should expect
     * null before a value is stored.
     */
    public final Pref.StringPref TEMP_TASK_INFO = new Pref.StringPref("temp_task_info", null, this);
    public final Pref.StringPref USER_WECHAT_NICKNAME = new Pref.StringPref("user_wechat_nickname", null, this);
    public final Pref.StringPref USER_APPLEID_NICKNAME = new Pref.StringPref("user_appleid_nickname", null, this);
    public final Pref.LongPref SN_PAYWALL_INFO_UPDATE_TIME = new Pref.LongPref("sn_paywall_info_update_time", -1L, this);

    public AppAccountPref(AppAccount account) {
        mAccount = account;
    }

    /**
     * Removes every key in the account's SharedPreferences, including keys not declared here;
     * apply() updates memory at once but writes to disk in the background.
     */
    public void clear() {
        sharedPreferences().edit()
                .clear()
                .apply();
    }

    public SharedPreferences sharedPreferences() {
        return mAccount.sharedPreferences();
    }
}
