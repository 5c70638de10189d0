package com.evernote.messages;

import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.evernote.Pref;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.dialog.MaterialLargeDialogActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.widget.SvgImageView;
import com.evernote.util.Global;
import com.evernote.widget.AppWidgetSettings;
import com.evernote.widget.EvernoteWidgetListService;
import com.evernote.widget.PendingIntentUtils;
import com.evernote.widget.WidgetSettingsValues;
import com.obnevio.everconnection.R;

public class WidgetDialogActivity extends MaterialLargeDialogActivity {

    public static final Logger LOGGER = Logger.getLogger(WidgetDialogActivity.class);

    public static final int PADDING = Utils.convertToPx(12f);

    public int mAppWidgetId = 0;
    public WidgetSettingsValues mSettingsValues = null;

    @Override
    public boolean isLoginRequired() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Start as cancelled, so any early exit (invalid id, back, or finish) tells the widget
        // host not to add the widget. Only dismiss() switches this to RESULT_OK.
        setResult(RESULT_CANCELED);

        // The id is read from the intent data first. The extra is only consulted when the data
        // yields -1.
        mAppWidgetId = PendingIntentUtils.getWidgetIdFromData(getIntent());
        if (mAppWidgetId == -1) {
            mAppWidgetId = getIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        // Still -1 after both sources: close with the cancelled result set above.
        if (mAppWidgetId == -1) {
            finish();
            return;
        }

        mSettingsValues = new WidgetSettingsValues(this, mAppWidgetId, 3, 13);

        // The dialog is only shown once; afterwards the widget is added right away.
        if (Pref.WIDGET_DIALOG_SHOWN.getValue()) {
            LOGGER.debug("Already shown dialog activity, skipping.");
            dismiss();
            return;
        }
        // The flag is set before the dialog is drawn, so leaving without pressing the button still
        // counts as shown.
        Pref.WIDGET_DIALOG_SHOWN.setValue(true);

        setDialogCoverColor(getResources().getColor(R.color.widget_dialog_background));

        mDialogCoverView.setPadding(PADDING, PADDING, PADDING, 0);

        // The cover image view may still be a stub. The stub reference is cleared after inflating
        // so it is never inflated a second time.
        if (mDialogCoverIv == null && mDialogCoverViewStub != null) {
            mDialogCoverIv = (SvgImageView) mDialogCoverViewStub.inflate();
            mDialogCoverViewStub = null;
        }

        mDialogCoverIv.setCorners(Utils.convertToPx(4f), true, false);
        mDialogCoverIv.setAdjustHeight(true);

        // This cast assumes the cover image sits in a FrameLayout. Zeroing the margins lets the
        // padding set on the cover view alone frame the image.
        FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) mDialogCoverIv.getLayoutParams();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.rightMargin = 0;
        lp.leftMargin = 0;
        lp.bottomMargin = 0;
        lp.topMargin = 0;
        setDialogCoverImage(R.raw.widget_dialog);

        boolean isBusinessWithMultipleAccount = Global.accountManager().hasMultipleAccounts() &&
                getAccount().info().isUserLegacyBusinessAccount();

        if (isBusinessWithMultipleAccount) {
            setMessageText(R.string.evernote_widget_dialog_msg_multiple_context);
        } else {
            setMessageText(R.string.evernote_widget_dialog_msg);
        }

        setPadding(12);

        setPositiveButton(R.string.got_it, new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                dismiss();
            }

        });
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public Messages.Dialog getDialog() {
        return null;
    }

    /**
     * Reached from both the button and the already-shown path, so both save the settings and add
     * the widget.
     */
    @Override
    public void dismiss() {
        // Settings are saved before the refresh below is queued, so the widget update sees them.
        AppWidgetSettings.setWidgetSettings(this, mSettingsValues);

        // Make sure we pass back the original appWidgetId
        Intent resultValue = new Intent();
        resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
        setResult(RESULT_OK, resultValue);

        LOGGER.debug("widget-analytics widget 4x2 has been added");
        GATracker.trackDataWarehouseEvent("widget", "add_widget", "widget_4x2");

        refreshWidget();

        super.dismiss();
    }

    /**
     * Failures are only logged, so dismiss() still completes and returns the result.
     */
    public void refreshWidget() {
        try {
            EvernoteWidgetListService.enqueue(
                    new Intent(Intent.ACTION_RUN)
                            .putExtra("CAUSE_OF_UPDATE", "com.evernote.WIDGET_SETTINGS_CHANGED")
                            .putExtra("WIDGET_ID", mSettingsValues.mWidgetId)
                            .putExtra("EXTRA_NOTIFY_DATA_CHANGED", true)
                            .putExtra("EXTRA_BUTTON_UPDATE", true)
            );
        } catch (Exception e) {
            LOGGER.error("Error updating widgets", e);
        }
    }

}
