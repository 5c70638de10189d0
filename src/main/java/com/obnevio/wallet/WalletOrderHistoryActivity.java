/*
 * Lists a user's wallet orders page by page and loads more as the user scrolls to the end. The
 * caller may pass an already-fetched first page, which is shown at once and moves the page counter
 * on. request then posts a page query with the account's auth token, and its callback either
 * appends the returned orders, marks the list complete, or shows the error group. isLoading and
 * isAllLoaded gate request so scrolling cannot start a second query while one is in flight or
 * after an empty page.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.orders.ListOrdersReply;
import com.obnevio.wallet.request.param.ListOrdersRequest;

public class WalletOrderHistoryActivity extends EvernoteFragmentActivity {

    public RecyclerView orderHistoryRv;
    public Group emptyState, netErrorGroup;
    public static final String BUNDLE_KEY = "BUNDLE_KEY";
    public static final String FIRST_PAGE_ORDER_DATA = "FIRST_PAGE_ORDER_DATA";
    public WalletItemAdapter walletItemAdapter;
    /**
     * Next page to ask for, starting at 1; it advances only after a page with orders has been
     * shown.
     */
    public int pageIndex = 1;
    /**
     * isAllLoaded is set once a page comes back empty and then blocks every further request;
     * isLoading blocks overlapping requests; haveOrder records that at least one order was shown.
     */
    public boolean isAllLoaded;
    public boolean isLoading;
    public boolean haveOrder;
    public LinearLayoutManager linearLayoutManager;
    public ListOrdersReply listOrdersReply;
    public int normalMargin;

    public static void launch(Context mContext, ListOrdersReply orders) {
        Intent intent = new Intent(mContext, WalletOrderHistoryActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(FIRST_PAGE_ORDER_DATA, orders);
        intent.putExtra(BUNDLE_KEY, bundle);
        mContext.startActivity(intent);
        GATracker.trackEvent("wallet", "all_records", "click");
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_order_history;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        orderHistoryRv = findViewById(R.id.order_history_rv);
        emptyState = findViewById(R.id.empty_state);
        netErrorGroup = findViewById(R.id.net_error_group);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        linearLayoutManager = new LinearLayoutManager(this);
        orderHistoryRv.setLayoutManager(linearLayoutManager);
        walletItemAdapter = new WalletItemAdapter();
        orderHistoryRv.setAdapter(walletItemAdapter);

        // Every row gets 6 dp above and below and twice that on the left and right.
        normalMargin = DpUtil.dip2px(this, 6);

        orderHistoryRv.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                outRect.top = normalMargin;
                outRect.bottom = normalMargin;
                outRect.left = normalMargin * 2;
                outRect.right = normalMargin * 2;
            }
        });

        // With both disabled, addAll appends only order rows, so the adapter's item count matches
        // the number of orders and each new page's range starts at the old count.
        walletItemAdapter.setFooterEnable(false);
        walletItemAdapter.setHeaderEnable(false);

        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        if (bundle != null) {
            listOrdersReply = bundle.getParcelable(FIRST_PAGE_ORDER_DATA);
        }

        // A first page with orders is shown right away. Example: a passed page of 10 orders moves
        // pageIndex from 1 to 2, so the request at the end of onCreate asks for page 2; with no
        // passed page, page 1 is requested instead.
        if (listOrdersReply != null && listOrdersReply.orders != null && listOrdersReply.orders.size() != 0) {
            walletItemAdapter.addAll(listOrdersReply.orders, 1);
            walletItemAdapter.notifyDataSetChanged();
            haveOrder = true;
            pageIndex++;
        }

        orderHistoryRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isAllLoaded) {
                    int lastItemPos = linearLayoutManager.findLastVisibleItemPosition();
                    // Loads more only when the last adapter row is visible; repeated scroll events
                    // while a page is in flight are dropped by the isLoading check in request.
                    if (lastItemPos == walletItemAdapter.getItemCount() - 1) {
                        request();
                    }
                }
            }
        });
        request();
    }

    /**
     * If reading the token throws, the error is logged and the request is still sent with the
     * token's initial value.
     */
    public final void request() {
        if (isLoading || isAllLoaded) return;
        isLoading = true;
        String token = "";
        try {
            token = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            WalletOrderHistoryActivity.LOGGER.error("Got Exception in doPost while building request", e);
        }
        // The body is the Gson JSON of the request object with the page number and a fixed page
        // size of 10.
        ListOrdersRequest ordersRequest = new ListOrdersRequest();
        ordersRequest.commonParams.pageNumber = pageIndex;
        ordersRequest.commonParams.pageSize = 10;
        Gson gson = new Gson();
        String para = gson.toJson(ordersRequest, ListOrdersRequest.class);
        HttpRequest.getInstance().post()
                .header("auth-token", token)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + "/third/wallet/orders/v2/list")
                .isBody(true)
                .body(para)
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onSuccess(int code, String data) {
                        isLoading = false;
                        // An empty or null order list marks the history as complete, and no later
                        // scroll triggers another request.
                        ListOrdersReply ordersReply = new Gson().fromJson(data, ListOrdersReply.class);
                        isAllLoaded = ordersReply.orders == null || ordersReply.orders.isEmpty();
                        // The empty-state view appears only when nothing has ever been shown, so
                        // an empty final page after earlier pages just ends loading.
                        if (isAllLoaded && !haveOrder) {
                            emptyState.setVisibility(View.VISIBLE);
                        } else if (!isAllLoaded) {
                            haveOrder = true;
                            int originCount = walletItemAdapter.getItemCount();
                            int insertSize = ordersReply.orders.size();
                            walletItemAdapter.addAll(ordersReply.orders, 1);
                            // Inserted rows are announced as a range starting at the old count, so
                            // rows already on screen are not rebound.
                            walletItemAdapter.notifyItemRangeInserted(originCount, insertSize);
                            pageIndex++;
                        }
                    }

                    @Override
                    public void onFailure(int status, String message) {
                        isLoading = false;
                        netErrorGroup.setVisibility(View.VISIBLE);
                    }
                });
    }

}
