/*
 * Passes a click on to onMultiClick only if at least 1000 ms have passed since the last click that
 * was passed on.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.view.View;

public abstract class OnMultiClickListener implements View.OnClickListener {

    private static final int MIN_CLICK_DELAY_TIME = 1000;
    private static long lastClickTime;

    public abstract void onMultiClick(View v);

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();

        if ((currentTime - lastClickTime) >= MIN_CLICK_DELAY_TIME) {
            // Updated only for clicks that are passed on, so ignored taps do not extend the wait.
            // The field is static, so an accepted click on any view blocks all others for a
            // second.
            lastClickTime = currentTime;//保存这次人为点击事件的发生时间

            onMultiClick(v);//调用回调
        }

    }
}
