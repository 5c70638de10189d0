/*
 * Turns app and system broadcasts into widget refresh requests. onReceive first makes sure it has
 * a usable Context and maps the action string to a numeric index. A second switch then sets
 * per-list refresh flags with their cause strings, or one update-all cause. Those are sent
 * afterwards through updateWidgets as RUN intents queued on EvernoteWidgetListService. A few
 * actions instead forward the incoming extras straight to the widget provider through
 * refreshWidgets, or return early without any update, and anything thrown while handling is logged
 * and reported instead of escaping the receiver.
 */
package com.evernote.widget;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.evernote.Evernote;
import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;

import ext.android.content.ContextKt;

import java.util.ArrayList;

/**
 * Keeps no state between broadcasts; every decision is made from the intent and, for
 * announcements, one stored preference.
 */
public class WidgetUpdateReceiver extends BroadcastReceiver {
    public static final String TAG = "EVWidget-WidgetUpdateReceiver";
    public static final Logger LOGGER = Logger.getLogger("WidgetUpdateReceiver");

    @Override
    public void onReceive(Context context, final Intent intent) {
        // A null context, or one without resources, is replaced by the application-wide context
        // before any work is done.
        if (context == null || context.getResources() == null) {
            LOGGER.error("Received null context");
            context = Evernote.getEvernoteApplicationContext();
        }
        // The fallback can itself be unusable; in that case no action is handled and an exception
        // is only reported, never thrown.
        if (context == null || context.getResources() == null) {
            LOGGER.error("Context is still null.");
            SystemUtils.reportException(new Exception("Context still null after getting application context."));
        } else {
            try {
                // A null action makes the hashCode call below throw; the catch at the end logs and
                // reports it, so no widget is updated.
                final String action = intent.getAction();
                // The value -1 means the action was not recognised; it reaches the default branch,
                // sets no flags, and nothing is sent.
                int actionIndex = -1;
                // maps the received action to the index handled below
                switch (action.hashCode()) {
                    // Each case compares the hashCode first and then confirms with equals, so
                    // another string with the same hash still leaves the index at -1. The index
                    // numbers have no order of their own; they only link each action to a case of
                    // the second switch.
                    case 815270448: {
                        if (action.equals("com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED")) {
                            actionIndex = 13;
                        }
                        break;
                    }
                    case 752898321: {
                        if (action.equals("com.obnevio.everconnection.action.NOTEBOOK_DELETED")) {
                            actionIndex = 19;
                        }
                        break;
                    }
                    case 732767721: {
                        if (action.equals("com.obnevio.everconnection.action.SAVE_NOTE_DONE")) {
                            actionIndex = 0;
                        }
                        break;
                    }
                    case 294769118: {
                        if (action.equals("com.obnevio.everconnection.action.NOTEBOOK_RENAMED")) {
                            actionIndex = 1;
                        }
                        break;
                    }
                    case 254272191: {
                        if (action.equals("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_UPDATED")) {
                            actionIndex = 3;
                        }
                        break;
                    }
                    case 122935720: {
                        if (action.equals("com.obnevio.everconnection.action.SEARCH_RESULT_RECEIVED")) {
                            actionIndex = 12;
                        }
                        break;
                    }
                    case -19011148: {
                        // The only platform action handled here; every other string belongs to the
                        // app's own broadcasts.
                        if (action.equals("android.intent.action.LOCALE_CHANGED")) {
                            actionIndex = 21;
                        }
                        break;
                    }
                    case -433341657: {
                        if (action.equals("com.obnevio.everconnection.action.APP_STARTED")) {
                            actionIndex = 10;
                        }
                        break;
                    }
                    case -514492838: {
                        if (action.equals("com.obnevio.everconnection.action.REMINDER_VIEW_ORDER_CHANGED")) {
                            actionIndex = 6;
                        }
                        break;
                    }
                    case -535180604: {
                        if (action.equals("com.obnevio.everconnection.action.ACTION_PIN_SHOW_WIDGET_CHANGED")) {
                            actionIndex = 16;
                        }
                        break;
                    }
                    case -860972726: {
                        if (action.equals("com.obnevio.everconnection.action.REMINDER_UPDATED")) {
                            actionIndex = 5;
                        }
                        break;
                    }
                    case -1031994957: {
                        if (action.equals("com.obnevio.everconnection.action.NOTEBOOK_UPDATED")) {
                            actionIndex = 4;
                        }
                        break;
                    }
                    case -1073967510: {
                        if (action.equals("com.obnevio.everconnection.action.ACTION_PINLOCK_STATE_CHANGE")) {
                            actionIndex = 15;
                        }
                        break;
                    }
                    case -1301849231: {
                        if (action.equals("com.obnevio.everconnection.action.NEW_ANNOUNCEMENTS")) {
                            actionIndex = 17;
                        }
                        break;
                    }
                    case -1520684209: {
                        // Recognising this action does not yet mean an update; case 14 still
                        // filters on the status extra.
                        if (action.equals("com.obnevio.everconnection.action.LOGIN_RESULT")) {
                            actionIndex = 14;
                        }
                        break;
                    }
                    case -1644222063: {
                        if (action.equals("com.obnevio.everconnection.action.THUMBNAIL_DONE")) {
                            actionIndex = 9;
                        }
                        break;
                    }
                    case -1780911793: {
                        if (action.equals("com.obnevio.everconnection.action.LOGOUT_DONE.V2")) {
                            actionIndex = 11;
                        }
                        break;
                    }
                    case -2143050369: {
                        if (action.equals("com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED")) {
                            actionIndex = 7;
                        }
                        break;
                    }
                    case 1364248240: {
                        if (action.equals("com.obnevio.everconnection.action.CHUNK_DONE")) {
                            actionIndex = 8;
                        }
                        break;
                    }
                    case 1534533582: {
                        if (action.equals("com.obnevio.everconnection.action.ANNOUNCEMENTS_NEW_COUNT_CHANGE")) {
                            actionIndex = 18;
                        }
                        break;
                    }
                    case 1643592493: {
                        if (action.equals("com.obnevio.everconnection.action.SHORTCUTS_UPDATED")) {
                            actionIndex = 2;
                        }
                        break;
                    }
                    case 2039165469: {
                        if (action.equals("com.obnevio.everconnection.action.NOTEBOOK_LOCAL_DELETED")) {
                            actionIndex = 20;
                        }
                        break;
                    }
                }

                // a single update cause sent instead of the separate list refreshes
                boolean updateAll = false;
                String updateAllCause = null;
                // Set only for the app-start action; the status broadcast goes out after all
                // update requests have been queued.
                boolean broadcastStatus = false;

                // Each flag is paired with the cause sent as CAUSE_OF_UPDATE. A flag set while its
                // cause stays null still queues a request, with a null cause.
                boolean refreshReminders = false;
                String reminderCause = null;
                boolean refreshRecentNotes = false;
                String recentNotesCause = null;
                boolean refreshTags = false;
                String tagsCause = null;
                boolean refreshNotebooks = false;
                String notebooksCause = null;
                boolean refreshList = false;
                String listCause = null;
                boolean refreshSearch = false;
                String searchCause = null;
                // Non-null only for a search result; it is sent with the search refresh as
                // EXTRA_UPDATE_DATA.
                String searchQuery = null;
                // Shortcuts have no cause variable because their cause string is fixed at send
                // time.
                boolean refreshShortcuts = false;

                switch (actionIndex) {
                    // A saved note refreshes recent notes, tags, notebooks, the list, search and
                    // shortcuts every time, and reminders only when needed. Reminders refresh when
                    // reminder_changed is true, or when the title changed and that note has a
                    // reminder. Example: reminder_changed false, EXTRA_TITLE_CHANGED true,
                    // note_guid empty gives reminderSet false, so no reminder request is queued.
                    case 0: {
                        boolean reminderSet;
                        if (intent.getBooleanExtra("reminder_changed", false)) {
                            reminderSet = true;
                        } else if (intent.getBooleanExtra("EXTRA_TITLE_CHANGED", false)) {
                            final String noteGuid = intent.getStringExtra("note_guid");
                            // The emptiness test short-circuits, so the reminder lookup runs only
                            // for a non-empty guid, against the account taken from the intent.
                            reminderSet = !TextUtils.isEmpty(noteGuid)
                                    && ListWidgetUtils.isReminderSetForNote(Global.accountManager().getAccount(intent), noteGuid);
                        } else {
                            reminderSet = false;
                        }
                        refreshReminders = reminderSet;
                        reminderCause = "EXTRA_REFRESH_REMINDER_LIST";
                        refreshRecentNotes = true;
                        recentNotesCause = "com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED";
                        refreshTags = true;
                        tagsCause = "EXTRA_TAGS_CHANGED";
                        refreshNotebooks = true;
                        notebooksCause = "EXTRA_REFRESH_NB_LIST";
                        refreshList = true;
                        listCause = "EXTRA_REFRESH_LIST";
                        refreshSearch = true;
                        searchCause = "EXTRA_REFRESH_SEARCH_LIST";
                        refreshShortcuts = true;
                        break;
                    }
                    case 1: {
                        // A rename is forwarded with the intent's own extras and sets no flags, so
                        // refreshWidgets is the only effect. If the guid or the new name is
                        // missing or empty, the method returns and nothing is refreshed at all.
                        final String notebookGuid = intent.getStringExtra("notebook_guid");
                        final String newName = intent.getStringExtra("notebook_new_name");
                        if (!TextUtils.isEmpty(notebookGuid) && !TextUtils.isEmpty(newName)) {
                            this.refreshWidgets(context, action, intent.getExtras());
                            break;
                        }
                        LOGGER.warn("onReceive - notebookGuid and/or newName params are empty; aborting");
                        return;
                    }
                    // Shortcut, local notebook and notebook updates share this branch; the
                    // shortcut request still gets its fixed cause when it is sent.
                    case 2:
                    case 3:
                    case 4:
                        // both refreshes are sent without a cause
                        refreshReminders = true;
                        refreshNotebooks = true;
                        refreshShortcuts = true;
                        break;
                    // A reminder update and a change of reminder view order both refresh only the
                    // reminder list.
                    case 5:
                    case 6:
                        refreshReminders = true;
                        reminderCause = "EXTRA_REFRESH_REMINDER_LIST";
                        break;
                    case 7:
                        refreshRecentNotes = true;
                        recentNotesCause = "com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED";
                        break;
                    // A finished chunk refreshes everything a saved note does except reminders and
                    // recent notes.
                    case 8:
                        refreshTags = true;
                        tagsCause = "EXTRA_TAGS_CHANGED";
                        refreshNotebooks = true;
                        notebooksCause = "EXTRA_REFRESH_NB_LIST";
                        refreshList = true;
                        listCause = "EXTRA_REFRESH_LIST";
                        refreshSearch = true;
                        searchCause = "EXTRA_REFRESH_SEARCH_LIST";
                        refreshShortcuts = true;
                        break;
                    // The cached thumbnail for the note is removed before the refresh, so the next
                    // render cannot reuse that entry. Both a missing guid and a null cache
                    // instance skip the removal, yet the refresh still happens. Unlike case 8,
                    // recent notes are refreshed here and shortcuts are not.
                    case 9: {
                        final String noteGuid = intent.getStringExtra("note_guid");
                        if (noteGuid != null) {
                            final IThumbnailCache thumbnailCache = ThumbnailCache.getInstance();
                            if (thumbnailCache != null) {
                                thumbnailCache.remove(noteGuid);
                            }
                        }
                        refreshRecentNotes = true;
                        recentNotesCause = "com.obnevio.everconnection.action.ACTION_RECENT_NOTES_CHANGED";
                        refreshTags = true;
                        tagsCause = "EXTRA_TAGS_CHANGED";
                        refreshNotebooks = true;
                        notebooksCause = "EXTRA_REFRESH_NB_LIST";
                        refreshList = true;
                        listCause = "EXTRA_REFRESH_LIST";
                        refreshSearch = true;
                        searchCause = "EXTRA_REFRESH_SEARCH_LIST";
                        break;
                    }
                    // App start is the only action that also sends the widget status broadcast.
                    case 10:
                        updateAll = true;
                        updateAllCause = "com.obnevio.everconnection.action.APP_STARTED";
                        broadcastStatus = true;
                        break;
                    case 11:
                        updateAll = true;
                        updateAllCause = "com.obnevio.everconnection.action.LOGOUT_DONE.V2";
                        break;
                    case 12:
                        refreshSearch = true;
                        searchCause = "EXTRA_REFRESH_SEARCH_LIST";
                        searchQuery = intent.getStringExtra("SEARCH_QUERY_STRING");
                        break;
                    case 13:
                        updateAll = true;
                        updateAllCause = "com.obnevio.everconnection.action.ACTION_SSO_STATE_UPDATED";
                        break;
                    case 14: {
                        // Only status 1 or 5 continues; a missing extra reads as -1 and returns.
                        // Example: status 2 returns before any flag is set, so no update and no
                        // exception report.
                        final int status = intent.getIntExtra("status", -1);
                        if (status != 1 && status != 5) {
                            return;
                        }
                        updateAll = true;
                        updateAllCause = "com.obnevio.everconnection.action.LOGIN_RESULT";
                        break;
                    }
                    // Pin-lock and pin-show-widget changes send their own action string as the
                    // update-all cause.
                    case 15:
                    case 16:
                        updateAll = true;
                        updateAllCause = action;
                        break;
                    // An update happens only when the extra is present and differs from the stored
                    // count. The preference is written first, so a repeat of the same count is
                    // ignored. Example: stored 3, extra 3 does nothing; extra 4 stores 4 and
                    // triggers update-all.
                    case 17:
                    case 18:
                        if (intent.hasExtra("ExtraNewSinceLastLaunch")) {
                            final int newCount = intent.getIntExtra("ExtraNewSinceLastLaunch", 0);
                            final Pref.IntPref newAnnouncementsPref = Pref.NUM_OF_NEW_ANNOUNCEMENTS;
                            if (newCount != newAnnouncementsPref.getValue().intValue()) {
                                newAnnouncementsPref.setValue(Integer.valueOf(newCount));
                                updateAll = true;
                                updateAllCause = "com.obnevio.everconnection.widget.action.WIDGET_ANNOUNCEMENTS_UPDATE";
                            }
                        }
                        break;
                    // Both delete actions normalise the extras to a list under notebook_guids
                    // before forwarding. Example: notebook_guid "a" becomes notebook_guids ["a"],
                    // and the single key is removed. With neither key present, notebook_guids is
                    // put as null. With no extras at all, nothing is forwarded.
                    case 19:
                    case 20: {
                        final Bundle extras = intent.getExtras();
                        if (extras != null) {
                            ArrayList<String> stringArrayList = null;
                            if (extras.containsKey("notebook_guids")) {
                                stringArrayList = extras.getStringArrayList("notebook_guids");
                            } else if (extras.containsKey("notebook_guid")) {
                                stringArrayList = new ArrayList<String>();
                                stringArrayList.add(extras.getString("notebook_guid"));
                            }
                            extras.remove("notebook_guid");
                            extras.putStringArrayList("notebook_guids", stringArrayList);
                            this.refreshWidgets(context, action, extras);
                        }
                        break;
                    }
                    // On a locale change the list service's initialized-widget state is cleared
                    // before the full update is queued.
                    case 21:
                        EvernoteWidgetListService.clearInitializedWidget();
                        updateAll = true;
                        updateAllCause = "ACTION_WIDGET_UPDATE_ALL";
                        break;
                    default:
                        break;
                }

                // Update-all replaces the separate refreshes. None of the shown cases sets it
                // together with a per-list flag, so nothing is lost. The per-list requests are
                // queued in a fixed order, from reminders through to shortcuts.
                if (updateAll) {
                    this.updateWidgets(updateAllCause, null);
                } else {
                    if (refreshReminders) {
                        this.updateWidgets(reminderCause, null);
                    }
                    if (refreshRecentNotes) {
                        this.updateWidgets(recentNotesCause, null);
                    }
                    if (refreshTags) {
                        this.updateWidgets(tagsCause, null);
                    }
                    if (refreshNotebooks) {
                        this.updateWidgets(notebooksCause, null);
                    }
                    if (refreshList) {
                        this.updateWidgets(listCause, null);
                    }
                    if (refreshSearch) {
                        // Only the search request carries extra data; every other request passes
                        // null, so no EXTRA_UPDATE_DATA is added.
                        this.updateWidgets(searchCause, searchQuery);
                    }
                    if (refreshShortcuts) {
                        this.updateWidgets("EXTRA_REFRESH_SHORTCUT_LIST", null);
                    }
                }
                // Sent after the update requests so that the status follows the queued work.
                if (broadcastStatus) {
                    Utils.broadcastWidgetStatus(context, true);
                }
            }
            catch (Throwable t) {
                LOGGER.error(t);
                SystemUtils.reportException(t);
            }
        }
    }

    /**
     * Sends an explicit intent with the given action and extras to each provider class in the
     * array, which holds one provider here. Callers pass either the intent's original extras
     * (rename) or the normalised delete extras.
     */
    public final void refreshWidgets(final Context context, final String action, final Bundle extras) {
        final Class<?>[] providers = new Class<?>[] {EvernoteWidgetProvider.class};
        for (final Class<?> provider : providers) {
            final Intent intent = new Intent(context, provider);
            intent.setAction(action);
            intent.putExtras(extras);
            ContextKt.sendEvernoteBroadcast(context, intent);
        }
    }

    /**
     * Builds an android.intent.action.RUN intent with the cause as CAUSE_OF_UPDATE, adds
     * EXTRA_UPDATE_DATA only when data is given, and queues it on EvernoteWidgetListService. A
     * null cause is still put and queued.
     */
    public void updateWidgets(final String cause, final String updateData) {
        final Intent putExtra = new Intent("android.intent.action.RUN").putExtra("CAUSE_OF_UPDATE", cause);
        if (updateData != null) {
            putExtra.putExtra("EXTRA_UPDATE_DATA", updateData);
        }
        EvernoteWidgetListService.enqueue(putExtra);
    }
}
