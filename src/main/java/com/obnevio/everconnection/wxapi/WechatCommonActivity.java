package com.obnevio.everconnection.wxapi;

import android.content.Context;

/**
 * 上下文增加的接口
 *
 */
public interface WechatCommonActivity {

    /**
     * 返回上下文
     * @return
     */
    public Context getContext();

    /**
     * 展示加载效果
     */
    public void showProgress();

    /**
     * 隐藏加载效果
     */
    public void hideProgress();
}
