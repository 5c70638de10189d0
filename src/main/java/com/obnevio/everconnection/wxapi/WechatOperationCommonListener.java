package com.obnevio.everconnection.wxapi;

import org.json.JSONObject;

/**
 * 微信操作的回调信息
 *
 */
public interface WechatOperationCommonListener {

    /**
     * 微信操作接收到数据结束
     * @param data
     */
    public void onOperationFinished(JSONObject data);

}
