/*
 * Shows one wallet order on its own screen. launch puts the Order as a Parcelable inside a Bundle
 * stored under one intent extra, and onCreate reads it back under the same two keys, closing the
 * screen when either is missing. The order then fills the amount, unit, status, number, title,
 * time and payment-type views through the shared OrderItemUtil formatters.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.evernote.ui.EvernoteFragmentActivity;
import com.obnevio.everconnection.R;
import com.obnevio.wallet.request.reply.model.Order;

public class WalletOrderDetailActivity extends EvernoteFragmentActivity {
    public static final String BUNDLE = "bundle";
    public static final String ORDER_DATA = "order_data";

    /**
     * The nested bundle is needed because onCreate looks for the order only inside the BUNDLE
     * extra, not among the top-level intent extras.
     */
    public static void launch(Context mContext, Order order){
        Intent intent = new Intent(mContext, WalletOrderDetailActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable(ORDER_DATA, order);
        intent.putExtra(BUNDLE, bundle);
        mContext.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.wallet_order_detail_activity;
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getBundleExtra(BUNDLE);
        Order order = null;
        if (bundle != null) {
            order = bundle.getParcelable(ORDER_DATA);
        }
        // Finishing here stops before any view is looked up or bound.
        if (order == null){
            finish();
            return;
        }
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // The amount text and the unit share this one color.
        int orderAmountColor = OrderItemUtil.orderAmountColor(order);
        final TextView desc = findViewById(R.id.amount_desc);
        // The coin suffix is stripped from the formatted amount so it can be shown apart in the
        // unit view, which appears only when the order uses that suffix.
        desc.setText(OrderItemUtil.orderAmount(order).replace(getString(R.string.ever_coin), ""));
        desc.setTextColor(orderAmountColor);
        TextView unit = findViewById(R.id.unit);
        unit.setVisibility(OrderItemUtil.isEverCoinSuffix(order) ? View.VISIBLE : View.GONE);
        unit.setTextColor(orderAmountColor);
        TextView orderStatus = findViewById(R.id.order_status);
        orderStatus.setText(OrderItemUtil.orderState(order.status));
        TextView transCodeDesc = findViewById(R.id.trans_code_desc);
        TextView transContentDesc = findViewById(R.id.trans_content_desc);
        TextView transTimeDesc = findViewById(R.id.trans_time_desc);
        TextView transPayWayDesc = findViewById(R.id.trans_pay_way_desc);
        transCodeDesc.setText(order.orderNumber);
        transContentDesc.setText(order.title);
        transTimeDesc.setText(OrderItemUtil.orderTime(order.modifiedTime));
        transPayWayDesc.setText(OrderItemUtil.payTypeDesc(order.payType));
    }


}
