/*
 * Holds a promotion entry's icon URLs, text and event label in a lazily created shared instance,
 * plus show and new flags kept on the class.
 */
package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public class MarketingPromotionEntry {

    public static final Logger LOGGER = Logger.getLogger("MarketingPromotionEntry");

    public String icon;
    public String x2Icon;
    public String text;
    public String eventLabel;
    /**
     * Static, unlike the other fields: setIsShow and getIsShow on any instance write and read this
     * one class-wide value, which starts false.
     */
    public static boolean isShow = false;
    /**
     * Class-wide like isShow and starting false, set and read through setIsNew and getIsNew.
     */
    public static boolean isNew = false;

    public static MarketingPromotionEntry instance = null;

    /**
     * 获取某条推广卡片的实例,如果不存在,则创建一个
     *
     * @return MarketingPromotionEntry
     */
    public static MarketingPromotionEntry getInstance() {
        if (instance == null) {
            instance = new MarketingPromotionEntry();
        }
        return instance;
    }

    public String getIconUrl() {
        return icon;
    }

    public String getX2IconUrl() {
        return x2Icon;
    }

    public String getText() {
        return text;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public boolean getIsShow() {
        return isShow;
    }

    public boolean getIsNew() {
        return isNew;
    }

    /**
     * Stores into the field named icon, which getIconUrl reads back.
     */
    public void setIconUrl(String iconUrl) {
        icon = iconUrl;
    }

    public void setX2Icon(String x2Icon) {
        this.x2Icon = x2Icon;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setIsShow(boolean isShow) {
        MarketingPromotionEntry.isShow = isShow;
    }

    public void setIsNew(boolean isNew) {
        MarketingPromotionEntry.isNew = isNew;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }
}
