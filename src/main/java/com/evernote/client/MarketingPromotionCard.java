/*
 * Holds the data of one promotion card, with separate colors and banner URLs for dark mode and an
 * event label, as one lazily created shared instance. Callers fill it through setters and read it
 * through getters, though every field is also public. getInstance creates the object on first use
 * and then returns the same one, so values set by one caller are seen by every later one.
 */
package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

/**
 * 推广卡片的数据类
 */
public class MarketingPromotionCard {

    public static final Logger LOGGER = Logger.getLogger("MarketingPromotionCard");

    /**
     * Zero until a promotion id is set.
     */
    public int pid = 0;

    public String url;
    public String backGroundColor;
    public String dueDate;
    public String pageBannerUrl;
    public String pageBannerX2Url;
    public String darkModePageBannerUrl;
    public String darkModePageBannerX2Url;
    public String darkModebackGroundColor;
    public String eventLabel;

    /**
     * Shared instance; null until the first getInstance call.
     */
    public static MarketingPromotionCard instance = null;

    /**
     * 获取某条推广卡片的实例,如果不存在,则创建一个
     *
     * @return MarketingPromotionCard
     */
    public static MarketingPromotionCard getInstance() {
        // Created on the first call; later calls return the same object with whatever values it
        // holds.
        if (instance == null) {
            instance = new MarketingPromotionCard();
        }
        return instance;
    }

    public int getPid() {
        return pid;
    }

    public String getUrl() {
        return url;
    }

    public String getBackGroundColor() {
        return backGroundColor;
    }

    public String getDarkModebackGroundColor() {
        return darkModebackGroundColor;
    }

    public String getDueDate() {
        return dueDate;
    }

    public String getPageBannerUrl() {
        return pageBannerUrl;
    }

    public String getPageBannerX2Url() {
        return pageBannerX2Url;
    }

    public String getDarkModePageBannerUrl() {
        return darkModePageBannerUrl;
    }

    public String getDarkModePageBannerX2Url() {
        return darkModePageBannerX2Url;
    }

    public String getEventLabel() {
        return eventLabel;
    }

    public void setPid(int pid) {
        this.pid = pid;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setBackGroundColor(String backGroundColor) {
        this.backGroundColor = backGroundColor;
    }

    /**
     * Despite the parameter name, this sets only the dark-mode color; the normal color is set by
     * setBackGroundColor.
     */
    public void setDarkModebackGroundColor(String backGroundColor) {
        this.darkModebackGroundColor = backGroundColor;
    }

    public void setDueDate(String dueDate) {
        this.dueDate = dueDate;
    }

    public void setPageBannerUrl(String pageBannerUrl) {
        this.pageBannerUrl = pageBannerUrl;
    }

    public void setPageBannerX2Url(String pageBannerX2Url) {
        this.pageBannerX2Url = pageBannerX2Url;
    }

    public void setDarkModePageBannerUrl(String darkModePageBannerUrl) {
        this.darkModePageBannerUrl = darkModePageBannerUrl;
    }

    public void setDarkModePageBannerX2Url(String darkModePageBannerX2Url) {
        this.darkModePageBannerX2Url = darkModePageBannerX2Url;
    }

    public void setEventLabel(String eventLabel) {
        this.eventLabel = eventLabel;
    }
}
