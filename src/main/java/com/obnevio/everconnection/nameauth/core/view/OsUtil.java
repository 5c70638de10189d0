/*
 * Makes the status bar transparent and switches its icons between dark and light. On API 23 and
 * later, setStatusBarDarkMode uses the public window and system UI flags. Below that it compares
 * Build.BRAND with two constants and sets a hidden dark-icon flag by reflection, and does nothing
 * for any other brand. Both reflection helpers swallow every exception and return a success flag
 * that the caller ignores.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

public class OsUtil {
    private static final String MIUI = "Xiaomi";
    private static final String FLYME = "meizu";

    private static String getBrand() {
        return Build.BRAND;
    }

    /**
     * 判断是否Miui系统
     */
    private static boolean isMiUI() {
        // An exact, case-sensitive comparison, so a brand that differs only in letter case does
        // not match.
        return getBrand().equals(MIUI);
    }

    /**
     * 判断是否Flyme系统
     */
    private static boolean isFlyme() {
        return getBrand().equals(FLYME);
    }

    /**
     * 设置状态栏状态
     */
    private static boolean setFlymeStatusBarMode(Activity activity, boolean mStatusBarState) {
        boolean isSuccess = false;
        if (activity != null) {
            try {
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                // Both fields are looked up by name: the bit value from a static field, and the
                // current flags from this window's LayoutParams. If either is missing, the method
                // returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);
                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                // true sets the dark-icon bit, false clears it, and all other bits are kept.
                if (mStatusBarState) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                // The changed LayoutParams only take effect once they are written back to the
                // window.
                activity.getWindow().setAttributes(lp);
                return true;
            } catch (Exception e) {

            }
        }
        return isSuccess;
    }

    /**
     * 设置小米状态栏状态
     */
    private static boolean setMIUIStatusBarMode(Activity activity, boolean mStatusBarState) {
        boolean result = false;
        // activity must not be null here; only the window is checked.
        Window window = activity.getWindow();
        if (window != null) {
            Class clazz = window.getClass();
            try {
                int darkModeFlag = 0;
                Class layoutParams = Class
                        .forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams
                        .getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                darkModeFlag = field.getInt(layoutParams);
                // setExtraFlags takes a value and a mask. Passing the flag as both sets it, and
                // passing 0 with the flag as mask clears it.
                Method extraFlagField = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (mStatusBarState) {
                    extraFlagField.invoke(window, darkModeFlag, darkModeFlag); //状态栏透明且黑色字体
                } else {
                    extraFlagField.invoke(window, 0, darkModeFlag); //清除黑色字体
                }
                return true;
            } catch (Exception e) {

            }
        }
        return result;
    }

    public static void setStatusBarDarkMode(Activity activity,
                                            boolean statusBarState) {
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //透明状态栏
            Window window = activity.getWindow();
            // setStatusBarColor only takes effect once the window draws system bar backgrounds and
            // is no longer translucent. Colour 0 is fully transparent.
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.setStatusBarColor(0);
            //更改状态栏图标颜色
            if (statusBarState) {
                // LIGHT_STATUS_BAR gives dark icons, and LAYOUT_FULLSCREEN in both branches lets
                // content draw under the bar.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
            } else {
                // Without LIGHT_STATUS_BAR the icons are light, and LAYOUT_STABLE keeps insets
                // fixed as the system bars show or hide.
                window.getDecorView().setSystemUiVisibility(
                        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
            }
        } else {
            if (isMiUI()) {
                setMIUIStatusBarMode(activity, statusBarState);
            } else if (isFlyme()) {
                setFlymeStatusBarMode(activity, statusBarState);
            }
        }
    }


}
