/*
 * Plain holder of one promotion's link, background color, due date, banner URLs at two sizes and
 * id.
 */
package com.evernote.client;

import com.evernote.android.arch.log.compat.Logger;

public class MarketingPromotion {

    public static final Logger LOGGER = Logger.getLogger("MarketingPromotionCard");

    public String url;
    public String backGroundColor;
    public String dueDate;
    public String pageBannerUrl;
    public String pageBannerX2Url;
    public int pid;
}
