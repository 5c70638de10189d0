/*
 * Shows a list of MessageCard objects in a RecyclerView by giving each position its own view type.
 * Each card's view is built once in onCreateViewHolder through getView, and binding does nothing.
 * setData must run before the adapter is used, because getItemCount reads the list directly.
 */
package com.evernote.messages;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.client.AppAccountInfo;

import java.util.List;

public class MessageCardAdapter extends RecyclerView.Adapter<MessageCardAdapter.CardViewHolder> {

    public Context mContext;
    public AppAccountInfo mAccountInfo;
    public List<MessageCard> mCards;

    public MessageCardAdapter(Context context) {
        this.mContext = context;
    }

    public class CardViewHolder extends RecyclerView.ViewHolder {

        public CardViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }

    @Override
    public int getItemCount() {
        return mCards.size();
    }

    @Override
    public void onBindViewHolder(@NonNull CardViewHolder holder, int position) {

    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they match a card only while the list order stays the same.
        return position;
    }

    // Each position gets its own view type, so the card view is created per position
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    @NonNull
    @Override
    public CardViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The view type equals the position, so it indexes mCards directly. With no convertView
        // and no parent, getView always inflates a new, unattached view.
        final View inflatedView = mCards.get(viewType).getView(mContext, mAccountInfo, null, null);
        return new CardViewHolder(inflatedView);
    }

    public void setData(AppAccountInfo accountInfo, List<MessageCard> cards) {
        mAccountInfo = accountInfo;
        mCards = cards;
    }
}
