/*
 * Receives broadcasts for the list widget and turns them into work items queued on
 * EvernoteWidgetListService. Each item is an android.intent.action.RUN intent carrying this
 * provider's class name, usually a widget id, and sometimes a CAUSE_OF_UPDATE. Height changes,
 * from the platform options callback or from two launcher-specific resize broadcasts, become
 * requests to hide the list at one row and to show it otherwise. The static helpers build the
 * button bar on a RemoteViews: each slot gets an icon and a click action from the widget's
 * settings, then the theme picks the bar background and the logo. The set-size broadcast raises a
 * flag in the widget's shared transient info so that the next options callback is skipped once.
 */
package com.evernote.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RemoteViews;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.util.LogUtil;
import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;

import java.util.Arrays;

public class EvernoteWidgetListProvider extends AbstractEvernoteWidgetProvider {

    public static final Logger LOGGER = Logger.getLogger(EvernoteWidgetListProvider.class);

    /**
     * Handled in onReceive; the widget id for this action is read from the intent's data, not from
     * its extras.
     */
    public static final String ACTION_UPDATE = "EvernoteWidgetListProvider.ACTION_UPDATE";

    /**
     * Slot ids and default types shared with EvernoteWidgetProvider; addActionsToButtons pairs
     * them by index, so any type array must have at least as many entries as there are slots.
     */
    public static final int[] sBtnIds = EvernoteWidgetProvider.sBtnIds;

    public static final int[] sDefaultBtns = EvernoteWidgetProvider.sDefaultBtns;

    /**
     * Resize broadcast whose extras carry the widget id under mWidgetId and the row span under
     * widgetspany.
     */
    public static final String WIDGET_RESIZE = "com.sec.android.widgetapp.APPWIDGET_RESIZE";

    public static final String WIDGET_RESIZE_ID = "mWidgetId";

    public static final String WIDGET_RESIZE_SPANY = "widgetspany";

    /**
     * Set-size broadcast whose extras carry the widget id under appWidgetId and the row span under
     * spanY.
     */
    public static final String WIDGET_SETSIZE = "com.motorola.blur.home.ACTION_SET_WIDGET_SIZE";

    public static final String WIDGET_SETSIZE_ID = "appWidgetId";

    public static final String WIDGET_SETSIZE_SPANY = "spanY";

    /**
     * Turns a minimum height in dp into a row count using the thresholds 250, 180 and 110; for
     * example, 200 gives 3 and 100 gives 1.
     */
    public final int getCellsForSize(int minHeight) {
        if (minHeight >= 250) {
            return 4;
        } else if (minHeight >= 180) {
            return 3;
        } else if (minHeight >= 110) {
            return 2;
        } else {
            return 1;
        }
    }

    /**
     * Does nothing when there are no settings. A first stored entry of -1 selects the default
     * button set; otherwise a copy of the stored types is used.
     */
    public static void addActionsToButtons(Context context, RemoteViews rv, @Nullable WidgetSettingsValues wsv) {
        if (wsv == null) {
            return;
        }

        int[] iconTypes;
        if (wsv.mWidgetButtons[0] == -1) {
            iconTypes = sDefaultBtns;
        } else {
            iconTypes = Arrays.copyOf(wsv.mWidgetButtons, wsv.mWidgetButtons.length);
        }

        // The logo button gets the pending intent built from these settings, whatever buttons are
        // configured.
        final PendingIntent pi = PendingIntentUtils.getLaunchEvernotePendingIntent(context, wsv);
        rv.setOnClickPendingIntent(R.id.icon_btn, pi);

        // Slot k gets type k: a settings button gets the settings intent, and every other type
        // gets its action from EvernoteWidgetProvider.
        int k = 0;
        for (int i : sBtnIds) {
            addIconToButton(rv, i, iconTypes[k]);

            if (iconTypes[k] == SettingsTable.BtnType.SETTINGS) {
                WidgetUtils.addSettingsPendingIntent(context, rv, wsv, i);
            } else {
                EvernoteWidgetProvider.addActionToButton(context, rv, i, iconTypes[k], wsv);
            }

            k++;
        }

        // applyStyle runs last, so its icon for slot sBtnIds[4] and its logo replace whatever was
        // set there above.
        applyStyle(rv, wsv);
    }

    /**
     * INVISIBLE hides the slot and returns without setting an image. Each known type makes the
     * slot visible and picks its drawable, while an unknown type sets image resource 0 and leaves
     * the visibility as it was.
     */
    public static void addIconToButton(RemoteViews view, int resId, int type) {
        // CAMERA and FAST_SNAPSHOT keep this camera icon.
        int iconId = R.drawable.ic_list_bar_camera;
        switch (type) {
            case SettingsTable.BtnType.INVISIBLE:
                view.setViewVisibility(resId, View.INVISIBLE);
                return;

            case SettingsTable.BtnType.QUICK_NOTE:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_quick_note;
                break;

            case SettingsTable.BtnType.CAMERA:
                view.setViewVisibility(resId, View.VISIBLE);
                break;

            case SettingsTable.BtnType.AUDIO:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_audio;
                break;

            case SettingsTable.BtnType.HANDWRITING:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_handwriting;
                break;

            case SettingsTable.BtnType.REMINDER:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_reminder;
                break;

            case SettingsTable.BtnType.TEXT_NOTE:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_text_note;
                break;

            case SettingsTable.BtnType.SEARCH:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_search;
                break;

            case SettingsTable.BtnType.ATTACHMENT:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.ic_list_bar_attachment;
                break;

            case SettingsTable.BtnType.SETTINGS:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.vd_widget_settings_icon;
                break;

            case SettingsTable.BtnType.FAST_SNAPSHOT:
                view.setViewVisibility(resId, View.VISIBLE);
                break;

            case SettingsTable.BtnType.OCR:
                view.setViewVisibility(resId, View.VISIBLE);
                iconId = R.drawable.vd_ocr;
                break;

            default:
                iconId = 0;
                break;
        }

        view.setImageViewResource(resId, iconId);
    }

    /**
     * Hides both bar backgrounds first so that exactly one ends up visible: theme 1 shows the
     * black bar and dark logo, and any other theme value shows the green bar and standard logo.
     */
    public static void applyStyle(@NonNull RemoteViews rv, @NonNull WidgetSettingsValues wsv) {
        rv.setViewVisibility(R.id.btn_bar_bg_green, View.GONE);
        rv.setViewVisibility(R.id.btn_bar_bg_black, View.GONE);

        if (wsv.mWidgetTheme != 1) {
            rv.setViewVisibility(R.id.btn_bar_bg_green, View.VISIBLE);
            rv.setImageViewResource(sBtnIds[4], R.drawable.vd_widget_settings_icon);
            rv.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo);
        } else {
            rv.setViewVisibility(R.id.btn_bar_bg_black, View.VISIBLE);
            rv.setImageViewResource(sBtnIds[4], R.drawable.vd_widget_settings_icon);
            rv.setImageViewResource(R.id.icon_btn, R.drawable.ic_list_evernote_logo_darktheme);
        }
    }

    public EvernoteWidgetListProvider() {
    }

    /**
     * A flag raised by the set-size broadcast consumes this one call and is cleared. Holding the
     * lock on the shared info keeps the check and the clear together.
     */
    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager, int appWidgetId, Bundle newOptions) {
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);

        EvernoteWidgetListService.WidgetTransientInfo wti = EvernoteWidgetListService.getWidgetTransientInfo(appWidgetId);
        synchronized (wti) {
            if (wti.mIgnoreAppWidgetOptionsChanged) {
                wti.mIgnoreAppWidgetOptionsChanged = false;
                return;
            }
        }

        final int minHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_HEIGHT);
        final int maxHeight = newOptions.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);

        // Only the minimum height decides the row count: one row hides the list and more rows show
        // it. For example, minHeight 120 gives 2 rows, so the list is shown.
        final int rows = getCellsForSize(minHeight);

        LOGGER.debug("onAppWidgetOptionsChanged called for " + appWidgetId);
        Intent i = new Intent("android.intent.action.RUN");
        i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
        i.putExtra("WIDGET_ID", appWidgetId);
        if (rows <= 1) {
            i.putExtra("CAUSE_OF_UPDATE", "EXTRA_HIDE_LIST");
        } else {
            i.putExtra("CAUSE_OF_UPDATE", "EXTRA_SHOW_LIST");
        }
        EvernoteWidgetListService.enqueue(i);
    }

    @Override
    public void onDeleted(final Context context, final int[] appWidgetIds) {
        super.onDeleted(context, appWidgetIds);

        new Thread(new Runnable() {
            @Override
            public void run() {
                for (int appWidgetId : appWidgetIds) {
                    AppWidgetSettings.deleteWidgetSettings(context, appWidgetId);
                    EvernoteWidgetListService.removeInitializedWidget(appWidgetId);
                    EvernoteWidgetListService.removeWidgetTransientInfo(appWidgetId);
                }
            }
        }).start();
    }

    @Override
    public void onReceive(Context context, Intent aIntent) {
        // super runs first for every action, and then the three extra actions are checked in turn.
        super.onReceive(context, aIntent);

        final String action = aIntent.getAction();

        LOGGER.debug("action " + action + " called");

        if (ACTION_UPDATE.equals(action)) {
            // Queues a request with no CAUSE_OF_UPDATE, carrying only the class name and the
            // widget id taken from the data.
            final int mWidgetId = PendingIntentUtils.getWidgetIdFromData(aIntent);

            LOGGER.error("ACTION_UPDATE received for mWidgetId=" + mWidgetId);
            Intent i = new Intent("android.intent.action.RUN");
            i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
            i.putExtra("WIDGET_ID", mWidgetId);
            EvernoteWidgetListService.enqueue(i);
        }
        // capture resize intent for custom samsung widget
        else if (WIDGET_RESIZE.equals(action)) {
            Bundle bundle = aIntent.getExtras();

            // The broadcast is ignored unless both extras are present; a span of exactly 1 hides
            // the list and any other span shows it.
            if (bundle != null && bundle.containsKey(WIDGET_RESIZE_SPANY)
                    && bundle.containsKey(WIDGET_RESIZE_ID)) {
                final int spanY = bundle.getInt(WIDGET_RESIZE_SPANY);
                final int mWidgetId = bundle.getInt(WIDGET_RESIZE_ID);

                Intent i = new Intent("android.intent.action.RUN");
                i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                i.putExtra("WIDGET_ID", mWidgetId);
                if (spanY == 1) {
                    i.putExtra("CAUSE_OF_UPDATE", "EXTRA_HIDE_LIST");
                } else {
                    i.putExtra("CAUSE_OF_UPDATE", "EXTRA_SHOW_LIST");
                }
                EvernoteWidgetListService.enqueue(i);
            }
        }
        // capture resize intent for custom motorola widget
        else if (WIDGET_SETSIZE.equals(action)) {
            Bundle bundle = aIntent.getExtras();

            if (bundle != null && bundle.containsKey(WIDGET_SETSIZE_SPANY)
                    && bundle.containsKey(WIDGET_SETSIZE_ID)) {
                final int spanY = bundle.getInt(WIDGET_SETSIZE_SPANY);
                final int appWidgetId = bundle.getInt(WIDGET_SETSIZE_ID);

                Intent i = new Intent("android.intent.action.RUN");
                i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
                i.putExtra("WIDGET_ID", appWidgetId);
                if (spanY == 1) {
                    i.putExtra("CAUSE_OF_UPDATE", "EXTRA_HIDE_LIST");
                } else {
                    i.putExtra("CAUSE_OF_UPDATE", "EXTRA_SHOW_LIST");
                }
                EvernoteWidgetListService.enqueue(i);

                // Raises the ignore flag so that the options-changed callback for this resize does
                // not queue a second, height-based request.
                EvernoteWidgetListService.WidgetTransientInfo wti = EvernoteWidgetListService.getWidgetTransientInfo(appWidgetId);
                synchronized (wti) {
                    wti.mIgnoreAppWidgetOptionsChanged = true;
                }
            }
        }
    }

    @Override
    public void onRestored(Context context, int[] oldWidgetIds, int[] newWidgetIds) {
        super.onRestored(context, oldWidgetIds, newWidgetIds);

        LOGGER.debug(new StringBuilder("!!! onRestored called : old = ")
                .append(LogUtil.prettyPrint(oldWidgetIds)).append(" new = ")
                .append(LogUtil.prettyPrint(newWidgetIds)).toString());
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {

        LOGGER.error("onUpdate received ");

        EvernoteWidgetListService.clearInitializedWidget();
        Intent i = new Intent("android.intent.action.RUN");
        i.putExtra("WidgetProviderClass", EvernoteWidgetListProvider.class.getName());
        EvernoteWidgetListService.enqueue(i);
    }

}
