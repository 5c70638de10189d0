/*
 * Shows the details of one transcription trade: its status, number, start time, quota used and a
 * link to the resulting note. launch packs the Trade into a nested Bundle, and onCreate unpacks
 * it; if the bundle or the trade is missing, the activity finishes. For trades that are neither
 * failed nor converting, the note title is fitted to the result view just before the first draw,
 * when the view's width is known. Tapping the result opens the note, or shows a toast if the note
 * cannot be found.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;
import android.widget.Toast;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.Global;
import com.evernote.util.ToastUtils;
import com.obnevio.everconnection.R;
import com.obnevio.wallet.request.reply.model.ConvertStatus;
import com.obnevio.wallet.request.reply.model.Trade;

public class TranscriptionDetailActivity extends EvernoteFragmentActivity {
    public static final String BUNDLE_KEY = "BUNDLE_KEY";
    public static final String TRADE_DATA = "TRADE_DATA";

    public TextView transStatus;
    public TextView transNumber;
    public TextView startTime;
    public TextView transQuotaUsed;
    public TextView transResult;

    /**
     * The Trade goes inside an inner Bundle stored under BUNDLE_KEY, so onCreate has to read
     * BUNDLE_KEY first and then TRADE_DATA from that bundle.
     */
    public static void launch(final Context context, Trade trade) {
        Intent intent = new Intent(context, TranscriptionDetailActivity.class);
        final Bundle bundle = new Bundle();
        bundle.putParcelable(TRADE_DATA, trade);
        intent.putExtra(BUNDLE_KEY, bundle);
        context.startActivity(intent);
    }

    @Override
    public int getLayoutId() {
        return R.layout.transcription_detail_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If either the bundle or the trade is null, control skips the early return and reaches
        // finish() at the end.
        Bundle bundle = getIntent().getBundleExtra(BUNDLE_KEY);
        if (bundle != null) {
            final Trade trade = bundle.getParcelable(TRADE_DATA);
            if (trade != null) {
                transStatus = findViewById(R.id.trans_status_desc);
                transNumber = findViewById(R.id.transcriptions_number_desc);
                startTime = findViewById(R.id.start_time_desc);
                transQuotaUsed = findViewById(R.id.transcribe_quota_used_desc);
                transResult = findViewById(R.id.transcriptions_result_desc);
                transStatus.setText(OrderItemUtil.convertStatus(trade.convertStatus));
                transStatus.setTextColor(OrderItemUtil.convertStatusColor(trade.convertStatus));
                transNumber.setText(trade.tradeNumber);
                startTime.setText(OrderItemUtil.orderTime(trade.createTime));
                // Failed and converting trades have no quota figure or note yet, so both fields
                // get a dash placeholder in dark grey and no click listener is attached.
                if (trade.convertStatus == ConvertStatus.CONVERT_FAILED.converStatus
                        || trade.convertStatus == ConvertStatus.CONVERTING.converStatus) {
                    transQuotaUsed.setText("————");
                    transResult.setText("————");
                    transResult.setTextColor(Color.parseColor("#333333"));
                } else {
                    // convertTime is cast to int before formatting, so any fractional part is
                    // dropped.
                    transQuotaUsed.setText(OrderItemUtil.formatAvailableTime((int) trade.convertTime));
                    // Before layout the view's width is zero, so the title is measured in a
                    // pre-draw callback, where getWidth returns the real width.
                    transResult.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
                        @Override
                        public boolean onPreDraw() {
                            // Removing the listener first makes the callback run only once;
                            // otherwise every redraw would truncate the title again and attach
                            // another click listener.
                            transResult.getViewTreeObserver().removeOnPreDrawListener(this);
                            try {
                                String noteTitle = Global.accountManager().getAccount().notes().getNoteTitle(trade.noteGuid, Global.accountManager().getAccount().notes().isLinkedNote(trade.noteGuid));
                                if (!TextUtils.isEmpty(noteTitle)) {
                                    // Truncate the title so it fits the view width
                                    float width = transResult.getPaint().measureText(noteTitle);
                                    float measuredWidth = transResult.getWidth();
                                    // Example: a view 300px wide and text 600px wide give a ratio
                                    // of 0.5, so a 40-character title keeps 40*0.5-3 = 17
                                    // characters and then gets "..." and " >". A ratio of exactly
                                    // 1 also takes the truncating branch.
                                    float ratio = measuredWidth / width;
                                    if (ratio > 1) {
                                        transResult.setText(noteTitle.concat(" >"));
                                    } else {
                                        String newTitle = noteTitle.substring(0, (int) (noteTitle.length() * ratio) - 3);
                                        transResult.setText(newTitle.concat("...").concat(" >"));
                                    }
                                }
                            } catch (Exception e) {
                                // An exception from the note lookup or from the truncation is only
                                // logged, and the view keeps its layout text.
                                e.printStackTrace();
                            }
                            // The link colour and the click handler are applied even when the
                            // title is empty or the lookup threw.
                            transResult.setTextColor(Color.parseColor("#2D7BFF"));
                            transResult.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Intent intent = Global.accountManager().getAccount().notes().getViewNoteIntent(trade.noteGuid, true);
                                    // A null intent means the note could not be resolved for this
                                    // account. The analytics event below is sent in both cases.
                                    if (intent == null) {
                                        ToastUtils.makeToast(R.string.transcription_not_found, Toast.LENGTH_LONG).show();
                                    } else {
                                        startActivity(intent);
                                    }
                                    GATracker.trackEvent("transcriptions_details", "result", "click");
                                }
                            });

                            // Returning true lets the current draw pass go ahead.
                            return true;
                        }
                    });

                }
                // The back button is wired only on the success path, because the other path
                // finishes the activity right away.
                findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onBackPressed();
                    }
                });
                return;
            }
        }
        finish();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }
}
