/*
 * Shared constants for the liveness actions. They cover the four action codes (1 to 4, shaking the
 * head left or right, nodding and opening the mouth), a cap of three actions, a timeout value with
 * its key, an HTML tip format and millisecond durations.
 */
package com.obnevio.everconnection.nameauth.core;

public class Constants {
    // 晃头
    public static final int ACTION_SHARK_LEFT = 1;

    // 晃头
    public static final int ACTION_SHARK_RIGHT = 2;

    // 点头
    public static final int ACTION_NODE = 3;

    // 张嘴
    public static final int ACTION_OPEN_MOUTH = 4;

    //最多动作
    public static final  int MAX_ACTION_NUM = 3;


    public static final int TIMEOUT_ACTION_10 = 60;
    public static final String TIMEOUT_ACTION = "timeout_action";
    /**
     * Has one %d for the seconds, and the font tag only shows red if the formatted text is parsed
     * as HTML.
     */
    public static final String FMT_ACTION_TIPS = "请在 <font color=red>%d S</font>内完成以下动作";

    public static  final int TIME_1000 = 1000;
    public static  final int TIME_1500 = 1500;
    public static  final int TIME_2000 = 2000;
    public static  final int TIME_3000 = 3000;
    public static  final int TIME_500 = 500;
    public static  final int TIME_80 = 80;

}
