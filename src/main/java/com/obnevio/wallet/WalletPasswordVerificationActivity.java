/*
 * Collects a six-digit trade passcode for one order and checks it with the wallet service, then
 * reports success to the caller as RESULT_OK. launch puts the order number in the intent and
 * starts the screen for a result. onCreate wires the input view and the buttons and calls
 * getRsaPublicKey on AccountBalanceModel before any verify request can run. The confirm button is
 * enabled only while the input holds exactly six characters. A rejected code reveals the error
 * tip, and tapping that tip opens the security verification page.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.helper.Utils;
import com.evernote.util.Global;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.param.account.VerifyTradePasscodeRequest;
import com.obnevio.wallet.request.reply.account.VerifyTradePasscodeReply;

public class WalletPasswordVerificationActivity extends EvernoteFragmentActivity implements
    View.OnClickListener, TradeCodeInputView.TextChangeListener {

  public static final String ORDER_NUMBER = "ORDER_NUMBER";
  /**
   * WalletPaymentActivity launches this screen with this code and checks the same constant in
   * onActivityResult, so both sides always agree on the value.
   */
  public static final int REQUEST_CODE = 1; // 表示该页面的请求码是1

  public TextView pswErrorTips;
  public TradeCodeInputView tradeCodeInputView;
  public TextView oprBtn;
  public String orderNumber;

  @Override
  public int getLayoutId() {
    return R.layout.wallet_password_verification_layout;
  }

  public static void launch(Activity activity, int requestCode, String orderNumber) {
    Intent intent = new Intent(activity, WalletPasswordVerificationActivity.class);
    intent.putExtra(ORDER_NUMBER, orderNumber);
    activity.startActivityForResult(intent, requestCode);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    tradeCodeInputView = findViewById(R.id.trade_code_input);
    // Masks the typed digits.
    tradeCodeInputView.setPwdVisible(false);
    pswErrorTips = findViewById(R.id.psw_error_tips);
    pswErrorTips.setOnClickListener(this);
    tradeCodeInputView.setTextChangeListener(this);
    oprBtn = findViewById(R.id.opr_btn);
    oprBtn.setOnClickListener(this);
    // Starts disabled; onTextChanged enables it only once six characters are present.
    oprBtn.setEnabled(false);
    // getStringExtra returns null when the caller put no order number.
    orderNumber = getIntent().getStringExtra(ORDER_NUMBER);
    AccountBalanceModel.getInstance().getRsaPublicKey();
  }

  @Override
  public void onClick(View v) {
    switch (v.getId()) {
      case R.id.opr_btn:
        verifyTradePasscode(tradeCodeInputView.getText().toString());
        break;
      case R.id.psw_error_tips:
        // 跳转到安全验证页
        WalletSecurityVerificationActivity.launch(this);
        break;
      default:
        break;
    }
  }

  @Override
  public void onTextChanged(CharSequence s, int start, int before, int count) {
    // For example, typing the sixth digit turns the button green and enables it, and deleting one
    // digit (back to 5) greys it out and disables it again.
    if (s.length() == 6) {
      oprBtn.setBackground(getDrawable(R.drawable.security_verify_green_bg));
      oprBtn.setEnabled(true);
    } else {
      oprBtn.setBackground(getDrawable(R.drawable.security_verify_grey_bg));
      oprBtn.setEnabled(false);
    }
  }

  /**
   * 校验交易密码
   */
  public final void verifyTradePasscode(String tradePasscode) {
    String authToken = "";
    try {
      authToken = Global.accountManager().getAccount().info().getAuthToken();
    } catch (Exception e) {
      LOGGER.error("Got Exception in doPost while building request", e);
    }
    VerifyTradePasscodeRequest request = new VerifyTradePasscodeRequest();
    request.orderNo = orderNumber;
    // The passcode is MD5-hashed and then RSA-encoded by AccountBalanceModel, so only the
    // encrypted hash goes into the JSON body.
    request.encryptedCurrentTradePasscode =
        AccountBalanceModel.getInstance().rsaEncode(Utils.md5(tradePasscode));
    HttpRequest.getInstance().post()
        .header("auth", authToken)
        .header("User-Agent", UserAgentInterceptor.getUserAgentString())
        .isBody(true)
        .body(new Gson().toJson(request, VerifyTradePasscodeRequest.class))
        .url(getAccount().info().getServiceUrl() + "/third/wallet/accounts/v1/password/verify")
        .enqueue(new HttpRequestResponse() {
          @Override
          public void onSuccess(int statusCode, String body) {
            VerifyTradePasscodeReply reply = new Gson().fromJson(body, VerifyTradePasscodeReply.class);
            // RESULT_OK is the signal the payment screen waits for before it pays the order from
            // the balance.
            if (reply.result) {
              setResult(RESULT_OK);
              finish();
            } else {
              // The revealed tip is also the clickable entry to security verification handled in
              // onClick.
              pswErrorTips.setVisibility(View.VISIBLE);
            }
          }

          @Override
          public void onFailure(int statusCode, String message) {

          }
        });
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }
}
