/*
 * Collects a six-character trade passcode and sends it to the wallet service together with the
 * sign from SMS verification. The sign arrives as an intent extra from `launch`. The screen asks
 * `AccountBalanceModel` for the RSA public key when it opens. On submit the input is MD5-hashed,
 * RSA-encoded and posted to an update or create endpoint, chosen by whether a passcode is already
 * enabled. The screen closes when the reply reports success.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.param.account.CreateTradePasscodeRequest;
import com.obnevio.wallet.request.reply.account.CreateTradePasscodeReply;

/**
 * 交易码设置页
 */
public class WalletTradeCodeActivity extends EvernoteFragmentActivity implements TradeCodeInputView.TextChangeListener, View.OnClickListener {

    /**
     * Intent extra key written by `launch` and read back in `onCreate`.
     */
    public static final String SIGN = "sign";

    public TradeCodeInputView tradeCodeInputView;
    public TextView oprBtn;

    /**
     * The verification sign sent with the passcode request. It is null if the activity was started
     * without the extra.
     */
    public String sign;

    public static void launch(Context context, String sign) {
        Intent i = new Intent(context, WalletTradeCodeActivity.class);
        i.putExtra(SIGN, sign);
        context.startActivity(i);
    }


    @Override
    public int getLayoutId() {
        return R.layout.wallet_trade_code_layout;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sign = getIntent().getStringExtra(SIGN);
        tradeCodeInputView = findViewById(R.id.trade_code);
        tradeCodeInputView.setTextChangeListener(this);
        oprBtn = findViewById(R.id.opr_btn);
        oprBtn.setOnClickListener(this);
        findViewById(R.id.no_opr).setOnClickListener(this);

        // Requested when the screen opens, ahead of the `rsaEncode` call in `createTradePasscode`.
        AccountBalanceModel.getInstance().getRsaPublicKey();

    }

    @Override
    public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        // Same rule as the verification screen: only exactly six characters enable the submit
        // button.
        if (charSequence.length() == 6) {
            oprBtn.setBackground(getDrawable(R.drawable.security_verify_green_bg));
            oprBtn.setEnabled(true);
        } else {
            oprBtn.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
            oprBtn.setEnabled(false);
        }
    }

    /**
     * 创建交易码
     */
    public final void createTradePasscode() {
        String token = "";
        try {
            token = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        CreateTradePasscodeRequest request = new CreateTradePasscodeRequest();

        // The plaintext is hashed first and the hash is then RSA-encoded, so the request body
        // carries only the encoded hash.
        request.encryptedNewTradePasscode = AccountBalanceModel.getInstance().rsaEncode(Utils.md5(tradeCodeInputView.getText().toString()));
        request.sign = sign;
        HttpRequest.getInstance()
                .post()
                .header("auth-token", token)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + (Boolean.TRUE.equals(AccountBalanceModel.getInstance().enableTradePasscode()) ? "/third/wallet/accounts/v1/password/update" : "/third/wallet/accounts/v1/password/create"))
                .isBody(true)
                .body(new Gson().toJson(request, CreateTradePasscodeRequest.class))
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int statusCode, final String response) {
                        CreateTradePasscodeReply reply = new Gson().fromJson(response, CreateTradePasscodeReply.class);
                        // A false result leaves the screen open with no message, so the user can
                        // submit again.
                        if (reply.result) {
                            finish();
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, String errorMsg) {
                        // The passcode was not set; the screen stays open so the user can retry.
                        ToastUtils.makeToast(R.string.wallet_connection_error, Toast.LENGTH_LONG).show();
                    }
                });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.opr_btn:
                createTradePasscode();
                break;
            case R.id.no_opr:
                // Cancelling just closes this screen. The cached sign on the verification screen
                // is left as it is.
                finish();
                break;
            default:
                break;
        }
    }
}
