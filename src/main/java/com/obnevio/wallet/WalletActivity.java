/*
 * Runs the wallet screen: the live balance, a first page of orders and links to recharge, security
 * settings, FAQ and order history. onCreate registers as a balance listener and runs init, which
 * wires the clicks and defers the first request() until the order list has been measured. The
 * onSuccess handler uses that measured height to decide whether the orders would scroll. That
 * choice sets the item spacing and whether the "more" footer is drawn by the fixed view or by the
 * adapter. A successful recharge, reported back with request code 1, clears the list, fetches it
 * again and may show a security prompt.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.BootstrapUtils;
import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.ui.WebActivity;
import com.evernote.ui.helper.ENAlertDialogBuilder;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

public class WalletActivity extends EvernoteFragmentActivity implements View.OnClickListener, AccountBalanceModel.OnBalanceChangeListener {
    /**
     * The FAQ link used when BootstrapUtils reports a production build.
     */
    public static String FAQ_URL_PRODUCTION = "https://static.app.example/pay/wallet/tips";
    /**
     * The FAQ link used for non-production builds.
     */
    public static String FAQ_URL_STAGE = "https://static.stage-10.example/pay/wallet/tips";
    /**
     * The first list item's top offset in pixels, set in init from 10dp.
     */
    public int topMargin;
    /**
     * The spacing between items in pixels, set in init from 6dp; side insets use twice this value.
     */
    public int normalMargin;
    public TextView balance;
    public TextView balanceUnit;
    public WalletItemAdapter walletItemAdapter;
    public RecyclerView orderListRv;
    public Group emptyState;
    public View footerView;
    /**
     * The last parsed order reply, passed to order history by both footer clicks; it is null until
     * the first success.
     */
    public ListOrdersReply listOrdersReply;
    public AccountBalanceModel accountBalanceModel;
    /**
     * The list height minus 108dp, taken on the first pre-draw and compared with the estimated
     * item heights.
     */
    public int rvContentHeight;
    public Group netErrorGroup;

    public static void launch(Context context) {
        context.startActivity(new Intent(context, WalletActivity.class));
        GATracker.trackEvent("wallet", "entrance", "click");
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 matches the value passed to WalletRechargeActivity in onClick, so only a
        // completed recharge triggers a reload.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The adapter is cleared before the new request so the fresh orders do not stack on
            // the old ones.
            walletItemAdapter.clear();
            request();
            // The security dialog shows only when the shared model asks for it, and a tracking
            // event records each time it is shown.
            if (AccountBalanceModel.getInstance().isShowSecurityAlert()) {
                ENAlertDialogBuilder builder = new ENAlertDialogBuilder(WalletActivity.this);
                builder.setTitle(R.string.safety_security_alert)
                        .setMessage(R.string.safety_security_content)
                        .setPositiveButton(R.string.safety_security_go_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                WalletSecuritySettingActivity.launch(WalletActivity.this);
                                GATracker.trackEvent("recharge", "after_recharge", "click");
                            }
                        })
                        .setNegativeButton(R.string.safety_security_later, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        }).create().show();
                GATracker.trackEvent("recharge", "after_recharge", "show");
            }
        }
    }

    @Override
    public void onBalanceChanged(String balance, String balanceUnit) {
        // Fed by AccountBalanceModel after onCreate registers this screen; onDestroy removes the
        // registration.
        this.balance.setText(balance);
        this.balanceUnit.setText(balanceUnit);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.wallet_recharge_btn: {
                WalletRechargeActivity.launch(WalletActivity.this, 1);
                break;
            }
            case R.id.wallet_security_settings: {
                WalletSecuritySettingActivity.launch(WalletActivity.this);
                break;
            }
            case R.id.back: {
                onBackPressed();
                break;
            }
            case R.id.faq: {
                // The build flavor chooses which FAQ address opens in the in-app web screen.
                startActivity(WebActivity.createWebActivityIntent(WalletActivity.this, Uri.parse(BootstrapUtils.isProduction() ? FAQ_URL_PRODUCTION : FAQ_URL_STAGE)));
                break;
            }
            case R.id.footer_view: {
                // The fixed footer and the adapter's footer listener in init do the same thing, so
                // whichever one is visible opens order history.
                WalletOrderHistoryActivity.launch(WalletActivity.this, listOrdersReply);
                break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        accountBalanceModel = AccountBalanceModel.getInstance();
        // Registered before init so any balance update sent during setup reaches the views.
        accountBalanceModel.addOnBalanceChangeListener(this);
        init();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        accountBalanceModel.removeOnBalanceChangeListener(this);
    }

    public final void init() {
        topMargin = DpUtil.dip2px(this, 10);
        normalMargin = DpUtil.dip2px(this, 6);
        emptyState = findViewById(R.id.empty_state);
        netErrorGroup = findViewById(R.id.net_error_group);
        balance = findViewById(R.id.balance);
        // Shows the cached balance right away; onBalanceChanged replaces it later, along with the
        // unit.
        balance.setText(AccountBalanceModel.getInstance().getBalanceAmount());
        balanceUnit = findViewById(R.id.balance_unit);
        findViewById(R.id.wallet_recharge_btn).setOnClickListener(this);
        findViewById(R.id.wallet_security_settings).setOnClickListener(this);
        findViewById(R.id.back).setOnClickListener(this);
        findViewById(R.id.faq).setOnClickListener(this);
        footerView = findViewById(R.id.footer_view);
        footerView.setOnClickListener(this);
        orderListRv = findViewById(R.id.order_list);
        orderListRv.setLayoutManager(new LinearLayoutManager(this));
        walletItemAdapter = new WalletItemAdapter();
        orderListRv.setAdapter(walletItemAdapter);
        // The list height is only known at layout time, so the first request waits for the first
        // pre-draw. The listener removes itself first so the request runs only once.
        orderListRv.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                orderListRv.getViewTreeObserver().removeOnPreDrawListener(this);
                // For example, a 500px list on a density-1 screen gives 500 - 108 = 392px for the
                // order rows.
                rvContentHeight = orderListRv.getHeight() - DpUtil.dip2px(WalletActivity.this, 108);
                betterShowDialog(828);
                request();
                return true;
            }
        });

        walletItemAdapter.setOnFooterViewClickListener(new WalletItemAdapter.OnFooterViewClickListener() {
            @Override
            public void onFooterViewClick() {
                WalletOrderHistoryActivity.launch(WalletActivity.this, listOrdersReply);
            }
        });
    }

    public final void request() {
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        ListOrdersRequest listOrdersRequest = new ListOrdersRequest();
        // Only the first page of 10 orders is requested.
        listOrdersRequest.commonParams.pageSize = 10;
        HttpRequest.getInstance()
                .post()
                .header("auth-token", authToken)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + "/third/wallet/orders/v2/list")
                .isBody(true)
                .body(new Gson()
                        .toJson(listOrdersRequest, ListOrdersRequest.class))
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int requestId, String message) {
                        // On failure the adapter shows its header but no footer, and the fixed
                        // footer stays visible so history can still be opened.
                        betterRemoveAllDialogs(828);
                        walletItemAdapter.setHeaderEnable(true);
                        walletItemAdapter.setFooterEnable(false);
                        walletItemAdapter.notifyDataSetChanged();
                        netErrorGroup.setVisibility(View.VISIBLE);
                        footerView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onSuccess(int requestId, String body) {
                        betterRemoveAllDialogs(828);
                        listOrdersReply = new Gson().fromJson(body, ListOrdersReply.class);
                        if (listOrdersReply.orders != null) {
                            // The empty state shows only for a present but empty list.
                            emptyState.setVisibility(listOrdersReply.orders.isEmpty() ? View.VISIBLE : View.GONE);
                        }
                        // 计算是不是可以滚动
                        int listContentHeight = rvContentHeight;
                        // Each order is counted as 78dp, plus 30dp slack. With 392px available, 5
                        // orders need 390 + 30 = 420 and scroll, while 3 orders need 264 and do
                        // not.
                        int totalChildHeight = listOrdersReply.orders.size() * DpUtil.dip2px(WalletActivity.this, 78);
                        final boolean isRvContentScrollable = listContentHeight < totalChildHeight + DpUtil.dip2px(WalletActivity.this, 30);
                        //不可滚动则显示footer，否则不显示。
                        while (orderListRv.getItemDecorationCount() > 0) {
                            orderListRv.removeItemDecorationAt(0);
                        }
                        orderListRv.addItemDecoration(new RecyclerView.ItemDecoration() {
                            @Override
                            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                                super.getItemOffsets(outRect, view, parent, state);
                                int itemPosition = parent.getChildAdapterPosition(view);
                                // The first adapter position gets the larger top gap.
                                if (itemPosition == 0) {
                                    outRect.top = topMargin;
                                    outRect.bottom = normalMargin;
                                } else if (itemPosition == parent.getAdapter().getItemCount() - 1) {
                                    // The last position is inset only when the list does not
                                    // scroll; a scrolling list's last row keeps zero offsets.
                                    if (!isRvContentScrollable) {
                                        outRect.top = normalMargin;
                                        outRect.bottom = normalMargin;
                                        outRect.left = outRect.right = normalMargin * 2;
                                    }
                                } else {
                                    outRect.top = normalMargin;
                                    outRect.bottom = normalMargin;
                                    outRect.left = outRect.right = normalMargin * 2;
                                }
                            }
                        });
                        // Exactly one footer is shown: the fixed view when the list fits, and the
                        // adapter's in-list footer when it scrolls.
                        footerView.setVisibility(isRvContentScrollable ? View.GONE : View.VISIBLE);
                        walletItemAdapter.setHeaderEnable(true);
                        walletItemAdapter.setFooterEnable(isRvContentScrollable);
                        walletItemAdapter.addAll(listOrdersReply.orders, 1);
                        walletItemAdapter.notifyDataSetChanged();
                    }
                });
    }
}
