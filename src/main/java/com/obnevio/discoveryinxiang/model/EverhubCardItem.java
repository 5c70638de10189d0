/*
 * Holds one card's fields with no logic of its own; callers choose the action from cardType, and
 * the int counters stay 0 until set.
 */
package com.obnevio.discoveryinxiang.model;

import androidx.annotation.Keep;

/**
 * One card of a card group. cardType 2 is a course card, opened by jumpId.
 */
@Keep
public class EverhubCardItem {
    public int cardId;
    public int cardType;
    public String jumpId;
    public String url;
    public String title;
    public String imageUrlMobile;
    public String userNickname;
    public int likedCounter;
    public int savedCounter;
    public boolean hadTrack;
}
