package com.evernote.config.constants;

/**
 * @Description: Configurations of Splash.
 *
 **/
public class SplashConstants {
    public static final String SPLASH_STAY_DUR = "splash_stay_dur";
    /**
     * Time splash should keep on screen. (Units: ms).
     */
    public static final long SPLASH_DEFAULT_STAY_DUR = 1000;

    public static final String SPLASH_FORCE_LOCAL_RES = "splash_force_local_res";
    /**
     * Fallback for splash_force_local_res; no unit is stated.
     */
    public static final int SPLASH_FORCE_LOCAL_RES_DEFAULT = 72;

    /**
     * splash cospace limit of basic user
     */
    public static final String SPLASH_COSPACE_LIMIIT_BASIC = "cospace_basic";
    /**
     * A JSON string default: getConfig returns String values raw, so callers parse this
     * themselves.
     */
    public static final String SPLASH_COSPACE_LIMIIT_BASIC_DEFAULT = "{\"countLimit\":5,\"sharableCountLimit\":1,\"memberCountLimit\":3}";

    /**
     * splash cospace limit of plus user
     */
    public static final String SPLASH_COSPACE_LIMIIT_PLUS = "cospace_plus";
    public static final String SPLASH_COSPACE_LIMIIT_PLUS_DEFAULT = "{\"countLimit\":5,\"sharableCountLimit\":1,\"memberCountLimit\":3}";

    /**
     * splash cospace limit of premium user
     */
    public static final String SPLASH_COSPACE_LIMIIT_PREMIUM = "cospace_premium";
    /**
     * Premium limits are higher than basic and plus: 10, 5 and 20 against 5, 1 and 3.
     */
    public static final String SPLASH_COSPACE_LIMIIT_PREMIUM_DEFAULT = "{\"countLimit\":10,\"sharableCountLimit\":5,\"memberCountLimit\":20}";
}
