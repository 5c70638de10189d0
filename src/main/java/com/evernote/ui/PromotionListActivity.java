/*
 * Fetches promotion cards on a worker thread and shows them in a RecyclerView, falling back to
 * empty-state views. The worker writes the static promotionsList and then posts one of three
 * message codes to a main-looper Handler, which builds a new adapter, shows the empty state or
 * refreshes the current adapter. onCreate calls init, which finds the views and starts the first
 * load, and pull-to-refresh starts another. When several account and preference checks pass, a top
 * card built from configuration is inserted ahead of the fetched cards.
 */
package com.evernote.ui;

import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.RequestBuilder;
import com.evernote.api.PromotionsAPI;
import com.evernote.client.AppAccount;
import com.evernote.client.tracker.GATracker;
import com.evernote.config.ConfigurationManager;
import com.evernote.config.constants.PromotionConstants;
import com.evernote.edam.userstore.MarketingPromotionCardOrListReturn;
import com.evernote.ui.helper.PromotionAdapter;
import com.obnevio.everconnection.R;

import java.util.List;

import org.json.JSONObject;

/**
 * Promotion cards top level activity
 */
public class PromotionListActivity extends BetterFragmentActivity implements PullToRefreshSupport {
    public RecyclerView recyclerView;
    /**
     * Static, so every instance of the activity shares this list and it outlives any one of them;
     * the worker thread writes it and the handler reads it on the main thread.
     */
    public static List<MarketingPromotionCardOrListReturn> promotionsList;
    public LinearLayoutManager linearLayoutManager;
    public PromotionAdapter promotionAdapter;
    public ImageView noPromotionBackgroud;
    public TextView noPromotionTip;
    public ImageView promotionBack;
    public RequestBuilder<PictureDrawable> requestBuilder;

    /**
     * Message codes sent by the worker and the update callback and dispatched in promotionHandler.
     */
    public static final int MSG_PROMOTIONS_LIST_RETURN = 1;
    public static final int MSG_PROMOTIONS_LIST_ERROR = 2;
    public static final int MSG_PROMOTIONS_LIST_UPDATE = 3;

    /**
     * Bound to the main looper so that handleMessage touches views on the UI thread, even though
     * every message is sent from the background thread.
     */
    public Handler promotionHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case MSG_PROMOTIONS_LIST_RETURN:
                    LOGGER.error("PROMOTION Message received");
                    // Each full result replaces any earlier adapter with a new one over whatever
                    // the static list holds at this moment.
                    promotionAdapter = new PromotionAdapter(promotionsList, PromotionListActivity.this);
                    recyclerView.setAdapter(promotionAdapter);
                    noPromotionBackgroud.setVisibility(View.GONE);
                    noPromotionTip.setVisibility(View.GONE);
                    break;
                case MSG_PROMOTIONS_LIST_ERROR:
                    // show the empty-state views
                    noPromotionBackgroud.setVisibility(View.VISIBLE);
                    noPromotionTip.setVisibility(View.VISIBLE);
                    break;
                // Only refreshes an adapter that already exists; an update that arrives before the
                // first RETURN message is ignored.
                case MSG_PROMOTIONS_LIST_UPDATE:
                    if (promotionAdapter != null) {
                        promotionAdapter.notifyDataSetChanged();
                    }
                    break;
            }
        }
    };

    public final void init(Bundle savedInstanceState) {
        setContentView(R.layout.promotion_list_layout);

        recyclerView = findViewById(R.id.promotion_recycler);
        // Keeps up to 1000 off-screen item views bound instead of recycling them, trading memory
        // for fewer rebinds while scrolling.
        recyclerView.setItemViewCacheSize(1000);
        noPromotionBackgroud = findViewById(R.id.no_promotion_background);
        noPromotionTip = findViewById(R.id.no_promotion_tip);

        promotionBack = findViewById(R.id.promotion_back_img_view);
        promotionBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        recyclerView.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(linearLayoutManager);

        // Started last because the handler dereferences the views found above, and they must be
        // set before any message can arrive.
        loadPromotions();
    }

    /**
     * Each call starts its own thread, and every such thread writes the same static list.
     */
    public final void loadPromotions() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    AppAccount account = getAccount();
                    if (account != null) {
                        // The callback may fire later when the list changes; it reads the field at
                        // that time, so null or an empty list gives ERROR and a list with at least
                        // one card gives UPDATE.
                        promotionsList = PromotionsAPI.refreshAndSaveMarketingPromotionList(
                                account, new PromotionsAPI.PromotionListUpdateByGoldfish() {
                                    @Override
                                    public void notifyListUpdate() {
                                        if (promotionsList == null) {
                                            LOGGER.error("Promotions is empty or fetching error");
                                            promotionHandler.sendEmptyMessage(MSG_PROMOTIONS_LIST_ERROR);
                                        } else if (promotionsList.size() == 0) {
                                            promotionHandler.sendEmptyMessage(MSG_PROMOTIONS_LIST_ERROR);
                                        } else {
                                            Message msg = Message.obtain(promotionHandler, MSG_PROMOTIONS_LIST_UPDATE);
                                            promotionHandler.sendMessage(msg);
                                        }
                                    }
                                });
                        // The top card is considered only when promotions are enabled, the account
                        // is not a business account, the account has a China profile and the float
                        // preference is on.
                        if (PromotionConstants.isPromotionEnable() && !getAccount().info().isUserBusiness() && getAccount().info().isChinaProfile() && PromotionPreferenceFragment.isPromotionFloatUserEnable()) {
                            MarketingPromotionCardOrListReturn marketingToplist = new MarketingPromotionCardOrListReturn();
                            String configToplist = ConfigurationManager.getInstance().getConfig("promotion_top_activity", "");
                            // A missing config yields an empty string, which is treated as an
                            // empty object so no top card is added.
                            JSONObject jsToplist = new JSONObject(configToplist.isEmpty() ? "{}" : configToplist);
                            // optBoolean gives false for a missing key, so the "{}" fallback adds
                            // no card; any other missing field becomes an empty string through
                            // optString.
                            if (jsToplist.optBoolean("enable")) {
                                marketingToplist.setBackGroundColor(jsToplist.optString("backGroundColor"));
                                marketingToplist.setDueDate(jsToplist.optString("dueDate"));
                                marketingToplist.setPageBannerUrl(jsToplist.optString("pageBannerUrl"));
                                marketingToplist.setPageBannerX2Url(jsToplist.optString("pageBannerX2Url"));
                                marketingToplist.setUrl(jsToplist.optString("url"));
                                marketingToplist.setEventLabel(jsToplist.optString("event_label"));
                                // Inserted at index 0 so the configured card is listed before
                                // every fetched card.
                                promotionsList.add(0, marketingToplist);
                            }
                            // Both events are sent whenever the condition above holds, whether or
                            // not a card was inserted.
                            GATracker.trackEvent("2020_double_11_promotion", "click_home_lottery_4", "");
                            GATracker.trackEvent("2020_double_11_promotion", "show_home_lottery_6", "");
                        }
                    } else {
                        // Execution still reaches the check below, so a list left over from an
                        // earlier load also sends RETURN after this ERROR.
                        promotionHandler.sendEmptyMessage(MSG_PROMOTIONS_LIST_ERROR);
                    }

                    // Only null selects the empty state here; a non-null list, even an empty one,
                    // sends RETURN, which hides the empty-state views.
                    if(promotionsList == null){
                        LOGGER.error("Promotions is empty or fetching error");
                        promotionHandler.sendEmptyMessage(MSG_PROMOTIONS_LIST_ERROR);
                    }else{
                        Message msg = Message.obtain(promotionHandler, MSG_PROMOTIONS_LIST_RETURN);
                        LOGGER.error("PROMOTION Message send");
                        promotionHandler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    LOGGER.error("Promotions fetch error");
                    Message msg = Message.obtain(promotionHandler, MSG_PROMOTIONS_LIST_ERROR);
                    promotionHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init(savedInstanceState);
    }

    @Override
    public void onPullToRefresh() {
        // A refresh runs the same background load again, which replaces the static list and the
        // adapter.
        loadPromotions();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public boolean isPinLockable() {
        return false;
    }

    @Override
    public int getPullToRefreshEndPosition() {
        return 0;
    }

    /**
     * Left empty; reloads go through onPullToRefresh instead.
     */
    @Override
    public void onRefresh() {

    }

    @Override
    public void resetPullToRefreshEndPosition() {

    }
}
