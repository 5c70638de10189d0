/*
 * Shows two paged transcription lists, purchased duration packets and trade records, each in its
 * own RecyclerView on one page of a two-page ViewPager with tab labels and a sliding indicator.
 * onCreate builds both lists and wires the tab clicks, page changes and scroll listeners, then
 * request() fetches the first page of each list. purchasedDurationPacketList() and tradeList()
 * each POST a JSON TransListRequest for 20 items, carrying the auth token and the list's page
 * token, then append the results to that list's adapter and store the next token. Per-list loading
 * and all-loaded flags keep at most one request in flight per list and stop paging once a reply
 * comes back empty. The empty-state group is toggled when a tab is styled and again when a page of
 * results arrives.
 */
package com.obnevio.wallet;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.evernote.client.tracker.GATracker;
import com.evernote.ui.EvernoteFragmentActivity;
import com.evernote.util.DpUtil;
import com.evernote.util.Global;
import com.evernote.util.http.UserAgentInterceptor;
import com.google.gson.Gson;
import com.obnevio.album.R;
import com.obnevio.httprequest.HttpRequest;
import com.obnevio.httprequest.builder.HttpRequestPostBuilder;
import com.obnevio.httprequest.response.HttpRequestResponse;
import com.obnevio.wallet.request.reply.model.RequestType;
import com.obnevio.wallet.request.transcirption.PurchasedDurationPacketListReply;
import com.obnevio.wallet.request.transcirption.TradeListReply;
import com.obnevio.wallet.request.transcirption.TransListRequest;

import java.util.ArrayList;
import java.util.List;

public class TranscriptionHistoryActivity extends EvernoteFragmentActivity implements ViewPager.OnPageChangeListener {

    /**
     * Starts this screen with an explicit intent and no extras, so each launch loads both lists
     * from their first page.
     */
    public static void launch(Context context) {
        context.startActivity(new Intent(context, TranscriptionHistoryActivity.class));
    }

    public RecyclerView transAvailableTimeRv;
    public RecyclerView transRecordRv;
    public TextView transcriptionDur;
    public TextView transcriptionHistory;
    public ViewPager viewPager;
    public ViewPagerAdapter viewPagerAdapter;
    public LinearLayoutManager tranDurLayoutManager;
    public LinearLayoutManager tranHisLayoutManager;
    public WalletItemAdapter transDurAdapter;
    public WalletItemAdapter transHisAdapter;
    public View indicator;
    public Group emptyStateGroup;
    /**
     * Loading flags are set before a request is queued and cleared in every callback path, so
     * scroll events that arrive while a page is in flight do not send duplicate requests.
     */
    public boolean isPurchasedDurationPacketListLoading;
    public boolean isTradeRecordListLoading;
    /**
     * All-loaded flags become true only when a reply has an empty data list; the scroll listeners
     * check them first and stop asking for more pages.
     */
    public boolean isPurchasedDurationPacketListAllLoaded;
    public boolean isTradeRecordListAllLoaded;
    /**
     * Page tokens start null, so the first request asks for the first page; each successful reply
     * replaces the token with the one it returns.
     */
    public String purchasedDurationPacketListPageToken;
    public String tradeRecordListPageToken;
    /**
     * Spacing in pixels shared by the item decoration of both lists.
     */
    public int itemMargin;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        itemMargin = DpUtil.dip2px(this, 12.0F);
        transAvailableTimeRv = new RecyclerView(this);
        transAvailableTimeRv.setBackgroundColor(getResources().getColor(
                R.color.yxcommon_day_fffcfcfc));

        transRecordRv = new RecyclerView(this);
        transRecordRv.setBackgroundColor(getResources().getColor(
                R.color.yxcommon_day_fffcfcfc));

        tranDurLayoutManager = new LinearLayoutManager(this);
        tranHisLayoutManager = new LinearLayoutManager(this);

        indicator = findViewById(com.obnevio.everconnection.R.id.indicator);
        emptyStateGroup = findViewById(com.obnevio.everconnection.R.id.empty_state_group);

        // With itemMargin M, the first item gets M above and M below and every later item gets
        // only M below, so items sit M apart with M at the very top and no doubled gaps. One
        // instance serves both lists because it keeps no per-list state.
        RecyclerView.ItemDecoration itemDecoration = new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                if (parent.getChildAdapterPosition(view) == 0) {
                    outRect.top = outRect.bottom = itemMargin;
                } else {
                    outRect.bottom = itemMargin;
                }
            }
        };

        transAvailableTimeRv.addItemDecoration(itemDecoration);
        transRecordRv.addItemDecoration(itemDecoration);

        transDurAdapter = new WalletItemAdapter();
        transHisAdapter = new WalletItemAdapter();

        transAvailableTimeRv.setAdapter(transDurAdapter);
        transAvailableTimeRv.setLayoutManager(tranDurLayoutManager);
        transRecordRv.setAdapter(transHisAdapter);
        transRecordRv.setLayoutManager(tranHisLayoutManager);

        viewPager = findViewById(com.obnevio.everconnection.R.id.view_pager);
        viewPagerAdapter = new ViewPagerAdapter();
        // Page order matters: index 0 is the duration packet list and index 1 the trade list, and
        // the tab handlers, onPageSelected and the indicator bias all rely on that order.
        viewPagerAdapter.addPage(transAvailableTimeRv);
        viewPagerAdapter.addPage(transRecordRv);
        viewPager.setAdapter(viewPagerAdapter);
        viewPagerAdapter.notifyDataSetChanged();
        viewPager.addOnPageChangeListener(this);

        transcriptionDur = findViewById(com.obnevio.everconnection.R.id.transcription_dur);
        transcriptionDur.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns early when this page is already showing, so a repeat tap neither
                // restyles nor logs another analytics event; setCurrentItem also fires
                // onPageSelected, which styles the tab again, and repeating the styling is
                // harmless.
                if (viewPager.getCurrentItem() == 0) {
                    return;
                }
                viewPager.setCurrentItem(0);
                onTransDurSelected();
                GATracker.trackEvent("transcriptions_details", "quota", "click");
            }
        });

        transcriptionHistory = findViewById(com.obnevio.everconnection.R.id.transcription_history);
        transcriptionHistory.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors the duration tab handler for page 1.
                if (viewPager.getCurrentItem() == 1) {
                    return;
                }
                viewPager.setCurrentItem(1);
                onTransHistorySelected();
                GATracker.trackEvent("transcriptions_details", "history", "click");
            }
        });

        findViewById(com.obnevio.everconnection.R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        transAvailableTimeRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isPurchasedDurationPacketListAllLoaded) {
                    return;
                }
                // Requests the next page once the last item is visible; the loading flag inside
                // purchasedDurationPacketList() absorbs the many scroll events that arrive while
                // this holds. With an empty adapter both sides are -1, because
                // findLastVisibleItemPosition returns NO_POSITION (-1) when nothing is laid out.
                int l = tranDurLayoutManager.findLastVisibleItemPosition();
                if (l == transDurAdapter.getItemCount() - 1) {
                    purchasedDurationPacketList();
                }
            }
        });

        transRecordRv.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (isTradeRecordListAllLoaded) {
                    return;
                }
                // Same end-of-list rule as the packet list, applied to the trade records.
                int l = tranHisLayoutManager.findLastVisibleItemPosition();
                if (l == transHisAdapter.getItemCount() - 1) {
                    tradeList();
                }
            }
        });

        // Both first pages are requested together; each list has its own flags and token, so they
        // proceed independently.
        request();
        GATracker.trackEvent("transcriptions_details", "page", "show");
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Detaches this activity from the pager so the pager no longer holds the listener after
        // destroy.
        viewPager.removeOnPageChangeListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // NOOP
    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 is taken as the trade list, which matches the two pages added
        // in onCreate.
        if (position == 0) {
            onTransDurSelected();
        } else {
            onTransHistorySelected();
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
        // NOOP
    }

    public final void onTransDurSelected() {
        // A horizontal bias of 0 places the indicator at the start of its constraints and 1 at the
        // end, moving it under the selected tab; setLayoutParams applies the change. The selected
        // label gets the green colour and the other the grey one.
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        layoutParams.horizontalBias = 0f;
        indicator.setLayoutParams(layoutParams);
        transcriptionDur.setTextColor(Color.parseColor("#00B548"));
        transcriptionHistory.setTextColor(Color.parseColor("#97A0B1"));
        // The empty state follows only the list now shown, e.g. with 0 packets and 5 trade records
        // it is visible on page 0 and hidden on page 1.
        if (transDurAdapter.getItemCount() == 0) {
            emptyStateGroup.setVisibility(View.VISIBLE);
        } else {
            emptyStateGroup.setVisibility(View.GONE);
        }
    }

    public final void onTransHistorySelected() {
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) indicator.getLayoutParams();
        layoutParams.horizontalBias = 1f;
        indicator.setLayoutParams(layoutParams);
        transcriptionDur.setTextColor(Color.parseColor("#97A0B1"));
        transcriptionHistory.setTextColor(Color.parseColor("#00B548"));
        if (transHisAdapter.getItemCount() == 0) {
            emptyStateGroup.setVisibility(View.VISIBLE);
        } else {
            emptyStateGroup.setVisibility(View.GONE);
        }
    }

    public final void purchasedDurationPacketList() {
        if (isPurchasedDurationPacketListLoading) {
            return;
        }
        isPurchasedDurationPacketListLoading = true;
        String token;
        // If reading the auth token throws, the error is logged and the request still goes out
        // with an empty auth header instead of being abandoned.
        try {
            token = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            EvernoteFragmentActivity.LOGGER.error("Got Exception in doPost while building request", e);
            token = "";
        }

        // Asks for 20 items per page; the token field continues from where the last successful
        // reply left off.
        TransListRequest request = new TransListRequest();
        request.pageSize = 20;
        request.requestType = RequestType.VOICE_NOTE_APP.requestType;
        request.pageToken = purchasedDurationPacketListPageToken;

        ((HttpRequestPostBuilder) HttpRequest.getInstance().post()
                .header("auth", token)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + "/third/voice/api/voice/purchasedDurationPacketList")
                .isBody(true)
                .body(new Gson().toJson(request, TransListRequest.class)))
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int err_code, String err_str) {
                        // Only the loading flag is cleared: the page token and all-loaded flag
                        // stay as they were, so the next scroll to the end retries the same page.
                        isPurchasedDurationPacketListLoading = false;
                    }

                    @Override
                    public void onSuccess(int response_code, String response_str) {
                        PurchasedDurationPacketListReply reply = new Gson().fromJson(response_str, PurchasedDurationPacketListReply.class);
                        if (reply != null && reply.data != null) {
                            // An empty page marks the list finished; the token below is still
                            // replaced with whatever the reply carried.
                            if (reply.data.isEmpty()) {
                                isPurchasedDurationPacketListAllLoaded = true;
                            } else {
                                // Appends this page after the items already loaded, then redraws
                                // the whole list.
                                transDurAdapter.addAll(reply.data, 2);
                                transDurAdapter.notifyDataSetChanged();
                            }
                            // Recomputes the empty state from the packet list's item count after
                            // the append.
                            emptyStateGroup.setVisibility(transDurAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            purchasedDurationPacketListPageToken = reply.pageToken;
                            isPurchasedDurationPacketListLoading = false;
                            return;
                        }
                        // A null reply or null data also just clears the loading flag, leaving the
                        // token unchanged so the same page is asked for again.
                        isPurchasedDurationPacketListLoading = false;
                    }

                });
    }

    public final void request() {
        purchasedDurationPacketList();
        tradeList();
    }

    /**
     * Follows the same flow as purchasedDurationPacketList but with its own flags, token, adapter
     * and endpoint, so a stalled request on one list never blocks the other.
     */
    public final void tradeList() {
        if (isTradeRecordListLoading) {
            return;
        }
        isTradeRecordListLoading = true;

        String token;
        try {
            token = Global.accountManager().getAccount().info().getAuthToken();
        } catch (Exception e) {
            EvernoteFragmentActivity.LOGGER.error("Got Exception in doPost while building request", e);
            token = "";
        }

        TransListRequest request = new TransListRequest();
        request.pageSize = 20;
        request.requestType = RequestType.VOICE_NOTE_APP.requestType;
        request.pageToken = tradeRecordListPageToken;
        ((HttpRequestPostBuilder) HttpRequest.getInstance().post()
                .header("auth", token)
                .header("User-Agent", UserAgentInterceptor.getUserAgentString())
                .url(getAccount().info().getServiceUrl() + "/third/voice/api/voice/tradeList")
                .isBody(true)
                .body(new Gson().toJson(request, TransListRequest.class)))
                .enqueue(new HttpRequestResponse() {
                    @Override
                    public void onFailure(int err_code, String err_str) {
                        isTradeRecordListLoading = false;
                    }

                    @Override
                    public void onSuccess(int response_code, String response_str) {
                        TradeListReply reply = new Gson().fromJson(response_str, TradeListReply.class);
                        // Same handling as the packet reply: an empty page stops paging, a
                        // non-empty one is appended, and a null reply or null data only clears the
                        // loading flag.
                        if (reply != null && reply.data != null) {
                            if (reply.data.isEmpty()) {
                                isTradeRecordListAllLoaded = true;
                            } else {
                                transHisAdapter.addAll(reply.data, 3);
                                transHisAdapter.notifyDataSetChanged();
                            }
                            emptyStateGroup.setVisibility(transHisAdapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
                            tradeRecordListPageToken = reply.pageToken;
                            isTradeRecordListLoading = false;
                            return;
                        }
                        isTradeRecordListLoading = false;
                    }

                });
    }

    /**
     * Pager adapter over a fixed list of prebuilt views; pages are added in onCreate before
     * setAdapter, and the notifyDataSetChanged call there refreshes the page count.
     */
    public static class ViewPagerAdapter extends PagerAdapter {

        public List<View> views = new ArrayList<>();

        /**
         * Private constructor, so only the enclosing activity can create this adapter.
         */
        private ViewPagerAdapter() {
        }

        public void addPage(View view) {
            views.add(view);
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // Identity comparison works because instantiateItem returns the page view itself as
            // its key.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            // Attaches the prebuilt view rather than inflating a new one, so the same
            // RecyclerView, with its adapter and scroll state, is shown for that position.
            container.addView(views.get(position));
            return views.get(position);
        }


    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public int getLayoutId() {
        return com.obnevio.everconnection.R.layout.transcription_history;
    }
}
