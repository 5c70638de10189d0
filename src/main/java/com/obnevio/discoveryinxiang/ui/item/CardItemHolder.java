/*
 * Binds one card: its image loads through Glide with GlideRoundTransform, and its title goes into
 * the description text. The column argument picks the layout mode, with 1 showing the bottom group
 * of save and like counts and author, and any other value hiding that group. Cards of cardType 2
 * show the college tip in place of the counters in every mode.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.everconnection.R;

public class CardItemHolder extends RecyclerView.ViewHolder {

    public ImageView cardImg;
    public TextView cardDesc;
    public TextView saveCounter;
    public TextView likeCounter;
    public TextView userDesc;
    public TextView cardCollegeTip;
    public Group btmViewGroup;

    public CardItemHolder(@NonNull View itemView) {
        super(itemView);
        cardImg = (ImageView)itemView.findViewById(R.id.card_img);
        cardDesc = (TextView)itemView.findViewById(R.id.card_desc);
        saveCounter = (TextView)itemView.findViewById(R.id.save_counter);
        likeCounter = (TextView)itemView.findViewById(R.id.like_counter);
        userDesc = (TextView)itemView.findViewById(R.id.user_desc);
        btmViewGroup = (Group)itemView.findViewById(R.id.card_btm_view_group);
        cardCollegeTip = (TextView)itemView.findViewById(R.id.card_college_tip);
    }

    /**
     * In every branch the college tip's visibility is set, and the bottom group's too, so a reused
     * holder carries no state from its previous card.
     */
    public void bindViewHolder(int column, final EverhubCardItem cardItem) {
        RequestOptions options = new RequestOptions();
        options.transform(new GlideRoundTransform());
        Glide.with(cardImg)
                .load(cardItem.imageUrlMobile)
                .apply(options)
                .into(cardImg);
        if (!TextUtils.isEmpty(cardItem.title)) {
            cardDesc.setText(cardItem.title);
        } else {
            // Set to an empty string explicitly so a recycled view drops the previous card's
            // title.
            cardDesc.setText("");
        }
        if (column == 1) {
            if (cardItem.cardType == 2) {
                cardCollegeTip.setVisibility(View.VISIBLE);
                btmViewGroup.setVisibility(View.GONE);
            } else {
                cardCollegeTip.setVisibility(View.GONE);
                btmViewGroup.setVisibility(View.VISIBLE);
                // Counts of zero or below show no text; positive counts go through getProperNum
                // and a plural resource chosen by the raw count.
                if (cardItem.savedCounter <= 0) {
                    saveCounter.setText("");
                } else {
                    saveCounter.setText(saveCounter.getResources().getQuantityString(R.plurals.everhub_save, cardItem.savedCounter, EverHubNoteDetailWebActivity.getProperNum(cardItem.savedCounter)));
                }
                if (cardItem.likedCounter <= 0) {
                    likeCounter.setText("");
                } else {
                    likeCounter.setText(likeCounter.getResources().getQuantityString(R.plurals.everhub_like, cardItem.likedCounter, EverHubNoteDetailWebActivity.getProperNum(cardItem.likedCounter)));
                }
                // The author line is the localized "from" prefix joined directly to the nickname.
                userDesc.setText(userDesc.getResources().getString(R.string.everhub_from) + cardItem.userNickname);
            }
        } else {
            btmViewGroup.setVisibility(View.GONE);
            if (cardItem.cardType == 2) {
                cardCollegeTip.setVisibility(View.VISIBLE);
            } else {
                cardCollegeTip.setVisibility(View.GONE);
            }
        }
    }

}
