/*
 * Builds the result for a 1x1 home-screen shortcut that runs a single widget action.
 * setUpNewWidget creates 1x1 settings with no button chosen. done() then copies the chosen icon
 * ids into the settings and logs analytics for the first button. It turns that button into a
 * launch intent, a title and an icon, which it returns as the activity result before finishing.
 * The icon depends on both the theme and whether the user is in a business context.
 */
package com.evernote.widget;

import android.content.Intent;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.util.WidgetUtils;
import com.obnevio.everconnection.R;

public class Widget1x1SettingsActivity extends WidgetActionsSettingsActivity {

    public static final Logger LOGGER = Logger.getLogger(Widget1x1SettingsActivity.class.getSimpleName());

    @Override
    public void setUpNewWidget(final int widgetId) {
        mSettingsValues = new WidgetSettingsValues(this, widgetId, SettingsTable.WidgetType.WIDGET_BASIC, SettingsTable.WidgetSize.SIZE_1x1);
        // The first button starts as -1, which no case in done() handles, so finishing without a
        // real choice creates no shortcut.
        mSettingsValues.mWidgetButtons[0] = -1;
    }

    @Override
    public void refreshWidget() {
    }

    @Override
    public void done() {
        // Copies the ids of the first mMaxActionIcons working icons, in order; the working set
        // must hold at least that many entries or get(i) throws.
        for (int i = 0; i < mMaxActionIcons; i++) {
            final int index = mWorkingSetOfIcons.get(i).getId();
            mSettingsValues.mWidgetButtons[i] = index;
        }
        // Only slot 0 matters for a 1x1 shortcut, so it alone is reported to analytics.
        final String action = String.valueOf(ActionBarIconType.getActionBarIconType(mSettingsValues.mWidgetButtons[0]));
        LOGGER.debug("widget-analytics " + action + " was selected for 1x1");
        GATracker.trackDataWarehouseEvent("widget", "customize_button", action);

        // the intent value to add to the shortcut
        final Intent intent = WidgetUtils.getIntent(mSettingsValues.mWidgetButtons[0], mSettingsValues);

        // set up the shortcut results
        final Intent shortcutResult = new Intent();
        // The title defaults to the save-in notebook name; only SEARCH replaces it, with a fixed
        // string.
        String title = mSettingsValues.mSaveInNotebookName;


        //setting up icon
        final int type = mSettingsValues.mWidgetButtons[0];

        int drawable;
        // Each case picks one of four drawables, first by theme and then by business context.
        // Example: CAMERA with mWidgetTheme 1 in a business context gives camera_biz_d_m, and with
        // theme 0 in a personal context gives camera.
        switch (type) {
            case SettingsTable.BtnType.TEXT_NOTE:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.text_note_biz : R.drawable.text_note :
                        isBusinessContext() ? R.drawable.text_note_biz_d_m : R.drawable.text_note_d_m;
                break;
            case SettingsTable.BtnType.QUICK_NOTE:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.quick_note_biz : R.drawable.quick_note :
                        isBusinessContext() ? R.drawable.quick_note_biz_d_m : R.drawable.quick_note_d_m;
                break;
            case SettingsTable.BtnType.SEARCH:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.search_biz : R.drawable.search :
                        isBusinessContext() ? R.drawable.search_biz_d_m : R.drawable.search_d_m;
                title = getString(R.string.widget_search);
                break;
            case SettingsTable.BtnType.CAMERA:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.camera_biz : R.drawable.camera :
                        isBusinessContext() ? R.drawable.camera_biz_d_m : R.drawable.camera_d_m;
                break;
            case SettingsTable.BtnType.REMINDER:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.reminder_biz : R.drawable.reminder :
                        isBusinessContext() ? R.drawable.reminder_biz_d_m : R.drawable.reminder_d_m;
                break;
            case SettingsTable.BtnType.ATTACHMENT:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.attachment_biz : R.drawable.attachment :
                        isBusinessContext() ? R.drawable.attachment_biz_dm : R.drawable.attachment_d_m;
                break;
            case SettingsTable.BtnType.AUDIO:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.audio_biz : R.drawable.audio :
                        isBusinessContext() ? R.drawable.audio_biz_d_m : R.drawable.audio_d_m;
                break;
            case SettingsTable.BtnType.HANDWRITING:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.handwriting_biz : R.drawable.handwriting :
                        isBusinessContext() ? R.drawable.handwriting_biz_d_m : R.drawable.handwriting_d_m;
                break;
            case SettingsTable.BtnType.OCR:
                drawable = isGreenTheme() ?
                        isBusinessContext() ? R.drawable.vd_ocr_widget_biz : R.drawable.vd_ocr_widget :
                        isBusinessContext() ? R.drawable.vd_ocr_widget_biz_d_m : R.drawable.vd_ocr_widget_d_m;
                break;
            default:
                // setResult is never called on this path, so the launcher receives no shortcut
                // extras.
                finish(); //something is not right, just get out of here.
                return;

        }

        // The shortcut carries the action intent, the title and an icon resource resolved against
        // this package.
        shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);
        shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
        shortcutResult.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, drawable));
        setResult(RESULT_OK, shortcutResult);

        LOGGER.debug("widget-analytics widget 1x1 has been added");
        GATracker.trackDataWarehouseEvent("widget", "add_widget",
                "widget_button");

        finish();

    }

    /**
     * Only theme value 0 counts as green; every other value selects the _d_m drawable variants.
     */
    public final boolean isGreenTheme() {
        return mSettingsValues.mWidgetTheme == 0;
    }
}
