/*
 * Shared base for widget settings screens. It records analytics on a fresh launch and, in onStart,
 * checks that existing widgets were placed by the same user. In onResume it gates on login, and a
 * successful login result re-runs the subclass's setUpNewWidget for the stored widget id.
 * Subclasses fill mSettingsValues and implement setUpNewWidget and refreshWidget. Helpers relaunch
 * a postponed action intent with its notebook filled in and reset business-only settings for
 * accounts without business access.
 */
package com.evernote.widget;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.messages.WidgetNeedToLoginDialogActivity;
import com.evernote.ui.ENActivity;
import com.evernote.util.Global;
import com.evernote.util.WidgetUtils;

public abstract class WidgetBaseActivity extends ENActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetBaseActivity.class);

    public static final int REQUEST_CODE_LOGIN = 0;
    public static final String POSTPONED_ACTION_INTENT = "POSTPONED_ACTION_INTENT";

    /**
     * Decides which login path onResume and the same-user check in onStart take; it is false
     * unless a subclass sets it.
     */
    public boolean mNewWidget = false;//indicates that the widget has just been placed on the screen
    public WidgetSettingsValues mSettingsValues = null;//settings of the currently open widget

    public boolean isBusinessContext() {
        return WidgetUtils.isUserBusiness(mSettingsValues);
    }

    /**
     * if the activity was created as a result of a widget action with postponed intent
     * then call launchPostponedIntentIfExist to complete the action
     */
    public void launchPostponedIntentIfExist(@Nullable Intent intent) {
        // Only a parcelable that is an Intent is launched; its notebook guid is filled from the
        // current settings first.
        if (intent != null) {
            Parcelable postponedIntent = intent.getParcelableExtra(POSTPONED_ACTION_INTENT);
            if (postponedIntent instanceof Intent) {
                Intent i = (Intent)postponedIntent;
                WidgetUtils.fillInNotebookGuid(i, mSettingsValues);
                startActivity(i);
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch(requestCode){
            case REQUEST_CODE_LOGIN:
                // after login has re-created the ui for widget configuration
                final boolean loggedIn = Global.accountManager().isLoggedIn();
                LOGGER.debug("onActivityResult():: WidgetABSettingsActivity came back from Login::loggedIn=" + loggedIn);
                if (!loggedIn) {
                    finish();
                } else {
                    setUpNewWidget(mSettingsValues.mWidgetId);
                }
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        // Analytics fire only on a fresh create, so recreating the activity after a rotation does
        // not count a second launch.
        if (savedInstanceState == null) {
            //analytics
            final String widgetType = intent.getStringExtra("settings_button_clicked");
            if (!TextUtils.isEmpty(widgetType)) {
                String tracker;
                // "widget_4x1" is tracked as customize_bar; any other non-empty value, such as a
                // list widget type, is tracked as customize_list.
                if(TextUtils.equals(widgetType, "widget_4x1")){
                    tracker = "customize_bar";
                }else{
                    tracker = "customize_list";
                }
                LOGGER.debug("widget-analytics settings button clicked - action: " + tracker + " type: " + widgetType);
                GATracker.trackDataWarehouseEvent("widget", tracker, "launch_settings");
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // An existing widget goes through the normal login flow, which reports back through
        // REQUEST_CODE_LOGIN. A new widget with no signed-in user gets a dialog instead.
        if (!mNewWidget) {
            //widget already exists
            com.evernote.ui.helper.Utils.isLoggedInOrLaunchLogin(this, REQUEST_CODE_LOGIN, false, null, true);
        } else if (!Global.accountManager().isLoggedIn()) {
            //setting up new widget
            Intent i = new Intent(this, WidgetNeedToLoginDialogActivity.class);
            startActivity(i);
            finish();//close the activity since there's no purpose in keeping it open with a passive notification for the user
        }
    }

    public abstract void refreshWidget();

    public abstract void setUpNewWidget(int widgetId);

    @Override
    public void onStart() {
        super.onStart();

        final Intent intent = getIntent();
        // Only existing widgets are checked; a false result from the helper is logged here.
        if (!mNewWidget && !WidgetUtils.finishIfNotPlacedBySameUser(intent, this)) {
            LOGGER.debug("Finishing widget settings activity, not placed by same user");
        }
    }

    public void switchToPersonalIfNotSignedInToBusinessSSO() {
        // Does nothing until settings exist.
        if(mSettingsValues == null) {
            return;
        }

        AppAccount ao = mSettingsValues.mAccount;
        if(ao != null
                && ao.info().isUserBusiness()
                && !ao.info().canAccessBusiness()) {

            // Resets to note list type 0 and clears every notebook filter and save target,
            // including both linked flags, so no business notebook stays selected.
            mSettingsValues.mNoteListType = 0;
            mSettingsValues.mWidgetFilterByKey = null;
            mSettingsValues.mWidgetFilterByNotebookIsLinked = false;
            mSettingsValues.mFilterByNotebookName = null;
            mSettingsValues.mWidgetSaveInNotebook = null;
            mSettingsValues.mWidgetSaveInNotebookIsLinked = false;

        }
    }
}
