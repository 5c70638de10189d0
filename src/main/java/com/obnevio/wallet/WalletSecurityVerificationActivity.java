/*
 * Runs an SMS second-factor check that must pass before the trade passcode screen opens. `launch`
 * skips this screen when a sign from an earlier check, less than 24 hours old, is held in the
 * static fields. Otherwise the screen shows the account's mobile number and a send button. A
 * successful send switches the layout to code-entry mode and starts a 60-second resend countdown.
 * Submitting six characters posts them for verification. A returned sign is cached and handed to
 * `WalletTradeCodeActivity`, and this screen closes.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.BootstrapUtils;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.param.account.VerifySmsConfirmationCodeRequest;
import com.obnevio.wallet.request.reply.account.SendSmsConfirmationCodeReply;
import com.obnevio.wallet.request.reply.account.VerifySmsConfirmationCodeReply;

public class WalletSecurityVerificationActivity extends EvernoteFragmentActivity implements View.OnClickListener, TradeCodeInputView.TextChangeListener {
    public TextView subTitle;
    public TextView confirmationCodeError;
    public TextView phoneNumber;
    public TextView counter;
    public TextView oprBtn;
    public TradeCodeInputView tradeCodeInputView;
    public CountDownTimer countDownTimer;

    /**
     * Process-wide sign from the last successful verification, shared by all instances. It is
     * written only in the verify success callback and read by `launch`.
     */
    public static String VERIFY_SIGN;
    /**
     * Wall-clock milliseconds at which `VERIFY_SIGN` was stored, used for the 24-hour reuse
     * window.
     */
    public static long LATEST_VERIFY_TIME;

    @Override
    public int getLayoutId() {
        return R.layout.security_verification_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    /**
     * 启动
     */
    public static void launch(Context context) {
        // The window is 24*60*60*1000 = 86,400,000 ms. A sign stored 23 hours ago goes straight to
        // the passcode screen. One stored 25 hours ago, or no sign at all, opens this screen
        // instead.
        if (!TextUtils.isEmpty(VERIFY_SIGN) && System.currentTimeMillis() - LATEST_VERIFY_TIME < 24 * 60 * 60 * 1000) {
            WalletTradeCodeActivity.launch(context, VERIFY_SIGN);
        } else {
            context.startActivity(new Intent(context, WalletSecurityVerificationActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops pending ticks so the timer no longer writes to this screen's views after it is
        // destroyed.
        countDownTimer.cancel();
    }

    public final void init() {
        subTitle = findViewById(R.id.sub_title);
        confirmationCodeError = findViewById(R.id.confirmation_code_error);
        phoneNumber = findViewById(R.id.phone_number);
        tradeCodeInputView = findViewById(R.id.trade_code_input);
        tradeCodeInputView.setTextChangeListener(this);
        // Blocks long-press, selection and the copy/paste action mode. Returning false from
        // `onCreateActionMode` keeps that mode from starting, so the code field cannot be pasted
        // into or copied from.
        tradeCodeInputView.setLongClickable(false);
        tradeCodeInputView.setTextIsSelectable(false);
        tradeCodeInputView.setCustomSelectionActionModeCallback(new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {

            }
        });
        oprBtn = findViewById(R.id.opr_btn);
        oprBtn.setBackground(getDrawable(R.drawable.security_verify_green_bg));
        counter = findViewById(R.id.counter);
        // The resend link stays disabled until the first countdown's `onFinish` enables it.
        counter.setEnabled(false);
        counter.setOnClickListener(this);

        phoneNumber.setText(getAccount().info().getUserMobile());
        oprBtn.setText(R.string.send_verification_code);
        oprBtn.setOnClickListener(this);
        // Sixty seconds with a one-second tick. `onTick` truncates to whole seconds: 59,400 ms
        // left shows 59 followed by the wait hint.
        countDownTimer = new CountDownTimer(60 * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                counter.setText((int) (millisUntilFinished / 1000) + "s 后可重新获取");
            }

            @Override
            public void onFinish() {
                counter.setTextColor(Color.parseColor("#333333"));
                counter.setText(R.string.retrieve);
                counter.setEnabled(true);
            }
        };

        findViewById(R.id.no_opr).setOnClickListener(this);

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.opr_btn:
                // The button text stands in for the screen state. Before a send it reads
                // `send_verification_code`. After `displayTradeCodeInputView` it reads `complete`,
                // and the same button then submits the code.
                if (oprBtn.getText().equals(getString(R.string.complete))) {
                    verifySmsConfirmationCode();
                } else {
                    sendSmsConfirmationCode();
                }
                break;
            case R.id.counter:
                // A resend also hides any earlier wrong-code message and restarts the 60-second
                // countdown.
                sendSmsConfirmationCode();
                confirmationCodeError.setVisibility(View.GONE);
                countDownTimer.start();
                break;
            case R.id.no_opr:
                onBackPressed();
                break;
            default:
                break;
        }
    }


    /**
     * Switches from the phone-number view to code entry. The button starts grey and turns green
     * only when `onTextChanged` sees a full code.
     */
    public final void displayTradeCodeInputView() {
        subTitle.setText(getString(R.string.verification_code_sent_tips, getAccount().info().getUserMobile()));
        tradeCodeInputView.setVisibility(View.VISIBLE);
        counter.setVisibility(View.VISIBLE);
        countDownTimer.start();
        phoneNumber.setVisibility(View.GONE);
        oprBtn.setText(R.string.complete);
        oprBtn.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Six characters count as a complete code and enable the button. Any other length,
        // including fewer after a deletion, disables it again.
        if (s.length() == 6) {
            oprBtn.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprBtn.setEnabled(true);
        } else {
            oprBtn.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprBtn.setEnabled(false);
        }
    }

    /**
     * 发送二次验证码
     */
    public final void sendSmsConfirmationCode() {
        // If the account lookup throws, the token stays an empty string and the request is still
        // sent with that empty header.
        String token = "";
        try {
            token = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }

        // An asynchronous GET to the account's service URL. The reply arrives later through
        // `onSuccess` or `onFailure`, so this method returns before the SMS is sent.
        HttpRequest.getInstance()
                .get()
                .header("auth-token", token)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/send")
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int statusCode, final String response) {
                        // Gson yields null for an empty body. A null reply only shows a
                        // connection-error toast, and the screen stays in send mode.
                        final SendSmsConfirmationCodeReply reply = new Gson().fromJson(response, SendSmsConfirmationCodeReply.class);
                        if (reply == null) {
                            ToastUtils.makeToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                            return;
                        }
                        // The too-often and limit toasts are informational only. Both cases still
                        // fall through to `displayTradeCodeInputView` and start the countdown.
                        if (reply.isTooOften()) {
                            ToastUtils.makeToast(R.string.mobile_opt_too_often, Toast.LENGTH_LONG).show();
                        } else if (reply.isRateLimitReched()) {
                            ToastUtils.makeToast(R.string.mobile_opt_reached_limit, Toast.LENGTH_LONG).show();
                        }
                        displayTradeCodeInputView();
                        // 开发环境，展示二次验证码
                        if (!BootstrapUtils.isProduction()) {
                            // Outside production builds the reply carries the confirmation code,
                            // and it is shown in a dismissable dialog.
                            new ENAlertDialogBuilder(WalletSecurityVerificationActivity.this).setTitle(R.string.two_factor_verification_code).setMessage(reply.confirmationCode)
                                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                        }
                                    }).create().show();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        ToastUtils.makeToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                    }
                });
        // Tracked when the request is queued, whatever its outcome.
        GATracker.trackEvent("security_set", "phone_no", "send_verify_code");
    }

    /**
     * 校验二次验证码
     */
    public final void verifySmsConfirmationCode() {
        String token = "";
        try {
            token = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }

        VerifySmsConfirmationCodeRequest request = new VerifySmsConfirmationCodeRequest();
        // The verification request is built and sent only when the field has text. The button
        // already gates submission to six characters.
        if (tradeCodeInputView.getText() != null) {
            request.code = tradeCodeInputView.getText().toString();
            HttpRequest.getInstance()
                    .post()
                    .header("auth-token", token)
                    .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                    .isBody(true)
                    .body(new Gson().toJson(request, VerifySmsConfirmationCodeRequest.class))
                    .url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/sms/verify")
                    .enqueue(new HttpRequestResponse() {
                        @Override
                        public void onSuccess(int statusCode, final String response) {
                            VerifySmsConfirmationCodeReply reply = new Gson().fromJson(response, VerifySmsConfirmationCodeReply.class);
                            // A missing reply or an empty sign means the code was rejected. The
                            // inline error is shown and the user can retype or resend.
                            if (reply == null || TextUtils.isEmpty(reply.sign)) {
                                confirmationCodeError.setVisibility(View.VISIBLE);
                            } else {
                                GATracker.trackEvent("security_set", "payment_psw", "confirm");
                                confirmationCodeError.setVisibility(View.GONE);
                                // Caching the sign and time lets `launch` bypass this screen on
                                // later visits within 24 hours.
                                VERIFY_SIGN = reply.sign;
                                LATEST_VERIFY_TIME = System.currentTimeMillis();
                                WalletTradeCodeActivity.launch(WalletSecurityVerificationActivity.this, reply.sign);
                                // Finishing removes this screen from the back stack, so leaving
                                // the passcode screen does not return to code entry.
                                finish();
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, String errorMsg) {
                        }
                    });
            // Counted when the verify request is queued, not when it succeeds.
            GATracker.trackEvent("security_set", "phone_no", "confirm_verify_code");
        }
    }

}
