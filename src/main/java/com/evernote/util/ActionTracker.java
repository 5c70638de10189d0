/*
 * Keeps one string per key in the app's default SharedPreferences, recording which screen or
 * prompt led the user to an action so other code can read it back later. logEntryPoint writes a
 * value synchronously. getEntryPoint reads it back, or returns an empty string when nothing is
 * stored. clearEntryPoint removes it. UserAction supplies the keys, EntryPoint the stored values,
 * and Constants the referrer fragments for download links. setCommerceOfferCode writes under the
 * upgrade key, so an offer code and an upgrade entry point overwrite each other.
 */
package com.evernote.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.evernote.Evernote;

public class ActionTracker {
    /**
     * Stores entryPoint under key and replaces any earlier value. commit writes before returning,
     * and its success result is ignored.
     */
    public static void logEntryPoint(Context context, String entryPoint, String key) {
        SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor edit = defaultSharedPreferences.edit();
        edit.putString(key, entryPoint);
        edit.commit();
    }

    /**
     * Uses the application context, so callers need no Context of their own.
     */
    public static void setCommerceOfferCode(String offerCode) {
        logEntryPoint(Evernote.getEvernoteApplicationContext(), offerCode, UserAction.UPGRADE_TO_PREMIUM);
    }

    /**
     * Returns "" rather than null when the key was never set or was cleared, so callers must test
     * for empty.
     */
    public static String getEntryPoint(Context context, String key) {
        return PreferenceManager.getDefaultSharedPreferences(context).getString(key, "");
    }

    /**
     * apply writes to disk in the background, but the in-memory value goes at once, so
     * getEntryPoint returns "" right after this call.
     */
    public static void clearEntryPoint(Context context, String key) {
        PreferenceManager.getDefaultSharedPreferences(context).edit().remove(key).apply();
    }

    /**
     * Keys passed as the key argument of the methods above.
     */
    public static class UserAction {
        public static final String DOWNLOAD_SKITCH = "action.tracker.download_skitch";
        public static final String SHARE_NOTE_WORKCHAT = "action.tracker.share.note.workchat";
        public static final String UPGRADE_TO_PREMIUM = "action.tracker.upgrade_to_premium";
    }

    /**
     * Values stored under those keys to identify where in the UI an action started.
     */
    public static class EntryPoint {
        public static final String ACCOUNT_SETTINGS_PREMIUM = "accountSettingsPremium";
        public static final String ACCT_INFO_MAIN_PANEL_PREMIUM_EXPIRED = "acctInfoMainPanelPremiumExpired";
        public static final String ACCT_INFO_MAIN_PANEL_PREMIUM_EXPIRING = "acctInfoMainPanelPremiumExpiring";
        public static final String ACCT_INFO_MAIN_PANEL_QUOTA = "acctInfoMainPanelQuota";
        public static final String ACTION_BAR_SHARE_WORK_CHAT = "action-bar-share-workchat";
        public static final String ADD_ATTACHMENT_SKITCH = "add-attachment-skitch";
        /**
         * Holds a %s slot that must be filled, for example with String.format, before the value is
         * stored.
         */
        public static final String ANNOUNCEMENTS_PREMIUM = "announcements %s";
        public static final String APP_SETTINGS_OFFLINE_NOTEBOOK_PREMIUM = "appSettingsOfflineNtbkPremium";
        public static final String APP_SETTINGS_PIN_LOCK_PREMIUM = "appSettingsPinLockPremium";
        public static final String APP_SETTINGS_UPGRADE_TO_PREMIUM = "appSettingsUpgradeToPremium";
        public static final String BOTTOM_SHEET_SHARE_WORK_CHAT = "bottom-sheet-share-workchat";
        public static final String BUSINESS_CARD = "business-card";
        public static final String DOCUMENT_SEARCH_PREMIUM_DIALOG = "searchPremiumDialog";
        public static final String FD_SKITCH = "FD-skitch";
        public static final String GALLERY_SKITCH = "gallery-skitch";
        public static final String HOME_PANEL_PREMIUM = "homePanelPremium";
        public static final String IMAGE_CONTEXT_SKITCH = "image-context-skitch";
        public static final String MAIN_PANEL_PREMIUM_EXPIRING = "mainPanelPremiumExpiring";
        public static final String MARKET_FEATURETTE_PREMIUM = "market";
        public static final String NOTEBOOK_VIEW_OFFLINE_NOTEBOOK = "notebookViewOfflineNotebook";
        public static final String NOTIFY_NOTE_SIZE_EXCEEDED = "notifyNoteSizeExceeded";
        public static final String NOTIFY_PREMIUM_ENDED = "notifyPremiumEnded";
        public static final String NOTIFY_PREMIUM_ENDING = "notifyPremiumEnding";
        public static final String NOTIFY_QUOTA_INCREASE = "notifyToIncreaseQuota";
        public static final String OFFICE_SUITE_PREMIUM = "officeSuitePremium";
        public static final String OVERFLOW_SHARE_WORK_CHAT = "overflow-share-workchat";
        public static final String PDF_OPTION_SKITCH = "pdf-option-skitch";
        public static final String PDF_UNLOCK_MARKUP = "PDFUpsell";
        public static final String RESOURCE_SIZE_EXCEEDED_PREMIUM = "noteAttachmentTooBigPremium";
        public static final String SKITCH_NOTES_SKITCH = "skitch-notes-skitch";
        public static final String SLOW_LOADING_DIALOG_PREMIUM = "slowLoadingDialogPremium";
        public static final String VIEW_NOTE_SIZE_EXCEEDED = "viewNoteSizeExceeded";
        public static final String VIEW_QUOTA_REACHED = "viewQuotaReached";
        public static final String WIDGET_SKITCH = "widget-skitch";
    }

    /**
     * Percent-encoded query fragments that start with "&", so they are appended to a URI that
     * already has a query string.
     */
    public static class Constants {
        public static final String GENERAL_REFFERAL_CODE = "&referrer=utm_source%3DEvernote";
        /**
         * Ends with an open term parameter, so a term value goes between this prefix and
         * SKITCH_DL_URI_SUFFIX.
         */
        public static final String SKITCH_DL_URI_PREFIX = "&referrer=utm_source%3Den-android%26utm_medium%3Din-app-upsell%26utm_term%3D";
        public static final String SKITCH_DL_URI_SUFFIX = "%26utm_campaign%3Den-android-skitch-upsell";
    }
}
