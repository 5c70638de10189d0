/*
 * A Huawei stylus handwriting view used as a single page; each constructor calls init, which
 * limits the view to one page.
 */
package com.evernote.eninkcontrol.pageview;

import android.content.Context;
import android.util.AttributeSet;

import com.huawei.stylus.penengine.view.HwHandWritingView;

/**
 * @brief Huawei手写视图
 */
public class HuaWeiView extends HwHandWritingView {
    public HuaWeiView(Context context) {
        super(context);
        init();
    }

    public HuaWeiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public HuaWeiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    //TODO 设置相应属性
    public void init() {
        setMaxPages(1);
    }
}
