/*
 * Shows transcription-time packs in a two-column grid and hands the chosen pack to the payment
 * screen. onCreate binds the views, starts the pack-list POST in request() and asks
 * AccountBalanceModel for the remaining time and balance. A successful reply goes to
 * onDurationPacketListLoaded, which sizes the grid and builds each cell through addGridView. Cell
 * clicks keep mLastSelectedItemIndex, selectedDurationPacket and the button label in step, and
 * setItemSelected restyles the cells. The available-time listener fills the credit text; it is
 * registered in onCreate and removed in onDestroy so the shared model does not keep calling a
 * destroyed screen.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.everconnection.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.param.RequestParams;
import com.obnevio.wallet.request.reply.DurationPacketListReply;
import com.obnevio.wallet.request.reply.model.DurationPacket;

import java.text.DecimalFormat;
import java.util.List;

public class TranscriptionsPaymentActivity extends EvernoteFragmentActivity implements AccountBalanceModel.OnTranscriptionAvailableTimeChangeListener {
    /**
     * Caps the number of grid cells, not rows: six cells at two columns gives three rows.
     */
    public static final int MAX_DISPLAY_ROW_SIZE = 6;
    public static final int GRID_COL_SIZE = 2;
    /**
     * Row height in dp; it is converted to pixels before use.
     */
    public static final int ROW_HEIGHT = 100;
    /**
     * Grid position of the highlighted pack; it stays 0 unless a pack arrives marked selected or
     * the user taps another cell.
     */
    public int mLastSelectedItemIndex;
    public GridLayout itemGridLayout;
    public TextView credit;
    /**
     * Drops trailing zeros and keeps at most two decimals, so 1.50 shows as "1.5" and 2.00 as "2".
     */
    public final DecimalFormat decimalFormat = new DecimalFormat("#.##");
    public Button purchaseBtn;
    /**
     * Stays null until the list loads, and the purchase click does nothing while it is null.
     */
    public DurationPacket selectedDurationPacket;
    public int margin;
    public Group contentGroup;
    public Group netErrorGroup;

    public static Intent createTranscriptionsPaymentIntent(Context context) {
        return new Intent(context, TranscriptionsPaymentActivity.class);
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    public static void launch(Context context) {
        context.startActivity(new Intent(context, TranscriptionsPaymentActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.transcriptions_payment;
    }

    @Override
    public void OnTranscriptionAvailableTimeChanged(int balance, String balanceAmountShow) {
        if (credit != null) {
            credit.setText(balanceAmountShow);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        findViewById(R.id.transcription_history).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TranscriptionHistoryActivity.launch(v.getContext());
                GATracker.trackEvent("transcriptions", "details", "click");
            }
        });
        credit = findViewById(R.id.transcriptions_credit);
        netErrorGroup = findViewById(R.id.net_error_group);
        contentGroup = findViewById(R.id.content_group);
        purchaseBtn = findViewById(R.id.purchase_btn);
        purchaseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDurationPacket != null) {
                    WalletPaymentActivity.launch(v.getContext(), selectedDurationPacket.productCode, selectedDurationPacket.name);
                    GATracker.trackEvent("transcriptions", "quota", "quota_confirm");
                }
            }
        });
        itemGridLayout = findViewById(R.id.item_grid);
        itemGridLayout.setColumnCount(GRID_COL_SIZE);
        margin = DpUtil.dip2px(this, 8);
        // The pack list loads asynchronously; the grid fills later, in onSuccess.
        request();
        AccountBalanceModel.getInstance().fetchTranscriptionAvailableTime();
        // the payment screen reads the balance when its order is made
        AccountBalanceModel.getInstance().fetchAccountBalanceInfo();
        AccountBalanceModel.getInstance().addOnTranscriptionAvailableTimeChangeListener(this);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        GATracker.trackEvent("transcriptions", "page", "show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AccountBalanceModel.getInstance().removeOnTranscriptionAvailableTimeChangeListener(this);
    }

    @Override
    public void setStatusBarColor() {

    }

    /**
     * Empty or null lists return early, so the grid stays blank and no pack is selected.
     */
    public final void onDurationPacketListLoaded(final List<DurationPacket> packets) {
        if (packets == null || packets.isEmpty()) return;
        // Rounds the pack count up to whole rows of cells. For example, 3 packets give ceil(1.5) =
        // 2 rows and 2 * 2 = 4 cells; 7 packets give 8 cells, which the cap cuts to 6.
        int displayRowSize = (int) Math.ceil(packets.size() * 1.0f / GRID_COL_SIZE) * GRID_COL_SIZE;
        int gridMaxRow;
        displayRowSize = Math.min(displayRowSize, MAX_DISPLAY_ROW_SIZE);
        gridMaxRow = displayRowSize / GRID_COL_SIZE;
        // Only a grid with fewer than the maximum cells is shrunk to rows times ROW_HEIGHT. A full
        // six-cell grid keeps the height set in the layout.
        if (displayRowSize != MAX_DISPLAY_ROW_SIZE) {
            ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) itemGridLayout.getLayoutParams();
            layoutParams.height = DpUtil.dip2px(this, ROW_HEIGHT) * gridMaxRow;
            itemGridLayout.setLayoutParams(layoutParams);
        }
        itemGridLayout.setRowCount(gridMaxRow);
        // Cells past the last packet get an empty, equally weighted Space. This keeps an odd last
        // pack at half width, so with 3 packets cell 3 is a Space.
        for (int i = 0; i < displayRowSize; i++) {
            if (packets.size() <= i) {
                GridLayout.LayoutParams lp = new GridLayout.LayoutParams();
                lp.width = 0;
                lp.height = 0;
                lp.columnSpec = GridLayout.spec(i % GRID_COL_SIZE, 1f);
                lp.rowSpec = GridLayout.spec(i / GRID_COL_SIZE, 1f);
                itemGridLayout.addView(new Space(this), lp);
            } else {
                addGridView(i, packets.get(i));
            }
        }
        // Reads the pack at the remembered index, which addGridView sets when a pack arrives
        // marked selected and which defaults to 0. The button label converts seconds to hours:
        // 5400 seconds shows as "1.5".
        DurationPacket packet = packets.get(mLastSelectedItemIndex);
        selectedDurationPacket = packet;
        purchaseBtn.setText(getString(R.string.confirm_purchase_transcriptions,
                decimalFormat.format(packet.duration * 1.0f / 3600).concat(getString(R.string.hour))));
    }

    public final void addGridView(final int index, final DurationPacket durationPacket) {
        // Inflates one product cell. Durations are stored in seconds and prices in hundredths, so
        // 7200 seconds shows as "2" hours and a price of 1990 as "19.9".
        View view = View.inflate(this, R.layout.transcrption_product_item, null);
        TextView dur = view.findViewById(R.id.dur);
        TextView unit = view.findViewById(R.id.dur_unit);
        TextView realPrice = view.findViewById(R.id.real_price);
        TextView originalPrice = view.findViewById(R.id.original_price);
        ImageView selectedIcon = view.findViewById(R.id.item_selected_icon);
        dur.setText(decimalFormat.format(durationPacket.duration * 1.0f / 3600));
        unit.setText(R.string.hour);
        // Builds the label text once so later clicks can reuse it without formatting again.
        final String purchaseStr = dur.getText().toString().concat(unit.getText().toString());
        realPrice.setText(decimalFormat.format(durationPacket.discountPrice * 1.0f / 100).concat(" ")
                .concat(getString(R.string.ever_coin)));
        originalPrice.setText(getString(R.string.original_price, decimalFormat.format(durationPacket.price * 1.0f / 100)
                .concat(" ").concat(getString(R.string.ever_coin))));
        // Strikes through the list price so it reads as crossed out next to the discount price.
        originalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
        GridLayout.LayoutParams params = new GridLayout.LayoutParams();
        // A zero size with weight 1 on both specs lets GridLayout share the space equally between
        // cells.
        params.width = 0;
        params.height = 0;
        params.columnSpec = GridLayout.spec(index % GRID_COL_SIZE, 1f);
        params.rowSpec = GridLayout.spec(index / GRID_COL_SIZE, 1f);
        params.setMargins(margin, margin, margin, margin);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the current cell does nothing, which avoids turning its highlight off by
                // mistake.
                if (mLastSelectedItemIndex == index) return;
                // Both calls find cells with getChildAt, so they depend on cells being added in
                // grid order, which makes the child index equal the packet index.
                setItemSelected(true, index);
                setItemSelected(false, mLastSelectedItemIndex);
                mLastSelectedItemIndex = index;
                purchaseBtn.setText(getString(R.string.confirm_purchase_transcriptions, purchaseStr));
                selectedDurationPacket = durationPacket;
                GATracker.trackEvent("transcriptions", "quota", String.valueOf(index + 1));
            }
        });
        // A pack the server marks as selected is highlighted when it is built and becomes the
        // remembered index that onDurationPacketListLoaded reads.
        if (durationPacket.selected) {
            mLastSelectedItemIndex = index;
            setItemSelected(true, view, dur, unit, selectedIcon);
            GATracker.trackEvent("transcriptions", "quota", String.valueOf(mLastSelectedItemIndex + 1));
        }
        itemGridLayout.addView(view, params);
    }


    public final void request() {
        // The same dialog id is removed in both callbacks, so the progress dialog closes whether
        // or not the request succeeds.
        betterShowDialog(828);
        // If reading the account fails, the request still goes out with an empty auth header.
        String authToken = "";
        try {
            authToken = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            LOGGER.error("Got Exception in doPost while building request", e);
        }
        HttpRequest.getInstance()
                .post()
                .header("auth", authToken)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + "/third/voice/api/voice/durationPacketList")
                .isBody(true)
                .body(new Gson()
                        .toJson(new RequestParams(), RequestParams.class))
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int requestId, String message) {
                        betterRemoveDialog(828);
                        // On failure, the network-error group replaces the whole content group.
                        netErrorGroup.setVisibility(View.VISIBLE);
                        contentGroup.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(int requestId, String body) {
                        betterRemoveDialog(828);
                        // The purchase button is enabled only after a successful reply, before the
                        // list is parsed.
                        purchaseBtn.setEnabled(true);
                        DurationPacketListReply result = new Gson().fromJson(body, DurationPacketListReply.class);
                        onDurationPacketListLoaded(result.data);
                    }
                });
    }

    public final void setItemSelected(boolean selected, int index) {
        // This overload looks up the cell's parts by id and passes them to the full overload.
        View view = itemGridLayout.getChildAt(index);
        TextView dur = view.findViewById(R.id.dur);
        TextView unit = view.findViewById(R.id.dur_unit);
        ImageView selectedIcon = view.findViewById(R.id.item_selected_icon);
        setItemSelected(selected, view, dur, unit, selectedIcon);
    }

    public final void setItemSelected(boolean selected, View view, TextView dur, TextView unit, ImageView selectedIcon) {
        view.setBackgroundResource(selected ? R.drawable.transcription_item_bg_selected : R.drawable.transcription_item_bg);
        // Selected cells switch the duration and unit text to a fixed literal color; unselected
        // cells use the gray resource.
        int durUnitTextColor = selected ? Color.parseColor("#FFA500") : getResources().getColor(R.color.gray_33);
        dur.setTextColor(durUnitTextColor);
        unit.setTextColor(durUnitTextColor);
        selectedIcon.setVisibility(selected ? View.VISIBLE : View.GONE);
    }
}
