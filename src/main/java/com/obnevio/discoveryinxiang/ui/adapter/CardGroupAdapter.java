/*
 * Shows the cards of one card group in a RecyclerView, each bound through a CardItemHolder
 * inflated from card_item_layout. The caller supplies the group with setEverhubCardItem, and both
 * the item count and every bind read that group's card list. The group's type decides how a card
 * is drawn and where a click leads. The first bind of each card sends one show event and sets the
 * card's hadTrack flag. Clicks on cards whose cardType is 2 do nothing.
 */
package com.obnevio.discoveryinxiang.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.android.tracker.google.GoogleAnalyticsDimension;
import com.evernote.client.tracker.GATracker;
import com.obnevio.discoveryinxiang.EverHubNoteDetailWebActivity;
import com.obnevio.discoveryinxiang.EverhubTopicListActivity;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.model.EverhubCardItem;
import com.obnevio.discoveryinxiang.ui.item.CardItemHolder;
import com.obnevio.everconnection.R;

import java.util.HashMap;
import java.util.Map;

public class CardGroupAdapter extends RecyclerView.Adapter {

    /**
     * Group currently shown; setting it does not notify the RecyclerView, so the caller must
     * trigger a refresh itself.
     */
    public CardGroupInfo mEverhubCardGroup;

    public CardGroupInfo getCardGroupInfo() {
        return mEverhubCardGroup;
    }

    public void setEverhubCardItem(CardGroupInfo cardGroup) {
        mEverhubCardGroup = cardGroup;
    }

    @Override
    public int getItemCount() {
        // A null group or null card list yields zero rows instead of an exception.
        if (mEverhubCardGroup != null && mEverhubCardGroup.card != null) {
            return mEverhubCardGroup.card.size();
        }
        return 0;
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, final int position) {
        CardItemHolder itemHolder = (CardItemHolder) holder;
        final EverhubCardItem everhubCardItem = mEverhubCardGroup.card.get(position);
        // hadTrack lives on the card model, so the show event fires once per card object however
        // often its row is rebound or recycled.
        if(!everhubCardItem.hadTrack){
            Map<String, String> map = new HashMap<>();
            // Course cards report jumpId as coursesid, for example {type=courses, coursesid=7};
            // every other card reports cardId as noteid.
            if(everhubCardItem.cardType == 2){
                map.put("type", "courses");
                map.put("coursesid", String.valueOf(everhubCardItem.jumpId));
            }else{
                map.put("noteid", String.valueOf(everhubCardItem.cardId));
            }
            GATracker.trackEventWithCustomDimensions("discover", "shitang", "show_cardgroup_card", null, map);
            everhubCardItem.hadTrack = true;
        }
        itemHolder.bindViewHolder(mEverhubCardGroup.type, everhubCardItem);
        itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Course cards still get a listener, but it neither navigates nor sends an event.
                if (everhubCardItem.cardType != 2){
                    // Group type 2 opens a topic list by jumpId and type 1 opens note detail by
                    // URL; other types open nothing but still send the click event.
                    if(mEverhubCardGroup.type == 2){
                        EverhubTopicListActivity.startTopicListPage(v.getContext(), everhubCardItem.jumpId);
                    }else if (mEverhubCardGroup.type == 1){
                        v.getContext().startActivity(
                                EverHubNoteDetailWebActivity.createNoteFeedsDetailIntentByUrl(v.getContext(), everhubCardItem.url));
                    }
                    Map<GoogleAnalyticsDimension, String> map = new HashMap<>();
                    map.put(GoogleAnalyticsDimension.NOTE_ID, String.valueOf(everhubCardItem.cardId));
                    // The label is click_cardgroup_note only for group type 1 and click_subject
                    // for every other type.
                    GATracker.trackEventWithCustomDimensions("discover", "shitang", mEverhubCardGroup.type == 1 ? "click_cardgroup_note" : "click_subject", map);
                }
            }
        });
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new CardItemHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.card_item_layout, parent, false));
    }

}
