/*
 * Produces the request-auth string for OCR calls. WechatLoginPresenter writes it into a scratch
 * JSON object, and the value is then read back from the reqAuth key.
 */
package com.obnevio.ocr.net;

import com.obnevio.everconnection.wxapi.WechatLoginPresenter;

import org.json.JSONObject;

/**
 * OCR 接口鉴权
 */
public class OcrReqAuth {

    /**
     * 通过WechatLoginPresenter生成reqAuth，失败时返回null
     */
    public static String build(){
        JSONObject tempJson = new JSONObject();
        try {
            WechatLoginPresenter.appendReqAuth(tempJson);
            // If the presenter did not add reqAuth, get throws, and the catch turns that into
            // null.
            return tempJson.get("reqAuth").toString();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

}
