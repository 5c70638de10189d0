/*
 * Full-screen bottom popup with a title, an optional message and an optional confirm button, all
 * from one inflated layout. The cancel and confirm buttons share the caller's click listener,
 * which must tell them apart by view. The host window is dimmed in the constructor, not when the
 * popup is shown, and stays dim until this popup is dismissed. The setters return this for
 * chaining and hide the message or the button when given empty text.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obnevio.everconnection.R;

/**
 * 底部弹出菜单
 *
 */

public class BottomSelectPopupWindow extends PopupWindow {


    private static final float ALPHA_70 = 0.7f;
    private static final float ALPHA_100 = 1.0f;

    private View mMenuView;
    //标题
    private TextView layout_bottom_select_dialog_tv_title;
    //提示内容
    private TextView l_bottom_select_dialog_tv_msg;
    //确定按钮
    private TextView l_bottom_select_dialog_btn_ok;

    /**
     * context must be an Activity, since it is cast to one to change its window alpha.
     * canceledOutSide chooses between dismissing on a tap above the content and ignoring outside
     * taps.
     */
    @SuppressLint("ClickableViewAccessibility")
    public BottomSelectPopupWindow(final Context context, boolean canceledOutSide, View.OnClickListener itemsOnClick) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mMenuView = inflater.inflate(R.layout.l_b_selecd_dialog, null);

        layout_bottom_select_dialog_tv_title = mMenuView.findViewById(R.id.layout_bottom_select_dialog_tv_title);
        l_bottom_select_dialog_tv_msg = mMenuView.findViewById(R.id.l_bottom_select_dialog_tv_msg);
        l_bottom_select_dialog_btn_ok = mMenuView.findViewById(R.id.l_bottom_select_dialog_btn_ok);
        Button layout_bottom_select_dialog_btn_cancel = mMenuView.findViewById(R.id.layout_bottom_select_dialog_btn_cancel);

        layout_bottom_select_dialog_btn_cancel.setOnClickListener(itemsOnClick);
        l_bottom_select_dialog_btn_ok.setOnClickListener(itemsOnClick);
        // 设置布局(XML布局已经设置)
        this.setContentView(mMenuView);
        // Matching the parent in both directions makes the popup cover the screen, so taps outside
        // the content land on mMenuView, where the touch listener below handles them.
        this.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        this.setHeight(WindowManager.LayoutParams.MATCH_PARENT);

        this.setFocusable(true);
        // 设置动画
        this.setAnimationStyle(R.style.dialog_bottom);
        // 设置透明背景
        this.setBackgroundDrawable(new ColorDrawable(0x00000000));
        if (canceledOutSide) {
            //点击弹窗以外取消
            mMenuView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // The content block's top is the cut-off. With that top at 900 px, lifting the
                    // finger at y 400 dismisses, while lifting it at y 1000 does not.
                    int height = mMenuView.findViewById(R.id.layout_bottom_select_dialog_ll).getTop();
                    int y = (int) event.getY();
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (y < height) {
                            dismiss();
                        }
                    }
                    // Consumes every event, so touches on the overlay never reach the views
                    // beneath it.
                    return true;
                }
            });
        } else {
            //点击弹窗以外不取消
            this.setOutsideTouchable(false);
        }

        // Resize mode lets the soft keyboard shrink the window instead of covering the popup.
        this.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        // 弹出时背景变暗，消失时恢复
        Window window = ((Activity) context).getWindow();
        WindowManager.LayoutParams wl = window.getAttributes();
        wl.alpha = ALPHA_70;
        window.setAttributes(wl);
        // Reads the window attributes again at dismiss time and sets alpha back to 1.0.
        this.setOnDismissListener(() -> {
            WindowManager.LayoutParams windowManagerParams = ((Activity) context).getWindow().getAttributes();
            windowManagerParams.alpha = ALPHA_100;
            ((Activity) context).getWindow().setAttributes(windowManagerParams);

        });
    }

    public BottomSelectPopupWindow setTitle(String title) {
        layout_bottom_select_dialog_tv_title.setText(title);
        return this;
    }

    public BottomSelectPopupWindow setTv1Text(String message) {

        // A null or empty message hides the view, but setText still runs.
        boolean noVisible = TextUtils.isEmpty(message);
        l_bottom_select_dialog_tv_msg.setText(message);
        l_bottom_select_dialog_tv_msg.setVisibility(noVisible ? View.GONE : View.VISIBLE);
        return this;
    }

    public BottomSelectPopupWindow setTv2Text(String okText) {
        boolean noVisible = TextUtils.isEmpty(okText);
        // Null or empty text clears the label and hides the button.
        l_bottom_select_dialog_btn_ok.setText(noVisible ? "" : okText);
        l_bottom_select_dialog_btn_ok.setVisibility(noVisible ? View.GONE : View.VISIBLE);
        return this;
    }


}
