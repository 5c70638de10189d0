/*
 * Builds and inspects the intents behind home-screen widget buttons, and manages the app's widget
 * components through PackageManager. Button and note-type choices are mapped to widget action
 * strings, and notebook guid and account extras are then attached. getNotebookGuid and
 * isNotebookLinked later read those same extras back, so writers and readers must agree on the two
 * extra keys. The notPlacedBySameUser overloads all reduce to the AppAccount check, which settings
 * and button code use to swap in a toast PendingIntent or to finish an activity. Other helpers
 * toggle the stub and provider components and query the separate widget package's version and
 * icon.
 */
package com.evernote.util;

import android.app.Activity;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.Evernote;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.skittles.SkittlesController;
import com.evernote.widget.EvernoteWidgetListProvider;
import com.evernote.widget.EvernoteWidgetProvider;
import com.evernote.widget.PendingIntentUtils;
import com.evernote.widget.SettingsTable;
import com.evernote.widget.Stub4x2WidgetActivity;
import com.evernote.widget.WidgetSettingsValues;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class WidgetUtils {

    public static final String TAG = "WidgetUtils";

    public static final Logger LOGGER = Logger.getLogger(TAG);

    public static final String EXTRA_SETTINGS_BUTTON_CLICKED = "settings_button_clicked";

    /**
     * Minimum versionCode of the separate widget package that isWidgetAppUpToDate accepts; a
     * versionCode of 2020 passes and 2019 fails.
     */
    public static final int LATEST_WIDGET_APP_VERSION = 2020;

    /**
     * Actions that isWidgetAction treats as coming from a widget. The search action set by
     * getIntent is not in this set, so an intent carrying it is not reported as a widget action.
     * The set is wrapped as unmodifiable, so callers cannot add to it at runtime.
     */
    @SuppressWarnings("serial")
    public static final Set<String> WIDGET_ACTIONS = Collections.unmodifiableSet(
            new HashSet<String>() {
                {
                    add("com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE");
                    add("com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE_NO_UI");
                    add("com.obnevio.everconnection.widget.action.CREATE_QUICK_NOTE");
                    add("com.obnevio.everconnection.widget.action.NEW_SNAPSHOT");
                    add("com.obnevio.everconnection.widget.action.NEW_PAGE_CAMERA_SNAPSHOT");
                    add("com.obnevio.everconnection.widget.action.NEW_SPEECH_TO_TEXT_NOTE");
                    add("com.obnevio.everconnection.widget.action.NEW_QUICK_SNAPSHOT");
                    add("com.obnevio.everconnection.widget.action.NEW_VIDEO_NOTE");
                    add("com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE");
                    add("com.obnevio.everconnection.widget.action.NEW_SKITCH_NOTE");
                    add("com.obnevio.everconnection.widget.action.NEW_ATTACHMENT");
                    add("com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER");
                    add("com.obnevio.everconnection.widget.action.NEW_HANDWRITING");
                    add("com.obnevio.everconnection.widget.action.WIDGET_NEW_BIZ_CARD_NOTE");
                    add("com.obnevio.everconnection.widget.action.WIDGET_OCR");
                }
            });

    /**
     * {@link Intent} extra that holds the String of a linked notebook guid.
     */
    private static final String LINKED_NOTEBOOK_GUID_EXTRA = "LINKED_NOTEBOOK_GUID";

    /**
     * Plain (non-linked) notebook guid extra. Readers check the linked key first, so this one only
     * wins when the linked key is absent.
     */
    private static final String NOTEBOOK_GUID_EXTRA = "NOTEBOOK_GUID";

    /**
     * Adds a PendingIntent to the passed in Remote View that takes the user to the appropriate
     * settings page for the widget
     *
     * @param context application context, necessary for constructing the pending intent
     * @param views   views for the widget, already properly inflated
     * @param values  settings values for the widget
     * @param id      the resource id to assign the pending intent to
     */
    public static void addSettingsPendingIntent(Context context, RemoteViews views, WidgetSettingsValues values, int id) {
        // Each argument is dereferenced below, so a null one is logged and the view is left
        // without a click handler for this id.
        if (context == null || views == null || values == null) {
            LOGGER.error("Unexpected null values in addSettingsPendingIntent() context:" + context + " views:" + views
                    + " values:" + values);
            return;
        }

        // When someone is logged in but the widget's account is missing or invalid, the button
        // only shows a toast instead of opening settings for that account.
        if (notPlacedBySameUser(values)) {
            views.setOnClickPendingIntent(id, getNotSameUserPendingIntent());
        } else {
            // Builds the same intent that getSettingsIntent returns, but inline.
            Intent settingsIntent = new Intent();
            PendingIntentUtils.addWidgetIdData(settingsIntent, values.mWidgetId);
            settingsIntent.setClass(context, PendingIntentUtils.getWidgetSettingsClass(values.mWidgetType, values.mWidgetSize));
            settingsIntent.putExtra(EXTRA_SETTINGS_BUTTON_CLICKED, WidgetTracker.getWidgetTypeString(values));
            Global.accountManager().putAccount(settingsIntent, values.mAccount);
            // NEW_TASK is needed because a widget launches the activity from outside any task.
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent, so a
            // changed widget type string is picked up on the next update.
            views.setOnClickPendingIntent(id,
                    PendingIntent.getActivity(
                            context,
                            0,
                            settingsIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK),
                            CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true)));
        }

    }

    /**
     * Enables the Stub4x2WidgetActivity component only when the APK path starts with /mnt/ or
     * /sdcard/, and disables it when the path starts with /data/. Each branch runs only if the
     * current state differs, so repeated calls change nothing, and any other path leaves the state
     * as it is. DONT_KILL_APP keeps the running process alive through the change. Every error is
     * swallowed, so callers get no signal of failure.
     */
    public static void checkIfStubWidgetNeeded(final Context context) {
        try {
            LOGGER.debug("checkIfStubWidgetNeeded ...");
            long t0 = System.currentTimeMillis();
            ApplicationInfo appInfo = context.getApplicationInfo();
            PackageManager pm = context.getPackageManager();
            ComponentName componentName = new ComponentName(context, Stub4x2WidgetActivity.class);
            // The comparison is against ENABLED, not DEFAULT, so a component still in its DEFAULT
            // state counts as not enabled and is explicitly enabled on external storage.
            int componentEnableState = PackageManager.COMPONENT_ENABLED_STATE_ENABLED;

            if (appInfo.sourceDir.startsWith("/data/")
                    && pm.getComponentEnabledSetting(componentName) == componentEnableState) {
                LOGGER.debug("App is installed on internal device storage. Disabling stub widget");
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                        PackageManager.DONT_KILL_APP);
            } else if ((appInfo.sourceDir.startsWith("/mnt/") || appInfo.sourceDir
                    .startsWith("/sdcard/")) && pm.getComponentEnabledSetting(componentName) != componentEnableState) {
                LOGGER.debug("App is installed on the SD card. Enabling stub widget");
                pm.setComponentEnabledSetting(componentName, PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                        PackageManager.DONT_KILL_APP);
            }
            long t1 = System.currentTimeMillis();
            LOGGER.debug("... took " + (t1 - t0));
        } catch (Throwable t) {
            // ignored
        }
    }

    /**
     * Disables the app's widget providers.
     */
    public static void disableWidgets() {
        // Works through the application context, so no caller context is needed. DONT_KILL_APP
        // keeps the process running, and any failure is only printed.
        try {
            Context c = Evernote.getEvernoteApplicationContext();
            String packageName = c.getPackageName();
            PackageManager pm = c.getPackageManager();

            pm.setComponentEnabledSetting(new ComponentName(packageName, EvernoteWidgetProvider.class.getName()),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

            pm.setComponentEnabledSetting(new ComponentName(packageName, EvernoteWidgetListProvider.class.getName()),
                    PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Put the notebook guid from the widget settings in the intent if we have one
     */
    public static void fillInNotebookGuid(Intent i, WidgetSettingsValues values) {
        // Null arguments or a null guid add nothing, so readers later find no notebook.
        if (i == null || values == null) {
            return;
        }

        // Put the guid in an extra
        if (values.mWidgetSaveInNotebook != null) {
            // The linked flag decides the key, so at most one of the two guid extras is written
            // here; for example, a linked guid goes only under LINKED_NOTEBOOK_GUID.
            if (values.mWidgetSaveInNotebookIsLinked) {
                i.putExtra(LINKED_NOTEBOOK_GUID_EXTRA, values.mWidgetSaveInNotebook);
            } else {
                i.putExtra(NOTEBOOK_GUID_EXTRA, values.mWidgetSaveInNotebook);
            }
        }
    }

    /**
     * Shows a toast and finishes the activity if the widget wasn't placed by the current user.
     *
     * @return true if the widget wasn't placed by the same user
     */
    public static boolean finishIfNotPlacedBySameUser(Intent i, Activity activity) {
        // The Intent overload reads the account stored in the intent. The toast is shown before
        // finish so the user sees why the screen closed.
        boolean sameUser = !notPlacedBySameUser(i);
        if (!sameUser) {
            new ToastUtils.ToastBuilder(R.string.widget_not_placed_by_current_user).make().show();
            activity.finish();
        }
        return !sameUser;
    }

    /**
     * Maps a SettingsTable button type to the launch intent for that button. An unmapped type
     * leaves the intent with no action and no flags, yet the guid, account and WIDGET_TYPE extras
     * are still added. values must not be null, since its account is read directly after
     * fillInNotebookGuid.
     */
    public static Intent getIntent(int buttonType, WidgetSettingsValues values) {

        Intent intent = new Intent();

        String action = null;
        // QUICK_NOTE and REMINDER keep CLEAR_TASK and so replace any existing task. Every other mapped type
        // overrides this with NEW_TASK alone.
        int intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;

        // For example, CAMERA yields NEW_SNAPSHOT with NEW_TASK only, while REMINDER keeps the
        // default and yields CREATE_NEW_QUICK_REMINDER with NEW_TASK | CLEAR_TASK.
        switch (buttonType) {

            case SettingsTable.BtnType.QUICK_NOTE:
                action = "com.obnevio.everconnection.widget.action.CREATE_QUICK_NOTE";
                break;

            case SettingsTable.BtnType.CAMERA:
                action = "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.AUDIO:
                action = "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.HANDWRITING:
                action = "com.obnevio.everconnection.widget.action.NEW_HANDWRITING";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.TEXT_NOTE:
                action = "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.ATTACHMENT:
                action = "com.obnevio.everconnection.widget.action.NEW_ATTACHMENT";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.FAST_SNAPSHOT:
                action = "com.obnevio.everconnection.widget.action.NEW_QUICK_SNAPSHOT";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.REMINDER:
                action = "com.obnevio.everconnection.widget.action.CREATE_NEW_QUICK_REMINDER";
                break;

            case SettingsTable.BtnType.SEARCH:
                action = "com.obnevio.everconnection.action.SEARCH";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

            case SettingsTable.BtnType.OCR:
                action = "com.obnevio.everconnection.widget.action.WIDGET_OCR";
                intentFlags = Intent.FLAG_ACTIVITY_NEW_TASK;
                break;

        }

        // Flags are only added together with an action, so an unmapped button gets a bare intent.
        if (action != null) {
            intent.setAction(action).addFlags(intentFlags);
        }

        fillInNotebookGuid(intent, values);

        Global.accountManager().putAccount(intent, values.mAccount);

        // WIDGET_TYPE carries the same tracking string that the settings intent stores under
        // EXTRA_SETTINGS_BUTTON_CLICKED.
        intent.putExtra("WIDGET_TYPE", WidgetTracker.getWidgetTypeString(values));

        Global.accountManager().putAccount(intent, values.mAccount);

        return intent;
    }

    /**
     * Used in place of a normal button intent when notPlacedBySameUser is true; tapping it only
     * shows the not-placed-by-current-user toast.
     */
    public static PendingIntent getNotSameUserPendingIntent() {
        return new ToastUtils.ToastBuilder(R.string.widget_not_placed_by_current_user).makePendingIntent();
    }

    @Nullable
    public static String getNotebookGuid(final Intent intent) {
        if (intent == null) {
            LOGGER.warn("getNotebookGuid - intent is null; returning null");
            return null;
        }

        // Order matters: the linked key is checked first, so if both extras are present the linked
        // guid is returned. Only presence is tested, so a key stored with a null or non-String
        // value still ends the search and yields whatever getStringExtra returns for it.
        ArrayList<String> extraKeysToReadInOrder = new ArrayList<>(Arrays.asList(
                LINKED_NOTEBOOK_GUID_EXTRA,
                NOTEBOOK_GUID_EXTRA));

        for (String extraKey : extraKeysToReadInOrder) {
            if (intent.hasExtra(extraKey)) {
                return intent.getStringExtra(extraKey);
            }
        }

        return null;
    }

    /**
     * Unlike addSettingsPendingIntent, this skips the same-user check and the NEW_TASK flag,
     * leaving the caller to decide how to launch it.
     */
    @NonNull
    public static Intent getSettingsIntent(@NonNull Context context, @NonNull WidgetSettingsValues values) {
        Intent settingsIntent = new Intent();
        PendingIntentUtils.addWidgetIdData(settingsIntent, values.mWidgetId);
        settingsIntent.setClass(context, PendingIntentUtils.getWidgetSettingsClass(values.mWidgetType, values.mWidgetSize));
        settingsIntent.putExtra(EXTRA_SETTINGS_BUTTON_CLICKED, WidgetTracker.getWidgetTypeString(values));
        Global.accountManager().putAccount(settingsIntent, values.mAccount);
        return settingsIntent;
    }

    /**
     * Returns null when the separate widget package is absent. Any exception, not only
     * NameNotFoundException, is treated as absent.
     */
    public static Drawable getWidgetAppIcon(Context context) {
        PackageManager pm = context.getPackageManager();
        // Check if the widget app is installed
        try {
            PackageInfo widgetAppPackageInfo = pm.getPackageInfo("com.evernote.widget", 0);
            return widgetAppPackageInfo.applicationInfo.loadIcon(pm);
        } catch (Exception e) {
            LOGGER.debug("getWidgetAppIcon() - Widget App is NOT installed");
            return null;
        }
    }

    /**
     * Get the Intent for the given NoteType. If no intent can be built for the NoteType, return null.
     */
    @Nullable
    public static Intent getWidgetNewNoteIntent(Context context, Intent baseIntent, NoteType noteType) {
        // Unlike getIntent, this mutates and returns the caller's baseIntent rather than building
        // a new one, and it adds NEW_TASK without CLEAR_TASK. For example, SPEECH_TO_TEXT sets
        // NEW_SPEECH_TO_TEXT_NOTE on baseIntent.
        String action = null;
        switch (noteType) {
            case CAMERA:
                action = "com.obnevio.everconnection.widget.action.NEW_SNAPSHOT";
                break;
            case AUDIO:
                action = "com.obnevio.everconnection.widget.action.NEW_VOICE_NOTE";
                break;
            case HANDWRITING:
                action = "com.obnevio.everconnection.widget.action.NEW_HANDWRITING";
                break;
            case TEXT:
                action = "com.obnevio.everconnection.widget.action.CREATE_NEW_NOTE";
                break;
            case OCR:
                action = "com.obnevio.everconnection.widget.action.WIDGET_OCR";
                break;
            case SPEECH_TO_TEXT:
                action = "com.obnevio.everconnection.widget.action.NEW_SPEECH_TO_TEXT_NOTE";
                break;
            case REMINDER:
                // Reminders skip the action mapping and return whatever SkittlesController builds,
                // with its last argument set to false.
                return SkittlesController.getNewNoteIntent(context, baseIntent, noteType, false);
            default:
                break;
        }

        if (action != null) {
            return baseIntent.setAction(action).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        } else {
            // Types with no mapping fall through default with a null action and end here, so
            // callers must handle a null result.
            LOGGER.error("For note type:" + noteType.getString() + ", unable to construct intent, returning null");
            return null;
        }
    }

    /**
     * Check whether the widget is on homescreen
     */
    public static boolean isInAppWidgetOnHomescreen(Context c) {
        // Returns true at the first provider of this package that has at least one placed widget
        // id. Providers of other packages are only logged.
        AppWidgetManager appWidgetManager =
                AppWidgetManager.getInstance(c);

        AppWidgetProviderInfo info;
        for (AppWidgetProviderInfo providerInfo : appWidgetManager.getInstalledProviders()) {

            info = providerInfo;
            if (info != null && info.provider != null) {

                LOGGER.debug("provider package: " + info.provider.getPackageName());
                if (info.provider.getPackageName().equals(c.getPackageName())) {
                    int[] appWidgetIds = appWidgetManager.getAppWidgetIds(info.provider);

                    if (appWidgetIds != null && appWidgetIds.length > 0) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isNotebookLinked(final Intent intent) {
        // Treats a notebook as linked only by the presence of the linked guid extra, which matches
        // the precedence getNotebookGuid uses.
        return intent != null && intent.hasExtra(LINKED_NOTEBOOK_GUID_EXTRA);
    }

    /**
     * A null at any step of the chain yields false rather than throwing.
     */
    public static boolean isUserBusiness(@Nullable WidgetSettingsValues values) {
        return values != null && values.mAccount != null && values.mAccount.isBusinessContext();
    }

    public static boolean isWidgetAction(@Nullable Intent intent) {
        String action = intent != null ? intent.getAction() : null;
        return action != null && WIDGET_ACTIONS.contains(action);
    }

    /**
     * Only NameNotFoundException is caught here, unlike in getWidgetAppIcon, so other
     * PackageManager errors propagate to the caller.
     */
    public static boolean isWidgetAppUpToDate(Context context) {
        PackageManager pm = context.getPackageManager();
        // Check if the widget app is installed
        try {
            PackageInfo widgetAppPackageInfo = pm.getPackageInfo("com.evernote.widget", 0);
            return widgetAppPackageInfo.versionCode >= LATEST_WIDGET_APP_VERSION;
        } catch (PackageManager.NameNotFoundException e) {
            LOGGER.debug("isWidgetAppUpToDate() - Widget App is NOT installed");
            return false;
        }
    }

    /**
     * A null values is passed on as a null account, so it counts as not the same user whenever
     * someone is logged in.
     */
    public static boolean notPlacedBySameUser(@Nullable WidgetSettingsValues values) {
        return notPlacedBySameUser(values != null ? values.mAccount : null);
    }

    public static boolean notPlacedBySameUser(Intent i) {
        return notPlacedBySameUser(Global.accountManager().getAccount(i));
    }

    /**
     * The core rule for all overloads: true only when a user is logged in and the widget's account
     * is null or invalid. With nobody logged in it returns false, so a widget with no account
     * still gets its normal intent. For example, a logged-in user plus a null account gives true.
     */
    public static boolean notPlacedBySameUser(AppAccount widgetAccount) {
        return Global.accountManager().isLoggedIn()
                && (widgetAccount == null || !widgetAccount.isValid());
    }

    /**
     * Copy the notebook guid extras from the given intent into newIntent if present
     */
    public static void fillInNotebookGuid(Intent i, Intent newIntent) {
        // Unlike the WidgetSettingsValues overload, both keys are copied independently, so an
        // intent with both extras passes both on, and getNotebookGuid on newIntent still prefers
        // the linked one.
        if (i == null || newIntent == null) {
            return;
        }

        // Put the guid in an extra
        if (i.hasExtra(LINKED_NOTEBOOK_GUID_EXTRA)) {
            newIntent.putExtra(LINKED_NOTEBOOK_GUID_EXTRA, i.getStringExtra(LINKED_NOTEBOOK_GUID_EXTRA));
        }
        if (i.hasExtra(NOTEBOOK_GUID_EXTRA)) {
            newIntent.putExtra(NOTEBOOK_GUID_EXTRA, i.getStringExtra(NOTEBOOK_GUID_EXTRA));
        }
    }

}
