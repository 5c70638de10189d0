/*
 * Holds only public static final String fields, with no methods, instances or shared state. Each
 * field is a compile-time constant, so javac copies its value into every class that reads it, and
 * a changed value reaches those readers only after they are recompiled.
 */
package com.evernote.constants;

public class ChannelListConstants {
    /**
     * PROMO_TEST, PUBLIC and BETA hold the same string, so an equals check against any one of them
     * also matches the other two, and code cannot tell them apart by value.
     */
    public static final String PROMO_TEST = "android-everconnection";
    public static final String PUBLIC = "android-everconnection";
    public static final String BETA = "android-everconnection";
    /**
     * This is the only value here that lacks the "-everconnection" ending shared by every other
     * field, so a suffix test on that ending would not match it.
     */
    public static final String ANDROID = "android";
    public static final String XIAOMI = "xiaomi-an-cn-everconnection";
    public static final String HUAWEI = "huawei-cn-everconnection";
    public static final String MEIZU = "meizu-an-cn-everconnection";
    public static final String OPPO = "yx-oppo-an-everconnection";
    public static final String SOGOU = "sogou-an-cn-everconnection";
    public static final String SOGOU_AN_SEM = "sogou-an-sem-everconnection";
    public static final String TENCENT = "tencent-an-cn-everconnection";
    public static final String WANDJ = "wandj-an-cn-everconnection";
    public static final String QH360 = "qh360-an-cn-everconnection";
    public static final String SMARTISAN = "smartisan-an-cn-everconnection";
    public static final String VIVO = "yx-vivo-an-everconnection";
    public static final String YX_AN_CN = "yx-an-cn-everconnection";
    public static final String WECHAT = "oneplus-an-cn-everconnection";
    public static final String TENCENTAD = " yx-tencentad-an-everconnection";
    public static final String WEBSITE = "website-an-cn-everconnection";
    public static final String ONEPLUS = "oneplus-an-cn-everconnection";
    public static final String BAIDU = "baidu-an-cn-everconnection";
    public static final String BAIDUSEM = "baidusem-an-cn-everconnection";
    public static final String TOUTIAO = "toutiao-an-cn-everconnection";
    public static final String DEDAO = "dedao_reader-everconnection";
    public static final String WO = "wo-an-cn-everconnection";
}
