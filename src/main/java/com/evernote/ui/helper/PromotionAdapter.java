/*
 * Shows marketing promotion cards in a RecyclerView, one card per list entry, and opens the card's
 * URL when it is tapped. onCreateViewHolder inflates the card layout, ViewHolder caches its text,
 * image and background views, and onBindViewHolder fills them from the entry at that position.
 * When dark mode is on and the entry has a dark banner, the dark banner and dark background colour
 * are used instead. The list and context are held by reference and read both at bind time and at
 * click time, so the list must not change size without the adapter being notified.
 */
package com.evernote.ui.helper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.evernote.android.arch.log.compat.Logger;
import com.evernote.client.tracker.GATracker;
import com.evernote.edam.userstore.MarketingPromotionCardOrListReturn;
import com.evernote.engine.EngineUrlHelper;
import com.evernote.ui.BetterFragmentActivity;
import com.evernote.ui.WebActivity;
import com.obnevio.everconnection.R;
import com.obnevio.utils.DarkModeUtils;

import java.net.URL;
import java.util.List;

public class PromotionAdapter extends RecyclerView.Adapter<PromotionAdapter.ViewHolder> {

    public static final Logger LOGGER = Logger.getLogger(PromotionAdapter.class);
    public List<MarketingPromotionCardOrListReturn> promotionsList;
    public Context mContext;
    /**
     * Shared by every image load and set once in the constructor, so each banner is requested at
     * 600 by 192 with memory and disk caching turned off.
     */
    public RequestOptions requestOptions;

    /**
     * A non-static inner class, so the click handler can read the adapter's list and context.
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public TextView dueDate;
        public ImageView bannerImage;
        public RelativeLayout background;

        public ViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            dueDate = itemView.findViewById(R.id.promotion_item_text);
            bannerImage = itemView.findViewById(R.id.promotion_item_image);
            background = itemView.findViewById(R.id.promotion_item_background);
        }

        @Override
        public void onClick(View v) {
            // Looks up the entry by the holder's current adapter position rather than the position
            // it was bound at, so a tap maps to whatever entry now sits in that slot.
            String url = promotionsList.get(getAdapterPosition()).getUrl();
            Intent intent;
            // Deep links go through the engine helper only when the context is a
            // BetterFragmentActivity, because that helper needs the account it holds. Every other
            // URL opens in the web activity with the entry's event label.
            if (EngineUrlHelper.isSupportedDeepLink(url) && mContext instanceof BetterFragmentActivity) {
                intent = EngineUrlHelper.getIntentForDeepLink(((BetterFragmentActivity) mContext).getAccount(), mContext, url);
            } else {
                intent = WebActivity.createWebMarketActivityIntent(mContext, Uri.parse(url), promotionsList.get(getAdapterPosition()).getEventLabel());
            }
            // Tracked on every tap, even when no intent is produced.
            GATracker.trackEvent("perk_list", "click_perk_item", promotionsList.get(getAdapterPosition()).getEventLabel());
            // The deep-link helper may yield no intent; then the tap is tracked but nothing is
            // launched.
            if (intent != null) {
                mContext.startActivity(intent);
            }
        }
    }

    public PromotionAdapter(List<MarketingPromotionCardOrListReturn> promotionList, Context context) {
        promotionsList = promotionList;
        mContext = context;
        requestOptions = new RequestOptions();
        requestOptions.override(600, 192);
        requestOptions.skipMemoryCache(true);
        requestOptions.diskCacheStrategy(DiskCacheStrategy.NONE);
    }

    @Override
    public int getItemCount() {
        return promotionsList.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        holder.dueDate.setText(promotionsList.get(position).getDueDate());

        String backGroundColor = promotionsList.get(position).getBackGroundColor();
        String darkBackGroundColor = promotionsList.get(position).getDarkModebackGroundColor();

        String imageUrl = promotionsList.get(position).getPageBannerX2Url();
        String darkPageBannerX2Url = promotionsList.get(position).getDarkModePageBannerX2Url();

        LOGGER.d("darkPageBannerX2Url = " +
                darkPageBannerX2Url +
                ", darkBackGroundColor = " +
                darkBackGroundColor);

        // The dark variant is used only if a dark banner URL exists. A dark colour without a dark
        // banner is ignored, and a dark banner without a dark colour falls back to the fixed dark
        // colour below.
        if (DarkModeUtils.INSTANCE.isDarkMode()
                && !TextUtils.isEmpty(darkPageBannerX2Url)
        ) {
            if (TextUtils.isEmpty(darkBackGroundColor)) {
                backGroundColor = "#ff1d1f22";
            } else {
                backGroundColor = darkBackGroundColor;
            }
            imageUrl = darkPageBannerX2Url;
        }
        try {
            // new URL throws for a null or malformed URL; that is caught below and the banner view
            // is left as it was. Both listener callbacks return false, so Glide carries on with
            // its normal handling of the target.
            Glide.with(mContext).load(new URL(imageUrl)).apply(requestOptions).listener(new RequestListener<Drawable>() {
                @Override
                public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                    return false;
                }
                @Override
                public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                    return false;
                }
            }).into(holder.bannerImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // Accepts colours with or without the leading hash, so "336699" becomes "#336699"
            // before parsing.
            if (!backGroundColor.startsWith("#")) {
                backGroundColor = "#" + backGroundColor;
            }
            holder.background.setBackgroundColor(Color.parseColor(backGroundColor));
        } catch (Exception e) {
            e.printStackTrace();
            holder.background.setBackgroundColor(Color.WHITE);
        }
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with the parent only for layout params and not attached, because RecyclerView
        // attaches the view itself.
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.promotion_list_card, parent, false);
        return new ViewHolder(itemView);
    }
}
