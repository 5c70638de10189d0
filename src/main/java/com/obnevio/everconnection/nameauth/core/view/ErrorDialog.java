/*
 * Modal dialog with a title, a message, an optional confirm button, a cancel button and an icon.
 * Set the fields through the chained setters before the first show, because onCreate copies title,
 * texts and dialogType into the views once; later setter calls change only the fields. Button taps
 * go to the ClickListener, which must close the dialog itself, since touching outside and the back
 * key both do nothing.
 */
package com.obnevio.everconnection.nameauth.core.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.obnevio.everconnection.R;

public class ErrorDialog extends Dialog {
    //标题
    private TextView layout_bottom_select_dialog_tv_title;
    //提示内容
    private TextView l_bottom_select_dialog_tv_msg;
    //确定按钮
    private TextView l_bottom_select_dialog_btn_ok;

    //取消按钮
    public TextView layout_bottom_select_dialog_btn_cancel;

    private ImageView error_icon_1;

    public String title;

    public String tv1Text;
    public String tv2Text;
    /**
     * Only DIALOG_MULTI selects the face-rect icon. Any other value, including the default
     * DIALOG_COMMEN, selects the sun icon.
     */
    public int dialogType = DIALOG_COMMEN;
    public static int DIALOG_COMMEN = 0;
    public static int DIALOG_MULTI = 1;
    public ClickListener itemsOnClick;

    public ErrorDialog setDialogType(int dialogType) {
        this.dialogType = dialogType;
        return this;
    }

    public ErrorDialog setListener(ClickListener itemsOnClick) {
        this.itemsOnClick = itemsOnClick;
        return this;
    }

    public interface ClickListener {
        void clickCancle();

        void clickOk();
    }

    public ErrorDialog setTextMsg(String title, String tv1Text, String tv2Text) {
        this.title = title;
        this.tv1Text = tv1Text;
        this.tv2Text = tv2Text;
        return this;
    }

    public ErrorDialog(@NonNull Context context) {
        super(context, R.style.error_dialog);
    }

    /**
     * themeResId is not passed on, so this constructor also uses the error_dialog style.
     */
    public ErrorDialog(@NonNull Context context, int themeResId) {
        super(context, R.style.error_dialog);
    }

    /**
     * No theme is passed, so this constructor uses the context's default dialog theme. Its
     * cancelable argument is later overridden by onCreate.
     */
    public ErrorDialog(@NonNull Context context, boolean cancelable, @Nullable DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.l_b_selecd_dialog_ios);

        // With both off, only the ClickListener callbacks can close the dialog.
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        layout_bottom_select_dialog_tv_title = findViewById(R.id.layout_bottom_select_dialog_tv_title);
        l_bottom_select_dialog_tv_msg = findViewById(R.id.l_bottom_select_dialog_tv_msg);
        l_bottom_select_dialog_btn_ok = findViewById(R.id.l_bottom_select_dialog_btn_ok);
        layout_bottom_select_dialog_btn_cancel = findViewById(R.id.layout_bottom_select_dialog_btn_cancel);
        error_icon_1 = findViewById(R.id.error_icon_1);
        layout_bottom_select_dialog_btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no listener set, the tap does nothing and the dialog stays open.
                if (itemsOnClick != null) {
                    Log.d("ERRORDialog", "cancel onClick");
                    itemsOnClick.clickCancle();
                }
            }
        });
        l_bottom_select_dialog_btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemsOnClick != null) {
                    Log.d("ERRORDialog", "btn_ok onClick");
                    itemsOnClick.clickOk();
                }
            }
        });
        // setTitle(String) is this class's private overload, so it writes the layout's title view
        // rather than the window title that Dialog.setTitle(CharSequence) sets.
        setTitle(title);
        setTv1Text(tv1Text);
        setTv2Text(tv2Text);
        if (dialogType==DIALOG_MULTI){
            error_icon_1.setBackgroundResource(R.mipmap.detect_alert_stay_face_rect);
        }else {
            error_icon_1.setBackgroundResource(R.mipmap.detect_alert_sun);
        }

    }

    private void setTitle(String title) {
        layout_bottom_select_dialog_tv_title.setText(title);
    }

    private void setTv1Text(String message) {

        // Null or empty text hides the message view.
        boolean noVisible = TextUtils.isEmpty(message);
        l_bottom_select_dialog_tv_msg.setText(message);
        l_bottom_select_dialog_tv_msg.setVisibility(noVisible ? View.GONE : View.VISIBLE);

    }

    /**
     * Null or empty text hides the confirm button, leaving only cancel.
     */
    private void setTv2Text(String okText) {
        boolean noVisible = TextUtils.isEmpty(okText);
        l_bottom_select_dialog_btn_ok.setText(noVisible ? "" : okText);
        l_bottom_select_dialog_btn_ok.setVisibility(noVisible ? View.GONE : View.VISIBLE);
    }
}
