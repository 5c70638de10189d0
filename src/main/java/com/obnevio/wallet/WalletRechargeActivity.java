/*
 * Shows a wallet top-up screen: it loads the deposit packages from the wallet service, lays them
 * out as selectable cards in a three-column grid, and lets the user pay for the chosen one with
 * WeChat Pay or Alipay. A purchase runs in three steps through the CommonPaymentRequest singleton:
 * create an order for the selected product code, request third-party pay info for that order
 * number, then hand that pay info to the matching payment path. Payment results come back through
 * the order status callback that purchase registers on the singleton, and onDestroy clears it. The
 * shared AccountBalanceModel supplies the balance shown at the top and is refreshed after a
 * successful payment.
 */
package com.obnevio.wallet;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Space;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.LocaleUtil;
import com.evernote.util.ToastUtils;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.everconnection.wxapi.OrderStatusNotifier;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestBaseBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.orders.OrderResult;
import com.obnevio.wallet.request.orders.OrderWithPayInfo;
import com.obnevio.wallet.request.reply.LoadBalanceDepositeDataReply;
import com.obnevio.wallet.request.reply.model.BalanceDeposite;
import com.obnevio.wallet.request.reply.model.ClientType;
import com.obnevio.wallet.request.reply.model.Order;
import com.obnevio.wallet.request.reply.model.PayInfo;

import java.text.DecimalFormat;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletRechargeActivity extends EvernoteFragmentActivity implements View.OnClickListener, CommonPaymentRequest.OnOrderStatusCallBack, CompoundButton.OnCheckedChangeListener, AccountBalanceModel.OnBalanceChangeListener {

    /**
     * Number of grid columns; initView also pads the card count up to a multiple of this.
     */
    public static final int COL_SIZE = 3;
    /**
     * Height in dp of one grid row, used to shrink the grid when fewer than the maximum cells are
     * shown.
     */
    public static final int ROW_HEIGHT = 120;
    /**
     * initView uses this as a cap on grid cells, not rows: with three columns it allows six cards
     * in two rows, and later deposits are not shown.
     */
    public static final int MAX_DISPLAY_ROW_SIZE = 6;
    public static final String PROMO_CODE = "PROMO_CODE";
    public static final String KEEP_STAY = "KEEP_STAY";

    public static final int REQUEST_FROM_COMMON_PAY_PAGE = 2;

    public GridLayout gridLayout;
    public int margin;

    public TextView purchaseBtn;
    /**
     * Index of the selected card in both the deposit list and the grid's children; it stays 0
     * until a deposit is flagged default or a card is tapped, so purchase uses the first deposit
     * by default.
     */
    public int mLastSelectedItemIndex;
    /**
     * Last parsed deposit reply; purchase reads the product code and redemption code from it and
     * does nothing while it is null.
     */
    public LoadBalanceDepositeDataReply mLoadBalanceDepositeDataReply;
    public RadioButton wechatPayCb;
    public RadioButton aliPayCb;
    public CheckBox agreementCb;
    public TextView agreementTips;
    /**
     * Formats amounts held in hundredths, dropping trailing zeros.
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    public static final int REQUEST_FROM_WALLET_PAGE = 1;

    /**
     * Static, so the iOS payment-type dialog in onCreate appears at most once per process rather
     * than once per screen.
     */
    public static boolean isLatestPayTypeIosDialogPop = false;
    public String promoCode;
    public TextView balance;
    public boolean keepStay;

    /**
     * Counts the order status queries run by reTry over the activity's lifetime.
     */
    public int maxQueryTimes;

    public static Intent createWalletRechargeIntent(Context context) {
        return createWalletRechargeIntent(context, "", false);
    }

    /**
     * The promo code extra is added only when non-empty, so onCreate reads null for an empty code
     * and request then sends no promoCode param; KEEP_STAY is always written.
     */
    public static Intent createWalletRechargeIntent(Context context, String promoCode, boolean keepStay) {
        Intent intent = new Intent(context, WalletRechargeActivity.class);
        if (!TextUtils.isEmpty(promoCode)) {
            intent.putExtra(PROMO_CODE, promoCode);
        }
        intent.putExtra(KEEP_STAY, keepStay);
        return intent;
    }

    /**
     * Starts the screen for a result; since this overload passes keepStay false, onPayed sets
     * RESULT_OK and finishes after a payment.
     */
    public static void launch(Activity activity, int requestCode) {
        activity.startActivityForResult(createWalletRechargeIntent(activity), requestCode);
        GATracker.trackEvent("recharge", "page", "show");
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_recharge_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        promoCode = getIntent().getStringExtra(PROMO_CODE);
        keepStay = getIntent().getBooleanExtra(KEEP_STAY, false);
        balance = findViewById(R.id.current_balance);
        // Shows whatever balance the model already holds; onBalanceChanged updates it once a fetch
        // completes, which is why the listener is registered here and removed in onDestroy.
        balance.setText(AccountBalanceModel.getInstance().getBalanceAmount());
        AccountBalanceModel.getInstance().addOnBalanceChangeListener(this);
        // Fetch only when no balance info is loaded yet; initView also reads that info for the
        // unit label.
        if (AccountBalanceModel.getInstance().getBalanceInfo() == null) {
            AccountBalanceModel.getInstance().fetchAccountBalanceInfo();
        }
        gridLayout = findViewById(R.id.recharge_amount_list);
        gridLayout.setColumnCount(COL_SIZE);
        // Initial row count; initView replaces it once the deposit count is known.
        gridLayout.setRowCount(2);
        margin = DpUtil.dip2px(this, 10);
        // Shows a progress dialog keyed by this id; both callbacks in request remove it by the
        // same id.
        betterShowDialog(828);
        request();

        purchaseBtn = findViewById(R.id.purchase_btn);
        purchaseBtn.setOnClickListener(this);
        wechatPayCb = findViewById(R.id.payment_cb_wechat);

        aliPayCb = findViewById(R.id.payment_cb_alipay);
        agreementCb = findViewById(R.id.cb_agreement);
        agreementTips = findViewById(R.id.agreement_tips);
        // Purchase stays enabled only while the agreement box is checked; unchecking disables it
        // and shows the tips text.
        agreementCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    purchaseBtn.setEnabled(true);
                    agreementTips.setVisibility(View.GONE);
                } else {
                    purchaseBtn.setEnabled(false);
                    agreementTips.setVisibility(View.VISIBLE);
                }
            }
        });
        final String terms = getString(R.string.wallet_terms_of_service);
        final String agreement = getString(R.string.agreement_tips);
        SpannableStringBuilder tosSpannableStringBuilder = new SpannableStringBuilder(agreement);
        // Both spans cover the terms substring inside the agreement text: i is where it starts, j
        // one past its end.
        int i = agreement.indexOf(terms);
        int j = agreement.indexOf(terms) + terms.length();
        tosSpannableStringBuilder.setSpan(new ForegroundColorSpan(Color.parseColor("#4A9BF7")), i,
                j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is needed for the ClickableSpan below to receive taps inside the
        // checkbox text.
        agreementCb.setMovementMethod(LinkMovementMethod.getInstance());
        tosSpannableStringBuilder.setSpan(new ClickableSpan() {
            public void onClick(@NonNull View view) {
                startActivity(WebActivity.createWebActivityIntent(WalletRechargeActivity.this,
                        Uri.parse("https://www.app.example/new/legal/tos/")));
            }

            // Draws the terms in the paint's link color with an underline.
            public void updateDrawState(@NonNull TextPaint ds) {
                ds.setColor(ds.linkColor);
                ds.setUnderlineText(true);
            }

        }, i, j, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreementCb.setText(tosSpannableStringBuilder);
        findViewById(R.id.back).setOnClickListener(this);
        // Shown only when the last recharge came from an iOS client, and at most once per process
        // because the static flag is set before showing.
        if (!isLatestPayTypeIosDialogPop &&
                AccountBalanceModel.getInstance().lastRechargeClientType() == ClientType.IOS) {
            isLatestPayTypeIosDialogPop = true;
            new ENAlertDialogBuilder(this)
                    .setTitle(R.string.payment_type_tip_title)
                    .setMessage(R.string.payment_type_tip_content)
                    .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            GATracker.trackEvent("recharge", "ios_confirm", "click");
                        }
                    })
                    .create()
                    .show();
            GATracker.trackEvent("recharge", "ios_confirm", "show");
        }
        OrderStatusNotifier.getInstance().setOrderTypeWallet();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the payment singleton so order status callbacks stop
        // reaching it after it is destroyed.
        CommonPaymentRequest.getInstance().setOnOrderStatusCallBack(null);
        AccountBalanceModel.getInstance().removeOnBalanceChangeListener(this);
    }

    public final void request() {
        String authToken = "";
        // If the account lookup throws, the request still goes out with an empty auth-token
        // header.
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception ex) {
            LOGGER.error("Got Exception in doPost while building request", ex);
        }
        // Simplified or other Chinese locales send "zh"; every other locale sends "en".
        HttpRequestBaseBuilder builder = HttpRequest.getInstance().get()
                .header("locale", LocaleUtil.isLocaleSimplifiedChinese() || LocaleUtil.isLocaleChinese() ? "zh" : "en")
                .header("auth-token", authToken)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString());
        if (!TextUtils.isEmpty(promoCode)) {
            builder.param("promoCode", promoCode);
        }
        builder.url(getAccount().info().getServiceUrl() + "/third/wallet/balances/v1/deposites")
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int code, String msg) {
                        // On failure only the progress dialog is removed, so the grid stays empty
                        // and purchase stays a no-op.
                        betterRemoveDialog(828);
                    }

                    @Override
                    public void onSuccess(int code, String body) {
                        betterRemoveDialog(828);
                        // The reply is stored before the grid is built because purchase later
                        // reads deposits by the selected card's index.
                        LoadBalanceDepositeDataReply loadBalanceDepositeDataReply = new Gson().fromJson(body, LoadBalanceDepositeDataReply.class);
                        mLoadBalanceDepositeDataReply = loadBalanceDepositeDataReply;
                        initView(loadBalanceDepositeDataReply.balanceDeposites);
                    }
                });
    }

    public final void initView(List<BalanceDeposite> balanceDeposites) {
        // With no deposits nothing is added and the selection index keeps its default.
        if (balanceDeposites == null || balanceDeposites.isEmpty()) {
            return;
        }
        int count = balanceDeposites.size();
        // Rounds the card count up to full rows, then caps it. For example, 2 deposits give 3
        // cells in 1 row and the grid height becomes one ROW_HEIGHT; 4 give 6 cells in 2 rows with
        // the layout height unchanged; 8 round up to 9 and are capped at 6, so only the first six
        // are shown.
        int elementSize = (int) (Math.ceil(1.0F * count / COL_SIZE) * COL_SIZE);
        elementSize = Math.min(elementSize, MAX_DISPLAY_ROW_SIZE);
        int maxRowCount = elementSize / COL_SIZE;
        // The height is only set when fewer than the maximum cells are used; with all six, the
        // layout's own height is kept.
        if (elementSize != MAX_DISPLAY_ROW_SIZE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) gridLayout.getLayoutParams();
            layoutParams.height = maxRowCount * DpUtil.dip2px(WalletRechargeActivity.this, ROW_HEIGHT);
            gridLayout.setLayoutParams(layoutParams);
        }
        gridLayout.setRowCount(maxRowCount);
        for (int i = 0; i < elementSize; i++) {
            BalanceDeposite balanceDeposite = null;
            if (i < balanceDeposites.size()) {
                balanceDeposite = balanceDeposites.get(i);
            }
            GridLayout.LayoutParams params = new GridLayout.LayoutParams();
            // Zero width and height with weight 1 make each cell share its row and column space
            // equally.
            params.width = 0;
            params.height = 0;
            // Cell i sits at column i % 3 and row i / 3; for example, index 4 goes to column 1,
            // row 1.
            params.columnSpec = GridLayout.spec(i % COL_SIZE, 1F);
            params.rowSpec = GridLayout.spec(i / COL_SIZE, 1F);
            // Cells past the last deposit get empty Spaces so a partial row keeps equal column
            // widths.
            if (balanceDeposite == null) {
                gridLayout.addView(new Space(this), params);
            } else {
                params.setMargins(margin, margin, margin, margin);
                View view = View.inflate(this, R.layout.recharge_product_item, null);
                TextView productValue = view.findViewById(R.id.product_value);
                TextView price = view.findViewById(R.id.price);
                TextView promotionName = view.findViewById(R.id.bonus);
                if (TextUtils.isEmpty(balanceDeposite.everCoinDisplay)) {
                    // Values are in hundredths, and "#.##" drops trailing zeros. For example, 1000
                    // shows "10" and 1250 shows "12.5", followed by the balance unit on a new
                    // line when the balance info is already loaded.
                    String valueText = decimalFormat.format(balanceDeposite.productValue / 100F);
                    if (AccountBalanceModel.getInstance().getBalanceInfo() != null) {
                        valueText = valueText.concat("\n").concat(AccountBalanceModel.getInstance().getBalanceInfo().balanceUnit);
                    }
                    productValue.setText(valueText);
                } else {
                    productValue.setText(balanceDeposite.everCoinDisplay);
                }
                // Price is also in hundredths: 999 shows "￥9.99".
                price.setText("￥" + decimalFormat.format(balanceDeposite.unitPrice / 100F));

                if (TextUtils.isEmpty(balanceDeposite.promotionName)) {
                    promotionName.setVisibility(View.GONE);
                } else {
                    promotionName.setVisibility(View.VISIBLE);
                    promotionName.setText(balanceDeposite.promotionName);
                }
                gridLayout.addView(view, params);
                // Called after addView so the child at index i exists; cards and spaces are added
                // in list order, so the grid child index equals the deposit index.
                if (balanceDeposite.defaultSelected) {
                    setItemSelected(true, i);
                    mLastSelectedItemIndex = i;
                }
                final int index = i;
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping the already selected card does nothing; otherwise the new card
                        // is highlighted, the old one cleared, and its 1-based position is
                        // tracked.
                        if (mLastSelectedItemIndex == index) {
                            return;
                        }
                        setItemSelected(true, index);
                        setItemSelected(false, mLastSelectedItemIndex);
                        mLastSelectedItemIndex = index;
                        GATracker.trackEvent("recharge", "price", String.valueOf(index + 1));
                    }
                });
            }
        }
    }

    /**
     * Finds the card's views through the grid child at index, which matches the deposit index
     * because children are added in list order.
     */
    public final void setItemSelected(boolean isSelected, int index) {
        View childAt = gridLayout.getChildAt(index);

        final View root = childAt.findViewById(R.id.card_root);

        final TextView bonus = childAt.findViewById(R.id.bonus);
        final TextView priceUnit = childAt.findViewById(R.id.price_unit);
        final TextView price = childAt.findViewById(R.id.price);
        final TextView productValue = childAt.findViewById(R.id.product_value);
        final ImageView itemSelectedIcon = childAt.findViewById(R.id.item_selected_icon);

        setItemSelected(isSelected, root, bonus, priceUnit, price, productValue, itemSelectedIcon);
    }

    /**
     * Selected cards get the selected background, orange price and product value, a selected bonus
     * state and the check icon; unselected ones return to gray price text and a green product
     * value.
     */
    public final void setItemSelected(boolean isSelected, View root, TextView bonus, TextView priceUnit, TextView price, TextView productValue, ImageView itemSelectedIcon) {


        root.setBackgroundResource(isSelected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);
        int textColor = isSelected ? Color.parseColor("#FA6104") : getResources().getColor(R.color.gray_33);
        bonus.setSelected(isSelected);
        priceUnit.setTextColor(textColor);
        price.setTextColor(textColor);
        productValue.setTextColor(Color.parseColor(isSelected ? "#FA6104" : "#00B548"));
        itemSelectedIcon.setVisibility(isSelected ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.purchase_btn:
                GATracker.trackEvent("recharge", "price", "recharge_confirm");
                purchase();
                break;
            case R.id.back:
                onBackPressed();
                break;
        }
    }

    /**
     * Does nothing unless deposits have loaded and the selected index is within them. The activity
     * is registered as the order status callback before the order is created so payment results
     * from the singleton reach onPayed, onFailed and reTry.
     */
    public final void purchase() {
        if (mLoadBalanceDepositeDataReply != null
                && mLoadBalanceDepositeDataReply.balanceDeposites != null
                && mLoadBalanceDepositeDataReply.balanceDeposites.size() > mLastSelectedItemIndex) {
            CommonPaymentRequest.getInstance().setOnOrderStatusCallBack(this);
            CommonPaymentRequest.getInstance().createOrder(mLoadBalanceDepositeDataReply.balanceDeposites.get(mLastSelectedItemIndex)
                    .productCode, "", mLoadBalanceDepositeDataReply.redemptionCode, null, null, new CommonPaymentRequest.OnOrderInfoCallBack() {
                @Override
                public void onOrderCreatedSuccess(OrderResult orderResult) {
                    // The new order's number is passed on to request pay info for the chosen
                    // method.
                    placeThirdPartyOrder(orderResult.order.orderNumber);
                }

                @Override
                public void onOrderCreatedFailed() {
                }
            });
        }
    }

    public void placeThirdPartyOrder(String orderNumber) {
        // WeChat Pay when its radio button is checked, Alipay otherwise, including when neither is
        // checked.
        PayType payType = wechatPayCb.isChecked() ? PayType.WXPAY_VOICE_NOTE : PayType.ALIPAY_VOICE_NOTE;
        CommonPaymentRequest.getInstance().placeThirdPartyOrder(orderNumber, payType.payType(),
                new CommonPaymentRequest.OnPayInfoCallBack() {
                    @Override
                    public void onPayInfoSuccess(OrderWithPayInfo orderWithPayInfo) {
                        // The branch follows the pay type returned with the order, not the one
                        // requested here.
                        PayType payType = orderWithPayInfo.order.payType;
                        if (payType == PayType.WXPAY_VOICE_NOTE) {
                            // WeChat pay info is mapped to PayInfo with Gson, while Alipay's is
                            // passed as a raw JSONObject; a JSON parse error on the Alipay path is
                            // only printed and no payment starts.
                            PayInfo payInfo = new Gson().fromJson(orderWithPayInfo.payInfo, PayInfo.class);
                            CommonPaymentRequest.getInstance().payByWeChat(WalletRechargeActivity.this, payInfo);
                        } else if (payType == PayType.ALIPAY_VOICE_NOTE) {
                            try {
                                CommonPaymentRequest.getInstance().payByAli(WalletRechargeActivity.this, new JSONObject(orderWithPayInfo.payInfo));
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
        // Refreshes the shared balance so this screen and other listeners show the new amount.
        AccountBalanceModel.getInstance().fetchAccountBalanceInfo();
        // With keep-stay set the screen stays open; otherwise it reports RESULT_OK to the caller
        // that started it for a result.
        if (!keepStay) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onFailed(String errorList) {
        isPaymentFailedTipToasted(errorList);
    }

    @Override
    public void onCancel() {
    }

    /**
     * Returns true only when a toast was shown for one of the two known codes; any other code
     * shows nothing.
     */
    public final boolean isPaymentFailedTipToasted(String errorCode) {
        int toastTextId = -1;
        // "1005": Alipay not installed, "1001": WeChat not installed
        if (TextUtils.equals(errorCode, "1005")) {
            toastTextId = R.string.yx_payment_alipay_not_installed;
        } else if (TextUtils.equals(errorCode, "1001")) {
            toastTextId = R.string.yx_payment_wechat_not_installed;
        }
        if (toastTextId != -1) {
            ToastUtils.showToast(toastTextId);
            return true;
        }
        return false;
    }

    @Override
    public void onBalanceChanged(String balance, String unit) {
        // Sets the balance field's text, not the parameter; the unit is ignored here.
        this.balance.setText(balance);
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Tracks which payment method was picked; unchecking is ignored.
        if (isChecked) {
            if (buttonView == wechatPayCb) {
                GATracker.trackEvent("recharge", "payment", "wechat");
            } else if (buttonView == aliPayCb) {
                GATracker.trackEvent("recharge", "payment", "alipay");
            }
        }
    }

    @Override
    public void reTry() {
        // at most 10 order status queries
        if (maxQueryTimes >= 10) {
            return;
        }
        // Each query runs one second later on the activity's handler, and the counter rises only
        // when the query actually runs.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                CommonPaymentRequest.getInstance().queryOrderStatus();
                maxQueryTimes++;
            }
        }, 1000);
    }
}
