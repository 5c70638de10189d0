/*
 * Modal dialog asking the user to bind a mobile number; the type code given at construction picks
 * the message and the analytics events. onCreate inflates the layout before initView looks up the
 * views, logs the show events and wires both buttons to onClick. Cancel logs an event and
 * dismisses; bind opens the binding web page through LoginUtils, dismisses, then logs.
 */
package com.obnevio.login;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.evernote.client.tracker.GATracker;
import com.obnevio.everconnection.R;
import com.obnevio.login.LoginConstants.GATrackerAction;
import com.obnevio.login.LoginConstants.GATrackerLabel;

public class LoginBindMobileDialog extends AlertDialog implements View.OnClickListener {

    /**
     * Type codes for the constructor; a value matching none of the other four gets the note-share
     * message and share events, just as LOGIN_BINDMOBILE_SHARE does.
     */
    public static int LOGIN_BINDMOBILE_SHARE = 0;

    public static int LOGIN_BINDMOBILE_WORKCHAT = 1;

    public static int LOGIN_BINDMOBILE_NOTEBOOK_SHARE = 2;

    public static int LOGIN_BINDMOBILE_SPACE_SHARE = 3;

    public static int LOGIN_BINDMOBILE_OCR = 4;

    public TextView mMessage;

    public TextView mCancel;

    public TextView mBind;

    /**
     * Set once in the constructor and read by both initView and onClick to choose text and events.
     */
    public int mCurrentType;

    /**
     * The activity passed to startBindMobileWebActivity by the bind button, so the binding page's
     * result returns to it.
     */
    public Activity mActivity;

    public LoginBindMobileDialog(@NonNull Activity context, int type) {
        super(context, R.style.BindMobileDialog);
        mCurrentType = type;
        mActivity = context;
    }


    /**
     * Runs from onCreate after setContentView, since findViewById only finds views once the layout
     * is inflated; called earlier, the fields stay null and setText fails.
     */
    public final void initView() {
        mMessage = findViewById(R.id.message);
        mCancel = findViewById(R.id.cancel);
        mBind = findViewById(R.id.bind);
        // Only the notebook-share branch changes these defaults; work chat, space share and the
        // fallback type all log with them, and OCR ignores them.
        String gaAction = GATrackerAction.SHARE_GINGLE_NOTE;
        String gaLabel = GATrackerLabel.SHARE_NOTE;
        int messageStringRes;
        if (mCurrentType == LOGIN_BINDMOBILE_WORKCHAT) {
            messageStringRes = R.string.mobile_bind_dialog_text_work_chat;
        } else if (mCurrentType == LOGIN_BINDMOBILE_NOTEBOOK_SHARE) {
            messageStringRes = R.string.mobile_bind_dialog_text_notebook_share;
            gaAction = GATrackerAction.SHARE_GINGLE_NOTEBOOK;
            gaLabel = GATrackerLabel.WORK_CHAT;
        } else if(mCurrentType == LOGIN_BINDMOBILE_SPACE_SHARE){
            messageStringRes = R.string.cspace_bind_mobile_first;
        } else if (mCurrentType == LOGIN_BINDMOBILE_OCR) {
            messageStringRes = R.string.ocr_mobile_bind_dialog_message;
        } else {
            messageStringRes = R.string.mobile_bind_dialog_text_note_share;
        }

        // OCR logs one event under its own category; other types log two share_note events.
        // Example: type 2 logs show_adding_phone_guide labelled work_chat, then
        // share_single_notebook with an empty label.
        if (mCurrentType == LOGIN_BINDMOBILE_OCR) {
            GATracker.trackEvent("ocr", "show_ocr_dialog", "verify_phone_number");
        } else {
            GATracker.trackEvent("share_note", GATrackerAction.SHOW_ADDING_PHONE_GUIDE, gaLabel);
            GATracker.trackEvent("share_note", gaAction, GATrackerLabel.EMPTY);
        }
        mMessage.setText(messageStringRes);

        mCancel.setOnClickListener(this);
        mBind.setOnClickListener(this);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_loginbindmoblile);
        setCanceledOnTouchOutside(false);
        initView();
    }

    @Override
    public void onClick(View v) {
        // Share, notebook-share and space-share clicks keep these defaults; work chat swaps the
        // action, and OCR replaces category, action and label.
        String gaCategory = "share_note";
        String gaAction = GATrackerAction.ADDING_PHONE_GUIDE_NOTE;
        String gaLabel;
        switch (v.getId()) {
            case R.id.cancel:
                if (mCurrentType == LOGIN_BINDMOBILE_WORKCHAT) {
                    gaAction = GATrackerAction.ADDING_PHONE_GUIDE_CHAT;
                    gaLabel = GATrackerLabel.CANCEL;
                } else if (mCurrentType == LOGIN_BINDMOBILE_OCR) {
                    gaCategory = "ocr";
                    gaAction = "click_cancel";
                    gaLabel = "verify_phone_number";
                } else {
                    gaLabel = GATrackerLabel.CANCEL;
                }
                GATracker.trackEvent(gaCategory, gaAction, gaLabel);
                dismiss();
                break;
            // The web page is started and the dialog dismissed before the event is logged; if
            // mActivity were null, only the dismiss and the event would happen.
            case R.id.bind:
                // start web activity
                if (mActivity != null) {
                    LoginUtils.startBindMobileWebActivity(mActivity);
                }
                dismiss();
                if (mCurrentType == LOGIN_BINDMOBILE_WORKCHAT) {
                    gaAction = GATrackerAction.ADDING_PHONE_GUIDE_CHAT;
                    gaLabel = GATrackerLabel.CONFIRM;
                } else if (mCurrentType == LOGIN_BINDMOBILE_OCR) {
                    gaCategory = "ocr";
                    gaAction = "click_add_number";
                    gaLabel = "verify_phone_number";
                } else {
                    gaLabel = GATrackerLabel.CONFIRM;
                }

                GATracker.trackEvent(gaCategory, gaAction, gaLabel);
                break;
        }
    }
}
