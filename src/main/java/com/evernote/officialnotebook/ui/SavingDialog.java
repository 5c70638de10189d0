/*
 * Saving-progress dialog that outside taps cannot dismiss; its cancel text forwards clicks to a
 * listener set by the activity.
 */
package com.evernote.officialnotebook.ui;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import com.obnevio.everconnection.R;

public class SavingDialog extends AlertDialog {

    /**
     * Set through setOnCancelClickListener; while it is null, taps on the cancel text do nothing.
     */
    public View.OnClickListener cancelClickListener;

    public SavingDialog(@NonNull Context context) {
        this(context, R.style.StandardDialogTheme);
    }

    public SavingDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Needs setContentView first; a layout without the cancel view leaves no click handler at all.
     */
    public final void initViews() {
        final TextView cancelTv = findViewById(R.id.id_saving_cancel);
        if (cancelTv != null) {
            cancelTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (cancelClickListener != null) {
                        cancelClickListener.onClick(v);
                    }
                }
            });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.official_notebook_saving_dialog);
        // Taps outside the dialog do not dismiss it, so a save stays visible until finished or
        // cancelled.
        setCanceledOnTouchOutside(false);
        initViews();
    }

    /**
     * Returns this as a Dialog so buildDialog can create and configure it in one expression.
     */
    public Dialog setOnCancelClickListener(View.OnClickListener listener) {
        this.cancelClickListener = listener;
        return this;
    }
}
