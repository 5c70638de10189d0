/*
 * Draws every instance of this widget in one of two layouts and redraws them when the login state
 * or the card changes. onUpdate picks the layout per widget id. The signed-in layout gets
 * note-type shortcut buttons, each opening a new note of that type, plus an educational card; the
 * signed-out layout gets a single button to HomeActivity. onReceive turns login, logout and
 * card-dismiss broadcasts into onUpdate calls. The dismissal is kept in a private
 * SharedPreferences file that each rebuild reads back.
 */
package com.evernote.ui;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.evernote.ui.skittles.NoteType;
import com.evernote.ui.widget.EvernoteTextView;
import com.evernote.util.Global;
import com.evernote.util.SystemUtils;
import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;
import com.obnevio.utils.CompatUtils;

/**
 * Implementation of App Widget functionality for
 * LG Smart Bulletin.
 */
public class LGSmartBulletinWidget extends AppWidgetProvider {
    /**
     * Indexed in step with the id arrays below. Those hold five slots, so the sixth type fails
     * every bounds check in initSkittleView and gets no view.
     */
    public static final NoteType[] SKITTLE_CONFIGURATION = new NoteType[]{NoteType.TEXT, NoteType.CAMERA, NoteType.AUDIO, NoteType.HANDWRITING, NoteType.REMINDER, NoteType.OCR};
    /**
     * Parallel arrays by skittle position: container, icon image and label view ids in the
     * signed-in layout.
     */
    public static final int[] SKITTLE_VIEW_IDS = new int[]{R.id.skittle_0, R.id.skittle_1, R.id.skittle_2, R.id.skittle_3, R.id.skittle_4};
    public static final int[] SKITTLE_IMAGE_VIEW_IDS = new int[]{R.id.icon_img_0, R.id.icon_img_1, R.id.icon_img_2, R.id.icon_img_3, R.id.icon_img_4};
    public static final int[] SKITTLE_LABEL_VIEW_IDS = new int[]{R.id.icon_text_0, R.id.icon_text_1, R.id.icon_text_2, R.id.icon_text_3, R.id.icon_text_4};
    /**
     * Sent by the card button back to this provider and handled in onReceive.
     */
    public static final String DISMISS_CARD_ACTION = "com.evernote.ui.LGSmartBulletinWidget.DISMISS_CARD_ACTION";
    public static final String SMART_BULLETIN_PREF = "SMART_BULLETIN_PREF";
    public static final String PREF_KEY_CARD_DISMISSED = "PREF_KEY_CARD_DISMISSED";

    public final void buildLoggedInWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.lg_smart_bulletin_signed_in);
        LayoutInflater mInflater = LayoutInflater.from(context);
        // Only passed to inflate as the parent with attachToRoot false, so inflated skittles get
        // layout params without being added to it.
        LinearLayout customButtonContainer = new LinearLayout(context);

        int i = 0;
        // i tracks the position in SKITTLE_CONFIGURATION, which selects the matching slot in the
        // id arrays.
        for (NoteType noteType : SKITTLE_CONFIGURATION) {
            initSkittleView(i, noteType, remoteViews, mInflater, customButtonContainer, context);
            i++;
        }

        initEducationalCardView(remoteViews, context);

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Builds the logged out version of the LG Smart Bulletin. When a user clicks
     * the Button on the widget there is a PendingIntent to launch Evernote.
     *
     * @param context          context to pass into PendingIntent to launch Evernote
     * @param appWidgetManager the service managing AppWidgets
     * @param appWidgetId      the id of the AppWidget to update
     */
    public final void buildLoggedOutWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.lg_smart_bulletin_signed_out);
        Intent intent = new Intent(context, HomeActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT, so each rebuild refreshes the same pending
        // intent.
        remoteViews.setOnClickPendingIntent(R.id.button, PendingIntent.getActivity(context, 0,
                intent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true)));

        appWidgetManager.updateAppWidget(appWidgetId, remoteViews);
    }

    /**
     * Setup the pending intents for the educational card view. If the user clicks on the card, the card will be dismissed
     * and not shown anymore.
     */
    public final void initEducationalCardView(RemoteViews remoteViews, Context context) {
        SharedPreferences pref = context.getSharedPreferences(SMART_BULLETIN_PREF, Context.MODE_PRIVATE);
        // Defaults to false, so the card shows until the dismiss broadcast stores true; nothing
        // here clears it.
        boolean eduCardDismissed = pref.getBoolean(PREF_KEY_CARD_DISMISSED, false);
        if (eduCardDismissed) {
            remoteViews.setViewVisibility(R.id.lg_smart_bulletin_card, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.lg_smart_bulletin_card, View.VISIBLE);
            Intent intent = new Intent(context, LGSmartBulletinWidget.class).setAction(DISMISS_CARD_ACTION);
            remoteViews.setOnClickPendingIntent(R.id.smart_bulletin_card_button, PendingIntent.getBroadcast(context, 0,
                    intent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true)));
        }
    }

    /**
     * Initialize an individual skittle by setting up an Intent so when the user clicks on a skittle that
     * Evernote will launch and be in the proper state for that action.
     */
    public final void initSkittleView(int index, NoteType noteType, RemoteViews remoteViews, LayoutInflater inflater, ViewGroup parent, Context applicationContext) {
        // The icon is text in a TextView. Measuring it at natural size and laying it out off
        // screen fills its drawing cache, which RemoteViews then receives as a bitmap.
        TextView skittleButton = (EvernoteTextView) inflater.inflate(R.layout.lg_smart_bulletin_skittle_text, parent, false);

        skittleButton.setText(noteType.getIcon());
        skittleButton.setGravity(Gravity.CENTER);
        skittleButton.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        skittleButton.layout(0, 0, skittleButton.getMeasuredWidth(), skittleButton.getMeasuredHeight());
        skittleButton.setDrawingCacheEnabled(true);

        if (index < SKITTLE_IMAGE_VIEW_IDS.length) {
            remoteViews.setImageViewBitmap(SKITTLE_IMAGE_VIEW_IDS[index], skittleButton.getDrawingCache());
        }
        if (index < SKITTLE_LABEL_VIEW_IDS.length) {
            remoteViews.setTextViewText(SKITTLE_LABEL_VIEW_IDS[index], applicationContext.getResources().getText(noteType.getText()));
        }

        if (index < SKITTLE_VIEW_IDS.length && index < SKITTLE_CONFIGURATION.length) {
            final Intent intent = new Intent();
            // SKITTLE_CONFIGURATION[index] is the same type the loop passed as noteType.
            Intent fireIntent = WidgetUtils.getWidgetNewNoteIntent(applicationContext, intent, SKITTLE_CONFIGURATION[index]);
            Global.accountManager().putAccount(fireIntent, Global.accountManager().getAccount());
            if (fireIntent != null) {
                // The click goes on the icon image view, not on the container id from
                // SKITTLE_VIEW_IDS.
                remoteViews.setOnClickPendingIntent(SKITTLE_IMAGE_VIEW_IDS[index], PendingIntent.getActivity(applicationContext, 0,
                        fireIntent, CompatUtils.compatMutableFlag(PendingIntent.FLAG_UPDATE_CURRENT, true)));
            } else {
                SystemUtils.reportException(new Exception("Somehow got a null intent from getWidgetNewNoteIntent: index:" + index + " with skittle config:" + SKITTLE_CONFIGURATION[index].getString()));
            }
        }
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // Calling super first lets AppWidgetProvider route the standard widget broadcasts, such as
        // updates, to onUpdate.
        super.onReceive(context, intent);

        if (intent != null && !TextUtils.isEmpty(intent.getAction()) && context != null && context.getResources() != null) {
            AppWidgetManager appWidgetMgr = AppWidgetManager.getInstance(context);
            int[] appIds = appWidgetMgr.getAppWidgetIds(new ComponentName(context, com.evernote.ui.LGSmartBulletinWidget.class));
            // With no placed instances the broadcasts are ignored, including dismiss, so nothing
            // is stored.
            if (appIds != null && appIds.length != 0) {
                if ("com.obnevio.everconnection.action.LOGIN_RESULT".equals(intent.getAction())) {
                    // Status 1 is taken as a successful login and rebuilds the widgets signed-in
                    // without asking the account manager; any other status leaves them as they
                    // are.
                    boolean openLoginWindow = intent.getIntExtra("status", 0) == 1;
                    if (openLoginWindow) {
                        onUpdate(context, appWidgetMgr, appIds, true);
                    }
                } else if ("com.obnevio.everconnection.action.LOGOUT_DONE.V2".equals(intent.getAction())) {
                    onUpdate(context, appWidgetMgr, appIds, false);
                } else if (DISMISS_CARD_ACTION.equals(intent.getAction())) {
                    SharedPreferences preferences = context.getSharedPreferences(SMART_BULLETIN_PREF, Context.MODE_PRIVATE);
                    // commit writes synchronously, so the onUpdate below already reads the
                    // dismissal and hides the card.
                    preferences.edit().putBoolean(PREF_KEY_CARD_DISMISSED, true).commit();
                    // The three-argument onUpdate reads the login state from the account manager.
                    onUpdate(context, appWidgetMgr, appIds);
                }
            }
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        onUpdate(context, appWidgetManager, appWidgetIds, Global.accountManager().isLoggedIn());
    }

    public final void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds, boolean isLoggedIn) {
        // Each id is rebuilt on its own; an empty array changes nothing.
        for (int appWidgetId : appWidgetIds) {
            if (isLoggedIn) {
                buildLoggedInWidget(context, appWidgetManager, appWidgetId);
            } else {
                buildLoggedOutWidget(context, appWidgetManager, appWidgetId);
            }
        }
    }
}
