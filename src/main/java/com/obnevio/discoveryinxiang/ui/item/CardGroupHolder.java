/*
 * Binds one card group: a colored row with an optional title and a horizontal RecyclerView of
 * cards driven by a CardGroupAdapter. Background and title colors cycle through three paired
 * palettes by adapter position. When the group arrives without cards, they are fetched by id
 * through EverhubCardDataLoader, from a returned cached copy or through a later callback.
 * boundCardGroupInfo records the group currently shown, so a late callback refreshes the adapter
 * only if this holder has not been rebound. setCardGroupDataAndRefresh is the single path into the
 * inner adapter and skips empty data and data whose first card is already shown.
 */
package com.obnevio.discoveryinxiang.ui.item;

import android.graphics.Rect;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evernote.util.DpUtil;
import com.obnevio.discoveryinxiang.EverhubCardDataLoader;
import com.obnevio.discoveryinxiang.model.CardGroupInfo;
import com.obnevio.discoveryinxiang.ui.adapter.CardGroupAdapter;
import com.obnevio.everconnection.R;

public class CardGroupHolder extends RecyclerView.ViewHolder {

    public View itemView;
    public TextView cardTitle;
    public RecyclerView recyclerView;
    public CardGroupAdapter adapter;
    private CardGroupInfo boundCardGroupInfo;

    /**
     * Indexed by position modulo 3, so position 4 uses index 1, the purple entry; kept in step
     * with TITLE_COLOR index by index.
     */
    public static final int[] BACKGROUND_COLOR = new int[]{
            R.color.everhub_card_bg_color_light_blue,
            R.color.everhub_card_bg_color_light_purple,
            R.color.everhub_card_bg_color_light_cyan
    };

    public static final int[] TITLE_COLOR = new int[]{
            R.color.everhub_card_title_color_light_blue,
            R.color.everhub_card_title_color_light_purple,
            R.color.everhub_card_title_color_light_cyan
    };

    public CardGroupHolder(@NonNull View itemView) {
        super(itemView);
        this.itemView = itemView;
        cardTitle = itemView.findViewById(R.id.card_title);
        recyclerView = itemView.findViewById(R.id.card_group_rv);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(itemView.getContext());
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new CardGroupAdapter();
        recyclerView.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(@NonNull Rect outRect, @NonNull View view,
                                       @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
                super.getItemOffsets(outRect, view, parent, state);
                int adapterPosition = parent.getChildAdapterPosition(view);
                // Only the first card gets a 10 dp left inset; other cards keep zero offsets.
                if (adapterPosition == 0) {
                    outRect.set(DpUtil.dip2px(recyclerView.getContext(), 10), 0, 0, 0);
                }
            }
        });
        recyclerView.setAdapter(adapter);
    }

    public void onBindViewHolder(final CardGroupInfo cardGroupInfo, int position) {
        // Recorded first so a callback from an earlier bind can tell whether this holder has since
        // moved to another group.
        boundCardGroupInfo = cardGroupInfo;
        this.itemView.setBackgroundColor(
                itemView.getResources().getColor(BACKGROUND_COLOR[position % BACKGROUND_COLOR.length]));
        if (!TextUtils.isEmpty(cardGroupInfo.name)) {
            cardTitle.setVisibility(View.VISIBLE);
            cardTitle.setText(cardGroupInfo.name);
            cardTitle.setTextColor(
                    itemView.getResources().getColor(TITLE_COLOR[position % TITLE_COLOR.length]));
        } else {
            cardTitle.setVisibility(View.GONE);
        }

        // Cards are fetched only when the group has none; a group that already has cards is shown
        // directly.
        if (cardGroupInfo.card == null || cardGroupInfo.card.size() == 0) {
            CardGroupInfo cardGroupInfoCache = EverhubCardDataLoader.getInstance().obtainCardDataById(cardGroupInfo.CardHolderId, new EverhubCardDataLoader.CardDataCallback() {
                @Override
                public void onCardDataLoaded(CardGroupInfo loadedInfo) {
                    // The callback fills the captured info object and refreshes this holder's
                    // adapter only if the holder is still bound to that group.
                    cardGroupInfo.card = loadedInfo.card;
                    if (boundCardGroupInfo == cardGroupInfo) {
                        setCardGroupDataAndRefresh(cardGroupInfo);
                    }
                }
            });
            // A cached result is applied at once; the callback path may still run later and is
            // guarded by the identity check above.
            if (cardGroupInfoCache != null) {
                cardGroupInfo.card = cardGroupInfoCache.card;
                setCardGroupDataAndRefresh(cardGroupInfo);
            }
        } else {
            setCardGroupDataAndRefresh(cardGroupInfo);
        }
    }

    public final void setCardGroupDataAndRefresh(CardGroupInfo cardGroupInfo) {
        if (cardGroupInfo == null || cardGroupInfo.card == null || cardGroupInfo.card.size() == 0) {
            return;
        }
        CardGroupInfo originCardInfo = adapter.getCardGroupInfo();
        // Only the first card's id is compared, so two groups with the same first card are treated
        // as already shown and the adapter is not reset.
        if (originCardInfo != null && originCardInfo.card != null && originCardInfo.card.size() > 0 && originCardInfo.card.get(0).cardId == cardGroupInfo.card.get(0).cardId) {
            return;
        }
        adapter.setEverhubCardItem(cardGroupInfo);
        adapter.notifyDataSetChanged();
    }
}
