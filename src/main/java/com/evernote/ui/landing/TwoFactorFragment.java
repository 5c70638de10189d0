/*
 * Shows the two-factor sign-in dialog, collects the verification code and sends it, with the
 * user's identity fields, to a background service as a completion intent. The outcome comes back
 * through handleLoginResult, which routes error text to showErrorMessage. That method picks one of
 * the two error dialogs built in buildDialog. All dialog state lives on the host activity:
 * msDialogMessage holds the text to show, mCurrentDialog holds the chosen id, and
 * mShouldShowDialog defers showing while the fragment is not visible. The "need help" path opens a
 * web page carrying the two-factor token, and onActivityResult adjusts the texts when it returns.
 * mbIsExited, guarded by mLock, makes results that arrive after onDestroy be ignored.
 */
package com.evernote.ui.landing;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evernote.android.arch.log.compat.Logger;
import com.evernote.android.state.State;
import com.evernote.client.AppAccountInfo;
import com.evernote.client.BootstrapSession;
import com.evernote.client.EvernoteService;
import com.evernote.client.EvernoteSession;
import com.evernote.client.tracker.GATracker;
import com.evernote.constants.ServiceURLs;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.Login;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.obnevio.cmicsso.QuickLoginActivity;
import com.obnevio.everconnection.R;

public class TwoFactorFragment<T extends BetterFragmentActivity & LandingInterfaces.AuthActivity>
        extends BaseAuthFragment<T> implements LandingInterfaces.LoginHandler {
    public static final Logger LOGGER = Logger.getLogger(TwoFactorFragment.class);

    /**
     * Boolean extra read from the help page's result Intent in onActivityResult; true means the
     * two-factor session expired while the page was open.
     */
    public static final String KEY_AUTH_EXPIRED = "AUTH_EXPIRED";
    /**
     * Request code passed to startActivityForResult in needHelp and matched in onActivityResult.
     */
    public static final int HELP_REQUEST_CODE     = 494;

    @State
    public String mUsername;
    @State
    public int mUserId;
    @State
    public Boolean mReauth;
    @State
    public String mTwoFactorHint;

    public TextView mNeedHelp;
    public TextView mMessage;
    public EditText mEditCode;
    public ViewGroup mLayout;
    public Login mLogin = Login.getInstance();
    public String mTokenPayload;
    public boolean mIsDoingWechat;

    @SuppressWarnings("SpellCheckingInspection")
    @Override
    public Dialog buildDialog(int dialogID) {
        // Dialog 2178 is recoverable: OK or cancel only clears the message, and "need help" first
        // opens help. Dialog 2177 is final: closing it also dismisses the two-factor dialog. Both
        // return null when no message is pending, so the message must be set before
        // betterShowDialog is called.
        switch (dialogID) {
            case 2178:
                if (mActivity.msDialogMessage != null) {
                    return new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.two_factor_auth_invalid_title)
                            .setMessage(Html.fromHtml(mActivity.msDialogMessage))
                            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.betterRemoveDialog(2178);
                                    mActivity.msDialogMessage = null;
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mActivity.betterRemoveDialog(2178);
                                    mActivity.msDialogMessage = null;
                                }
                            })
                            .setNeutralButton(R.string.two_factor_need_help, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    needHelp();
                                    mActivity.betterRemoveDialog(2178);
                                    mActivity.msDialogMessage = null;
                                }
                            }).create();
                }
                return null;
            case 2177:
                if (mActivity.msDialogMessage != null) {
                    return new AlertDialog.Builder(mActivity)
                            .setTitle(R.string.two_factor_auth_invalid_title)
                            .setMessage(Html.fromHtml(mActivity.msDialogMessage))
                            .setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    mActivity.betterRemoveDialog(2177);
                                    mActivity.msDialogMessage = null;
                                    // close this dialog
                                    getDialog().dismiss();
                                }
                            })
                            .setOnCancelListener(new DialogInterface.OnCancelListener() {
                                @Override
                                public void onCancel(DialogInterface dialog) {
                                    mActivity.betterRemoveDialog(2177);
                                    mActivity.msDialogMessage = null;
                                    // close this dialog
                                    getDialog().dismiss();
                                }
                            })
                            .create();
                }
                return null;
        }
        return null;
    }

    @Override
    public boolean handleLoginResult(Intent intent) {
        // A missing "status" extra defaults to 0, which is not one of the accepted values below
        // and so is treated as an error.
        final int result = intent.getIntExtra("status", 0);
        String mesg = intent.getStringExtra("error");
        LOGGER.debug("handleLoginStatus()::result=" + result + " mesg=" + mesg);

        // Checked under the same lock that onDestroy uses, so a result that arrives after
        // destruction touches no views or dialogs.
        synchronized (mLock) {
            if (mbIsExited) {
                return false;
            }
        }

        // Clears every dialog, including the progress dialog shown by submit, before any error
        // dialog is chosen.
        mActivity.betterRemoveAllDialogs();
        mActivity.mCurrentDialog = null;

        // Statuses 1, 4 and 5 show nothing and return false. Any other status shows its error
        // text; for example, status 0 with a non-null "error" returns true. A null message still
        // returns false.
        if (result != 1 && result != 4 && result != 5) {
            return showErrorMessage(mesg);
        }
        return false;
    }

    public boolean ismIsDoingWechat() {
        return mIsDoingWechat;
    }

    public void needHelp() {
        final String serviceHost;

        // The account info is fetched before the logged-in check, and it is used only in the
        // logged-in branch.
        AppAccountInfo info = Global.accountManager().getAccount().info();
        if (Global.accountManager().isLoggedIn()) {
            serviceHost = info.getServiceUrl();
        } else {
            Login login = Login.getInstance();
            BootstrapSession.BootstrapInfoWrapper wrapper = login.getLastBootstrapInfoWrapper();
            if (wrapper != null && wrapper.getBootstrapInfo() != null && wrapper.getBootstrapInfo().getProfiles() != null
                    && wrapper.getBootstrapInfo().getProfiles().size() != 0) {
                serviceHost = "https://" + Login.getInstance().getSelectedBootstrapProfile().getSettings().getServiceHost();
            } else {
                // Without usable bootstrap profiles, the help page cannot be addressed, so the
                // network-unreachable text is shown in recoverable dialog 2178 instead.
                LOGGER.error("needHelp:: No valid Bootstrap info");
                mActivity.msDialogMessage = mActivity.getString(R.string.network_is_unreachable);
                mActivity.betterShowDialog(2178);
                return;
            }
        }

        String authToken = null;
        EvernoteSession session = null;
        // check auth token expiration
        try {
            session = EvernoteService.getTwoFactorSession();
            authToken = session.getAuthenticationToken();
        } catch (Exception e) {
            LOGGER.error("needHelp::", e);
        }
        // The help page opens only with a present, unexpired token. The token is URL-encoded into
        // the "auth" query parameter of the help URL.
        if (null != authToken && null != session && !session.isTwoFactorAuthTokenExpired()) {
            Uri contentUri = Uri.parse(ServiceURLs.getTwoFactorHelp(serviceHost) + "?auth=" + Uri.encode(authToken));
            Intent loginActivityIntent = WebActivity.createWebActivityIntent(mActivity, contentUri);
            startActivityForResult(loginActivityIntent, HELP_REQUEST_CODE);

            GATracker.trackPageView("/twoFactorAuthHelp");
        } else {
            // An absent or expired token shows the final dialog 2177 with the timeout text. If the
            // fragment is hidden, the dialog is deferred through mShouldShowDialog.
            mActivity.msDialogMessage = mActivity.getString(R.string.two_factor_time_out_text);
            mActivity.mCurrentDialog = 2177;
            if (mIsVisible) {
                mActivity.betterShowDialog(mActivity.mCurrentDialog);
            } else {
                mActivity.mShouldShowDialog = true;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Returning from help always switches the instruction text and the input hint. An expired
        // flag in the result then routes the timeout text through showErrorMessage, which selects
        // the final dialog 2177.
        if (requestCode == HELP_REQUEST_CODE) {
            mMessage.setText(mActivity.getString(R.string.two_factor_text_after_webview));
            mEditCode.setHint(mActivity.getString(R.string.two_factor_verification_code));
            if (null != data && data.getBooleanExtra(KEY_AUTH_EXPIRED, false)) {
                showErrorMessage(mActivity.getString(R.string.two_factor_time_out_text));
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        if (null != args) {
            mTokenPayload = args.getString("token_payload");
        }
        // Only a fresh creation reads the Intent; after recreation the restored @State values are
        // kept.
        if (savedInstanceState == null) {
            mUsername = mActivity.getIntent().getStringExtra("username");
            mUserId = mActivity.getIntent().getIntExtra("userid", 0);
            // The reauth flag comes from the fragment arguments whenever they exist, otherwise
            // from the Intent; both default to false.
            mReauth = null != args ? args.getBoolean("reauth", false) :
                    mActivity.getIntent().getBooleanExtra("reauth", false);

            mTwoFactorHint = mActivity.getIntent().getStringExtra("two_factor_hint");
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
        builder.setTitle(R.string.two_factor_title);
        // The layout is inflated with no parent because it becomes the AlertDialog's custom view.
        mLayout = (ViewGroup) mActivity.getLayoutInflater().inflate(R.layout.landing_two_factor_fragment, null);

        mLayout.setBackgroundColor(mActivity.getResources().getColor(com.obnevio.album.R.color.yxcommon_day_ffffff));
        mEditCode = (EditText) mLayout.findViewById(R.id.code);

        // need help
        mNeedHelp = (TextView) mLayout.findViewById(R.id.need_help);
        mNeedHelp.setOnClickListener(mOnClickListener);
        mNeedHelp.setPaintFlags(mNeedHelp.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);

        mMessage = (TextView) mLayout.findViewById(R.id.two_factor_text);
        // A non-empty hint is substituted into the SMS instruction text; otherwise the layout's
        // own text stays.
        if (!TextUtils.isEmpty(mTwoFactorHint)) {
            mMessage.setText(mActivity.getString(R.string.two_factor_text_sms, mTwoFactorHint));
        }

        builder.setView(mLayout);
        // An AlertDialog button dismisses the dialog after its listener runs. onShow below
        // replaces this listener so that Continue leaves the code dialog open for retries.
        builder.setPositiveButton(R.string.btn_continue, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                submit();
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Cancelling clears any pending error text so a later dialog build does not reuse
                // it.
                mActivity.msDialogMessage = null;
                getDialog().dismiss();
                //如果是登录激活过程中的双重验证码，需要手动关闭页面
                try {
                    Activity activity = getActivity();
                    // The host must still be a live QuickLoginActivity; any exception from the
                    // loginAuth call is only printed.
                    if (activity != null && !activity.isFinishing() && activity instanceof QuickLoginActivity) {
                        ((QuickLoginActivity) activity).loginAuth(true);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        final AlertDialog dialog = builder.create();
        // Touching outside does not close the dialog; only the buttons and back do.
        dialog.setCanceledOnTouchOutside(false);
        // Setting a View.OnClickListener on the shown positive button bypasses the auto-dismiss,
        // so submit runs while the dialog stays visible.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface d) {
                Button button = dialog.getButton(DialogInterface.BUTTON_POSITIVE);
                if (button != null) {
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            submit();
                        }
                    });
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Resize mode keeps the code field above the soft keyboard while the fragment is shown as
        // a dialog.
        if (getShowsDialog() && getDialog() != null) {
            getDialog().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onResume.
        mActivity.setCurrentFragment(null);

        synchronized (mLock) {
            // From here on, handleLoginResult returns false without touching the UI.
            mbIsExited = true;
        }

        LOGGER.debug("onDestroy()");
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackPageView("/twoFactorAuth");
        mActivity.setCurrentFragment(this);
    }

    @Override
    public int getDialogId() {
        // Id of this fragment's own dialog, distinct from error dialogs 2177 and 2178.
        return 2175;
    }

    public void setmIsDoingWechat(boolean isDoingWechat) {
        this.mIsDoingWechat = isDoingWechat;
    }

    public boolean showErrorMessage(String error) {
        // Error text equal to the permission-denied, timeout or account-conflict string is final
        // (2177); any other text is recoverable (2178). Null shows nothing and returns false.
        if (null != error) {
            boolean fatal = error.equals(mActivity.getString(R.string.two_factor_perm_denied_text))
                    || error.equals(mActivity.getString(R.string.two_factor_time_out_text))
                    || error.equals((mActivity.getString(R.string.sso_associate_conflict)));
            mActivity.msDialogMessage = error;
            mActivity.mCurrentDialog = fatal ? 2177 : 2178;
            if (mIsVisible) {
                mActivity.betterShowDialog(mActivity.mCurrentDialog);
            } else {
                mActivity.mShouldShowDialog = true;
            }
            return true;
        }
        return false;
    }

    public View.OnClickListener mOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only the "need help" view is wired to this listener, in onCreateDialog.
            if (v.getId() == R.id.need_help) {
                needHelp();
            }
        }
    };

    public void submit() {
        // The code is trimmed, so input of only spaces counts as blank and shows the blank-code
        // message in dialog 2178.
        String code = mEditCode.getText().toString().trim();
        if (TextUtils.isEmpty(code)) {
            mActivity.msDialogMessage = mActivity.getString(R.string.two_factor_blank_security_code);
            mActivity.betterShowDialog(2178);
        } else if (Utils.isNetworkUnreachable(mActivity)) {
            mActivity.msDialogMessage = mActivity.getString(R.string.network_is_unreachable);
            mActivity.betterShowDialog(2178);
        } else {
            // The progress dialog stays up until handleLoginResult removes all dialogs.
            mActivity.showGenericProgressDialog();
            // The service receives the trimmed code plus the username, user id, reauth flag and
            // token payload captured in onCreate.
            Intent intent = new Intent("com.obnevio.everconnection.action.COMPLETE_TWO_FACTOR");
            intent.putExtra("two_factor_code", code);
            intent.putExtra("username", mUsername);
            intent.putExtra("userid", mUserId);
            intent.putExtra("reauth", mReauth);
            intent.putExtra("token_payload", mTokenPayload);

            EvernoteService.enqueue(intent);
        }
    }
}
