package com.obnevio.everconnection.wxapi;

import android.content.Context;

import org.json.JSONObject;

/**
 * 查询微信绑定状态的回调
 *
 */
public interface WechatBindingStatusListener {

    /**
     * 返回上下文地址
     * @return
     */
    public Context getContext();

    /**
     * 微信授权成功返回
     * @param data
     */
    public void onWechatAuthorized(JSONObject data);

    /**
     * 微信没有授权
     */
    public void onWechatNotBinded();

    /**
     * 微信状态获取失败
     * @param msg
     */
    public void onWechatBindStatusGetError(String msg);
}
