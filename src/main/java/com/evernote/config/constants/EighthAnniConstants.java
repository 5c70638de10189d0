/*
 * Key names for values looked up in the fetched configuration map, grouped as pen guide pages, the
 * home top bar, home cover icons and a home promotion entry. The keys are plain strings; each
 * caller supplies its own default, and the value's type comes from that default.
 */
package com.evernote.config.constants;

/**
 * @Description: Configurations of 8th anniversary
 * 
 **/
public class EighthAnniConstants {

    // Pen pages
    public static final String EVER_PEN_GUIDE_PURCHASE_ICON = "ever_pen_guide_purchase_icon";
    /**
     * Keys are matched exactly against names in the server's JSON, so spelling and case must agree
     * with what the server sends.
     */
    public static final String EVER_PEN_GUIDE_BACKGROUND = "ever_pen_guide_background";
    public static final String SCAN_PEN_GUIDE_PURCHASE_ICON = "scan_pen_guide_purchase_icon";
    public static final String SCAN_PEN_GUIDE_BACKGROUND = "scan_pen_guide_background";
    public static final String SCAN_PEN_PRO_GUIDE_PURCHASE_ICON = "scan_pen_pro_guide_purchase_icon";
    public static final String SCAN_PEN_PRO_GUIDE_BACKGROUND = "scan_pen_pro_guide_background";
    // Home page top bar
    public static final String HOME_PAGE_TOP_BAR = "homepage_topbar";

    // Home page pen cover
    public static final String HOME_EVER_PEN_COVER_ICON = "home_ever_pen_cover_icon";
    public static final String HOME_EVERREC_PEN_COVER_ICON = "home_everrec_pen_cover_icon";
    public static final String HOME_MIND_MAP_COVER_ICON = "home_mind_map_cover_icon";
    public static final String HOME_TASK_COVER_ICON = "home_task_cover_icon";
    public static final String HOME_SCAN_PEN_COVER_ICON = "home_scan_pen_cover_icon";

    // Home space promotion
    public static final String HOME_PROMOTION = "home_promotion";
    
}
