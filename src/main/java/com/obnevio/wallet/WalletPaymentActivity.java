/*
 * Payment screen for one product: it creates an order on open, shows the charged and original
 * price, and lets the user pay with wallet balance, WeChat Pay or Alipay once the terms checkbox
 * is ticked. Balance payment goes through WalletPasswordVerificationActivity when trade passcodes
 * are enabled, and onActivityResult then calls payByBalance; with too little balance the recharge
 * screen opens instead. Third-party payment first fetches pay info for the order, then hands it to
 * CommonPaymentRequest's WeChat or Alipay path. Order-status callbacks on the shared
 * CommonPaymentRequest drive success, retry polling and failure dialogs. Balance changes from
 * AccountBalanceModel refresh the button text.
 */
package com.obnevio.wallet;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evernote.client.tracker.GATracker;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.OrderStatusNotifier;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.PromotionBannerReply;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支持使用微信和支付宝进行支付
 */

public class WalletPaymentActivity extends EvernoteFragmentActivity implements View.OnClickListener,
    CompoundButton.OnCheckedChangeListener, CommonPaymentRequest.OnOrderStatusCallBack,
    AccountBalanceModel.OnBalanceChangeListener {

  /**
   * Intent extra keys read back in onCreate; the feature pair is optional and is passed on to
   * createOrder.
   */
  public static final String PRODUCTION_NAME = "production_name";
  public static final String PRODUCTION_CODE = "production_code";

  public static final String FEATURE_TYPE = "feature_type";
  public static final String FEATURE_DATA = "feature_data";

  /**
   * 获取商品信息对话框.
   */
  public static final int DLG_LOADING = 1;
  public static final String RESULT_PAYMENT_STATUS = "result_payment_status";
  public static final String RESULT_PRODUCTION_CODE = "result_production_code";
  public static final String PAYMENT_STATUS_PAID = "PAID";
  public TextView productName;
  public TextView balance;
  public CheckBox agreementCb;
  public TextView agreementTips;
  public TextView purchaseBtn;
  public TextView originalPrice;
  public TextView originalPriceCurrencyUnit;
  public TextView realPrice;
  public RadioButton weChatPayRb;
  public RadioButton aliPayRb;
  public RadioButton creditRb;

  public String productionName;
  public String productionCode;
  public String featureType;
  public String featureData;
  /**
   * Recomputed when the order is created and on every balance change; it picks the button text and
   * decides between paying and recharging.
   */
  public boolean balanceSufficient;
  /**
   * Counts order-status queries made by reTry so polling stops after ten.
   */
  public int maxQueryTimes;
  /**
   * Set only in onOrderCreatedSuccess; the click handlers and onActivityResult read its order
   * number.
   */
  public Order order;

  @Override
  public int getLayoutId() {
    return R.layout.common_payment_layout;
  }

  /**
   * 如果创建订单时带了，featureType featureData 传递给活动
   */
  public static Intent getIntentWithFeatureInfo(Context context, String productionCode,
      String productionName, String featureType, String featureData) {
    // Builds on getIntent so the product extras are always present alongside the feature extras.
    Intent intent = getIntent(context, productionCode, productionName);
    intent.putExtra(FEATURE_TYPE, featureType);
    intent.putExtra(FEATURE_DATA, featureData);
    return intent;
  }

  public static Intent getIntent(Context context, String productionCode, String productionName) {
    Intent intent = new Intent(context, WalletPaymentActivity.class);
    intent.putExtra(PRODUCTION_CODE, productionCode);
    intent.putExtra(PRODUCTION_NAME, productionName);
    return intent;
  }

  public static void launch(Context context, String productionCode, String productionName) {
    Intent intent = getIntent(context, productionCode, productionName);
    context.startActivity(intent);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    productionName = getIntent().getStringExtra(PRODUCTION_NAME);
    productionCode = getIntent().getStringExtra(PRODUCTION_CODE);
    featureType = getIntent().getStringExtra(FEATURE_TYPE);
    featureData = getIntent().getStringExtra(FEATURE_DATA);

    // Views must exist before createOrder, because its callback writes prices and button text into
    // them.
    initView();

    //注册微信支付回调
    OrderStatusNotifier.getInstance().setOrderTypeWallet();
    // The loading dialog stays up until the order callback; cancelling it finishes the screen (see
    // onCreateDialog).
    betterShowDialog(DLG_LOADING);
    CommonPaymentRequest.getInstance().createOrder(productionCode, featureType, featureData, new CommonPaymentRequest.OnOrderInfoCallBack() {
      @Override
      public void onOrderCreatedSuccess(OrderResult result) {
        betterRemoveDialog(DLG_LOADING);
        order = result.order;
        //开始时候刷新购买状态
        balanceSufficient = AccountBalanceModel.getInstance().getBalanceInfo().nonITunesBalanceInCents > order.chargedPrice;
        refreshPurchaseDesc();
        realPrice.setText(OrderItemUtil.price(result.order.chargedPrice));
        // Equal prices mean no discount, so the struck-through original price is hidden; 990
        // against 1290 would show 1290 crossed out next to 990.
        if (result.order.chargedPrice == result.order.totalPrice) {
          originalPrice.setVisibility(View.GONE);
          originalPriceCurrencyUnit.setVisibility(View.GONE);
        } else {
          originalPrice.setVisibility(View.VISIBLE);
          originalPriceCurrencyUnit.setVisibility(View.VISIBLE);
          originalPrice.setText(OrderItemUtil.price(result.order.totalPrice));
        }
      }

      @Override
      public void onOrderCreatedFailed() {
        betterRemoveDialog(DLG_LOADING);
      }
    });
    // Paired with removeOnBalanceChangeListener in onDestroy.
    AccountBalanceModel.getInstance().addOnBalanceChangeListener(this);
    loadPromotionBannerInfo(productionCode);
  }

  public final void initView() {
    productName = findViewById(R.id.product_name);
    productName.setText("「" + productionName + "」");
    balance = findViewById(R.id.balance);
    // Both values must be non-null; otherwise the balance text keeps its layout default until
    // onBalanceChanged fills it.
    if (AccountBalanceModel.getInstance().getBalanceAmount() != null
        && AccountBalanceModel.getInstance().getBalanceInfo() != null) {
      balance.setText(AccountBalanceModel.getInstance().getBalanceAmount()
          + " " + getString(R.string.ever_coin));
    }
    agreementCb = findViewById(R.id.cb_agreement);
    agreementTips = findViewById(R.id.agreement_tips);
    purchaseBtn = findViewById(R.id.purchase_btn);
    purchaseBtn.setOnClickListener(this);
    //同意协议checkbox监听
    agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // The checkbox gates the purchase button, and the tip is shown only while it is unchecked.
        if (isChecked) {
          agreementTips.setVisibility(View.GONE);
          purchaseBtn.setEnabled(true);
        } else {
          agreementTips.setVisibility(View.VISIBLE);
          purchaseBtn.setEnabled(false);
        }
      }
    });
    // 协议设置
    String agreement = getString(R.string.wallet_terms_of_service);
    String agreementTips = getString(R.string.agreement_tips);
    SpannableStringBuilder tips = new SpannableStringBuilder(agreementTips);
    // Precondition: the agreement_tips text must contain the wallet_terms_of_service text, because
    // both spans cover exactly that substring.
    int categoryStart = agreementTips.indexOf(agreement);
    tips.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), categoryStart,
        categoryStart + agreement.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    // Without LinkMovementMethod the ClickableSpan inside the checkbox label would not receive
    // taps.
    agreementCb.setMovementMethod(LinkMovementMethod.getInstance());
    tips.setSpan(new ClickableSpan() {
      @Override
      public void onClick(@NonNull View widget) {
        startActivity(WebActivity.createWebActivityIntent(WalletPaymentActivity.this,
            Uri.parse("https://www.vendor.example/new/legal/tos/")));
      }

      @Override
      public void updateDrawState(@NonNull TextPaint ds) {
        // Draws the terms phrase in the paint's link colour with an underline.
        ds.setColor(ds.linkColor);
        ds.setUnderlineText(true);
      }
    }, categoryStart, categoryStart + agreement.length(),
        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    agreementCb.setText(tips);

    originalPrice = findViewById(R.id.original_price);
    // Strikes through the original price and, further down, its currency unit, marking them as the
    // pre-discount amount.
    originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
    findViewById(R.id.back).setOnClickListener(this);
    creditRb = findViewById(R.id.payment_cb_balance);
    weChatPayRb = findViewById(R.id.payment_cb_wechat);
    aliPayRb = findViewById(R.id.payment_cb_alipay);
    creditRb.setOnCheckedChangeListener(this);
    weChatPayRb.setOnCheckedChangeListener(this);
    aliPayRb.setOnCheckedChangeListener(this);
    realPrice = findViewById(R.id.real_price_amount);
    originalPriceCurrencyUnit = findViewById(R.id.original_price_currency);
    originalPriceCurrencyUnit.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
  }


  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // 判断是否是从密码验证页面跳过来的，只有密码输入正确才执行下面的方法
    if (requestCode == WalletPasswordVerificationActivity.REQUEST_CODE && resultCode == RESULT_OK) {
      // Reached only after the passcode screen returns RESULT_OK for the order created in
      // onCreate.
      CommonPaymentRequest.getInstance().payByBalance(order.orderNumber);
    }
  }

  @Override
  public Dialog onCreateDialog(int id) {
    switch (id) {
      case DLG_LOADING: {
        ProgressDialog dlg = new ProgressDialog(this);
        dlg.setMessage(getString(R.string.loading));
        dlg.setIndeterminate(true);
        // Cancelling finishes the activity, because the screen cannot work without an order.
        dlg.setCancelable(true);
        dlg.setCanceledOnTouchOutside(false);
        dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
          @Override
          public void onCancel(DialogInterface dialog) {
            finish();
          }
        });
        return dlg;
      }
    }
    return super.onCreateDialog(id);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Clears the status callback set in onClick so the shared CommonPaymentRequest stops holding
    // this activity.
    CommonPaymentRequest.getInstance().setOnOrderStatusCallBack(null);
    AccountBalanceModel.getInstance().removeOnBalanceChangeListener(this);
    //刷新印象币余额
    AccountBalanceModel.getInstance().fetchAccountBalanceInfo();
    //刷新转写次数
    AccountBalanceModel.getInstance().fetchTranscriptionAvailableTime();
  }

  /**
   * Returns true when a fixed toast was shown, so onFailed skips its dialog. For example, "1005"
   * shows the Alipay-not-installed toast and "1001" the WeChat one, while any other status returns
   * false.
   */
  public final boolean isPaymentFailedTipToasted(String resultStatus) {
    //对特定错误码提供固定提示文案
    int desId = -1;
    if (TextUtils.equals(resultStatus, "1005")) {
      desId = R.string.yx_payment_alipay_not_installed;
    } else if (TextUtils.equals(resultStatus, "1001")) {
      desId = R.string.yx_payment_wechat_not_installed;
    }

    if (desId != -1) {
      ToastUtils.showToast(desId);
      return true;
    } else {
      return false;
    }
  }

  /**
   * 价格说明等banner信息
   */
  public void loadPromotionBannerInfo(String productionCode) {
    // Posts the product code as form params; on success the purchase area is 160dp tall with a
    // banner and 96dp without one.
    String authToken = Global.accountManager().getAccount().info().getAuthToken();
    HttpRequest.getInstance().post()
        .header("auth-token", authToken)
        .param("productCode", productionCode)
        .param("clientType", "ANDRIOD")
        .url(Global.accountManager().getAccount().info().getServiceUrl() +
            "/third/wallet/orders/v1/display_create").enqueue(
        new HttpRequestResponse() {
          @Override
          public void onSuccess(int statusCode, String body) {
            PromotionBannerReply promotionBannerReply = new Gson().fromJson(body, PromotionBannerReply.class);
            // A banner is shown only when the reply code is SUCCESS and a banner object is
            // present.
            boolean hasBanner =
                TextUtils.equals(promotionBannerReply.code, "SUCCESS") && promotionBannerReply.banner != null;
            FrameLayout layout = findViewById(R.id.purchase_layout);
            ConstraintLayout.LayoutParams params = (ConstraintLayout.LayoutParams) layout.getLayoutParams();
            params.height = DpUtil.dip2px(WalletPaymentActivity.this, hasBanner ? 160 : 96);
            layout.setLayoutParams(params);
            TextView textView = findViewById(R.id.promotion_banner);
            textView.setVisibility(hasBanner ? View.VISIBLE : View.GONE);
            if (hasBanner) {
              textView.setText(promotionBannerReply.banner.bannerContent);
              textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  //  跳转TSD H5 页面
                  if (!TextUtils.isEmpty(promotionBannerReply.banner.bannerLink)) {
                    // Supported deep links open in-app; any other link opens in the web activity.
                    if (EngineUrlHelper.isSupportedDeepLink(promotionBannerReply.banner.bannerLink)) {
                      startActivity(EngineUrlHelper.getIntentForDeepLink(getAccount(), WalletPaymentActivity.this,
                          promotionBannerReply.banner.bannerLink));
                    } else {
                      startActivity(WebActivity.createWebActivityIntent(WalletPaymentActivity.this,
                          Uri.parse(promotionBannerReply.banner.bannerLink)));
                    }
                    HashMap<String, String> params = new HashMap<>();
                    params.put("productID", productionCode);
                    GATracker.trackEventWithCustomDimensions("s_Templates", "click_public_templates_evercoin_toTSD", "", null, params);
                    // finish 等待页面
                    finish();
                  }
                }
              });
            }
          }

          @Override
          public void onFailure(int statusCode, String message) {
            //失败时不提示
          }
        });
  }

  @Override
  public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
    // Only check events count. Balance takes its text from balanceSufficient, while both
    // third-party methods share one fixed text.
    if (isChecked && buttonView == creditRb) {
      refreshPurchaseDesc();
      GATracker.trackEvent("payment", "method", "balance");
    } else if (isChecked && (buttonView == weChatPayRb || buttonView == aliPayRb)) {
      //第三方支付购买普及文案统一
      purchaseBtn.setText(R.string.confirm_purchase);
      GATracker.trackEvent("payment", "method", buttonView == weChatPayRb ? "wechat" : "alipay");
    }
  }

  public final void refreshPurchaseDesc() {
    if (balanceSufficient) {
      purchaseBtn.setText(R.string.pay_by_balance);
    } else {
      purchaseBtn.setText(R.string.insufficient_fund);
    }
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.purchase_btn) {
      // Registered before any payment starts so that onPayed, reTry and onFailed land here.
      CommonPaymentRequest.getInstance().setOnOrderStatusCallBack(this);
      if (creditRb.isChecked()) {
        // Blocks repeated taps; onResume and onBalanceChanged can also re-enable the button before
        // the delay ends.
        purchaseBtn.setEnabled(false);
        //余额支付延迟3秒再回调解锁
        purchaseBtn.postDelayed(new Runnable() {
          @Override
          public void run() {
            purchaseBtn.setEnabled(true);
          }
        }, 3000);
        if (balanceSufficient) {
          payByCredit();
        } else {
          // Opens recharge instead; after a top-up, onBalanceChanged recomputes sufficiency and
          // the button text.
          WalletRechargeActivity.launch(this, 2);
        }
      } else {
        //支付下单
        placeThirdPartyOrder(order.orderNumber);
      }
      GATracker.trackEvent("payment", "confirm", "click");
    } else if (id == R.id.back) {
      onBackPressed();
    }
  }

  public final void payByCredit() {
    // A null enableTradePasscode is treated as disabled, so the balance payment then goes through
    // without a passcode.
    if (AccountBalanceModel.getInstance().enableTradePasscode() != null
        && AccountBalanceModel.getInstance().enableTradePasscode()) {
      WalletPasswordVerificationActivity.launch(this, WalletPasswordVerificationActivity.REQUEST_CODE, order.orderNumber);
    } else {
      CommonPaymentRequest.getInstance().payByBalance(order.orderNumber);
    }
  }

  public void placeThirdPartyOrder(String orderNumber) {
    // WeChat is used when its radio is checked; otherwise Alipay is used.
    CommonPaymentRequest.getInstance().placeThirdPartyOrder(orderNumber, (weChatPayRb.isChecked() ? PayType.WXPAY_VOICE_NOTE : PayType.ALIPAY_VOICE_NOTE).payType(), new CommonPaymentRequest.OnPayInfoCallBack() {
      @Override
      public void onPayInfoSuccess(OrderWithPayInfo result) {
        // Dispatches on the payType returned with the order, not on the radio state.
        if (result.order.payType == PayType.WXPAY_VOICE_NOTE) {
          String payStr = result.payInfo;
          Gson gson = new Gson();
          // WeChat pay info is parsed into PayInfo with Gson, while Alipay pay info becomes a
          // JSONObject; a JSONException only prints the stack trace and no payment starts.
          PayInfo payInfo = gson.fromJson(payStr, PayInfo.class);
          CommonPaymentRequest.getInstance().payByWeChat(WalletPaymentActivity.this, payInfo);
        } else if (result.order.payType == PayType.ALIPAY_VOICE_NOTE) {
          try {
            CommonPaymentRequest.getInstance().payByAli(WalletPaymentActivity.this, new JSONObject(result.payInfo));
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onPayInfoFailed() {

      }
    });
  }

  @Override
  public void onPayed(Order order) {
    // Tells local listeners that the purchase succeeded before this screen closes.
    Intent intent = new Intent("com.obnevio.everconnection.action.BUY_TIMES_SUCCESS");
    LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    finish();
    AccountBalanceModel.getInstance().fetchTranscriptionAvailableTime(); //刷新转写次数
    ToastUtils.makeToast(R.string.pay_success, Toast.LENGTH_LONG).show();
  }

  @Override
  public void onResume() {
    super.onResume();
    // Re-enables the button when the user returns, for example from recharge or passcode
    // verification.
    purchaseBtn.setEnabled(true);
  }

  @Override
  public void reTry() {
    // 最多轮询10次订单状态
    if (maxQueryTimes < 10) {
      mHandler.postDelayed(new Runnable() {
        @Override
        public void run() {
          CommonPaymentRequest.getInstance().queryOrderStatus();
          maxQueryTimes += 1;
        }
      }, 1000);
    }
  }

  @Override
  public void onCancel() {

  }

  @Override
  public void onFailed(String resultStatus) {
    // Statuses without a fixed toast get a dialog offering customer support or cancel.
    if (isPaymentFailedTipToasted(resultStatus)) {
      return;
    }
    new ENAlertDialogBuilder(this)
        .setMessage(R.string.wallet_pay_failed_content)
        .setPositiveButton(R.string.wallet_pay_failed_contact_service, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            startActivity(WebActivity.createWebActivityIntent(WalletPaymentActivity.this, Uri.parse("https://support.vendor.example/im_client/")));
          }
        })
        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        }).create().show();
  }

  @Override
  public boolean isPinLockable() {
    return false;
  }

  @Override
  public void onBalanceChanged(String balanceCredit, String appStoreCredit) {
    balance.setText(balanceCredit.concat(getString(R.string.ever_coin)));
    // Recomputes sufficiency against the current order and updates the button text to match.
    balanceSufficient =
        AccountBalanceModel.getInstance().getBalanceInfo().nonITunesBalanceInCents > order.chargedPrice;
    refreshPurchaseDesc();
    purchaseBtn.setEnabled(true);
  }
}
