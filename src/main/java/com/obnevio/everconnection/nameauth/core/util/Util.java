/*
 * Static helpers for the name screens: a click-interval check, a name pattern check, a dpi log and
 * an action-to-drawable map.
 */
package com.obnevio.everconnection.nameauth.core.util;

import android.content.Context;
import android.util.DisplayMetrics;

import com.belnenix.lib.util.AWLogger;
import com.obnevio.everconnection.R;

import java.util.regex.Pattern;

/**
 * 工具类
 *
 */

public class Util {
    /**
     * One timestamp shared by all callers, so a tap on one view counts against the next tap on any
     * view.
     */
    private static long lastClickTime;
    private static final int MIN_CLICK_DELAY_TIME = 1000;

    private Util() {
    }

    /**
     * 得到屏幕的 dpi
     */
    public static void getDpi(Context context) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float xdpi = displayMetrics.xdpi;
        float ydpi = displayMetrics.ydpi;
        AWLogger.d("xdpi:" + xdpi + ",ydpi:" + ydpi);
    }


    /**
     * 距上次点击已过最小间隔时返回 true
     */
    public static boolean isFastClick() {
        long currentTime = System.currentTimeMillis();
        boolean flag = false;
        // The first call returns true. Calls 600 ms apart after that all return false, because the
        // time is stored either way.
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            flag = true;
        }
        lastClickTime = currentTime;
        return flag;
    }

    /**
     * 校验姓名合法性
     */
    public static boolean nameReg(String sUnicode) {
        // Matches only if the whole string is 1 to 30 characters from the class, so an empty
        // string fails.
        return Pattern.matches("^[\\u0391-\\uFFE5-\\·]{1,30}$", sUnicode);
    }

    /**
     * 0, and any value outside 1 to 4, gives blink.
     */
    public static int getGifId(int actionId) {
        int gifId;
        switch (actionId) {
            case 0:
            default:
                gifId = R.drawable.blink;
                break;
            case 1:
            case 2:
                gifId = R.drawable.shake;
                break;
            case 3:
                gifId = R.drawable.nod;
                break;
            case 4:
                gifId = R.drawable.o_mouth;
        }

        return gifId;
    }
}
