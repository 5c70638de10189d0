/*
 * Shows a dialog asking the user to set a password, with its wording picked by a mode stored in
 * the fragment arguments. The create method saves the mode. onCreateDialog reads it, defaulting to
 * create-password, and builds the alert through the static createDialogBuilder, which can also be
 * called without the fragment. Both buttons share one listener. It hands clicks to the base class
 * when an interceptor is present, and otherwise to onClick, where only the positive button acts by
 * starting the account setup screen.
 */
package com.evernote.ui.password;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.evernote.ui.EvernoteDialogFragment;
import com.evernote.ui.UserSetupActivity;
import com.evernote.util.BitmapUtil;
import com.obnevio.everconnection.R;

public class SetPasswordDialogFragment extends EvernoteDialogFragment {

    public static final String KEY_MODE = "mode";

    public static final String TAG = "SetPasswordDialogFragment";

    public static final int MODE_CREATE_PASSWORD = 1;

    public static final int MODE_COMPLETE_PROFILE = 2;

    public static final int MODE_SIGN_OUT = 3;

    public static SetPasswordDialogFragment create(int mode) {
        final Bundle args = new Bundle();
        // Kept in the arguments bundle so the mode is still there when the framework recreates the
        // fragment.
        args.putInt(KEY_MODE, mode);
        SetPasswordDialogFragment fragment = new SetPasswordDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Only the positive button acts here; negative clicks fall through with no extra work.
        if (which == Dialog.BUTTON_POSITIVE) {
            startSetPasswordActivity(mActivity);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        setCancelable(true);

        final Bundle args = getArguments();
        // With no arguments, or no mode key, the create-password wording is used.
        int mode = MODE_CREATE_PASSWORD;
        if (args != null) {
            mode = args.getInt(KEY_MODE, mode);
        }

        DialogInterface.OnClickListener clickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // When the base class reports an interceptor, the click goes there instead of this
                // fragment's onClick.
                if (hasOnClickInterceptor()) {
                    onClickParent(dialog, which);
                } else {
                    SetPasswordDialogFragment.this.onClick(dialog, which);
                }
            }
        };
        // The dialog's cancelable flag mirrors the fragment's, which was set to true above.
        return createDialogBuilder(mActivity, mode, clickListener)
                .setCancelable(isCancelable())
                .create();
    }

    /**
     * Starts from the "set password" and "cancel" labels and overrides them per mode.
     * Complete-profile changes the positive label, create-password changes the negative label to
     * "not now", and sign-out keeps both defaults. Any unknown mode gets the create-password
     * texts, e.g. mode 7 shows the card title and body.
     */
    public static AlertDialog.Builder createDialogBuilder(@NonNull Activity context, int mode, DialogInterface.OnClickListener clickListener) {
        View view = LayoutInflater.from(context).inflate(R.layout.set_password_dialog, null);
        TextView message = view.findViewById(com.radaee.R.id.message);
        TextView title = view.findViewById(com.radaee.R.id.title);
        ImageView image = view.findViewById(com.radaee.R.id.image);
        BitmapUtil.setSvgImage(image, R.raw.il_create_password, context);

        int titleRes;
        int messageRes;
        int buttonPositiveRes = R.string.set_password;
        int buttonNegativeRes = R.string.cancel;
        switch (mode) {
            case MODE_COMPLETE_PROFILE:
                titleRes = R.string.complete_your_profile_title;
                messageRes = R.string.complete_your_profile_body;
                buttonPositiveRes = R.string.complete;
                break;
            case MODE_SIGN_OUT:
                titleRes = R.string.set_a_password_title;
                messageRes = R.string.set_a_password_body;
                break;
            case MODE_CREATE_PASSWORD:
            default:
                titleRes = R.string.card_set_password_title;
                messageRes = R.string.card_set_password_body;
                buttonNegativeRes = R.string.card_not_now;
                break;
        }

        title.setText(titleRes);
        message.setText(messageRes);

        // The themed wrapper styles the alert without changing the activity's own theme.
        return new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.Theme_WithTitle_Main))
                .setView(view)
                .setCancelable(true)
                .setPositiveButton(buttonPositiveRes, clickListener)
                .setNegativeButton(buttonNegativeRes, clickListener);
    }

    public static void startSetPasswordActivity(Activity activity) {
        // Request code 100 identifies this launch when the result returns to the activity's
        // onActivityResult.
        activity.startActivityForResult(new Intent(activity, UserSetupActivity.class), 100);
    }

    @Override
    public String getFragmentTag() {
        return TAG;
    }

}
