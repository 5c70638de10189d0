/*
 * Account-info confirmation step of account deletion. It validates the deletion parameter from the
 * arguments and fills the page from the signed-in account: creation date, display name, phone,
 * email, a paid-plan note and the balance. It asks the presenter to load the two remaining
 * linked-account fields, which return through setWechatInfo and setAppleIdInfo. Pressing delete
 * goes through handleExpungeUserConfirmed, which sends an account with a phone but no
 * one-time-password session to phone verification first. The verification result replaces
 * expungeUserParam, and confirmExpungeUserWrapper then picks a paying-user warning (10), a balance
 * warning (12) or a direct presenter call. Dismissing dialog 7 requests sign-out and shows
 * progress dialog 11 until the logout broadcast, received only while resumed, removes it.
 */
package com.evernote.ui.expungeuser.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.StringRes;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.evernote.client.EvernoteService;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.type.ServiceLevel;
import com.evernote.edam.userstore.ExpungeUserParam;
import com.evernote.ui.EvernoteFragment;
import com.evernote.ui.expungeuser.activity.VerifyBindedPhoneActivity;
import com.evernote.ui.expungeuser.contract.VerifyUserInfoContract;
import com.evernote.ui.expungeuser.presenter.VerifyUserInfoPresenter;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.wallet.AccountBalanceModel;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class VerifyUserInfoFragment extends EvernoteFragment implements VerifyUserInfoContract.View, View.OnClickListener {
    public static final String EXPUNGE_USER_PARAM_EXTRA = "expunge_user_param_extra";
    /**
     * Request code for the phone-verification screen, matched in onActivityResult.
     */
    public static final int BIND_PHONE_VERIFY_REQUEST_CODE = 1005;
    /**
     * Starts as the argument and may be replaced by the parameter returned from phone
     * verification, which carries the one-time-password session.
     */
    public ExpungeUserParam expungeUserParam;
    public TextView tvExpungeUser;
    public TextView tvAccountInfoContent;
    public TextView tvPhoneNumber;
    public TextView tvEmail;
    public TextView tvWechat;
    public TextView tvAppleId;
    public TextView tvExpensesDesc;
    public VerifyUserInfoContract.Presenter presenter;
    public TextView tvBalanceAmount;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.expunge_user_verify_user_info, container, false);
        initArgs();
        presenter = new VerifyUserInfoPresenter(getContext(), this);
        setToolbar((Toolbar) rootView.findViewById(com.obnevio.album.R.id.toolbar));
        initView(rootView);
        // Needs both the presenter and the views, so it must follow their creation.
        initViewInfo();
        return rootView;
    }

    @Override
    public Dialog buildDialog(int dialogId, int resId) {
        switch (dialogId) {
            case 7:
            case 8:
                // Dialog 7 is the success dialog and 8 the error dialog; both fall back to the
                // generic auth-issue text when resId is zero or less.
                return new ENAlertDialogBuilder(mActivity).setTitle(dialogId == 7 ? R.string.expunge_user_success_title : R.string.error)
                        .setMessage(resId > 0 ? resId : R.string.expunge_user_auth_issue)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // Sign-out is tied to dismissal, not to the OK button, so any
                                // dismissal of the success dialog signs out. Dialog 8 does nothing
                                // on dismissal.
                                if (dialogId == 7) {
                                    requestSignOut();
                                }
                            }
                        })
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 10:
                // Confirmation for paying users. The negative button performs the deletion and the
                // positive button cancels.
                return new WarningEnDialog(mActivity).setTitle(R.string.expunge_user_confirm_title)
                        .setMessage(resId > 0 ? resId : R.string.expunge_user_auth_issue)
                        .setNegativeButton(R.string.expunge_user, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GATracker.trackEvent("delete_account", "delete_account_ensure_click", " ");
                                betterRemoveDialog(dialogId);
                                // Even after the paying-user confirmation, a positive balance
                                // chains to dialog 12. Example: a balance of 0 calls the presenter
                                // directly; a balance of 5 shows the balance warning first.
                                if (AccountBalanceModel.getInstance().getBalanceInfo() != null && AccountBalanceModel.getInstance().getAllBalance() > 0) {
                                    betterShowDialog(12);
                                } else {
                                    if (presenter != null) {
                                        presenter.confirmExpungeUser();
                                    }
                                }
                            }
                        }).setPositiveButton(R.string.expunge_user_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                betterRemoveDialog(dialogId);
                            }
                        }).create();
            case 11:
                // Shown by requestSignOut while the sign-out runs, and removed by logoutReceiver.
                return buildProgressDialog(getString(R.string.please_wait), false);
            case 12:
                // The message shows the balance amount when balance info is loaded, or the generic
                // auth-issue text otherwise. Both buttons dismiss the dialog directly, and only
                // the confirm button calls the presenter.
                return new WarningEnDialog(getContext()).setTitle(R.string.expunge_user_confirm)
                        .setMessage(AccountBalanceModel.getInstance().getBalanceInfo() != null ? getString(R.string.ever_coin_tips_content, AccountBalanceModel.getInstance().getAllBalanceAmount()) : getString(R.string.expunge_user_auth_issue))
                        .setPositiveButton(R.string.expunge_user_cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).setNegativeButton(R.string.expunge_user_confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                if (presenter != null) {
                                    presenter.confirmExpungeUser();
                                }
                            }
                        }).create();
            default:
                return super.buildDialog(dialogId, resId);
        }

    }

    @Override
    public int getDialogId() {
        return 0;
    }

    @Override
    public String getTitleText() {
        return getString(R.string.expunge_user_account_info_confirm);
    }

    @Override
    public String getFragmentName() {
        return null;
    }

    @Override
    public ExpungeUserParam getUserParam() {
        return expungeUserParam;
    }

    @Override
    public void setWechatInfo(String wechatInfo) {
        // Null or empty input shows the localized "unbound" text instead of a blank.
        if (!TextUtils.isEmpty(wechatInfo)) {
            tvWechat.setText(wechatInfo);
        } else {
            tvWechat.setText(R.string.expunge_user_unbound);
        }


    }

    @Override
    public void setAppleIdInfo(String appleIdInfo) {
        if (!TextUtils.isEmpty(appleIdInfo)) {
            tvAppleId.setText(appleIdInfo);
        } else {
            tvAppleId.setText(R.string.expunge_user_unbound);
        }

    }

    @Override
    public void showErrorDialog(@StringRes int resId, int dialogId) {
        betterShowDialog(dialogId, resId);
    }

    /**
     * The same action string is checked again in logoutReceiver.
     */
    public IntentFilter logoutIntentFilter = new IntentFilter("com.obnevio.everconnection.action.LOGOUT_DONE.V2");

    public BroadcastReceiver logoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Removes the sign-out progress dialog once the logout broadcast arrives.
            if (intent != null && TextUtils.equals("com.obnevio.everconnection.action.LOGOUT_DONE.V2", intent.getAction())) {
                betterRemoveDialog(11);
            }
        }
    };

    public final void initArgs() {
        if (getArguments() != null) {
            expungeUserParam = (ExpungeUserParam) getArguments().getSerializable(EXPUNGE_USER_PARAM_EXTRA);
        }
        // Same validation as the password step: the screen closes if the parameter or its identity
        // fields are missing.
        if (expungeUserParam == null || TextUtils.isEmpty(expungeUserParam.getIdentity()) || TextUtils.isEmpty(expungeUserParam.getIdentityType())) {
            ToastUtils.showToast(R.string.invalid_account);
            finishActivity();
        }
    }

    public final void initView(View rootView) {
        tvAccountInfoContent = (TextView) rootView.findViewById(R.id.tv_account_info_content);
        tvPhoneNumber = (TextView) rootView.findViewById(R.id.tv_phone_number);
        tvEmail = (TextView) rootView.findViewById(R.id.tv_email);
        tvWechat = (TextView) rootView.findViewById(R.id.tv_wechat);
        tvAppleId = (TextView) rootView.findViewById(R.id.tv_apple_id);
        tvExpensesDesc = (TextView) rootView.findViewById(R.id.tv_expenses_desc);
        tvExpungeUser = (TextView) rootView.findViewById(R.id.tv_expunge_user);
        tvBalanceAmount = (TextView) rootView.findViewById(R.id.tv_balance_amount);
        tvExpungeUser.setOnClickListener(this);
    }

    public final void initViewInfo() {
        // The presenter loads the remaining linked-account info with the current auth token;
        // results arrive later through the set...Info callbacks.
        presenter.initData(getAccount().info().getAuthToken());
        // The creation date is formatted with a localized pattern in the default locale and
        // combined with the display name into one text.
        tvAccountInfoContent.setText(getString(R.string.expunge_user_account_info_content
                , new SimpleDateFormat(getString(R.string.expunge_user_account_create_time_format), Locale.getDefault()).format(getAccount().info().getAccountCreatedDate())
                , getAccount().info().getDisplayUsername()));
        String unboundText = getString(R.string.expunge_user_unbound);

        String phoneNumber = getAccount().info().getUserMobile();
        tvPhoneNumber.setText(TextUtils.isEmpty(phoneNumber) ? unboundText : phoneNumber);
        String email = getAccount().info().getUserEmail();
        tvEmail.setText(TextUtils.isEmpty(email) ? unboundText : email);

        // The plan-expenses note appears only for paying users with a recurring subscription.
        if (getAccount().info().isPayingUser() && getAccount().info().isRecurring()) {
            tvExpensesDesc.setText(getString(R.string.expunge_user_expenses_desc, getCurrentUserLevel()));
            tvExpensesDesc.setVisibility(View.VISIBLE);
        } else {
            tvExpensesDesc.setVisibility(View.GONE);
        }
        if (AccountBalanceModel.getInstance().getBalanceInfo() == null) {
            tvBalanceAmount.setVisibility(View.GONE);
        } else {
            tvBalanceAmount.setVisibility(View.VISIBLE);
            // The total amount is shown followed by the unit text from resources.
            tvBalanceAmount.setText(AccountBalanceModel.getInstance().getAllBalanceAmount() + getString(R.string.ever_coin));
        }

    }

    public final void showConfirmDialogForPayingUser() {
        // Both cases use confirmation dialog 10; only the message differs between recurring and
        // one-time payment.
        if (getAccount().info().isRecurring()) {
            showErrorDialog(R.string.expunge_user_recurring_paying_status, 10);
        } else {
            showErrorDialog(R.string.expunge_user_one_time_paying_status, 10);
        }
    }

    public final String getCurrentUserLevel() {
        // PLUS, PREMIUM and PRO map to their names; any other level, including null, is shown as
        // basic.
        ServiceLevel serviceLevel = getAccount().info().getServiceLevel();
        if (serviceLevel == ServiceLevel.PLUS) {
            return getString(R.string.plus);
        } else if (serviceLevel == ServiceLevel.PREMIUM) {
            return getString(R.string.premium);
        } else if (serviceLevel == ServiceLevel.PRO) {
            return getString(R.string.pro);
        } else {
            return getString(R.string.basic);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_expunge_user:
                GATracker.trackEvent("delete_account", "delete_account_info_click", " ");
                handleExpungeUserConfirmed();
                break;
            default:
                super.onClick(v);
        }

    }

    public final void handleExpungeUserConfirmed() {
        // Accounts with a bound phone must pass phone verification first, unless a one-time password session already exists
        boolean hasOtpSession = expungeUserParam != null && expungeUserParam.getOtpParam() != null && !TextUtils.isEmpty(expungeUserParam.getOtpParam().getSessionId());
        // Example: with a phone bound and no OTP session, phone verification starts. With no
        // phone, or once the returned parameter carries a session id, the flow goes straight to
        // confirmation.
        if (!TextUtils.isEmpty(getAccount().info().getUserMobile()) && !hasOtpSession) {
            startActivityForResult(VerifyBindedPhoneActivity.getIntent(getContext()), BIND_PHONE_VERIFY_REQUEST_CODE);
        } else {
            confirmExpungeUserWrapper();
        }
    }

    public final void confirmExpungeUserWrapper() {
        // Paying users always see dialog 10 first, and its delete button repeats the balance
        // check. Other users are checked for a positive balance here.
        if (getAccount().info().isPayingUser()) {
            GATracker.trackEvent("delete_account", "delete_account_ensure_show", " ");
            showConfirmDialogForPayingUser();
        } else {
            if (AccountBalanceModel.getInstance().getBalanceInfo() != null && AccountBalanceModel.getInstance().getAllBalance() > 0) {
                betterShowDialog(12);
            } else {
                if (presenter != null) {
                    presenter.confirmExpungeUser();
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK with null data does nothing. Any other request code or result goes to the
        // superclass.
        if (requestCode == BIND_PHONE_VERIFY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The whole parameter is replaced by the returned one. Without an OTP session id
                // it shows error dialog 8 instead of continuing.
                expungeUserParam = (ExpungeUserParam) data.getSerializableExtra("one_time_password_param_extra");
                if (expungeUserParam == null || expungeUserParam.getOtpParam() == null || TextUtils.isEmpty(expungeUserParam.getOtpParam().getSessionId())) {
                    showErrorDialog(R.string.expunge_user_auth_issue, 8);
                } else {
                    confirmExpungeUserWrapper();
                }
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        GATracker.trackEvent("delete_account", "delete_account_info_show", " ");
        if (mActivity != null) {
            // The logout receiver is active only while resumed, matching the unregister in
            // onPause.
            mActivity.registerReceiver(logoutReceiver, logoutIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mActivity != null) {
            mActivity.unregisterReceiver(logoutReceiver);
        }
    }

    public final void requestSignOut() {
        // The sign-out intent carries the current account and is queued to the service. The
        // progress dialog then waits for the logout broadcast.
        Intent signOutIntent = new Intent("com.obnevio.everconnection.action.LOG_OUT");
        Global.accountManager().putAccount(signOutIntent, getAccount());
        EvernoteService.enqueue(signOutIntent);
        betterShowDialog(11);
    }

    /**
     * Alert dialog builder that highlights the confirm button and message in a warning color.
     */
    public class WarningEnDialog extends ENAlertDialogBuilder {

        public WarningEnDialog(Context context) {
            super(context);
        }

        @Override
        public void styleLollipopDialog(AlertDialog dialog) {
            super.styleLollipopDialog(dialog);
            // Any styling failure is swallowed, so the dialog keeps its default colors.
            try {
                int colorRed = ContextCompat.getColor(getContext(), R.color.sunset_orange);
                int colorGray = ContextCompat.getColor(getContext(), R.color.en_text_grey);
                // button2 is the platform's negative button and is made gray; button1 (positive)
                // and the message text are made the warning color.
                View iv = dialog.findViewById(android.R.id.button2);
                if (iv instanceof Button) {
                    ((Button) iv).setTextColor(colorGray);
                }

                iv = dialog.findViewById(android.R.id.button1);
                if (iv instanceof Button) {
                    ((Button) iv).setTextColor(colorRed);
                }
                iv = dialog.findViewById(android.R.id.message);
                if (iv instanceof TextView) {
                    ((TextView) iv).setTextColor(colorRed);
                }


            } catch (Exception e) {
            }
        }
    }
}
