/*
 * Describes one card group by holder id, type, name and card list.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

import java.util.List;

/**
 * A card group of the feeds. type 1 groups notes, type 2 topics.
 */
@Keep
public class CardGroupInfo {
    public int CardHolderId;
    public int type;
    public String name;
    public List<EverhubCardItem> card;

    @Override
    public String toString() {
        // Prints the card count instead of the cards, and 0 when card is null.
        return "CardGroupInfo{CardHolderId=" + CardHolderId + ", type=" + type + ", name=" + name
                + ", card=" + (card == null ? 0 : card.size()) + "}";
    }
}
