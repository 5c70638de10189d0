/*
 * Runs one-time migrations when the app starts after an upgrade, picking steps by comparing the
 * previously installed version code with version thresholds. onAppUpgrade is the entry point: each
 * block is guarded by its own prevVersion comparison, so an upgrade across several versions runs
 * every matching block in one call, in source order. Most account-bound blocks also require a
 * non-null account info. The steps reset or migrate preferences, set account flags, copy global
 * settings into per-account storage, rebuild search indexes and cancel alarms left by older
 * builds. The cancel helpers look up existing PendingIntents with FLAG_NO_CREATE and pass them to
 * cancel, and several reschedule replacement work only when an old alarm was found.
 */
package com.evernote.util;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Parcelable;
import android.util.Pair;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.Preferences;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BackgroundTaskService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.MessageSyncService;
import com.evernote.client.ReminderService;
import com.evernote.client.RevokedAuthTokenJob;
import com.evernote.client.SyncService;
import com.evernote.client.sync.SyncClient;
import com.evernote.database.FalseLinkedNoteCleanUp;
import com.evernote.engine.comm.CommEngineStateHelper;
import com.evernote.offlineSearch.KeywordThreadManager;
import com.evernote.offlineSearch.OfflineSearchUtil;
import com.evernote.ui.PostItSettingsActivity;
import com.evernote.ui.helper.NotesHelper;
import com.evernote.ui.phone.NavigationManager;
import com.evernote.ui.widgetfle.WidgetFleActivity;
import com.evernote.util.http.NetworkRestrictions;
import com.evernote.util.ossupport.AndroidAutoBackup;
import com.obnevio.utils.CompatUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AppUpgradeHelper {
    public static final Logger LOGGER = Logger.getLogger("AppUpgradeHelper");

    public static final int VERSION_PRICING_TIER_INTRODUCED = 1070300;

    /**
     * Version codes compared with prevVersion; a larger code is a newer build, so "prevVersion <
     * X" means the user came from a build older than X.
     */
    public static final int VERSION_UPGRADE_TO_SUBSCRIPTION_INFO = 1070300;
    public static final int VERSION_COOKIE_ADDED_ON_LOGIN = 1070200;
    public static final int VERSION_7_0_7 = 1070700;
    public static final int VERSION_7_2 = 1072000;
    public static final int VERSION_7_2_1 = 1072030;
    public static final int VERSION_7_3 = 1073000;
    public static final int VERSION_7_4 = 1074000;
    public static final int VERSION_7_5 = 1075000;
    public static final int VERSION_7_6_0_7 = 1076070;
    public static final int VERSION_7_7 = 1077000;
    public static final int VERSION_7_7_1 = 1077100;
    public static final int VERSION_7_8 = 1078000;
    public static final int VERSION_7_9 = 1079000;
    public static final int VERSION_7_9_4 = 1079400;
    public static final int VERSION_7_9_5 = 1079530;
    public static final int VERSION_7_9_6 = 1079600;
    public static final int VERSION_7_9_7 = 1079760;
    public static final int VERSION_7_9_9 = 1079900;
    public static final int VERSION_7_9_9_1 = 1079910;
    public static final int VERSION_7_11 = 1079960;
    public static final int VERSION_7_11_1 = 1080000;
    public static final int VERSION_7_12 = 1080120;
    public static final int VERSION_7_13 = 1080200;
    public static final int VERSION_7_17 = 1080900;

    public static final int VERSION_7_0_5_1 = 1070580;
    public static final int VERSION_8_1_BETA_1 = 1081210;

    /**
     * Each block is independent and keyed only on prevVersion, so with prevVersion equal to
     * VERSION_7_5 the blocks for below 7_3 and below 7_5 are skipped, while the blocks for below
     * 7_7, at or below 7_6_0_7, and later thresholds all run. currentVersion is only logged.
     */
    public static void onAppUpgrade(final int prevVersion, final int currentVersion) {
        Context appContext = Evernote.getEvernoteApplicationContext();

        AppAccount account = Global.accountManager().getAccount();
        // info is null when the current account is invalid; blocks that touch account state check
        // it, but the unconditional steps still run without an account.
        AppAccountInfo info = account.isValid() ? account.info() : null;

        // Runs on every upgrade, whatever the versions.
        NetworkRestrictions.instance().onAppLaunched();

        LOGGER.debug("onAppUpgrade() " + prevVersion + " -> " + currentVersion);
        // The same flag is set again by the VERSION_7_9 block, so builds older than both get it
        // written twice with the same value.
        if (prevVersion < VERSION_UPGRADE_TO_SUBSCRIPTION_INFO) {
            // Force a user info pull on the next sync
            Preferences.getDefaultPreferences().edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true).apply();
        }

        // Example: a web prefix "p" becomes "p/edam/user" and "p/utility"; a prefix already ending
        // in "/" is not given a second slash, and a null prefix leaves both URLs unchanged.
        if (prevVersion < VERSION_UPGRADE_TO_SUBSCRIPTION_INFO && info != null) {

            // Migrate utility & userstore URLs using the old pattern of the web URL base
            String webUrlBase = info.getWebPrefixUrl();
            if (webUrlBase != null) {
                if (!webUrlBase.endsWith("/")) {
                    webUrlBase += "/";
                }
                info.setUserStoreUrl(webUrlBase + "edam/user");
                info.setUtilityUrl(webUrlBase + "utility");
            }
        }

        if (prevVersion < VERSION_7_2_1 && info != null) {
            // The VERSION_7_9_7 sort migration resets this value to 0 as well.
            info.setLastUserObjectSyncTimeMillis(0);
        }

        if (prevVersion < VERSION_7_0_5_1) {
            LOGGER.debug("Upgrading to TSD API verson");
            Preferences.getDefaultPreferences().edit()
                    .remove("TSD_IS_NEW_USER")
                    .remove("shoul_show_tsd_for_app_upgrade")
                    .remove("TSD_SHOWN_COUNT")
                    .remove("TSD_LAST_SHOWN_TIME")
                    .remove("TSD_ALREADY_SHOWN")
                    .remove("TSD_30_DAYS_ALREADY_SHOWN")
                    .remove("TSD_45_DAYS_ALREADY_SHOWN")
                    .remove("TSD_3_DAYS_ALREADY_SHOWN")
                    .apply();
        }

        // This test uses <= while the next uses <, so a build exactly at VERSION_7_4 loses
        // hasLaunchedClipper2 but keeps show_market.
        if (prevVersion <= VERSION_7_4) {
            Preferences.getDefaultPreferences().edit()
                    .remove("hasLaunchedClipper2").apply();
        }

        if (prevVersion < VERSION_7_4) {
            Preferences.getDefaultPreferences().edit()
                    .remove("show_market").apply();
        }

        if (prevVersion < VERSION_7_0_7) {
            // Clear out the persistent app launch count
            new SessionTracker().removePrefKey("global_num_launches");
        }

        // 7.2
        if (prevVersion < VERSION_7_2) {
            LOGGER.debug("Upgrading from a no-widget build (7.2)");
            if (info != null) {
                // The registered flag is set only when account info exists; the no-widget marker
                // below goes into the separate WidgetFle.pref file even without an account.
                WidgetFleActivity.setUserRegisteredPreference(appContext, true);
            }
            appContext.getSharedPreferences("WidgetFle.pref",
                    Context.MODE_PRIVATE).edit().putBoolean("upgrading_from_nowidget_build",
                    true).apply();
        }

        // Migration for making sure the hasWorkChats flag is properly set
        if (prevVersion < VERSION_7_5
                && info != null && !info.getHasWorkChats()) {
            // The message thread query runs on a new thread, so onAppUpgrade returns before the
            // flag is set; code run right after this may still see false. The flag is only ever
            // turned on here.
            Thread t = new Thread() {
                public void run() {
                    if (info.getAccount().messages().hasMessageThreads(true)) {
                        info.setHasWorkChats(true);
                    }
                }
            };
            t.start();
        }

        if (prevVersion < VERSION_7_3) {
            // Runs even with an invalid account; cancelPastAlarms catches everything, so a failure
            // stops the remaining alarm cancels but not the rest of the upgrade.
            cancelPastAlarms(Evernote.getEvernoteApplicationContext(), account);
        }

        if (prevVersion < VERSION_7_7 && info != null) {
            info.setFlag(AppAccountInfo.Flag.SYNC_LINKED_NOTEBOOKS);
        }

        // Uses <=, and the directory is deleted on a background thread, so it may still exist when
        // this method returns.
        if (prevVersion <= VERSION_7_6_0_7) {
            deleteAnnouncementsDirectoryIfExist();
        }

        if (prevVersion < VERSION_7_7_1 && info != null) {
            info.setFlag(AppAccountInfo.Flag.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
        }

        if (prevVersion < VERSION_7_8) {
            Pref.LAST_SELECTED_ATTACHMENT_TYPE.clear();
            Pref.LAST_SELECTED_ATTACHMENT_CREATE_TYPE.clear();
            Pref.LAST_SELECTED_ATTACHMENT_ATTACH_TYPE.clear();
        }

        if (prevVersion < VERSION_7_9) {
            // Force user info update
            Preferences.getDefaultPreferences().edit()
                    .putBoolean("FORCE_USER_INFO_UPDATE_ON_NEXT_SYNC", true)
                    .apply();

            Preferences.CachedPreference.forceAccountLimitRefreshOnNextCheck();
        }

        // Only stored values above 5 are cleared: 7 is dropped, 3 is kept.
        if (prevVersion < VERSION_7_9_4) {
            Pref.IntPref[] lastSelectedAttachment = {
                    Pref.LAST_SELECTED_ATTACHMENT_TYPE,
                    Pref.LAST_SELECTED_ATTACHMENT_CREATE_TYPE,
                    Pref.LAST_SELECTED_ATTACHMENT_ATTACH_TYPE,
            };

            for (Pref.IntPref intPref : lastSelectedAttachment) {
                if (intPref.getValue() > 5) {
                    intPref.clear();
                }
            }

            // clear preferences
            SharedPreferences.Editor editor = Preferences.getPreferences(appContext).edit();
            final String prefKeys[] = {
                    "PromoUpgrade",
                    "AccountStatus",
                    "WebClipper",
                    "AddAccount",
                    "SearchedNotesListView",
                    "SearchedNotesListSortOrder",
                    "SearchedNotesListAscending",
                    "searchStorageScreen",
                    "reminderScreen",
                    "lastUpdateTime",
                    "InstallationCanceledForRevision",
                    "otherOptionsScreen",
                    "general",
                    "offline_nb",
                    "premium_settings",
                    "category_app_settings",
                    "video_category",
                    "subscription_reminder_shown_timestamp",
                    "OfflineNotebooks",
                    "navigation",
                    "business_library",
                    "UpsellDesktop",
                    "camera_settings",
                    "reminder_email_digest_setting",
                    "TutorialLoginState",
                    "TUTORIAL_STATE_MSG_OB_MAIN",
                    "TUTORIAL_STATE_MSG_OB_SEND",
                    "TUTORIAL_STATE_WC_OB_EXISTING",
                    "lastLinkedInContactSyncTime",
                    "multiTierEnabled",
                    "NEW_NOTE_BUTTON_CUSTOMIZATION"
            };

            for (String key : prefKeys) {
                editor.remove(key);
            }
            editor.apply();
        }

        if (prevVersion < VERSION_7_9_5) {
            LOGGER.debug("Upgrading to Version 8.0, enable searchindex");
            // Offline search is switched on even without a valid account; only the index clearing
            // needs one.
            SearchUtil.setOfflineSearchActivated(true);

            if (account.isValid()) {
                KeywordThreadManager.INSTANCE.clearSearchIndex(account);
                OfflineSearchUtil.clearSearchIndex(account);
            }
        }

        if (prevVersion < VERSION_7_9_6) {
            Preferences.CachedPreference.forceAccountLimitRefreshOnNextCheck();
        }

        // Read once and reused by the sort migration below.
        SharedPreferences pref = Preferences.getPreferences(Evernote.getEvernoteApplicationContext());
        // Runs when at least one of the two new sort keys is missing, so an install that already
        // has both keeps them.
        if (prevVersion < VERSION_7_9_7 && (!pref.contains(NotesHelper.Sort.getPrefKeyForTag("NoteListFragment")) ||
                !pref.contains(NotesHelper.Sort.getPrefKeyForTag("NoteListFragmentREMINDER")))) {
            // Each pair maps a legacy key to its new key; index 0 is the note list and index 1 the
            // reminder list, and the default branch relies on that order.
            List<Pair<String, String>> pairList = new ArrayList<>(2);
            pairList.add(new Pair<>("NoteListFragmentSORT_BY", NotesHelper.Sort.getPrefKeyForTag("NoteListFragment")));
            pairList.add(new Pair<>("NoteListFragmentREMINDER_SORT_BY", NotesHelper.Sort.getPrefKeyForTag("NoteListFragmentREMINDER")));

            for (int i = 0; i < pairList.size(); i++) {
                Pair<String, String> pair = pairList.get(i);
                // -1 marks a missing legacy key, which always falls to the default branch.
                final int previous_sort = pref.getInt(pair.first, -1);
                // The legacy key is removed before the new one is written, so each legacy value is
                // migrated at most once.
                pref.edit().remove(pair.first).apply();
                // Map the legacy sort id onto the current Sort ordinal
                switch (previous_sort) {
                    // Sort ordinals are stored, so the saved value depends on the declaration
                    // order of NotesHelper.Sort; reordering that enum changes what these values
                    // mean.
                    case 22:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_NOTE_SIZE.ordinal()).apply();
                        break;
                    // Two legacy ids collapse onto one current sort, as 7 and 8 do below.
                    case 1:
                    case 2:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_TITLE_AZ.ordinal()).apply();
                        break;
                    case 3:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_DATE_CREATED_19.ordinal()).apply();
                        break;
                    case 4:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_DATE_CREATED_91.ordinal()).apply();
                        break;
                    case 5:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_DATE_UPDATED_19.ordinal()).apply();
                        break;
                    case 6:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_DATE_UPDATED_91.ordinal()).apply();
                        break;
                    case 7:
                    case 8:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_NOTEBOOK_AZ.ordinal()).apply();
                        break;
                    case 13:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_TASK_DUE_DATE_19.ordinal()).apply();
                        break;
                    case 14:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_TASK_DATE_19.ordinal()).apply();
                        break;
                    case 15:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_REMINDER_DATE_SECTIONS.ordinal()).apply();
                        break;
                    case 16:
                        pref.edit().putInt(pair.second, NotesHelper.Sort.BY_REMINDER_NOTEBOOK.ordinal()).apply();
                        break;
                    default:
                        // Example: a missing legacy key (-1) or an id with no case, such as 9,
                        // gives the note list BY_DATE_UPDATED_91 and the reminder list
                        // BY_REMINDER_NOTEBOOK.
                        pref.edit().putInt(pair.second, (i == 0 ? NotesHelper.Sort.BY_DATE_UPDATED_91 : NotesHelper.Sort.BY_REMINDER_NOTEBOOK).ordinal()).apply();
                        break;
                }
                // Sits inside the loop, so the copy runs twice with the same result: location and
                // calendar auto-title both take the current ENABLE_AUTO_TITLE value.
                final Pref.BooleanPref overridePref = Pref.ENABLE_AUTO_TITLE;
                Pref.ENABLE_AUTO_TITLE_LOCATION.setValue(overridePref.getValue());
                Pref.ENABLE_AUTO_TITLE_CALENDAR.setValue(overridePref.getValue());
            }
            
            if (info != null) {
                info.setLastUserObjectSyncTimeMillis(0);
            }
        }

        // Test preferences survive on internal builds and are removed everywhere else.
        if (prevVersion < VERSION_7_9_9 && !Global.features().isInternalBuild()) {
            LOGGER.debug("onAppUpgrade - removing test preferences on non-internal build");
            com.evernote.Pref.removeAllTestPreferences();
        }

        if (prevVersion < VERSION_7_9_9_1) {
            LOGGER.debug("onAppUpgrade - wiping all CommEngine state");
            CommEngineStateHelper.wipeCommEngineStatePreferences();
        }

        // Moves state that older builds kept in the global default preferences into this account;
        // a flag is copied only when its stored value is true, and no flag is cleared here.
        if (prevVersion < VERSION_7_11_1 && info != null) {
            final SharedPreferences defaultPreferences = Preferences.getDefaultPreferences();

            if (defaultPreferences.getBoolean(AppAccountInfo.Flag.EMPTY_TRASH.getPrefString(),
                    false)) {
                info.setFlag(AppAccountInfo.Flag.EMPTY_TRASH);
            }

            if (defaultPreferences.getBoolean(AppAccountInfo.Flag.SYNC_LINKED_NOTEBOOKS.getPrefString(),
                    false)) {
                info.setFlag(AppAccountInfo.Flag.SYNC_LINKED_NOTEBOOKS);
            }

            if (defaultPreferences.getBoolean(AppAccountInfo.Flag.MOVE_SNIPPET_TO_DB.getPrefString(),
                    false)) {
                info.setFlag(AppAccountInfo.Flag.MOVE_SNIPPET_TO_DB);
            }

            if (defaultPreferences.getBoolean(AppAccountInfo.Flag.RUN_HOTFIX_FOR_MISSING_SHAREKEY.getPrefString(),
                    false)) {
                info.setFlag(AppAccountInfo.Flag.RUN_HOTFIX_FOR_MISSING_SHAREKEY);
            }

            if (defaultPreferences.getBoolean(AppAccountInfo.Flag.SYNC_SAVED_SEARCHES.getPrefString(),
                    false)) {
                info.setFlag(AppAccountInfo.Flag.SYNC_SAVED_SEARCHES);
            }

            if (defaultPreferences.getBoolean(AppAccountInfo.Flag.BIZ_SYNC_UPGRADE_V_583.getPrefString(),
                    false)) {
                info.setFlag(AppAccountInfo.Flag.BIZ_SYNC_UPGRADE_V_583);
            }

            // The contains guard means the -1 fallback is never written; the account value changes
            // only when an old value exists.
            if (defaultPreferences.contains("PREMIUM_EXPIRED_TIME")) {
                info.setPremiumExpiredTime(defaultPreferences.getLong("PREMIUM_EXPIRED_TIME", -1L));
            }

            // If the old broadcast alarm existed it is cancelled and replaced by a scheduled job
            // for the same account.
            cancelDesktopUpsellAlarm(appContext, (AlarmManager) appContext
                    .getSystemService(Context.ALARM_SERVICE), account);

            if (defaultPreferences.contains("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT")) {
                account.pref().DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT.setValue(
                        Integer.valueOf(defaultPreferences.getInt("DESKTOP_EDUCATION_FOLLOWUP_EMAIL_SENT_COUNT", 0))
                );
            }

            // Unlike the keys above, this has no contains guard, so a missing key writes 0.
            info.setUsnChangedTime(defaultPreferences.getLong(
                    "usn_change_time", 0));

            // move the user.dat for upgrade
            try {
                // The legacy file sits under the internal path in ".usercache"; it is moved to the
                // per-user location for this account's user id. Any exception is logged and the
                // remaining steps still run.
                String userDatIn = Global.file().getEvernoteInternalPath() + File.separator + ".usercache"
                        + File.separator + "user.dat";
                File userDatInFile = new File(userDatIn);
                File userDatOutFile = EvernoteSession.getUserObjectFile(info.getUserId());
                FileUtils.moveFile(userDatInFile, userDatOutFile);

            } catch (Exception e) {
                LOGGER.error("upgradeToBoba error", e);
            }

            migrateBillingPrefs(appContext, info);
            migratePostItSettingPrefs(appContext, account);

            // Runs last in this block, after the global values have been copied into the account.
            account.sessionTracker().upgradeFromPreMultiAcct();
        }

        // Runs on every upgrade, whatever the versions, as long as the account is logged in.
        if (info != null && account.isLoggedIn()) {
            AndroidAutoBackup.instance().onAppUpgraded();
        }

        // For builds older than VERSION_7_9_5 the index is cleared in both blocks; this one also
        // forces a new indexing pass.
        if (prevVersion < VERSION_7_13 && account.isValid()) {
            KeywordThreadManager.INSTANCE.clearSearchIndex(account);
            OfflineSearchUtil.clearSearchIndex(account);
            OfflineSearchUtil.forceSearchIndexing(account);
        }

        // Walks every account, not only the current one; a failure for one account is logged and
        // the loop moves on to the next.
        if (prevVersion < VERSION_7_17) {
            Iterator<AppAccount> it = Global.accountManager().getAccounts().iterator();
            while (it.hasNext()) {
                AppAccount currentAccount = it.next();
                if (Global.features().isFeatureAvailable(FeatureUtil.FeatureList.WORKSPACES, currentAccount)) {
                    try {
                        SyncClient.scheduleBusinessBackfill(currentAccount, currentAccount.getDatabaseHelper().getWritableDatabase());
                        LOGGER.debug("onAppUpgrade(): Backfill scheduled");
                    } catch (Exception e) {
                        LOGGER.error("onAppUpgrade(): Failed to schedule backfill.", e);
                    }
                }
            }
        }

        // Uses <=, and is skipped entirely when the common editor is in use.
        if (prevVersion <= VERSION_8_1_BETA_1 && !NavigationManager.useCommonEditor()) {
            final Iterable<AppAccount> allValidAccount = Global.accountManager().getAccounts(true);
            for (AppAccount appAccount : allValidAccount) {
                // Only personal-context accounts are cleaned.
                if (appAccount.isPersonalContext()) {
                    try {
                        final FalseLinkedNoteCleanUp cleanUp = new FalseLinkedNoteCleanUp();
                        // The cleanup starts when subscribed; an IOException while opening the
                        // database is logged and the loop continues with the next account.
                        cleanUp.cleanup(appAccount.getDatabaseHelper().getWritableDatabase()).subscribe();
                    } catch (IOException e) {
                        LOGGER.error("Couldn't clean up database", e);
                    }
                }
            }
        }
    }

    /**
     * Copies every entry of the old global "postit" file into this account's post-it settings
     * through loadAll; the old file itself is left as it was.
     */
    public static void migratePostItSettingPrefs(Context appContext, AppAccount account) {
        SharedPreferences postIt = appContext.getSharedPreferences("postit", Context.MODE_PRIVATE);
        loadAll(PostItSettingsActivity.getPostItSettingsPreferences(account), postIt.getAll());
    }


    /**
     * Copies the old global "billing" file into the account's billing preferences, using the
     * billing preference's own loadAll.
     */
    public static void migrateBillingPrefs(Context appContext, AppAccountInfo info) {
        final SharedPreferences oldBillingPrefs = appContext.getSharedPreferences("billing", Context.MODE_PRIVATE);
        info.getAccount().billingUtil().getBillingPref().loadAll(oldBillingPrefs.getAll());
    }

    /**
     * Copies map entries into prefs by their runtime type. A null or empty map returns before any
     * editor is opened. Values of other types are skipped, and so are null values because
     * instanceof is false for null. Keys in the map overwrite existing values, and keys not in the
     * map are left untouched. One apply writes everything.
     */
    public static void loadAll(final SharedPreferences prefs, final Map<String, ?> map) {
        if (map == null || map.isEmpty()) {
            return;
        }
        final SharedPreferences.Editor editor = prefs.edit();
        final Iterator<String> keysIterator = map.keySet().iterator();
        Object o;
        String key;
        while (keysIterator.hasNext()) {
            key = keysIterator.next();
            o = map.get(key);
            if (o instanceof Integer) {
                editor.putInt(key, ((Integer) o).intValue());
            } else if (o instanceof Boolean) {
                editor.putBoolean(key, ((Boolean) o).booleanValue());
            } else if (o instanceof String) {
                editor.putString(key, ((String) o));
            } else if (o instanceof Float) {
                editor.putFloat(key, ((Float) o).floatValue());
            } else if (o instanceof Long) {
                editor.putLong(key, ((Long) o).longValue());
            } else if (o instanceof Set<?>) {
                // noinspection unchecked
                editor.putStringSet(key, ((Set<String>) o));
            }
        }
        editor.apply();
    }

    /**
     * Deletes the legacy announcements directory, if present, on a background thread.
     */
    public static void deleteAnnouncementsDirectoryIfExist() {

        // Runs off the calling thread; only FileNotFoundException is caught and logged.
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // Built with a literal "/" under the external path.
                    File dir = new File(Global.file().getEvernoteExternalPath() + "/announcements");
                    if (dir.exists()) {
                        LOGGER.debug("deleteAnnouncementsDirectoryIfExist() path = " + dir.getPath());
                        FileUtils.deleteDirectory(dir);
                    }
                } catch (FileNotFoundException e) {
                    LOGGER.debug("Failed to delete annoucements dir", e);
                }
            }
        });

        t.start();

    }

    /**
     * The helpers run in this order inside one try, so a throw from one skips every later cancel;
     * each failure is logged once.
     */
    public static void cancelPastAlarms(Context context, AppAccount account) {
        try {
            LOGGER.debug("cancel past alarms");
            AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            cancelBillingHelperAlarm(context, alarm);
            cancelMessageSyncAlarm(context, alarm);
            cancelRevokedAuthTokenAlarm(context, alarm, account);
            cancelOnboardingComebackAlarm(account, context, alarm);
            cancelReminderServiceAlarm(context, alarm);
            cancelSyncServiceAlarm(context, alarm);
            cancelStorageMigrationAlarm(context, alarm);
            cancelBackgroundServiceAlarm(context, alarm);

        } catch (Throwable e) {
            LOGGER.error("could not cancel old alarms", e);
        }
    }

    /**
     * FLAG_NO_CREATE returns null when no matching PendingIntent exists, so nothing new is
     * registered. Only when the old alarm is found is it cancelled and then set again through the
     * current account's billing helper. The receiver is named by its class string.
     */
    public static void cancelBillingHelperAlarm(Context context, AlarmManager alarm) {
        Intent i = new Intent();
        ComponentName componentName = new ComponentName(context,
                "com.evernote.billing.BillingHelper$BillingAlarmReceiver");
        i.setComponent(componentName);
        PendingIntent resultPendingIntent = PendingIntent.
                getBroadcast(context, 0, i, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        if (resultPendingIntent != null) {
            cancel(alarm, resultPendingIntent);
            final AppAccount currentAcc = Global.accountManager().getAccount();
            // The account is null-checked before the billing helper is used.
            if (currentAcc != null) {
                currentAcc.billingUtil().getBillingHelper().setAlarm(context);
            }
        }
    }

    public static void cancelMessageSyncAlarm(Context context, AlarmManager alarm) {
        final Intent syncIntent = new Intent(context, MessageSyncService.class);
        syncIntent.setAction("com.evernote.client.MessageStoreSyncService.SYNC_ACTION");
        // Matching compares action, data, component and request code, so these must equal the
        // values the old build scheduled with.
        PendingIntent pendingIntent = PendingIntent.
                getService(context, 1, syncIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        if (pendingIntent != null) {
            cancel(alarm, pendingIntent);
            // Instead of rescheduling, a message sync is started at once for the current account.
            MessageSyncService.startSync(Global.accountManager().getAccount());
        }
    }

    public static void cancelRevokedAuthTokenAlarm(Context context, AlarmManager alarm,
                                                    AppAccount account) {
        Intent revokedIntent = new Intent();
        ComponentName componentName = new ComponentName(context,
                "com.evernote.client.RevokedAuthTokenService");
        revokedIntent.setComponent(componentName);
        PendingIntent resultPendingIntent = PendingIntent.
                getService(context, 8451, revokedIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));

        if (resultPendingIntent != null) {
            cancel(alarm, resultPendingIntent);
            // The alarm is replaced by a job-based schedule for the given account.
            RevokedAuthTokenJob.setAlarm(account);
        }
    }

    public static void cancelOnboardingComebackAlarm(AppAccount account, Context context, AlarmManager alarm) {
        Intent onboardingCommebackIntent = new Intent("com.obnevio.everconnection.action.ACTION_DELAYED_NOTIFICATION");
        // Extras do not affect PendingIntent matching; the action and the data URI below are what
        // identify this intent.
        onboardingCommebackIntent.putExtra("EXTRA_NOTIFICATION", (Parcelable) null);
        onboardingCommebackIntent.setData(Uri.parse("notificationId:16"));
        PendingIntent onboardingComebackPendingIntent = PendingIntent
                .getBroadcast(context, 0, onboardingCommebackIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        if (onboardingComebackPendingIntent != null) {
            cancel(alarm, onboardingComebackPendingIntent);
            // reschedule one day out
            NotificationUtil.notifyOnboardingComeback(account, Evernote.getEvernoteApplicationContext(), false,
                    86400000L);
        }
    }

    public static void cancelReminderServiceAlarm(Context context, AlarmManager alarm) {
        Intent reminderIntent = new Intent(context, ReminderService.class);
        reminderIntent.putExtra("REMINDER_ALARM_NOTIFICATION", true);
        // No null check here: cancel returns false when no PendingIntent was found.
        PendingIntent reminderPendingIntent = PendingIntent
                .getService(context, Integer.MAX_VALUE, reminderIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        cancel(alarm, reminderPendingIntent);
    }

    public static void cancelSyncServiceAlarm(Context context, AlarmManager alarm) {
        Intent syncIntent = new Intent(context, SyncService.class);
        // The request code 1 is shared with the message sync lookup, but the components differ, so
        // the two intents never match each other.
        syncIntent.setAction("com.obnevio.everconnection.action.FULL_SYNC");
        PendingIntent syncPendingIntent = PendingIntent
                .getService(context, 1, syncIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        cancel(alarm, syncPendingIntent);
    }

    public static void cancelDesktopUpsellAlarm(Context context, AlarmManager alarm, AppAccount account) {
        Intent i = new Intent();
        ComponentName componentName = new ComponentName(context,
                "com.evernote.util.UpsellUtil$DesktopEducationCardFollowup");
        i.setComponent(componentName);
        PendingIntent resultPendingIntent = PendingIntent.
                getBroadcast(context, 0, i, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        // cancel returns true only when an old PendingIntent existed, so the follow-up job is
        // scheduled only in that case.
        if (cancel(alarm, resultPendingIntent)) {
            UpsellUtil.DesktopEducationCardFollowupJob.schedule(account);
        }
    }

    public static void cancelStorageMigrationAlarm(Context context, AlarmManager alarm) {
        Intent updateIntent = new Intent();
        ComponentName componentName = new ComponentName(context,
                "com.evernote.client.StorageMigrationService");
        updateIntent.setComponent(componentName);
        PendingIntent updatePendingIntent = PendingIntent.
                getService(context, 101, updateIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
        cancel(alarm, updatePendingIntent);
    }

    public static void cancelBackgroundServiceAlarm(Context context, AlarmManager alarm) {
        Intent intent = new Intent(context, BackgroundTaskService.class);
        // Looks up request codes 1, 2 and 3 in turn; each one that exists is cancelled.
        for (int i = 1; i < 4; i++) {
            final PendingIntent pendingIntent = PendingIntent
                    .getService(context, i, intent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_NO_CREATE, true));
            cancel(alarm, pendingIntent);
        }
        // Restarted whether or not any old alarm was found.
        BackgroundTaskService.getTheBackgroundTaskRunningAgain();
    }

    /**
     * Cancels the alarm and also the PendingIntent itself, so later FLAG_NO_CREATE lookups for it
     * return null. Returns whether anything was found; null is a no-op that returns false.
     */
    public static boolean cancel(AlarmManager alarm, PendingIntent resultPendingIntent) {
        if (resultPendingIntent != null) {
            alarm.cancel(resultPendingIntent);
            resultPendingIntent.cancel();
            return true;
        } else {
            return false;
        }
    }
}
