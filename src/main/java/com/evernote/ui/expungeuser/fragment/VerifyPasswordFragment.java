/*
 * Password re-entry step of account deletion. The arguments supply the user name and the deletion
 * parameter. The confirm button, the Enter or DPAD-center key, and the keyboard's Done action each
 * ask the presenter to start authentication, and the presenter reads the input back through
 * getPassword and getUserName. The result comes back as a broadcast to the inner receiver, which
 * is registered only between onResume and onPause. A matching user id forwards the deletion
 * parameter to the user-info confirmation screen; any other outcome raises error dialog 5 or 6,
 * built in buildDialog.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.ResetPasswordActivity;
import com.evernote.ui.expungeuser.activity.VerifyUserInfoActivity;
import com.evernote.ui.expungeuser.contract.VerifyPasswordContract;
import com.evernote.ui.expungeuser.presenter.VerifyPasswordPresenter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.widget.EvernoteEditText;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;

public class VerifyPasswordFragment extends EvernoteFragment implements VerifyPasswordContract.View, View.OnClickListener {

    /**
     * The receiver filters on this action. The sender puts an int user id under the extra key
     * below, or omits it and supplies an "error" string instead.
     */
    public static final String ACTION_EXPUNGE_USER_AUTH = "com.obnevio.everconnection.action.EXPUNGE_USER_AUTH";
    public static final String EXPUNGE_USER_AUTH_USER_ID_EXTRA = "expunge_user_auth_user_id_extra";


    /**
     * Argument keys read by initArg; the caller must set both or the screen closes with a toast.
     */
    public static final String USER_NAME_EXTRA = "user_name_extra";
    public static final String EXPUNGE_USER_PARAM_EXTRA = "expunge_user_param_extra";
    public EvernoteEditText etPassword;
    public TextView tvConfirm;
    public VerifyPasswordContract.Presenter presenter;
    public ExpungeUserParam expungeUserParam;
    public String userName;
    public TextView tvUserName;
    public TextView tvForgetPassword;
    /**
     * One instance is kept for the fragment's lifetime, so onPause unregisters the exact object
     * that onResume registered.
     */
    public ExpungeUserAuthReceiver expungeUserAuthReceiver = new ExpungeUserAuthReceiver();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expunge_user_verify_password, container, false);
        // The presenter gets this fragment as its view and calls back into it for the password,
        // the user name and dialogs.
        presenter = new VerifyPasswordPresenter(getContext(), this);
        // Arguments are read before the views are set up, because initData copies userName into
        // the view.
        initArg();
        setToolbar((Toolbar) rootView.findViewById(com.obnevio.album.R.id.toolbar));
        // initView must run before initListener and initData, since they use etPassword and
        // tvUserName, which are only assigned here.
        initView(rootView);
        initListener();
        initData();

        return rootView;
    }

    @Override
    public Dialog buildDialog(int dialogId, int resId) {
        switch (dialogId) {
            case 5:
            case 6:
                // Dialogs 5 and 6 share one single-button error dialog. A resId of zero or less
                // falls back to the password-mismatch text. OK removes the dialog by its id.
                return new ENAlertDialogBuilder(mActivity).setTitle(R.string.error)
                        .setMessage(resId > 0 ? resId : R.string.password_doesnt_match)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            default:
                return super.buildDialog(dialogId, resId);
        }
    }

    @Override
    public String getPassword() {
        // Gives the presenter an empty string, never null, when the field is missing or blank.
        if (etPassword != null && !TextUtils.isEmpty(etPassword.getText())) {
            return etPassword.getText().toString();
        }
        return "";
    }

    @Override
    public String getUserName() {
        // Returns the name as displayed; initData set it from the userName argument.
        return tvUserName.getText().toString();
    }

    @Override
    public void showErrorDialog(@StringRes int resId, int dialogId) {
        // Refocuses the password field after the error so the user can retype at once.
        betterShowDialog(dialogId, resId);
        if (etPassword != null) {
            etPassword.requestFocus();
        }
    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.expunge_user);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    public final void initArg() {

        if (getArguments() != null) {
            userName = getArguments().getString(USER_NAME_EXTRA);
            expungeUserParam = (ExpungeUserParam) getArguments().getSerializable(EXPUNGE_USER_PARAM_EXTRA);
        }

        if (TextUtils.isEmpty(userName)) {
            ToastUtils.showToast(R.string.invalid_account);
            finishActivity();
        }

        // Identity and identity type must both be non-empty, because this parameter is later
        // handed unchanged to the user-info confirmation screen.
        if (expungeUserParam == null || TextUtils.isEmpty(expungeUserParam.getIdentity()) || TextUtils.isEmpty(expungeUserParam.getIdentityType())) {
            ToastUtils.showToast(R.string.invalid_account);
            finishActivity();
        }
    }

    public final void initView(View rootView) {
        tvUserName = (TextView) rootView.findViewById(R.id.tv_user_name);
        etPassword = (EvernoteEditText) rootView.findViewById(R.id.et_password);
        tvConfirm = (TextView) rootView.findViewById(R.id.tv_confirm);
        tvForgetPassword = (TextView) rootView.findViewById(R.id.tv_forget_password);

        // Tapping the displayed user name closes the screen rather than editing it.
        tvUserName.setOnClickListener(this);
        tvConfirm.setOnClickListener(this);
        tvForgetPassword.setOnClickListener(this);


    }

    public final void initData() {
        tvUserName.setText(userName);
    }

    public final void initListener() {
        etPassword.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter and DPAD-center are consumed on both down and up, so no other handler sees
                // them. Authentication starts only on ACTION_DOWN, giving one request per key
                // press.
                if (keyCode == KeyEvent.KEYCODE_DPAD_CENTER || keyCode == KeyEvent.KEYCODE_ENTER) {
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        presenter.startAuthentication();
                    }
                    return true;
                }

                return false;
            }
        });

        etPassword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                // Only the Done action starts authentication. Returning false leaves the action
                // unconsumed for the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    presenter.startAuthentication();
                }
                return false;
            }
        });
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_user_name:
                finishActivity();
                break;
            case R.id.tv_confirm:
                presenter.startAuthentication();
                break;
            case R.id.tv_forget_password:
                // Opens password reset with no extras; this screen stays on the back stack.
                startActivity(new Intent(mActivity, ResetPasswordActivity.class));
                break;
            default:
                super.onClick(v);
        }


    }

    @Override
    public void jumpToUserInfoConfirmActivity() {
        // Forwards the validated deletion parameter to the next step.
        startActivity(VerifyUserInfoActivity.getIntent(getContext(), expungeUserParam));

    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter(ACTION_EXPUNGE_USER_AUTH);
        // RECEIVER_NOT_EXPORTED keeps other apps from delivering this action. The receiver only
        // listens while the fragment is resumed.
        mActivity.registerReceiver(expungeUserAuthReceiver, filter, Context.RECEIVER_NOT_EXPORTED);

    }

    @Override
    public void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so a result that arrives while paused is not
        // delivered here.
        mActivity.unregisterReceiver(expungeUserAuthReceiver);
    }

    /**
     * Handles the authentication result: continues for the current account, otherwise shows an error.
     */
    public class ExpungeUserAuthReceiver extends BroadcastReceiver {
        private ExpungeUserAuthReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Ignores null intents and any action other than the auth result.
            if (intent == null || !TextUtils.equals(intent.getAction(), ACTION_EXPUNGE_USER_AUTH)) {
                return;
            }
            // -1 means the broadcast carried no user id, which the branches below treat as a
            // failed authentication.
            int userId = intent.getIntExtra(EXPUNGE_USER_AUTH_USER_ID_EXTRA, -1);
            // Example: if the signed-in account id is 42, an id of 42 continues to the next
            // screen, 57 shows dialog 6 (current account only), and a missing id (-1) falls to the
            // error mapping.
            if (userId == getAccount().getUserId()) {
                jumpToUserInfoConfirmActivity();
            } else if (userId != -1) {
                showErrorDialog(R.string.expunge_user_current_account_only, 6);
            } else {
                int resId = R.string.expunge_user_auth_issue;
                // The error text is matched by equality against localized strings, so the sender
                // must use exactly those values. Unmatched or absent text keeps the generic
                // auth-issue message. An invalid password maps to a deletion-specific message.
                String errorMessage = intent.getStringExtra("error");
                if (errorMessage != null) {
                    if (getString(R.string.invalid_username).equals(errorMessage)) {
                        resId = R.string.invalid_username;
                    } else if (getString(R.string.invalid_password).equals(errorMessage)) {
                        resId = R.string.expunge_user_invalid_password;
                    } else if (getString(R.string.version_unsupported_dlg).equals(errorMessage)) {
                        resId = R.string.version_unsupported_dlg;
                    }
                }
                showErrorDialog(resId, 5);
            }
        }
    }
}
