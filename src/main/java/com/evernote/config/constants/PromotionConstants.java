/*
 * Key names for promotion settings, plus a check that turns promotion on only for an installed
 * build at or above a configured version code.
 */
package com.evernote.config.constants;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import com.evernote.Evernote;
import com.evernote.config.ConfigurationManager;

/**
 * @Description: Configuration of Promotion.
 *
 **/
public class PromotionConstants {

    public static final String PROMOTION_ENTRANCE = "promotion_entrance";
    public static final String PROMOTION_FLOATING = "promotion_floating";
    public static final String MY_REWARDS_ENTRANCE = "my_rewards_entrance";
    public static final String PROMOTION_USER_SETTING = "promotion_user_setting";
    public static final String PROMOTION_TOP_ACTIVITY = "promotion_top_activity";
    public static final String PROMOTION_ACTIVITY_LOGO = "promotion_activity_logo";

    public static final String PROMOTION_ENTRANCE_ENABLE = "promotion_entrance_enable";
    public static final String MY_REWARDS_URL = "my_rewards_url";
    public static final String HOME_RECOMMENDED_BANNER_ON_OFF_ENABLE = "home_recommended_banner_on_off_enable";

    public static final String PROMOTION_VERSION = "promotion_version";

    /**
     * 根据配置版本号，判断推广入口是否生效；true 有效，false 无效
     */
    public static boolean isPromotionEnable() {
        PackageInfo info = null;
        try {
            PackageManager packageManager = Evernote.getEvernoteApplicationContext().getPackageManager();
            info = packageManager.getPackageInfo(Evernote.getEvernoteApplicationContext().getPackageName(),0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // If the package info cannot be read, the promotion stays off.
        if (null == info) return false;

        // On API 28 and later the long version code is used, because the int versionCode field is
        // deprecated there.
        long curVersion = Build.VERSION.SDK_INT >= Build.VERSION_CODES.P ? info.getLongVersionCode() : info.versionCode;

        // The default 0 means that promotion is on when the server sends no version.
        int promotionVersion = ConfigurationManager.getInstance().getConfig(PROMOTION_VERSION, 0);

        // For example, installed version code 120 with a configured "130" gives false, and 130 or
        // above gives true.
        return (curVersion >= promotionVersion);
    }
}
