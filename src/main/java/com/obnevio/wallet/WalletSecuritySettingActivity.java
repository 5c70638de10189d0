/*
 * Shows the wallet security screen, with rows for the phone number, the trade passcode, two-step
 * verification and WeChat binding, and routes each row tap to a page, a dialog or the WeChat flow.
 * onCreate wires the rows and registers a receiver for the WeChat code broadcast. onResume fills
 * the phone fields from the account and then overlays the cached AccountInfo reply through
 * setData. Binding runs in this order: a tap invokes the SDK and opens the QR activity;
 * WechatBindingReceiver then verifies the returned code, bindAccountWithWechat sends the bind
 * request, and refreshAccountBindingStatus updates the row. The field isBinded and the managed
 * DLG_OPERATION_PROGRESS dialog are shared across these asynchronous callbacks: showProgress opens
 * the dialog, and hideProgress or updateWechatBindingStatusUI closes it.
 */
package com.obnevio.wallet;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.ui.helper.Utils;
import com.evernote.ui.landing.WechatQrcodeActivity;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.WechatBindingStatusListener;
import com.obnevio.everconnection.wxapi.WechatCommonActivity;
import com.obnevio.everconnection.wxapi.WechatLoginBasicUI;
import com.obnevio.everconnection.wxapi.WechatLoginPresenter;
import com.obnevio.everconnection.wxapi.WechatOperationCommonListener;
import com.obnevio.login.LoginUtils;
import com.obnevio.wallet.request.reply.account.GetAccountInfoReply;
import com.obnevio.wallet.request.reply.model.AccountInfo;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONObject;

/**
 * Serves as the click listener for the five rows registered in onCreate, and as the
 * WechatCommonActivity handed to the QR flow through getTheActivity.
 */
public class WalletSecuritySettingActivity extends EvernoteFragmentActivity
        implements View.OnClickListener, WechatCommonActivity {

    /**
     * These row labels are written by onResume and setData; updateWechatBindingStatusUI also
     * writes mWeChatBindingDesc.
     */
    public TextView mPhoneBindingTitle;
    public TextView mPhoneBindingDesc;
    public TextView mTradeCodeDesc;
    public TextView mWeChatBindingDesc;
    public TextView mTwoFactorDesc;

    /**
     * Holds the last known WeChat binding state. setData copies it from the cached reply and
     * updateWechatBindingStatusUI sets it from the server reply. onClick reads it to choose
     * between the unbind confirmation and the bind flow. It stays false until one of those setters
     * runs.
     */
    public boolean isBinded;
    /**
     * Registered in onCreate and unregistered in onDestroy; the two calls must stay paired, since
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    public WechatBindingReceiver mWechatReceiver;

    /**
     * Starts the screen from the given context and records an analytics event for the entry.
     */
    public static void launch(Context context){
        Intent intent = new Intent(context,WalletSecuritySettingActivity.class);
        context.startActivity(intent);
        GATracker.trackEvent("wallet","security_set","click");
    }

    /**
     * Called from the receiver once the WeChat code is verified but not yet bound to any account.
     * Shows the operation progress and sends the account's auth token through the same presenter
     * that did the verification. On completion it hides the progress, shows the "user already
     * bound" dialog for code 423, and always re-reads the binding status so the row reflects the
     * actual outcome.
     */
    public void bindAccountWithWechat(final WechatLoginPresenter mPresenter) {
        final String authToken = getAccount().info().getAuthToken();
        showProgress();
        mPresenter.bindAccountWithWechat(authToken, new WechatOperationCommonListener() {
            @Override
            public void onOperationFinished(JSONObject backData) {
                hideProgress();
                // optInt yields 0 when "code" is absent, so a reply without a code skips both
                // branches and only triggers the refresh.
                int code = backData.optInt("code");
                if (code == 200) {
                } else if (code == 423) {
                    showDialog(DLG_USER_ALREADY_BINDED);
                }
                refreshAccountBindingStatus();
            }
        });
    }

    @Override
    public Dialog buildDialog(int id) {
        switch (id) {
            // two-step verification notice
            case 6751:
                androidx.appcompat.app.AlertDialog.Builder builder = new ENAlertDialogBuilder(this)
                        .setTitle(R.string.two_step_verification_title)
                        .setMessage(R.string.two_step_verification_content)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                GATracker.trackEvent("security_set", "2_step_verify", "confirm");
                                dialog.dismiss();
                            }
                        });
                return builder.create();
            default:
                return super.buildDialog(id);
        }
    }

    /**
     * Ids for the managed dialogs built in onCreateDialog; each must stay distinct and must not
     * collide with 6751 or with ids the superclass handles.
     */
    public static final int DLG_PROGRESS = 3;
    public static final int DLG_ERROR = 4;
    public static final int DLG_LOG_ERROR = 5;
    public static final int DLG_OPERATION_PROGRESS = 8;
    public static final int DLG_CONFIRM_UNBIND = 9;
    public static final int DLG_WECHAT_ALREADY_BINDED = 10;
    public static final int DLG_USER_ALREADY_BINDED = 11;
    public static final int DLG_WECHAT_BIND_ERROR = 12;
    public static final int DLG_NETWORK_ERROR = 13;
    public static final int DLG_EXPUNGE_USER_TYPE_ERROR = 14;
    /**
     * Keeps the instance built for DLG_OPERATION_PROGRESS so hideProgressDialog can cancel it
     * directly; each rebuild of that dialog replaces it.
     */
    public ProgressDialog mProgressdialog = null;

    @Override
    public void hideProgress() {
        removeDialog(DLG_OPERATION_PROGRESS);
    }


    /**
     * Cancels the kept progress instance and clears the field, so a second call does nothing; any
     * exception from cancel is swallowed.
     */
    public void hideProgressDialog() {
        try {
            if (mProgressdialog != null) {
                mProgressdialog.cancel();
                mProgressdialog = null;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; ids without a case fall into default and are ignored.
        switch (v.getId()) {
            case R.id.back_button:
                onBackPressed();
                break;

            case R.id.phone_binding:
                startActivity(LoginUtils.getBindMobileWebActivityIntent(this, "wallet_security_setting_page"));
                GATracker.trackEvent("security_set","phone_no","click");
                break;

            // Setting a trade passcode requires a phone number. With an empty mobile the user gets
            // a toast and the phone binding page instead of the verification screen. The analytics
            // event is logged on both paths.
            case R.id.trade_code:
                String phone = getAccount().info().getUserMobile();
                if(TextUtils.isEmpty(phone)){
                    ToastUtils.makeToast(R.string.plz_verify_phone_number,Toast.LENGTH_LONG).show();
                    startActivity(LoginUtils.getBindMobileWebActivityIntent(this, "wallet_security_setting_page"));
                }
                else {
                    WalletSecurityVerificationActivity.launch(this);
                }
                GATracker.trackEvent("security_set","payment_psw","click");
                break;

            case R.id.two_factor:
                betterShowDialog(6751);
                GATracker.trackEvent("security_set","2_step_verify","click");
                break;

            // A known binding leads straight to the unbind confirmation. Otherwise the network is
            // checked first, and without it only the network error dialog appears and no progress
            // is shown.
            case R.id.wechat_binding:
                if (isBinded) {
                    showDialog(DLG_CONFIRM_UNBIND);
                } else {
                    if (Utils.isNetworkUnreachable(this)) {
                        showDialog(DLG_NETWORK_ERROR);
                        return;
                    }
                    // The progress shown here stays visible beneath the unbind confirmation on the
                    // next path until that dialog's cancel button or its cancel listener calls
                    // hideProgress.
                    showProgress();
                    // The cached account reply is checked as well, so a binding recorded there
                    // also leads to the unbind confirmation even when isBinded is false.
                    GetAccountInfoReply reply = AccountBalanceModel.getInstance().getAccountInfoReply();
                    if(reply!=null && reply.account!=null && reply.account.bindWechat){
                        showDialog(DLG_CONFIRM_UNBIND);
                        GATracker.trackEvent("account_login","click_wechat_disconnect","setting_page");
                        return;
                    }
                    GATracker.trackEvent("security_set","wechat_account","click");
                    // Starts the SDK flow with a presenter built on null. The UI callbacks open
                    // the QR activity with the supplied fileKey and expose this activity through
                    // getTheActivity. WechatBindingReceiver handles the broadcast that carries the
                    // resulting code.
                    new WechatLoginPresenter(null).startInvokeWechatSDK(new WechatLoginBasicUI() {
                        @Override
                        public void startQrcodeActivityForResult(String fileKey) {
                            WechatQrcodeActivity.startInstance(WalletSecuritySettingActivity.this, fileKey, false);
                        }

                        @Override
                        public void showQrcodeError() {

                        }

                        @Override
                        public WechatCommonActivity getTheActivity() {
                            return WalletSecuritySettingActivity.this;
                        }
                    });
                }
                break;

            default:
                break;
        }
    }



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPhoneBindingTitle = (TextView) findViewById(R.id.phone_binding_title);
        mPhoneBindingDesc = (TextView) findViewById(R.id.phone_binding_desc);
        mTradeCodeDesc = (TextView) findViewById(R.id.trade_code_desc);
        mWeChatBindingDesc = (TextView) findViewById(R.id.wechat_binding_desc);
        mTwoFactorDesc = (TextView) findViewById(R.id.two_factor_desc);

        findViewById(R.id.back_button).setOnClickListener(this);
        findViewById(R.id.phone_binding).setOnClickListener(this);
        findViewById(R.id.trade_code).setOnClickListener(this);
        findViewById(R.id.wechat_binding).setOnClickListener(this);
        findViewById(R.id.two_factor).setOnClickListener(this);

        mWechatReceiver = new WechatBindingReceiver();
        IntentFilter localIntentFilter = new IntentFilter();
        localIntentFilter.addAction("com.obnevio.everconnection.action.ACTION_AFTER_GET_WECHAT_CODE");
        // From API 33 the receiver is registered with an explicit export flag;
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts from this app. Apps targeting API 34
        // or later must pass such a flag for a receiver like this one, or registration throws a
        // SecurityException.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            this.registerReceiver(mWechatReceiver, localIntentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            this.registerReceiver(mWechatReceiver, localIntentFilter);
        }

    }

    @Override
    public int getLayoutId(){
        return R.layout.wallet_security_setting_layout;
    }

    @Override
    public Dialog onCreateDialog(int id) {
        switch (id) {
            // An indeterminate dialog that the user cannot cancel; it closes only when code
            // removes it.
            case DLG_PROGRESS: {
                ProgressDialog dialog1 = new ProgressDialog(this);
                dialog1.setMessage(getString(R.string.authenticating));
                dialog1.setIndeterminate(true);
                dialog1.setCancelable(false);
                return dialog1;
            }
            case DLG_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.promo_error_premium)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_ERROR);
                        msDialogMessage = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DLG_ERROR);
                        msDialogMessage = null;
                    }
                }).create();
            case DLG_LOG_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.log_failed_title)
                        .setMessage(R.string.log_failed_msg)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_LOG_ERROR);
                        msDialogMessage = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DLG_ERROR);
                        msDialogMessage = null;
                    }
                }).create();
            case DLG_NETWORK_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.net_error)
                        .setMessage(msDialogMessage)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_ERROR);
                        msDialogMessage = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DLG_ERROR);
                        msDialogMessage = null;
                    }
                }).create();
            case DLG_EXPUNGE_USER_TYPE_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.network_is_unreachable)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_EXPUNGE_USER_TYPE_ERROR);
                        msDialogMessage = null;
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        removeDialog(DLG_EXPUNGE_USER_TYPE_ERROR);
                        msDialogMessage = null;
                    }
                }).create();
            // Neither the back key nor an outside touch can close this dialog, so it stays up
            // until hideProgress or updateWechatBindingStatusUI removes it.
            case DLG_OPERATION_PROGRESS:
                mProgressdialog = new ProgressDialog(this);
                mProgressdialog.setMessage(getString(R.string.wechat_bind_progress_message));
                mProgressdialog.setIndeterminate(true);
                mProgressdialog.setCancelable(false);
                mProgressdialog.setCanceledOnTouchOutside(false);
                return mProgressdialog;
            // The confirmation is built with a themed ContextThemeWrapper. The positive button
            // sends the unbind request with the auth token, and the negative button and cancel
            // both clear the progress left over from onClick.
            case DLG_CONFIRM_UNBIND:
                Context contextWithNewTheme = new ContextThemeWrapper(this, R.style.StandardDialogTheme);
                return new AlertDialog.Builder(contextWithNewTheme)
                        .setTitle(R.string.wechat_unbind_dialog_title)
                        .setMessage(R.string.wechat_unbind_dialog_message)
                        .setPositiveButton(R.string.wechat_unbind_confirm,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                String authToken = getAccount().info().getAuthToken();
                                new WechatLoginPresenter(null).unbindAccountWithWechat(authToken, new WechatOperationCommonListener() {
                                    @Override
                                    public void onOperationFinished(JSONObject backData) {

                                        // A 412 reply hides the progress and shows the refusal
                                        // dialog, leaving isBinded unchanged. Any other code,
                                        // including a missing one (read as 0), re-reads the
                                        // binding status before the progress is hidden.
                                        if (backData.optInt("code") == 412) {
                                            hideProgress();
                                            LoginUtils.showUnbindWechatRefuseDialog(WalletSecuritySettingActivity.this);
                                        } else {
                                            refreshAccountBindingStatus();
                                            hideProgress();
                                        }
                                    }
                                });
                                msDialogMessage = null;
                            }
                        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                removeDialog(DLG_CONFIRM_UNBIND);
                                msDialogMessage = null;
                                hideProgress();
                            }
                        }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        hideProgress();
                    }
                }).create();
            case DLG_WECHAT_ALREADY_BINDED:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_already_binded)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_WECHAT_ALREADY_BINDED);
                        msDialogMessage = null;
                    }
                }).create();
            // The analytics event fires whenever this dialog is built; since OK removes the
            // dialog, every later show rebuilds it and logs the event again.
            case DLG_USER_ALREADY_BINDED:
                GATracker.trackEvent("account_login", "show_wechat_login_dialog", "account_used");
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_user_aready_binded_preference)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(DLG_USER_ALREADY_BINDED);
                        msDialogMessage = null;
                    }
                }).create();
            // The OK handler removes the captured parameter id, which equals DLG_WECHAT_BIND_ERROR
            // on this branch.
            case DLG_WECHAT_BIND_ERROR:
                return new AlertDialog.Builder(this)
                        .setTitle(R.string.error)
                        .setMessage(R.string.wechat_bind_error)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        removeDialog(id);
                        msDialogMessage = null;
                    }
                }).create();
            default:
                return super.onCreateDialog(id);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mWechatReceiver);
    }

    @Override
    public void onResume() {
        super.onResume();
        String phone = getAccount().info().getUserMobile();
        if(TextUtils.isEmpty(phone)) {
            mPhoneBindingTitle.setText(R.string.verify_phone_number);
        }
        else {
            mPhoneBindingTitle.setText(getAccount().info().getUserMobile());
        }
        // An empty mobile gives the "verify now" label, and any other value gives "change".
        mPhoneBindingDesc.setText(getString(TextUtils.isEmpty(getAccount().info().getUserMobile())?R.string.verify_now:R.string.change));
        AccountBalanceModel.getInstance().loadSecurityInfo();
        setData();
    }

    /**
     * Fetches the binding status on the io scheduler and delivers it on the main thread, which is
     * required because the handler updates views. Success goes to updateWechatBindingStatusUI,
     * which also removes the progress. An error logs the failure and hides the progress. The outer
     * catch covers exceptions thrown while building or subscribing.
     */
    public void refreshAccountBindingStatus() {
        String authToken = getAccount().info().getAuthToken();
        try {
            WechatLoginPresenter.getAccountBindingStatus(authToken)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<JSONObject>() {
                        @Override
                        public void accept(JSONObject jsonObject) throws Exception {
                            updateWechatBindingStatusUI(jsonObject);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Exception {
                            throwable.printStackTrace();
                            hideProgress();
                        }
                    });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing when the reply or its account is null, leaving the values written by onResume.
     * For example, with bindCellPhone false the title is left as it was and the description
     * becomes "verify now". With bindWechat true, isBinded becomes true and the row shows
     * wechatNickName.
     */
    public void setData(){
        GetAccountInfoReply reply = AccountBalanceModel.getInstance().getAccountInfoReply();
        if(reply!=null && reply.account!=null){
            if(reply.account.bindCellPhone) {
                mPhoneBindingTitle.setText(String.valueOf(reply.account.cellPhone));
            }
            mPhoneBindingDesc.setText(getString(reply.account.bindCellPhone?R.string.change:R.string.verify_now));
            mTradeCodeDesc.setText(getString(reply.account.bindTradePasscode?R.string.reset:R.string.safety_security_go_now));
            isBinded = reply.account.bindWechat;
            mWeChatBindingDesc.setText(reply.account.bindWechat?reply.account.wechatNickName:getString(R.string.verify_now));
            mTwoFactorDesc.setText(getString(reply.account.enable2Step?R.string.state_on:R.string.turn_on));
        }
    }

    /**
     * A non-static inner class, so its callbacks can call this activity's dialog and bind methods.
     * Each broadcast reads the WECHAT_CODE extra, which is null if absent, and verifies it with a
     * new presenter. That same final presenter is reused for the bind step, so verification and
     * binding share one instance.
     */
    public class WechatBindingReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String fileKey = intent.getStringExtra("WECHAT_CODE");
            final WechatLoginPresenter mPresenter = new WechatLoginPresenter(null);
            mPresenter.beginVerifyWechatCode(new WechatBindingStatusListener() {
                @Override
                public void onWechatNotBinded() {
                    bindAccountWithWechat(mPresenter);
                }


                @Override
                public void onWechatAuthorized(JSONObject wechatInfo) {
                    // The "already bound" outcome shows its dialog and clears the operation
                    // progress; the error outcome on the next callback does the same with the bind
                    // error dialog.
                    showDialog(DLG_WECHAT_ALREADY_BINDED);
                    hideProgress();
                    GATracker.trackEvent("account_login","show_wechat_login_dialog","wechat_used");
                }

                @Override
                public void onWechatBindStatusGetError(String string) {
                    showDialog(DLG_WECHAT_BIND_ERROR);
                    hideProgress();
                }

                @Override
                public Context getContext() {
                    return WalletSecuritySettingActivity.this;
                }
            }, fileKey);
        }
    }

    /**
     * isBinded becomes true only for code 200; the nickname then comes from content.nickname and
     * is empty when it is absent. For example, {"code":200,"content":{"nickname":"abc"}} shows
     * "abc", while {"code":500} sets isBinded to false and shows the not-bound summary. The
     * progress dialog is removed in both cases.
     */
    public final void updateWechatBindingStatusUI(JSONObject bindStatusJSONObject) {
        isBinded = bindStatusJSONObject.optInt("code") == 200;
        if (isBinded) {
            String nickname = "";
            JSONObject wechatInfo = bindStatusJSONObject.optJSONObject("content");
            if (wechatInfo != null && wechatInfo.has("nickname")) {
                nickname = wechatInfo.optString("nickname");
            }
            mWeChatBindingDesc.setText(nickname);
        } else {
            mWeChatBindingDesc.setText(R.string.wechat_bind_status_summary_no);
        }
        removeDialog(DLG_OPERATION_PROGRESS);
    }

    @Override
    public Context getContext() {
        return null;
    }

    @Override
    public void showProgress() {
        showDialog(DLG_OPERATION_PROGRESS);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


}
