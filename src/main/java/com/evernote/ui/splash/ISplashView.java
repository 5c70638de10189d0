package com.evernote.ui.splash;

import android.graphics.Bitmap;

/**
 * 闪屏页面的接口
 */
public interface ISplashView {

    /**
     * 显示
     */
    public void display(Bitmap bitmap);

}
