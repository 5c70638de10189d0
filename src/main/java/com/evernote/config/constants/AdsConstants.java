package com.evernote.config.constants;

/**
 * @Description: Configuration of ADs.
 *
 **/
public class AdsConstants {

    // Downloading and obtaining the data within <ads_download_timeout>. (Units:ms)
    public static final String ADS_DOWNLOAD_TIMEOUT = "ads_download_timeout";
    /**
     * Used when the server sends no ads_download_timeout or one that fails to parse as a Long.
     */
    public static final long ADS_DOWNLOAD_DEFAULT_TIMEOUT = 3000;

    // Showing the ad within <ads_display_time>. (Units:ms)
    public static final String ADS_DISPLAY_TIME = "ads_display_time";
    public static final long ADS_DEFAULT_DISPLAY_TIME = 3000;

    // Starting a request if <ads_download_timeout> is reached.
    public static final String AD_REQUEST_TIMEOUT = "ad_request_timeout";
    /**
     * Fallback for ad_request_timeout; no unit is stated for this key.
     */
    public static final long AD_REQUEST_DEFAULT_TIMEOUT = 2000;

    // If no ad exists within <no_ad_display_waiting_time>, keep displaying splash screen as long as it should be or showing main page. (Units:ms)
    public static final String NO_AD_DISPLAY_WAITING_TIME = "no_ad_display_waiting_time";
    /**
     * 500 ms, used when the server sends no value.
     */
    public static final long NO_AD_DISPLAY_DEFAULT_WAITING_TIME = 500;

    // Show ads in pricing tier
    public static final String SHOW_ADS_IN_PRICING_TIER = "showAdsInPricingTier";
}
